package org.dratevel.mbs.api.bean;

/**
 * 	ClientInternal, Internal, ExternalGEL
 */
public enum TransferOperationType {
	/**
	 * name() and ordinal() follow these declarations, so renaming or reordering changes them.
	 */
	ClientInternal,
	Internal,
	ExternalGEL
}
