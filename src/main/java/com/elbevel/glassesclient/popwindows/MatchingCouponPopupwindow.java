/*
 * Shows a centered, full-screen confirmation popup whose message text is set on each show. Only
 * the confirm button notifies the caller, by sending an empty message with what 0x01 to the
 * Handler. Cancel, the backdrop and any other tapped view just close the popup, so the caller
 * hears nothing on a decline.
 */
package com.elbevel.glassesclient.popwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.R;

public class MatchingCouponPopupwindow extends PopupWindow implements View.OnClickListener {
	private TextView tv_info;
	private TextView btn_sure;
	private TextView btn_cancel;
	private View ll_parent;
	private View root;
	private Context context;
	private View parentView;
	private Handler myHandler;
	private int REQUEST_CODE = -1;
	private boolean crop = false;

	/**
	 * myHandler must be non-null before confirm is tapped; the other actions never touch it.
	 */
	public MatchingCouponPopupwindow(Context context, View parentView, Handler myHandler, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		this.myHandler = myHandler;
		this.context = context;
		this.parentView = parentView;
		setTouchable(true);
		setOutsideTouchable(true);
		root = LayoutInflater.from(context).inflate(R.layout.pop_matchingcoupon, null);
		setUpViews();
		setContentView(root);
		initLayout();

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setClippingEnabled(true);

	}

	private void initLayout() {
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

	}

	/**
	 * The text is set before the window appears, so it is already in place when the popup first
	 * shows.
	 */
	public void show(String title) {
		tv_info.setText(title);
		showAtLocation(parentView, android.view.Gravity.CENTER, 0, 0);
	}

	private void setUpViews() {
		ll_parent = root.findViewById(R.id.ll_parent);
		tv_info = (TextView) root.findViewById(R.id.tv_info);
		btn_sure = (TextView) root.findViewById(R.id.btn_sure);
		btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);

		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		ll_parent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_parent:
			
			dismiss();
			break;
		case R.id.btn_cancel :
			dismiss();
			break;
		case R.id.btn_sure:
			// The message carries no arg or obj; what 0x01 alone signals that the user confirmed.
			myHandler.sendEmptyMessage(0x01);
			dismiss();
			break;

		default:
			dismiss();
			break;
		}
	}
}
