/*
 * Type tag strings for API elements; fields of an interface are implicitly public, static and
 * final, so these work as constants, as WNoteAdapter.getType returning WNOTE shows.
 */
package com.belvivex.android.gravidanza.model.api.entities;

public interface ApiElementTypes {
	public static String DIARY = "diary";

	public static String IMAGE = "image";

	public static String SETTINGS = "settings";

	public static String _PRESSURE = "pnote";

	public static String CONTRACTION = "contraction";

	public static String _HOSPITAL = "hospital";

	public static String _HNOTE = "hnote";

	public static String WNOTE = "wnote";

	public static String TODO = "todo";

	public static String NAME = "name";

	public static String REMINDER = "reminder";

	public static String NOTE = "note";

}
