package org.dratevel.mbs.api.request;

/**
 * Request object for deleting a template
 * 
 * @see PropertyOrder 
 *
 */
@PropertyOrder({"sessionId", "templateId" })
public class DeleteTemplateRequest {
	String sessionId;
	// As a primitive, templateId is 0 rather than null when never set.
	long templateId;
	/**
	 * String; -- mandatory
	 * @return
	 */
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/*
	 * Long; id of template mandatory
	 */
	public long getTemplateId() {
		return templateId;
	}
	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}
}
