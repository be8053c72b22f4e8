package org.dratevel.mbs.api.request;

/**
 * 
 * Payload for deleting conversations
 * 
 * @see PropertyOrder
 *
 */
@PropertyOrder({"conversationIds", "sessionId" })
public class DeleteConversationsRequest {
	// Fields are package-private, so classes in this package can read them without the getters.
	String[] conversationIds;
	String sessionId;
	/**
	 * String array; mandatory
	 * @return
	 */
	public String[] getConversationIds() {
		return conversationIds;
	}
	// The array is kept as given, so later changes by the caller show in this request.
	public void setConversationIds(String[] conversationIds) {
		this.conversationIds = conversationIds;
	}
	/**
	 * Session Id after basic authentication; mandatory
	 * @return
	 */
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
