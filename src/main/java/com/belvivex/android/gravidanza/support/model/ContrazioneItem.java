/*
 * Models a contraction record with a start and an end time, and moves it between the local SQL row
 * (cursor constructor), the calendar EventType form (EventType constructor and toEventType) and
 * the sync server (getPostURL and getPostMessage to upload, getReadURL and setObjectWithJSON to
 * download). Every date is parsed and formatted with the inherited dateFormat pattern,
 * "yyyyMMddHHmmss". syncDB keys the local row on deviceId and idcontrazione, the fields that
 * setObjectWithJSON fills from a fetched record.
 */
package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.EventType;
import com.belvivex.android.gravidanza.support.GravidanzaUtils;
import com.belvivex.android.gravidanza.support.model.type.EventTypes;
import com.belvivex.android.gravidanza.support.synch.Syncable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContrazioneItem extends BaseObject implements Syncable {

	private Integer idcontrazione;
	private Date datainizio;
	private Date datafine;

	public ContrazioneItem() {
		super();
	}

	public ContrazioneItem(Cursor cur){
		super(cur);
		// dateFormat is already set here because BaseObject(Cursor) first calls BaseObject(),
		// which sets the pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		idcontrazione = cur.getInt(cur.getColumnIndex("idcontrazione"));
		String strDataInizio = cur.getString(cur.getColumnIndex("datainizio"));
		try {
			// If the stored text does not match the pattern, the ParseException is swallowed and
			// datainizio stays null; datafine below is handled the same way.
			datainizio = sdf.parse(strDataInizio);
		} catch (ParseException e) { }
		
		String strDataFine = cur.getString(cur.getColumnIndex("datafine"));
		try {
			datafine = sdf.parse(strDataFine);
		} catch (ParseException e) { }
		
	}

	/**
	 * With no explicit super call, Java runs BaseObject() first, so deviceId, dateFormat and the
	 * deleted and modified flags get their defaults. getData and getDatafine are read as epoch
	 * milliseconds.
	 */
	public ContrazioneItem(EventType eventType){
		this.idcontrazione = eventType.getID();
		this.datainizio = new Date(eventType.getData());
		this.datafine = new Date(eventType.getDatafine());
	}
	
	@Override
	public String toString() {
		return "PesataItem [" +
				"idcontrazione=" + idcontrazione +
				", datainizio=" + datainizio +
				", datafine=" + datafine +
				", deviceId=" + deviceId +
				", rowLastUpdate=" + rowLastUpdate +
				", dateFormat=" + dateFormat+
				", deleted=" + deleted +
				", modified=" + modified +
				"]";
	}
	
	/**
	 * Convert a {@link ContrazioneItem} to a {@link EventType}
	 * @return the corresponding {@link EventType}
	 */
	public EventType toEventType(){
		EventType eventType = new EventType();
		// getTime turns each date back into epoch milliseconds, mirroring the EventType
		// constructor. The id is not copied onto the EventType.
		eventType.setData( this.getDatainizio().getTime() );
		eventType.setDatafine(this.getDatafine().getTime() );
		eventType.setTipo( EventTypes.Contrazioni.getIndex() ); 
		return eventType;
	}

	@Override
	public String getPostURL() {
		// For user "u1", record 7 and device "dev", the path ends in /u1/7/dev/contrazioni.
		return String.format("https://sync.example/mobile/gravidanza/update/%s/%d/%s/%s", 
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				this.getIdcontrazione(), this.getDeviceId(), "contrazioni");
	}

	@Override
	public List<NameValuePair> getPostMessage() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("idcontrazione", this.getIdcontrazione() + ""));
		nvps.add(new BasicNameValuePair("deviceid", this.getDeviceId()));
		// Dates are sent in the same pattern setObjectWithJSON parses, so a record fetched back
		// from the server reads the same way.
		nvps.add(new BasicNameValuePair("datainizio", GravidanzaUtils.getFormattedDate(this.dateFormat, this.getDatainizio())));
		nvps.add(new BasicNameValuePair("datafine", GravidanzaUtils.getFormattedDate(this.dateFormat, this.getDatafine())));
		nvps.add(new BasicNameValuePair("dataultimoagg", this.getFormattedRowLastUpdate()));
		nvps.add(new BasicNameValuePair("deleted", this.getDeletedValueForSync()));
		return nvps;
	}

	@Override
	public String getReadURL() {
		return String.format("https://sync.example/mobile/gravidanza/get/%s/%s", 
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				"contrazioni");
	}

	@Override
	public void setObjectWithJSON(JSONObject obj) {
		try {
			if (obj != null && obj.length() != 0) {
				this.deviceId = obj.getString("deviceid");
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				String strRowLastUpdate = obj.getString("dataultimoagg");
				
				try {
					this.rowLastUpdate = sdf.parse(strRowLastUpdate);
				} catch (ParseException e) { }
				
				// The server's integer 1 means deleted and any other value means not deleted. On
				// upload the flag goes out as "yes" or "no" instead.
				this.deleted = (obj.getInt("deleted") == 1);

				// Falls back to the "recordid" key. If neither key is present, getInt throws and
				// the catch below logs it; deviceId, rowLastUpdate and deleted have already been
				// overwritten by then.
				if ( obj.has("idcontrazione") )
					this.idcontrazione = obj.getInt("idcontrazione");
				else
					this.idcontrazione = obj.getInt("recordid");

				
				// Both date keys are optional. When a key is absent, the field keeps its current
				// value.
				if (obj.has("datainizio")) {
					String strIniziocontrazione = obj.getString("datainizio");
					try {
						this.datainizio = sdf.parse(strIniziocontrazione); 
					} catch (ParseException e) { }
 					}
				
				if (obj.has("datafine")) {
					String strFinecontrazione = obj.getString("datafine");
					try {
						this.datafine = sdf.parse(strFinecontrazione); 
					} catch (ParseException e) { }
 					}
				
			}
		} catch (Exception e) {
			Log.e("GiornoItem", (e.getMessage()!=null)?e.getMessage():e.getClass().getName()+": No message");
		}
	}

	@Override
	/* Inserts the item in the local DB if it is missing, otherwise updates it
	 * (non-Javadoc)
	 * @see com.belvivex.android.gravidanza.support.synch.Syncable#syncDB()
	 */
	public boolean syncDB() {
		boolean r = false;
		try {
			// A null lookup means no local row exists for this device and id pair, so the record
			// is inserted; otherwise it is updated. Any exception is logged and false is returned.
			if(GravidanzaApplication.getInstance().getDbHelper().getContrazione(this.deviceId, this.idcontrazione) == null)
				r = GravidanzaApplication.getInstance().getDbHelper().insertContrazioneSync(this);
			else
				r = GravidanzaApplication.getInstance().getDbHelper().updateContrazioneSync(this);
			
		} catch (Exception e) {
			Log.e("GiornoItem", (e.getMessage()!=null)?e.getMessage():e.getClass().getName()+": No message");
		}
		return r; 
	}

	@Override
	public void actionsAfterSync() {
		
	}

	
	/* (non-Javadoc)
	 * @see com.belvivex.android.gravidanza.support.model.BaseObject#getId()
	 */
	@Override
	public int getId() {
		// The Integer id is unboxed so it can serve as the generic BaseObject id.
		return this.getIdcontrazione();
	}

	public Integer getIdcontrazione() {
		return idcontrazione;
	}

	public void setIdcontrazione(Integer idcontrazione) {
		this.idcontrazione = idcontrazione;
	}

	public Date getDatainizio() {
		return datainizio;
	}

	public void setDatainizio(Date datainizio) {
		this.datainizio = datainizio;
	}

	public Date getDatafine() {
		return datafine;
	}

	public void setDatafine(Date datafine) {
		this.datafine = datafine;
	}

}
