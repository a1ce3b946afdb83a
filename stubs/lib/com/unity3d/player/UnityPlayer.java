// Stand-in for the Unity engine (3D try-on scene): an empty view; it logs each message sent to the
// scene and answers toward the current activity as the scene would. The try-on engine's licence is
// refused here, so a requested model never loads.
package com.unity3d.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";

	public static Activity currentActivity;

	private boolean started = false;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public FrameLayout getView() {
		return this;
	}

	/** 场景启动后，场景调 ShowDetectionIntroduce() */
	public void resume() {
		if (!started) {
			started = true;
			callActivity("ShowDetectionIntroduce");
		}
	}

	public void quit() {
		if (currentActivity == getContext()) {
			currentActivity = null;
		}
	}

	/**
	 * 发给场景的消息。请求模型（GetModel、GoContrastTry）时，场景先回 DealLoadEvent("YES")（加载中），
	 * 授权被拒，再回 DealLoadEvent("NULL")（未加载）。
	 */
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
		if ("GetModel".equals(method) || "GoContrastTry".equals(method)) {
			callActivity("DealLoadEvent", "YES", new Runnable() {
				@Override
				public void run() {
					Log.w(TAG, "licence refused, model not loaded");
					callActivity("DealLoadEvent", "NULL", null);
				}
			});
		}
	}

	private static void callActivity(final String name) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				invoke(name, null);
			}
		});
	}

	// then 在回调之后再排队，让活动先处理这次回调发出的消息
	private static void callActivity(final String name, final String arg, final Runnable then) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				invoke(name, arg);
				if (then != null) {
					handler.post(then);
				}
			}
		});
	}

	private static void invoke(String name, String arg) {
		Activity activity = currentActivity;
		if (activity == null) {
			return;
		}
		try {
			if (arg == null) {
				activity.getClass().getMethod(name).invoke(activity);
			} else {
				activity.getClass().getMethod(name, String.class).invoke(activity, arg);
			}
		} catch (Exception e) {
			Log.e(TAG, "call " + name + " failed", e);
		}
	}
}
