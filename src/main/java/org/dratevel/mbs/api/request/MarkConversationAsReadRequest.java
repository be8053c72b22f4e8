/*
 * Carries the session and the id of the conversation to mark as read.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method markConversationAsRead
 */
public class MarkConversationAsReadRequest {
	private String sessionId;
	private String conversationId;

	public MarkConversationAsReadRequest(String sessionId, String conversationId) {
		this.sessionId = sessionId;
		this.conversationId = conversationId;
	}
}
