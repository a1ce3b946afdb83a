/*
 * Shows a bottom-anchored, full-screen payment picker with three radio-style rows: WeChat, Alipay
 * and the account balance. It reports the result through a Handler. Setup reads the stored balance
 * once and prints it with one decimal. Each row tap checks its own icon, clears the other two and
 * records payType. Confirm needs a choice and then sends arg1 1 with payType as obj, while cancel
 * sends arg1 2.
 */
package com.elbevel.glassesclient.popwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.mytoast.ToastUtils;

import java.text.DecimalFormat;

public class PayTypePickerPop extends PopupWindow implements View.OnClickListener{
	private Context context;
	private TextView tv_sure;
	private TextView tv_cancel;
	private View ll_wechat;
	private View ll_alipay;
	private View ll_parent;
	private View root;
	private View parentView;
	private ImageView wechat_check;
	private ImageView alipay_check;
	private Handler myHandler;
	/**
	 * An empty value means nothing is chosen yet. It is never reset, so a reshown instance keeps
	 * the last choice.
	 */
	private String payType ="";
	private View ll_yue;

	private ImageView yue_check;
	private TextView tv_yue;

	public PayTypePickerPop(Context context, View parentView, Handler myHandler, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		this.myHandler = myHandler;
		this.context = context;
		this.parentView = parentView;
		setTouchable(true);
		setOutsideTouchable(true);
		root = LayoutInflater.from(context).inflate(R.layout.popwindow_pay, null);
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

	public void show() {
		showAtLocation(parentView, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	private void setUpViews() {
		ll_parent = root.findViewById(R.id.ll_parent);
		tv_sure = (TextView) root.findViewById(R.id.tv_sure);
		tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
		tv_sure.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll_parent.setOnClickListener(this);
		ll_wechat = root.findViewById(R.id.ll_wechat);
		ll_wechat.setOnClickListener(this);
		wechat_check = (ImageView) root.findViewById(R.id.wechat_check);
		
		ll_alipay = root.findViewById(R.id.ll_alipay);
		ll_alipay.setOnClickListener(this);
		alipay_check = (ImageView) root.findViewById(R.id.alipay_check);
		
		ll_yue = root.findViewById(R.id.ll_yue);
		tv_yue = (TextView) root.findViewById(R.id.tv_yue);
		// The pattern gives at least one integer digit and exactly one decimal, so 12.34 shows as
		// 12.3 and 5 shows as 5.0.
		DecimalFormat df = new DecimalFormat("######0.0");
		// The stored balance must parse as a number, or construction throws NumberFormatException.
		// Double.parseDouble also throws on null.
		Double balance = Double.parseDouble(SharePerfUtil.getBalance());
		String yue = df.format(balance);
		tv_yue.setText("您的余额剩余￥"+yue);
		ll_yue.setOnClickListener(this);
		yue_check = (ImageView) root.findViewById(R.id.yue_check);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row sets all three icons, so only one looks selected whatever was chosen before.
		case R.id.ll_wechat:
			wechat_check.setImageResource(R.mipmap.optionbutton_selected);
			alipay_check.setImageResource(R.mipmap.optionbutton_normal);
			yue_check.setImageResource(R.mipmap.optionbutton_normal);
			payType="wechat";
			break;
		case R.id.ll_yue:
			yue_check.setImageResource(R.mipmap.optionbutton_selected);
			wechat_check.setImageResource(R.mipmap.optionbutton_normal);
			alipay_check.setImageResource(R.mipmap.optionbutton_normal);
			payType="yue";
			break;	
		// The backdrop closes the popup without a message, unlike cancel, so the caller is not
		// told.
		case R.id.ll_parent:
			dismiss();
			break;
		case R.id.ll_alipay:
			alipay_check.setImageResource(R.mipmap.optionbutton_selected);
			wechat_check.setImageResource(R.mipmap.optionbutton_normal);
			yue_check.setImageResource(R.mipmap.optionbutton_normal);
			payType="alipay";
			break;	
		case R.id.tv_cancel:
			// arg1 2 tells the handler the picker was cancelled; no payType is sent.
			Message message = Message.obtain();
			message.arg1 = 2;
			myHandler.sendMessage(message);
			dismiss();
			break;
		case R.id.tv_sure:
			// With no row chosen, the popup stays open and only a toast appears.
			if (TextUtils.isEmpty(payType)) {
				ToastUtils.disPlayShort(context, "请选择支付方式");
			}else{
				message = Message.obtain();
				message.arg1 = 1;
				// obj is one of wechat, yue or alipay, the values set by the row taps above.
				message.obj = payType;
				myHandler.sendMessage(message);
				dismiss();
			}
			break;
		default:
			dismiss();
			break;
		}
	}
	
	
	
}
