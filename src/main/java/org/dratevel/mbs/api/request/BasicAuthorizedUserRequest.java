package org.dratevel.mbs.api.request;

/**
 * Request object carrying only the session id
 */
public class BasicAuthorizedUserRequest {
	private String sessionId;

	public BasicAuthorizedUserRequest(String sessionId) {
		this.sessionId = sessionId;
	}
}
