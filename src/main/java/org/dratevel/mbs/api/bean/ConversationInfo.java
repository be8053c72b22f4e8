package org.dratevel.mbs.api.bean;

import java.util.List;

/**
 * Result of sendMessage: the conversation id and the messages newer than the one given.
 */
public class ConversationInfo {
	private String conversationId;
	private List<Message> messages;

	public String getConversationId() {
		return conversationId;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
