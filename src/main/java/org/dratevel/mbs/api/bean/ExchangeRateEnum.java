/*
 * Lists six currency codes; values() returns them in declared order.
 */
package org.dratevel.mbs.api.bean;

public enum ExchangeRateEnum {
	USD, GEL, EUR, CHF, GBP, RUR
}
