/*
 * Describes one conversation entry together with its list state: whether it is selected, its
 * position, whether it is marked for deletion and whether that deletion may be undone. All of this
 * state is plain fields with no checks, so callers set the position and the flags directly.
 */
package org.dratevel.mbs.api.bean;

public class Conversation {
	private String conversationId;
	private long conversationDate;
	private String conversationTitle;
	private int unreadCount;
	private String lastMessageBody;
	private boolean isSelected;
	private int position;
	private boolean mustBeDeleted;
	/**
	 * Starts true, unlike the other flags, which start false. A new conversation therefore allows
	 * undo until setDeleteCanBeUndone(false) is called.
	 */
	private boolean deleteCanBeUndone = true;
	
	public boolean isDeleteCanBeUndone() {
		return deleteCanBeUndone;
	}

	public void setDeleteCanBeUndone(boolean deleteCanBeUndone) {
		this.deleteCanBeUndone = deleteCanBeUndone;
	}

	/**
	 * setIsSelected and setSelected both write the same isSelected field, so either name has the
	 * same effect.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isMustBeDeleted() {
		return mustBeDeleted;
	}

	public void setMustBeDeleted(boolean mustBeDeleted) {
		this.mustBeDeleted = mustBeDeleted;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public long getConversationDate() {
		return conversationDate;
	}

	public void setConversationDate(long conversationDate) {
		this.conversationDate = conversationDate;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLastMessageBody() {
		return lastMessageBody;
	}

	public void setLastMessageBody(String lastMessageBody) {
		this.lastMessageBody = lastMessageBody;
	}
}
