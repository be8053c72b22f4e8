package org.dratevel.mbs.api.request;

/**
 * Request object for getting a service image
 */
public class GetServiceImageRequest {
	private String sessionId;
	private boolean isService;
	/**
	 * As a primitive, treeId is 0 when never set; isService defaults to false.
	 */
	private long treeId;
	
	/**
	 * Mandatory field sessionId
	 * @return
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Mandatory field sessionId
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isService() {
		return isService;
	}

	public void setIsService(boolean isService) {
		this.isService = isService;
	}

	public long getTreeId() {
		return treeId;
	}

	public void setTreeId(long treeId) {
		this.treeId = treeId;
	}
}
