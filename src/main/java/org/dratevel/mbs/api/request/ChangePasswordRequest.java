package org.dratevel.mbs.api.request;

/**
 * Request object for method changePassword; iCode is the SMS code
 */
public class ChangePasswordRequest {
	private String sessionId;
	private String passwordOld;
	private String passwordNew;
	private String iCode;

	public ChangePasswordRequest(String sessionId, String passwordOld, String passwordNew, String iCode) {
		this.sessionId = sessionId;
		this.passwordOld = passwordOld;
		this.passwordNew = passwordNew;
		this.iCode = iCode;
	}
}
