package com.belvivex.android.gravidanza.support.synch;

import android.database.Cursor;

/**
 * Holds one queue row: the object id, device id and entity name that together identify a record
 * waiting for upload. SyncDbHelper builds it from a cursor and uses the same three values to
 * insert and delete rows.
 */
public class SyncObject {
	int idobject;
	String deviceId;
	String entity;
	
	public SyncObject () {}
	
	/**
	 * Expects a cursor positioned on a syncobjects row with all three columns selected.
	 */
	public SyncObject(Cursor cur) {
		this.idobject = cur.getInt(cur.getColumnIndex("idobject"));
		this.deviceId = cur.getString(cur.getColumnIndex("deviceid"));
		this.entity = cur.getString(cur.getColumnIndex("entity"));
	}
	
	public int getIdobject() {
		return idobject;
	}
	public void setIdobject(int idobject) {
		this.idobject = idobject;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}

	@Override
	public String toString() {
		return "SyncObject [idobject=" + idobject + ", deviceId=" + deviceId
				+ ", entity=" + entity + "]";
	}
	
}
