package com.tordenor.bo;

/**
 * 用户权限信息: the login reply's session, valid days and levels, with the user's mobile and password.
 */
public class PrivilegeBO {
	private String mobile;
	private String password;
	private String sessionID;
	private int validDay;
	private String symbolLevel;
	private String pushLevel;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getValidDay() {
		return validDay;
	}

	public void setValidDay(int validDay) {
		this.validDay = validDay;
	}

	public void setSymbolLevel(String symbolLevel) {
		this.symbolLevel = symbolLevel;
	}

	public String getPushLevel() {
		return pushLevel;
	}

	public void setPushLevel(String pushLevel) {
		this.pushLevel = pushLevel;
	}
}
