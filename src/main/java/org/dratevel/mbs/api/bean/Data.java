/*
 * Wraps a single boolean named pain, set by the constructor and the setter.
 */
package org.dratevel.mbs.api.bean;

public class Data {
	private boolean pain;

	public Data(boolean pain) {
		this.pain = pain;
	}

	public boolean isPain() {
		return pain;
	}

	public void setPain(boolean pain) {
		this.pain = pain;
	}
}
