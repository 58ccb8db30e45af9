/*
 * Mutable Double holder read and written through one shared instance.
 */
package com.belvivex.android.gravidanza.model.utils;

public class RefDouble {
	Double val;
	
	public Double getVal() {
		return val;
	}

	public void setVal(Double val) {
		this.val = val;
	}
}
