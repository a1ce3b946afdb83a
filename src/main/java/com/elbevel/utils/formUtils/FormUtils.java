/*
 * Regex checks. String.matches must match the whole input, and a null argument throws
 * NullPointerException.
 */
package com.elbevel.utils.formUtils;

/**
 * 表单校验
 */
public class FormUtils {

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobile(String str) {
		// A 1 followed by exactly ten digits passes; a leading +86 or spaces fail.
		return str.matches("1\\d{10}");
	}

	/**
	 * 密码：6-16位字母或数字
	 */
	public static boolean isPassword(String str) {
		return str.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 不含特殊符号：只允许汉字、字母、数字、空白和常用标点
	 */
	public static boolean isChart(String str) {
		// The trailing * lets an empty string pass.
		return str.matches("[\\u4e00-\\u9fa5A-Za-z0-9\\s，。、！？；：“”‘’（）,.!?;:'\"()\\-]*");
	}
}
