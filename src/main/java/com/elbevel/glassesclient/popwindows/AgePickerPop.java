/*
 * Shows a bottom-anchored, full-screen age picker built on a WheelView and reports the result
 * through a Handler. The constructor fills the wheel from the given list and starts age at its
 * first entry. The wheel listener keeps age in step with scrolling. Confirm sends arg1 1 with the
 * chosen age as obj. Cancel and the backdrop send arg1 2 with no object, and each of these actions
 * closes the popup.
 */
package com.elbevel.glassesclient.popwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.elbevel.glassesclient.R;

import java.util.List;

public class AgePickerPop extends PopupWindow implements View.OnClickListener{
	private Context context;
	private TextView tv_sure;
	private TextView tv_cancel;
	private WheelView wv_age;
	private View ll_parent;
	private View root;
	private View parentView;
	private String age;
	private Handler myHandler;
	private View pop_layout;

	/**
	 * list must be non-empty and hold Strings, since its first entry is read and cast. myHandler
	 * must be non-null before any confirm, cancel or backdrop tap.
	 */
	public AgePickerPop(Context context, View parentView, Handler myHandler, AttributeSet attrs,List list) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		this.myHandler = myHandler;
		this.context = context;
		this.parentView = parentView;
		setTouchable(true);
		setOutsideTouchable(true);
		root = LayoutInflater.from(context).inflate(R.layout.popwindow_age, null);
		setUpViews(list);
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

	public void show() {
		showAtLocation(parentView, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	private void setUpViews(List list) {
		ll_parent = root.findViewById(R.id.ll_parent);
		pop_layout = root.findViewById(R.id.pop_layout);
		tv_sure = (TextView) root.findViewById(R.id.tv_sure);
		tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
		wv_age = (WheelView) root.findViewById(R.id.wv_age);
		wv_age.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wv_age.setTextSize(16);
		int textColorNormal = context.getResources().getColor(R.color.text_color);
		int textColorFocus = context.getResources().getColor(R.color.lab_color);
		wv_age.setTextColor(textColorNormal, textColorFocus);
		wv_age.setLineVisible(true);
		wv_age.setLineColor(context.getResources().getColor(R.color.line_color));
		wv_age.setOffset(1);
		wv_age.setItems(list);
		age = (String) list.get(0);
		tv_sure.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll_parent.setOnClickListener(this);
		// pop_layout gets a listener so that its taps fall to the default case, which does
		// nothing. A tap on the panel itself therefore does not close the popup the way a backdrop
		// tap does.
		pop_layout.setOnClickListener(this);
		wv_age.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				// age holds the last item the wheel reported. Until one is reported it is the
				// first item, the one shown.
				age = item;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_parent:
			// arg1 2 means cancelled; the backdrop and the cancel button send the same message.
			Message message = Message.obtain();
			message.arg1 = 2;
			myHandler.sendMessage(message);
			dismiss();
			break;
		case R.id.tv_cancel:
			 message = Message.obtain();
			message.arg1 = 2;
			myHandler.sendMessage(message);
			dismiss();
		
			break;	
		case R.id.tv_sure:
			 message = Message.obtain();
			message.arg1 = 1;
			// obj holds the chosen age string; a receiver tells it apart from a cancel by arg1
			// being 1.
			message.obj = age;
			myHandler.sendMessage(message);
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	
}
