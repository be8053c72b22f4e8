package org.dratevel.mbs.api.bean;

/**
 * Result of login: the session id, and whether the password must be changed first.
 */
public class LoginInfo {
	private String sessionId;
	private boolean passwordExpired;

	public String getSessionId() {
		return sessionId;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}
}
