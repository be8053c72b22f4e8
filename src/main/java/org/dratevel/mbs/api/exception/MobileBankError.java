package org.dratevel.mbs.api.exception;

/**
 * An error reported by the server: a status code and a message to show to the user.
 */
public class MobileBankError {
	private int statusCode;
	private String message;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "MobileBankError [statusCode = " + statusCode + ", message = " + message + "]";
	}
}
