/*
 * Carries the session, the id of the template to change, its new name and operation type, and the
 * form entries. Unlike CreateTemplateRequest, it takes the name before the type.
 */
package org.dratevel.mbs.api.request;

import java.util.List;
import java.util.Map;

/**
 * Request object for method modifyTemplate
 */
public class ModifyTemplateRequest {
	private String sessionId;
	private String templateId;
	private String templateName;
	private String operationType;
	private List<Map<String, String>> formData;

	public ModifyTemplateRequest(String sessionId, String templateId, String templateName, String operationType, List<Map<String, String>> formData) {
		this.sessionId = sessionId;
		this.templateId = templateId;
		this.templateName = templateName;
		this.operationType = operationType;
		this.formData = formData;
	}
}
