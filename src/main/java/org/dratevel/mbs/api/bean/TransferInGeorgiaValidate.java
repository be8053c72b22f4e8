package org.dratevel.mbs.api.bean;

/**
 * Result of transferInGeorgiaValidate; both values go back in transferInGeorgia.
 */
public class TransferInGeorgiaValidate {
	private String benefBankId;
	private double commission;

	public String getBenefBankId() {
		return benefBankId;
	}

	public double getCommission() {
		return commission;
	}
}
