/*
 * Colors an activity's status bar. The enable flag has to be set before setStatusBarTintResource
 * is called, or that call does nothing.
 */
package com.elbevel.utils.systemBarTintManager;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：API 21 起把状态栏设为指定颜色，更低版本不做处理
 */
public class SystemBarTintManager {

	private Activity activity;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.statusBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// 半透明状态栏下系统不使用statusBarColor，着色时去掉该标志
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Without this flag the window does not draw the system bar background, and the color
			// set below does not show.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Resolves the color resource without a theme.
			window.setStatusBarColor(activity.getResources().getColor(res));
		}
	}
}
