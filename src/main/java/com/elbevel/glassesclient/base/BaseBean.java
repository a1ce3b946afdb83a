/*
 * Status code and prompt text shared by every reply bean. It is Serializable, so subclasses can
 * travel in Intents or be cached.
 */
package com.elbevel.glassesclient.base;

import java.io.Serializable;

/**
 * 服务器返回的公共字段
 */
public class BaseBean implements Serializable {
	private int status;
	private String promptInfor;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPromptInfor() {
		return promptInfor;
	}

	public void setPromptInfor(String promptInfor) {
		this.promptInfor = promptInfor;
	}
}
