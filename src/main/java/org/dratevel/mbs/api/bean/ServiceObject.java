package org.dratevel.mbs.api.bean;

/**
 * An ATM or service centre, with its distance in metres from the asked point.
 */
public class ServiceObject {
	private ServiceObjectType type;
	private String address;
	private String addInfo;
	private double distance;
	private double latitude;
	private double longitude;

	public ServiceObjectType getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getAddInfo() {
		return addInfo;
	}

	public double getDistance() {
		return distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
