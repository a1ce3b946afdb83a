/*
 * Static accessors over one private SharedPreferences file. Each call fetches the file through the
 * application context, and each save writes it synchronously with commit. A missing string key
 * reads as an empty string, and a missing login flag as false.
 */
package com.elbevel.utils.ShareUtil;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbevel.glassesclient.application.MyApp;

/**
 * 本地保存的登录信息
 */
public class SharePerfUtil {

	private static final String NAME = "userInfo";
	private static final String USER_ID = "userId";
	private static final String FIRST_LOGIN = "firstLogin";
	private static final String ACCOUNT = "account";
	private static final String PWD = "pwd";
	private static final String BALANCE = "balance";
	private static final String IS_LOGIN = "isLogin";

	private static SharedPreferences getSp() {
		return MyApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveUserId(String userId) {
		// commit blocks the caller until the value is written.
		getSp().edit().putString(USER_ID, userId).commit();
	}

	public static String getUserId() {
		return getSp().getString(USER_ID, "");
	}

	public static void saveFirstLogin(boolean firstLogin) {
		getSp().edit().putBoolean(FIRST_LOGIN, firstLogin).commit();
	}

	public static void saveAccount(String account) {
		getSp().edit().putString(ACCOUNT, account).commit();
	}

	public static String getAccount() {
		return getSp().getString(ACCOUNT, "");
	}

	public static void savePwd(String pwd) {
		getSp().edit().putString(PWD, pwd).commit();
	}

	public static String getPwd() {
		return getSp().getString(PWD, "");
	}

	public static void saveBalance(String balance) {
		getSp().edit().putString(BALANCE, balance).commit();
	}

	public static String getBalance() {
		return getSp().getString(BALANCE, "");
	}

	public static void saveIsLogin(boolean isLogin) {
		getSp().edit().putBoolean(IS_LOGIN, isLogin).commit();
	}

	public static boolean getIsLogin() {
		return getSp().getBoolean(IS_LOGIN, false);
	}

	/**
	 * 退出登录：清空保存的登录信息
	 */
	public static void logout() {
		// clear removes every key in this file, including account, pwd and balance, not just the
		// login flag.
		getSp().edit().clear().commit();
	}
}
