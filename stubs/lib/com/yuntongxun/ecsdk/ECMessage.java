// Stand-in for the Yuntongxun IM SDK (a message).
package com.yuntongxun.ecsdk;

/**
 * A message whose type is fixed by createECMessage, and whose body, sender, recipient, user data
 * and the rest are filled in by setters.
 */
public class ECMessage {

	public enum Type {
		TXT, FILE, IMAGE, VOICE
	}

	public enum Direction {
		SEND, RECEIVE
	}

	private Type type;
	private String form;
	private String to;
	private String sessionId;
	private long msgTime;
	private Direction direction;
	private ECMessageBody body;
	private String userData;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public Type getType() {
		return type;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}
}
