/*
 * Carries a point's latitude and longitude and the object types to look for near it. The type list
 * is stored as given, without copying.
 */
package org.dratevel.mbs.api.request;

import java.util.List;

import org.dratevel.mbs.api.bean.ServiceObjectType;

/**
 * Request object for method getServiceObjectList
 */
public class GetServiceObjectListRequest {
	private double latitude;
	private double longitude;
	private List<ServiceObjectType> objectTypes;

	public GetServiceObjectListRequest(double latitude, double longitude, List<ServiceObjectType> objectTypes) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.objectTypes = objectTypes;
	}
}
