package org.dratevel.mbs.api.request;

/**
 * Request object for method blockCard; iCode is the SMS code
 */
public class BlockCardRequest {
	private String sessionId;
	private String cardId;
	private String iCode;

	public BlockCardRequest(String sessionId, String cardId, String iCode) {
		this.sessionId = sessionId;
		this.cardId = cardId;
		this.iCode = iCode;
	}
}
