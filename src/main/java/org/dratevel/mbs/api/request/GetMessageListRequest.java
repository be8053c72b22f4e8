/*
 * Carries the session, the conversation id, a preload flag and the id of the last message the
 * caller holds. Only the constructor sets them.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method getMessageList
 */
public class GetMessageListRequest {
	private String sessionId;
	private String conversationId;
	private boolean isPreload;
	private long lastMessageId;

	public GetMessageListRequest(String sessionId, String conversationId, boolean isPreload, long lastMessageId) {
		this.sessionId = sessionId;
		this.conversationId = conversationId;
		this.isPreload = isPreload;
		this.lastMessageId = lastMessageId;
	}
}
