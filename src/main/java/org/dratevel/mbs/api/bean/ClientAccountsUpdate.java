package org.dratevel.mbs.api.bean;

import java.util.List;

/**
 * Result of a transfer or payment: the changed products (null sections are left alone) and
 * the ids of basket items whose payment failed.
 */
public class ClientAccountsUpdate {
	private List<ClientAccount> clientAccounts;
	private List<ClientCard> clientCards;
	private List<ClientLoan> clientLoans;
	private List<ClientOverdraft> clientOverdrafts;
	private List<ClientDeposit> clientDeposits;
	private List<Long> faildItems;

	public List<ClientAccount> getClientAccounts() {
		return clientAccounts;
	}

	public List<ClientCard> getClientCards() {
		return clientCards;
	}

	public List<ClientLoan> getClientLoans() {
		return clientLoans;
	}

	public List<ClientOverdraft> getClientOverdrafts() {
		return clientOverdrafts;
	}

	public List<ClientDeposit> getClientDeposits() {
		return clientDeposits;
	}

	public List<Long> getFaildItems() {
		return faildItems;
	}
}
