/*
 * Mutable int box, starting at 0, that callers update in place.
 */
package com.lenovo.ms.sync.utility;

public class IntHolder {

	private int value = 0;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
