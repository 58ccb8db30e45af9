package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.model.utils.Utils;
import com.belvivex.android.gravidanza.support.GravidanzaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for a generic object, that can be loaded and incrementally synchronized
 *
 */
public class BaseObject {

	/**
	 * Get the id of this object
	 * @return Id of current object, 0 unless overridden
	 */
	public int getId(){
		return 0;
	}
	
	/**
	 * String of the entity name (class name)
	 * @return Class name
	 */
	public String getEntityName(){
		return this.getClass().getName();
	}

	/** The device id of the device the record belongs to */
	protected String deviceId;

	/** Date of the last update of the record */
	protected Date rowLastUpdate = null;

	/** Note for the record */
	protected String note;

	/** Pattern used to format and parse dates */
	protected String dateFormat;

	/** Flag that enables us to fetch deleted records from the backend and delete them locally as well*/
	protected Boolean deleted;
	
	/** Whether this item was modified locally */
	protected boolean modified;

	/**
	 * The constructor. Fills in the device id and the defaults.
	 */
	public BaseObject(){
		// If the configuration cannot supply a device id, the device name is used instead.
		try {
			deviceId = GravidanzaApplication.getInstance().getConfiguration().getDeviceId();
		} catch (Exception e) {
			deviceId = Utils.getDeviceName();
		}
		note = "";
		// Shared by all subclasses for the local DB, JSON parsing and POST values; 14 digits, e.g.
		// 20130907140000.
		dateFormat = "yyyyMMddHHmmss";
		deleted = false;
		modified = false;
	}

	/**
	 * The constructor with a current SQL cursor object, which loads information from the local SQL
	 * @param cur SQL cursor object with current entries in SQL
	 */
	public BaseObject(Cursor cur){
		// Defaults are set first, so the cursor values below override them.
		this();
		deviceId = cur.getString(cur.getColumnIndex("deviceid"));
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String strRowLastUpdate = cur.getString(cur.getColumnIndex("dataultimoagg"));
		try {
			// On a parse failure rowLastUpdate stays null, and getRowLastUpdate later substitutes
			// the current time.
			rowLastUpdate = sdf.parse(strRowLastUpdate);
		} catch (ParseException e) { }
		
		// The DB stores the flag as 1 or 0, matching getDeletedValueForDB.
		deleted = (cur.getInt(cur.getColumnIndex("deleted")) == 1);
		
		// The note column is optional; without it the default empty note is kept.
		if( cur.getColumnIndex("note") != -1)
			note = cur.getString(cur.getColumnIndex("note"));
	}

	/**
	 * Get the device id of the device the record belongs to
	 * @return the device id
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Set the device id of the device the record belongs to
	 * @param deviceId The device id to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Get the date at which the row was updated last; set to now if missing
	 * @return the date at which the row was updated last
	 */
	public Date getRowLastUpdate() {
		// The substituted time is stored, so later calls return the same value.
		if( rowLastUpdate == null )
			rowLastUpdate = new Date();
		return rowLastUpdate;
	}

	/**
	 * Set the date at which the row was updated for the last time
	 * @param rowLastUpdate The date to set
	 */
	public void setRowLastUpdate(Date rowLastUpdate) {
		this.rowLastUpdate = rowLastUpdate;
	}

	/**
	 * Returns a formatted string of the last update of the row
	 * @return formatted string of the last update of the row
	 */
	public String getFormattedRowLastUpdate(){
		return new SimpleDateFormat( dateFormat ).format(getRowLastUpdate());
	}

	/**
	 * Get the note currently associated to this entry
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Set the note for the object
	 * @param note note to be set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Whether this entry was modified
	 * @return true if modified, false otherwise 
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Whether this entry was modified
	 * @param modified true if modified, false otherwise
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 * Whether the record is marked as deleted
	 * @return true if it's deleted, false otherwise
	 */
	public Boolean getDeleted() {
		return deleted;
	}

	/**
	 * Set to true if deleted, false otherwise
	 * @param deleted <i>true</i> if deleted, <i>false</i> otherwise
	 */
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	
	/**
	 * Get the value stored in the local database
	 * @return 1 if deleted, 0 otherwise
	 */
	public int getDeletedValueForDB(){
		// deleted is unboxed here, so it must not be null.
		return (deleted? 1 : 0);
	}
	
	/**
	 * Get the string value used when uploading to the backend
	 * @return the string value used when uploading to the backend ("yes" or "no")
	 */
	public String getDeletedValueForSync(){
		return (deleted? "yes" : "no");
	}
	
	/**
	 * Set the current UTC time as the last update on the record
	 */
	public void setLastUpdate() {
		// Uses GravidanzaUtils.getUTCTime, unlike the new Date() fallback in getRowLastUpdate.
		this.rowLastUpdate = GravidanzaUtils.getUTCTime();
	}
}
