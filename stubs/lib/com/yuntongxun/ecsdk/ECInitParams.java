// Stand-in for the Yuntongxun IM SDK (login parameters).
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

/**
 * Collects login settings through setters, and validate is true only when userid, appKey and token
 * are all non-empty.
 */
public class ECInitParams {

	public enum LoginAuthType {
		NORMAL_AUTH
	}

	public enum LoginMode {
		FORCE_LOGIN
	}

	String userid;
	String appKey;
	String token;
	LoginAuthType authType;
	LoginMode mode;
	ECDevice.OnECDeviceConnectListener connectListener;
	OnChatReceiveListener chatReceiveListener;

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}

	public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
		this.connectListener = listener;
	}

	public void setOnChatReceiveListener(OnChatReceiveListener listener) {
		this.chatReceiveListener = listener;
	}

	public boolean validate() {
		return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token);
	}
}
