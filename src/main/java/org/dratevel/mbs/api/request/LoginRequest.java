/*
 * Carries the user name and password for a login, both set once by the constructor.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method login
 */
public class LoginRequest {
	private String userName;
	private String password;

	public LoginRequest(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
}
