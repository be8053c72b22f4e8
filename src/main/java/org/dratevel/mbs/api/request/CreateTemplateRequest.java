/*
 * Carries the session, operation type, template name and form entries for a new template. The list
 * is stored by reference, so later changes to it show here.
 */
package org.dratevel.mbs.api.request;

import java.util.List;
import java.util.Map;

/**
 * Request object for method createTemplate
 */
public class CreateTemplateRequest {
	private String sessionId;
	private String operationType;
	private String templateName;
	private List<Map<String, String>> formData;

	public CreateTemplateRequest(String sessionId, String operationType, String templateName, List<Map<String, String>> formData) {
		this.sessionId = sessionId;
		this.operationType = operationType;
		this.templateName = templateName;
		this.formData = formData;
	}
}
