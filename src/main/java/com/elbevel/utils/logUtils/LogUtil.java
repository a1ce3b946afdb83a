/*
 * Thin wrapper that sends every message to Log.i with the given tag.
 */
package com.elbevel.utils.logUtils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	public static void logWrite(String tag, String msg) {
		Log.i(tag, msg);
	}
}
