/*
 * Keeps only the last shown dialog in a static field; dissmis closes that one, and any earlier
 * dialog stays open.
 */
package com.elbevel.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义布局的对话框，同一时间只保留最后弹出的一个
 */
public class AlertDialogUtils {

	private static AlertDialog dialog;

	public static void customDialog(View layout, Context context) {
		dialog = new AlertDialog.Builder(context).setView(layout).create();
		dialog.show();
	}

	public static void dissmis() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
