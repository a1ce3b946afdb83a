/*
 * Short toasts. The centered variant moves the toast yOffset pixels from the screen center, with
 * positive values moving it down.
 */
package com.elbevel.utils.mytoast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {

	public static void disPlayShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 屏幕中间显示，yOffset为相对中心的纵向偏移
	 */
	public static void disPlayShortCenter(Context context, String msg, int yOffset) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// On newer Android versions gravity is ignored for plain text toasts.
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		toast.show();
	}
}
