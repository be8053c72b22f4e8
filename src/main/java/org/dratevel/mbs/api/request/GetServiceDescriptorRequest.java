/*
 * Carries the service id and the session used to fetch that service's payment form.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method getServiceDescriptor
 */
public class GetServiceDescriptorRequest {
	private long serviceId;
	private String sessionId;

	public GetServiceDescriptorRequest(long serviceId, String sessionId) {
		this.serviceId = serviceId;
		this.sessionId = sessionId;
	}
}
