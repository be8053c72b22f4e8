/*
 * A checked exception that can carry a MobileBankError, with a status code and message, alongside
 * the usual message and cause.
 */
package org.dratevel.mbs.api.exception;

public class MobileBankException extends Exception {
private static final long serialVersionUID = 1L;
	
	/**
	 * This stays null when the exception is built through any of the first four constructors.
	 */
	private MobileBankError mobileBankError;

	public MobileBankException() {
		super();
	}

	public MobileBankException(String message) {
		super(message);
	}

	public MobileBankException(Throwable cause) {
		super(cause);
	}

	public MobileBankException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * The message goes into the MobileBankError, not to super, so getMessage returns null here.
	 */
	public MobileBankException(int errorCode, String message){
		super();
		mobileBankError = new MobileBankError();
		mobileBankError.setStatusCode(errorCode);
		mobileBankError.setMessage(message);
	}
	
	public MobileBankException(MobileBankError error){
		super();
		mobileBankError = error;
	}

	public MobileBankError getMobileBankError() {
		return mobileBankError;
	}
}
