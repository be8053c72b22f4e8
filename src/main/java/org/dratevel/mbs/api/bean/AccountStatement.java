/*
 * Holds the result of getAccountStatement for one period: per-currency style lists of balances at
 * the period start and at the period end, plus the statement lines between them. All three lists
 * are stored and returned by reference, with no copying.
 */
package org.dratevel.mbs.api.bean;

import java.util.List;

public class AccountStatement {
    private List<BalanceOnPeriod> balancesOnPeriodEnd;
    private List<BalanceOnPeriod> balancesOnPeriodStart;
    private List<Statement> statements;

    public List<BalanceOnPeriod> getBalancesOnPeriodEnd() {
        return balancesOnPeriodEnd;
    }

    public void setBalancesOnPeriodEnd(List<BalanceOnPeriod> balancesOnPeriodEnd) {
        this.balancesOnPeriodEnd = balancesOnPeriodEnd;
    }

    public List<BalanceOnPeriod> getBalancesOnPeriodStart() {
        return balancesOnPeriodStart;
    }

    public void setBalancesOnPeriodStart(List<BalanceOnPeriod> balancesOnPeriodStart) {
        this.balancesOnPeriodStart = balancesOnPeriodStart;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public void setStatements(List<Statement> statements) {
        this.statements = statements;
    }
}
