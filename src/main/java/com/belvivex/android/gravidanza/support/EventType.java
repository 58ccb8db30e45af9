/*
 * Holds one row of the events table in memory and moves it between the database, a cursor and a
 * tab-separated text line. An id of -1 marks an event that is not stored yet, so save inserts it
 * and takes the new row id. Any other id makes save update that row, and a delete that succeeds
 * sets the id back to -1. Setting data also rebuilds the day text that EventList matches in its
 * day filters.
 */
package com.belvivex.android.gravidanza.support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.GregorianCalendar;

public class EventType {
	private int id;
	private long data;
	private long datafine;
	private String datatestuale;
	private String testo;
	private double peso;
	private int tipo;
	
	public EventType() {
		id = -1;
		data = 0;
		datafine = 0;
		// This placeholder day text stays until setData is called.
		datatestuale = "1/1/1980";
		testo = "";
		peso = 0.0;
		tipo = 0;
	}
	
	public void setTesto(String ptesto) {
		// The literal text "null" is stored as empty, and a null argument throws a
		// NullPointerException from equals.
		if (ptesto.equals("null"))
			this.testo = "";
		else this.testo = ptesto;
	}
	
	public String getTesto() {
		return this.testo;
	}

	public void setPeso(double ppeso) {
		this.peso = ppeso;
	}
	
	public double getPeso() {
		return this.peso;
	}

	public int getID() {
		return this.id;
	}
	
	public void setID(int pID) {
		this.id = pID;
	}
	
	public int getTipo() {
		return this.tipo;
	}	
	
	public void setTipo(int ptipo) {
		this.tipo = ptipo;
	}	
	
	public long getData() {
		return this.data;
	}	
	
	public long getDatafine() {
		return this.datafine;
	}	

	public void setDatafine(long pdata) {
		this.datafine = pdata;
	}

	public void setData(long pdata) {
		this.data = pdata;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(this.data);
		
		this.datatestuale = "" + gc.get(GregorianCalendar.DAY_OF_MONTH) + "/" + (gc.get(GregorianCalendar.MONTH)+1) + "/" + gc.get(GregorianCalendar.YEAR);
	}
	
	//-----------------------------------------------------------------

	public boolean loadEvent(int pID, StaticDB probcov) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		String[]whereArgs = {Integer.toString(pID)};					
		Cursor eventi = sqLiteDB.query(StaticDB.EVENTI_TABLENAME, null, "_id = ?", whereArgs, null, null, null);
		boolean result = false;		
		eventi.moveToFirst();
		
		// An id with no matching row leaves every field unchanged.
		if(eventi.getCount() == 0)
		{
			return false;
		}
		else
		{
			try {
				this.setID(eventi.getInt(eventi.getColumnIndex(BaseColumns._ID)));
				
				this.setTesto(eventi.getString(eventi.getColumnIndex("testo")));
				this.setData(eventi.getLong(eventi.getColumnIndex("data")));
				this.setDatafine(eventi.getLong(eventi.getColumnIndex("datafine")));
				this.setTipo(eventi.getInt(eventi.getColumnIndex("tipo")));
				// peso is read as a float and widened to double, so stored weights keep only float
				// precision.
				this.setPeso(eventi.getFloat(eventi.getColumnIndex("peso")));			
				
				eventi.close();
				result = true;
			} catch (SQLException ex) {
				result = false;
			}
			return result;
		}
	}
	
	/**
	 * Reads the row the cursor is on; the caller positions the cursor and keeps it, since this
	 * never moves or closes it. datatestuale is not read but rebuilt from data by setData.
	 */
	public boolean loadEvent(Cursor cEvent) {
		boolean result = false;
		
		try {
			this.setID(cEvent.getInt(cEvent.getColumnIndex(BaseColumns._ID)));
			
			this.setTesto(cEvent.getString(cEvent.getColumnIndex("testo")));
			this.setData(cEvent.getLong(cEvent.getColumnIndex("data")));
			this.setDatafine(cEvent.getLong(cEvent.getColumnIndex("datafine")));
			this.setTipo(cEvent.getInt(cEvent.getColumnIndex("tipo")));
			this.setPeso(cEvent.getFloat(cEvent.getColumnIndex("peso")));			
			
			result = true;
		} catch (SQLException ex) {
			result = false;
		}
		
		return result;
	}
	
	public boolean delete(StaticDB pDB) {
		Boolean res = false;
		SQLiteDatabase sqLiteDB = pDB.getInstanceofDatabase();
		
		String[]whereArgs = {Integer.toString(this.id)};		
		int numrows = 0;

		try {
			numrows = sqLiteDB.delete(StaticDB.EVENTI_TABLENAME, "_id = ?", whereArgs);
			if (numrows >= 1) {
				// Resetting id means a later save inserts a fresh row instead of updating the
				// deleted one.
				this.id = -1;
				res = true;
			}
		}
		catch (Exception ex) {
			Log.d("DB ERROR:", ex.getMessage());
			res = false;
		}
		return res;
	}
	
	public boolean save(StaticDB pDB) {
		boolean res = false;
		SQLiteDatabase sqLiteDB = pDB.getInstanceofDatabase();
		ContentValues cValues = new ContentValues(); 
		
		cValues.put("data", this.data);
		cValues.put("datafine", this.datafine);
		cValues.put("testo", this.testo);
		cValues.put("peso", this.peso);
		cValues.put("tipo", this.tipo);
		cValues.put("datatestuale", this.datatestuale);
		
		int newID = -1;
		
		if (this.id>=0) {
			// update
			String[]whereArgs = {Integer.toString(this.id)};		
			// update returns the number of changed rows, not an id, so on this path newID holds
			// that count.
			newID = sqLiteDB.update(StaticDB.EVENTI_TABLENAME, cValues, "_id = ?", whereArgs);
		} else {
			// insert
			newID = (int) sqLiteDB.insert(StaticDB.EVENTI_TABLENAME , null, cValues);
			this.id = newID;
		}
		
		if (newID >= 0) {
			// restituisco TRUE
			res = true;
		}
		
		return res;
	}
	
	//-----------------------------------------------------------------
	
	public String eventToString() {
		// The id is left out, so a line read back with loadFromString keeps the receiver's current
		// id. The six fields end with a trailing tab.
		String event  = "";
		event +=  String.valueOf(this.data) + "\t";
		event +=  String.valueOf(this.datafine) + "\t";
		event +=  this.datatestuale + "\t";
		event +=  this.testo + "\t";
		event +=  String.valueOf(this.peso) + "\t";
		event +=  String.valueOf(this.tipo) + "\t";
		return event;
	}

	public boolean loadFromString(String pEvent) {
		// split drops the empty string after the final tab but keeps inner ones, so an empty testo
		// still lands at index 3. A tab inside testo shifts every later field.
		String[] result 		= pEvent.split("\t");
		boolean res = true;
		
		try {
			this.data 			= Long.valueOf(result[0]);
			this.datafine 		= Long.valueOf(result[1]);
			this.datatestuale 	= result[2];
			this.testo 			= result[3];
			this.peso 			= Float.valueOf(result[4]);
			this.tipo 			= Integer.valueOf(result[5]);
		} catch (Exception ex) {
			res = false;
		}
		
		return res;
	}

}
