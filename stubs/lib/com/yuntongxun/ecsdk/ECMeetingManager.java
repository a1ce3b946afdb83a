// Stand-in for the Yuntongxun IM SDK (meetings): plain, it only keeps the listener.
package com.yuntongxun.ecsdk;

public class ECMeetingManager {
	private OnMeetingListener listener;

	ECMeetingManager() {
	}

	public void setOnMeetingListener(OnMeetingListener listener) {
		this.listener = listener;
	}
}
