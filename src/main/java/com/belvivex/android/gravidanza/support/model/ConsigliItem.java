package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;

/**
 * One advice of the legacy settimane table: its week (the mese column), its type and its text.
 */
public class ConsigliItem extends BaseObject {

	private int id;
	private int mese;
	private int tipo;
	private String testo;

	/**
	 * The cursor holds the id, mese, tipo and testo columns only, so the BaseObject fields keep
	 * their defaults.
	 */
	public ConsigliItem(Cursor cur) {
		super();
		// Each of these columns must be in the query's result, and the cursor must already be on a
		// row.
		id = cur.getInt(cur.getColumnIndex("id"));
		mese = cur.getInt(cur.getColumnIndex("mese"));
		tipo = cur.getInt(cur.getColumnIndex("tipo"));
		testo = cur.getString(cur.getColumnIndex("testo"));
	}
}
