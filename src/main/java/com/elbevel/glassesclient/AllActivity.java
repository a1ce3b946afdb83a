/*
 * Exposes a tab host through a static field that any class can reach.
 */
package com.elbevel.glassesclient;

import android.app.Activity;
import android.widget.TabHost;

/**
 * 标签页所在的Activity（resultCode 999 时切回首页标签）
 */
public class AllActivity extends Activity {
	public static TabHost mTabHost;
}
