// Stand-in for the Yuntongxun IM SDK (ECDevice): an in-memory message switch on this device, no IM server.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化、登录、在线状态。登录的用户id记在本机的交换表里，发给在线id的消息交给它的 OnChatReceiveListener。
 * 回调都在主线程（main looper）上执行。
 */
public class ECDevice {

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public enum ECConnectState {
		CONNECT_FAILED, CONNECT_SUCCESS
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnGetUsersStateListener {
		void onGetUsersState(ECError ecError, ECUserState... ecUserStates);
	}

	private static boolean initialized = false;
	// 本机登录的用户id（最后一次 login）
	private static String userId;
	// 交换表：已登录的用户id -> 它的消息监听
	static final Map<String, OnChatReceiveListener> online = new HashMap<>();

	private static final ECChatManager chatManager = new ECChatManager();
	private static final ECVoIPCallManager callManager = new ECVoIPCallManager();
	private static final ECMeetingManager meetingManager = new ECMeetingManager();

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initial(Context context, final InitListener listener) {
		initialized = true;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	/**
	 * User id, key, token, auth type and mode are never checked: every login reports a connection
	 * with code 200, while the real SDK authenticates with its server and can fail.
	 */
	public static void login(ECInitParams params) {
		userId = params.userid;
		online.put(params.userid, params.chatReceiveListener);
		final OnECDeviceConnectListener l = params.connectListener;
		if (l != null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onConnect();
					l.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200));
				}
			});
		}
	}

	public static void logout(final OnLogoutListener listener) {
		if (userId != null) {
			online.remove(userId);
			userId = null;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onLogout();
			}
		});
	}

	public static void unInitial() {
		initialized = false;
		userId = null;
		online.clear();
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	public static ECVoIPCallManager getECVoIPCallManager() {
		return callManager;
	}

	public static ECMeetingManager getECMeetingManager() {
		return meetingManager;
	}

	public static void getUsersState(String[] userids, final OnGetUsersStateListener listener) {
		final ECUserState[] states = new ECUserState[userids.length];
		for (int i = 0; i < userids.length; i++) {
			// Online means logged in on this device, not presence known to a server.
			states[i] = new ECUserState(userids[i], online.containsKey(userids[i]));
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetUsersState(new ECError(200), states);
			}
		});
	}
}
