/*
 * Holds one message's id, date, text and direction flags. The class has no setters, so these
 * values cannot change once the object is built.
 */
package org.dratevel.mbs.api.bean;

/**
 * One message of a conversation; ids grow over time.
 */
public class Message {
	private long messageId;
	private long date;
	private String body;
	private boolean outgoing;
	private boolean firstMessage;

	public long getMessageId() {
		return messageId;
	}

	public long getDate() {
		return date;
	}

	public String getBody() {
		return body;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public boolean isFirstMessage() {
		return firstMessage;
	}
}
