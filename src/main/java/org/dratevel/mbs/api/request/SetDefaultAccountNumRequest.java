package org.dratevel.mbs.api.request;

/**
 * The request wrapper class for setDefaultAccountNum method
 * 
 */
public class SetDefaultAccountNumRequest {
	private String sessionId;
	
	private String accountNum;

	/**
	 * Both values are fixed here, since the class has no accessors.
	 */
	public SetDefaultAccountNumRequest(String sessionId, String accountNum){
		this.sessionId = sessionId;
		this.accountNum = accountNum;
	}
}
