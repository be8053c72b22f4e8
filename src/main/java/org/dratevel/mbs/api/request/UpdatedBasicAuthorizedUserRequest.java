package org.dratevel.mbs.api.request;

/**
 * 
 * Payload for method getUpdatedBasicAuthorizedUser 
 * 
 * @see PropertyOrder
 *
 */
@PropertyOrder("sessionId")
public class UpdatedBasicAuthorizedUserRequest {
	private String sessionId;
	/**
	 * isNewVersion is not in the PropertyOrder list, which names only sessionId.
	 */
	private boolean isNewVersion;

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void setIsNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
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
