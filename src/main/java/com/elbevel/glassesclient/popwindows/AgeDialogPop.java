/*
 * Shows a centered, full-screen dialog offering an age value and a confirm action. Tapping the
 * content text opens AgePickerActivity for a result with request code 100. The confirm button
 * refuses an empty text with a toast; otherwise it opens ActivityWebView with the text as the
 * ageName extra. Cancel, the backdrop and any other tap close the popup.
 */
package com.elbevel.glassesclient.popwindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.AgePickerActivity;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.web.acitvity.ActivityWebView;
import com.elbevel.utils.mytoast.ToastUtils;

public class AgeDialogPop extends PopupWindow implements View.OnClickListener{
	
	private View ll_parent;
	private TextView tv_content;
	private TextView tv_sure;
	private TextView tv_cancel;
	private View root;
	private Context context;
	private View parentView;
	private String content ;

	public AgeDialogPop(Context context, View parentView, AttributeSet attrs,String content) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		this.context = context;
		this.parentView = parentView;
		this.content = content;
		root = LayoutInflater.from(context).inflate(R.layout.pop_first, null);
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
	 * The content argument is shown after the window appears; the content field was applied only
	 * at construction.
	 */
	public void show(String content) {
		showAtLocation(parentView, android.view.Gravity.CENTER, 0, 0); 
		tv_content.setText(content);
	}
	
	private void setUpViews() {
		ll_parent = root.findViewById(R.id.pop_first);
		tv_sure = (TextView) root.findViewById(R.id.alert_right_button);
		tv_cancel = (TextView) root.findViewById(R.id.alert_left_button);
		tv_content = (TextView) root.findViewById(R.id.tv_content);
		tv_content.setText(content);
		tv_sure.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_content.setOnClickListener(this);
		ll_parent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_parent:
			dismiss();
			break;
		case R.id.tv_content:
			((BaseActivity)context).startActivityForResult(new Intent(context,AgePickerActivity.class),100);
			dismiss();
			break;
		case R.id.alert_right_button:
			// The check reads the displayed text, so a blank string from show or the constructor
			// keeps the dialog open with a toast.
			if (TextUtils.isEmpty(tv_content.getText())) {
				ToastUtils.disPlayShort(context, "请先选择年龄");
			}else{
				dismiss();
				// The popup is dismissed before the activity starts, and the shown text goes along
				// under the key ageName.
				context.startActivity(new Intent(context, ActivityWebView.class).putExtra("ageName", tv_content.getText().toString()));
			}
			break;
		case R.id.alert_left_button:
			dismiss();
			break;	
		default:
			dismiss();
			break;
		}
	}

	
}
