/*
 * Keeps the upload queue in its own SQLite database, one row per object still waiting to be sent
 * to the server. enqueue adds rows and getItemsToSync reads them back as SyncObject instances.
 * dequeue removes a row once the server confirms it, and getObjectWith turns a queued row back
 * into the live Syncable from the main application database. A single writable connection is
 * opened in the constructor and shared by every query.
 */
package com.belvivex.android.gravidanza.support.synch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.model.ReminderItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SyncDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "SyncDbHelper";

	private static final String DATABASE_NAME = "sync.db";
	private static final int DATABASE_VERSION = 1;
	
    /**
     * The composite primary key makes each (idobject, deviceid, entity) triple unique, so queuing
     * the same object twice fails instead of duplicating it.
     */
    private String SYNC_OBJECTS_TABLE_CREATE =
                "CREATE TABLE syncobjects (    \t" +
    	    	"    idobject INTEGER NOT NULL,    \t" +
    	    	"    deviceid VARCHAR NOT NULL,    \t" +
                "    entity   VARCHAR NOT NULL,    \t" +
    	    	"    PRIMARY KEY ( idobject, deviceid, entity )    \t" +
                ");";
	
    private Context mContext;
    private SQLiteDatabase mDb;

	public SyncDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
		// Opening the writable database here runs onCreate on first use, so the table exists
		// before any queue call.
		mDb = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SYNC_OBJECTS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Syncable getObjectWith(String deviceId, int idobj, String entityName) {
		Syncable result = null;
		
		// Only the fully qualified ReminderItem class name is resolved; every other entity name
		// yields null, which the sync loop skips.
		if (entityName.equals(ReminderItem.class.getName()))
			result = GravidanzaApplication.getInstance().getDbHelper().getReminder(deviceId, idobj);
		
		return result;
	}
	
	public List<SyncObject> getItemsToSync() {
		Cursor cur = null;
		String sql = "SELECT * FROM syncobjects;";
		
		ArrayList<SyncObject> items = new ArrayList<SyncObject>();
		try {
			cur = mDb.rawQuery(sql, null);
			while(cur.moveToNext()){
			    SyncObject item = new SyncObject(cur);
			    items.add(item);
			}
		} catch (Exception e) {
			// On a query error the rows read so far are returned, and the cursor is still closed
			// in the finally block.
			Log.e(TAG, e.getMessage());
		} finally {
		    if (cur != null) cur.close();
		}  

		return items;
	}
	
	
	public boolean enqueue(SyncObject obj) {
		String sql;
		
		boolean ok = true;
		try {
			sql = "INSERT INTO syncobjects (idobject, deviceId, entity) VALUES (?, ?, ?);";
			mDb.execSQL(sql, new Object[] { obj.getIdobject(), String.valueOf(obj.getDeviceId()), String.valueOf(obj.getEntity()) });
		} catch (Exception e) {
			// A primary-key conflict on a repeated enqueue lands here and reports false, leaving
			// the existing queue row as it is.
			Log.e(TAG, e.getMessage());
			ok = false;
		}  

		return ok;
	}
	
	public boolean dequeue(SyncObject obj) {
		String sql;
		
		boolean ok = true;
		try {
			sql = "DELETE FROM syncobjects WHERE idobject=? AND deviceId=? AND entity=?;";
			mDb.execSQL(sql, new Object[] { obj.getIdobject(), String.valueOf(obj.getDeviceId()), String.valueOf(obj.getEntity()) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			ok = false;
		}  

		return ok;
	}
}
