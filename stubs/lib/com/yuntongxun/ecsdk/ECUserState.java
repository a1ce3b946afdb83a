// Stand-in for the Yuntongxun IM SDK (a user's online state).
package com.yuntongxun.ecsdk;

public class ECUserState {
	private String userId;
	private boolean online;

	public ECUserState(String userId, boolean online) {
		this.userId = userId;
		this.online = online;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOnline() {
		return online;
	}
}
