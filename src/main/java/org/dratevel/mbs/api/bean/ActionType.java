/*
 * Two constants named like the performPayment and debtVerify service calls.
 */
package org.dratevel.mbs.api.bean;

public enum ActionType {

    PerformPayment, DebtVerify
}
