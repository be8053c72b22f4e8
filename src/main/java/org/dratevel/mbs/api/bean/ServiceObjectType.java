package org.dratevel.mbs.api.bean;

/**
 * MBS service object types.
 */
public enum ServiceObjectType {
	/**
	 * name() and ordinal() come from these declarations, so renaming or reordering them changes
	 * both.
	 */
	ATM,
	SC
}
