/*
 * Carries the new name, the account id as a string and the session, all set once by the
 * constructor.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method changeAccountName
 */
public class ChangeAccountNameRequest {
	private String name;
	private String accountId;
	private String sessionId;

	public ChangeAccountNameRequest(String name, String accountId, String sessionId) {
		this.name = name;
		this.accountId = accountId;
		this.sessionId = sessionId;
	}
}
