package com.belvivex.android.gravidanza.support.config;

/**
 * Application constants.
 */
public class Constants {

	/**
	 * Colour theme of the interface.
	 */
	public enum UITheme {
	}
}
