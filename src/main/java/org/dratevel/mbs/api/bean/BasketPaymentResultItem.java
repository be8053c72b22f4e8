/*
 * Mutable bean with a getter and a setter per field, so the client can fill a row step by step.
 * The amount is kept as text, not as a number.
 */
package org.dratevel.mbs.api.bean;

/**
 * One row of the basket payment results, built on the client from a BasketItem.
 */
public class BasketPaymentResultItem {
	private String amount;
	private String recipientName;
	private String recipientAccountNumber;
	/**
	 * False by default, so a row counts as successful until setTransferFailed(true) is called.
	 */
	private boolean transferFailed;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getRecipientAccountNumber() {
		return recipientAccountNumber;
	}

	public void setRecipientAccountNumber(String recipientAccountNumber) {
		this.recipientAccountNumber = recipientAccountNumber;
	}

	public boolean isTransferFailed() {
		return transferFailed;
	}

	public void setTransferFailed(boolean transferFailed) {
		this.transferFailed = transferFailed;
	}
}
