/*
 * Reads and deletes rows of the events table through the database that a StaticDB hands out. Each
 * query method asks for the same six columns and filters by event type, by calendar day, by time
 * range or by a mix of these. It moves the cursor to its first row and returns it, and the caller
 * owns it and must close it. The day filters match the datatestuale text column, which
 * EventType.setData writes in the same day/month/year form built here.
 */
package com.belvivex.android.gravidanza.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;
import java.util.GregorianCalendar;

public class EventList {

	public Cursor getListaEventi(StaticDB probcov, int tipo, long data) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(data);
		
		// The day text uses the default time zone and has no zero padding, so day 5 of month index
		// 2 gives "5/3/" plus the year. It must match EventType.setData's stored text character
		// for character, or the day finds nothing.
		String datastr = "" + gc.get(GregorianCalendar.DAY_OF_MONTH) + "/" + (gc.get(GregorianCalendar.MONTH)+1) + "/" + gc.get(GregorianCalendar.YEAR);
		String[] selectionArgs = {Integer.toString(tipo), datastr};
		
		Cursor eventi;
		// 3 = contrazioni
		if (tipo==3)
			eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?) AND (datatestuale = ?)", selectionArgs, null, null, "data DESC");		
		else
			eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?) AND (datatestuale = ?)", selectionArgs, null, null, "data DESC");
		// moveToFirst returns false on an empty result, and the cursor is returned anyway, so
		// callers check getCount before reading.
		eventi.moveToFirst();
		
		return eventi;
	}

	/**
	 * Uses the same type-and-day filter as getListaEventi above, but rows come oldest first.
	 */
	public Cursor getListaEventiPerData(StaticDB probcov, int tipo, long data) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(data);
		
		String datetxt = "" + gc.get(GregorianCalendar.DAY_OF_MONTH) + "/" + (gc.get(GregorianCalendar.MONTH)+1) + "/" + gc.get(GregorianCalendar.YEAR);
		String[] whereArgs = {Integer.toString(tipo), datetxt};
		
		Cursor eventi;
		if (tipo==3)
			eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?) AND (datatestuale = ?)", whereArgs, null, null, "data");		
		else
			eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?) AND (datatestuale = ?)", whereArgs, null, null, "data");
		eventi.moveToFirst();
		
		return eventi;
	}
	
	/**
	 * Compares the raw data value with no rounding to a day, so it returns events of the type at
	 * or after that exact instant, oldest first, with data in the unit the rows store.
	 */
	public Cursor getListaEventiPerDataOrario(StaticDB probcov, int tipo, long data) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		String[] whereArgs = {Integer.toString(tipo), String.valueOf(data)};
		
		Cursor eventi;
		if (tipo==3)
			eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?) AND (data >= ?)", whereArgs, null, null, "data");		
		else
			eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?) AND (data >= ?)", whereArgs, null, null, "data");
		eventi.moveToFirst();
		
		return eventi;
	}
	
	
	
	public Cursor getListaEventi(StaticDB probcov, int tipo) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		String[] whereArgs = {Integer.toString(tipo)};
		Cursor eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?)", whereArgs, null, null, "data DESC");
		eventi.moveToFirst();
		
		return eventi;
	}

	public Cursor getListaEventiDataASC(StaticDB probcov, int tipo) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		String[] whereArgs = {Integer.toString(tipo)};
		Cursor eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(tipo = ?)", whereArgs, null, null, "data");
		eventi.moveToFirst();
		
		return eventi;
	}

	/**
	 * Removes every row of type 3 in one statement, whatever its date.
	 */
	public void deleteContrazioni(StaticDB probcov) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		String[] whereArgs = {"3"};
		sqLiteDB.delete(StaticDB.EVENTI_TABLENAME, "(tipo = ?)", whereArgs);
		
	}
	
	
	public Cursor getListaEventi(StaticDB probcov, long data, int maxgiorni) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(data);
		// Truncating to midnight makes the window open at the start of data's day.
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		gc.set(GregorianCalendar.SECOND, 0);
		gc.set(GregorianCalendar.MILLISECOND, 0);
		long mydata = gc.getTimeInMillis();
		
		gc.set(GregorianCalendar.HOUR_OF_DAY, 12);
		gc.set(GregorianCalendar.MINUTE, 0);
		// Adding maxgiorni days and then setting 23:59 makes the window end in the last minute of
		// the day maxgiorni days later, so 0 covers only the given day and 2 covers three days.
		// Seconds and milliseconds stay 0, so the end bound is 23:59:00.
		gc.add(GregorianCalendar.DAY_OF_YEAR, maxgiorni);
		gc.set(GregorianCalendar.HOUR_OF_DAY, 23);
		gc.set(GregorianCalendar.MINUTE, 59);
		long datafine = gc.getTimeInMillis();
		String[] whereArgs = {Long.toString(mydata), Long.toString(datafine)};
		
		Cursor eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(data >= ?) AND (data <= ?)", whereArgs, null, null, "data");
		eventi.moveToFirst();
		
		return eventi;
	}
	
	public Cursor getAllEvents(StaticDB probcov) {
		SQLiteDatabase sqLiteDB = probcov.getInstanceofDatabase();
		
		String[] column = {BaseColumns._ID, "data", "datafine", "testo", "peso", "tipo"};
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		// The upper bound is 280 days from now, passed through DateHelper.date2TimeStampMillis,
		// and the lower bound 0 admits every earlier row, so this returns all events up to that
		// horizon, oldest first.
		gc.add(GregorianCalendar.DAY_OF_YEAR, 280);
		long datafine = gc.getTimeInMillis();
		String[] whereArgs = {Long.toString(0), Long.toString(DateHelper.date2TimeStampMillis(gc.getTime()))};
		
		Cursor eventi	= sqLiteDB.query(StaticDB.EVENTI_TABLENAME, column, "(data >= ?) AND (data <= ?)", whereArgs, null, null, "data");
		eventi.moveToFirst();
		
		return eventi;
	}


	
}
