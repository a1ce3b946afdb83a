package com.elbevel.glassesclient.popwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elbevel.glassesclient.R;

import java.io.File;

/**
 * Bottom sheet for choosing a picture source: 拍照, 从相册选择 or 取消.
 * With a myHandler the choice is sent to it as arg1 1 (camera) or 2 (gallery) and the caller
 * starts the picker itself. Without one (null) the window starts the picker from the Activity
 * it was built with: the camera with requestCode 0, writing <external storage>/image.jpg, or the
 * gallery with requestCode 1, whose result carries the picture Uri in data.getData().
 * Cancel and backdrop taps only dismiss.
 */
public class ImgPickerPopupwindow extends PopupWindow implements View.OnClickListener{
	private Context context;
	private View root;
	private View parentView;
	private Handler myHandler;

	public ImgPickerPopupwindow(Context context, View parentView, Handler myHandler, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		this.myHandler = myHandler;
		setTouchable(true);
		setOutsideTouchable(true);
		root = LayoutInflater.from(context).inflate(R.layout.popwindow_img_picker, null);
		setUpViews();
		setContentView(root);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setClippingEnabled(true);
	}

	public void show() {
		showAtLocation(parentView, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void setUpViews() {
		root.findViewById(R.id.ll_parent).setOnClickListener(this);
		// pop_layout只为吸收点击，避免点到面板时落到背景上关闭窗口
		root.findViewById(R.id.pop_layout).setOnClickListener(this);
		root.findViewById(R.id.tv_camera).setOnClickListener(this);
		root.findViewById(R.id.tv_gallery).setOnClickListener(this);
		root.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camera:
			pick(1);
			break;
		case R.id.tv_gallery:
			pick(2);
			break;
		case R.id.pop_layout:
			break;
		default:
			dismiss();
			break;
		}
	}

	/**
	 * @param type 1 拍照，2 相册
	 */
	private void pick(int type) {
		dismiss();
		if (myHandler != null) {
			Message message = Message.obtain();
			message.arg1 = type;
			myHandler.sendMessage(message);
			return;
		}
		if (type == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
			((Activity) context).startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(intent, 1);
		}
	}
}
