// Stand-in for the Yuntongxun IM SDK (personal info; plain, empty nickname).
package com.yuntongxun.ecsdk;

public class PersonInfo {
	private String nickName = "";

	public String getNickName() {
		return nickName;
	}
}
