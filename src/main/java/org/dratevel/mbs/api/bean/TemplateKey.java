package org.dratevel.mbs.api.bean;

/**
 * All possible keys are defined as enumeration
 */
public enum TemplateKey {
	
	/**
	 * Each key's name() is its spelling, case included, so renaming one changes that key.
	 */
	Amount,
	SenderAccount,
	Description,
	RecipientAccount,
	Currency,
	RecipientBankCode,
	RecipientName

}
