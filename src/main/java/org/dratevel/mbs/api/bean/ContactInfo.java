/*
 * Holds a description and two separate phone-number strings, phoneNumberCall and phoneNumberView,
 * which are set independently and never derived from each other.
 */
package org.dratevel.mbs.api.bean;

public class ContactInfo {

	private String description;
	private String phoneNumberCall;
	private String phoneNumberView;

	public String getPhoneNumberCall() {
		return phoneNumberCall;
	}

	public void setPhoneNumberCall(String phoneNumberCall) {
		this.phoneNumberCall = phoneNumberCall;
	}

	public String getPhoneNumberView() {
		return phoneNumberView;
	}

	public void setPhoneNumberView(String phoneNumberView) {
		this.phoneNumberView = phoneNumberView;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Lists the two numbers before the description; a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "ContactInfo [phoneNumberCall = " + phoneNumberCall
				+ ", phoneNumberView = " + phoneNumberView + ", description = "
				+ description + "]";
	}

}
