/*
 * Carries the session, a title and body, the conversation id and the last message id the caller
 * holds. The reply can then list only the newer messages.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method sendMessage
 */
public class SendMessageRequest {
	private String sessionId;
	private String title;
	private String body;
	private String conversationId;
	private long lastMessageId;

	public SendMessageRequest(String sessionId, String title, String body, String conversationId, long lastMessageId) {
		this.sessionId = sessionId;
		this.title = title;
		this.body = body;
		this.conversationId = conversationId;
		this.lastMessageId = lastMessageId;
	}
}
