package com.tordenor.bo;

/**
 * 用户留言: who left it, when ("yyyy-MM-dd HH:mm:ss") and what.
 */
public class MessageBO {
	private String user;
	private String time;
	private String message;

	public MessageBO(String user, String time, String message) {
		this.user = user;
		this.time = time;
		this.message = message;
	}

	public String getUser() {
		return user;
	}

	public String getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}
}
