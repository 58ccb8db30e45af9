/*
 * Holds an Integer read through a getter; no setter is declared.
 */
package com.belvivex.android.gravidanza.model.utils;

public class RefInt {
	Integer val;

	public Integer getVal() {
		return val;
	}
}
