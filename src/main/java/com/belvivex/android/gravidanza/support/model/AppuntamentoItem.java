package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.EventType;
import com.belvivex.android.gravidanza.support.synch.Syncable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *
 * Model of a record for an appointment: <b>Appuntamento</b>
 *
 */
public class AppuntamentoItem extends BaseObject implements Syncable{
	/** The ID as specified in the central server */
	private Integer idappuntamento;
	/** The date of the appointment, e.g. Sep, 07, 2013 */
	private Date dataappuntamento;
	/** The time of the appointment, e.g. 14:00 */
	private String oraappuntamento;
	/** The text of the description of the appointment */
	private String testo;
	
	/** {@link EventType} ID */
	private String eventid;

	/**
	 * Empty constructor
	 */
	public AppuntamentoItem(){
		super();
	}
	
	/**
	 * Constructor used when a record <b>Appuntamento</b> is loaded from the local SQL
	 * @param cur SQL cursor containing the information
	 */
	public AppuntamentoItem(Cursor cur){
		super(cur);
		// dateFormat is already set by the BaseObject constructor, so the pattern "yyyyMMddHHmmss"
		// applies here, e.g. "20130907140000".
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		idappuntamento = cur.getInt(cur.getColumnIndex("idappuntamento"));
		String strDataAppuntamento = cur.getString(cur.getColumnIndex("dataappuntamento"));
		try {
			// If the stored string does not parse, the date stays null.
			dataappuntamento = sdf.parse(strDataAppuntamento);
		} catch (ParseException e) { }
		
		// oraappuntamento is not read from the cursor, so it is null for records loaded this way.
		testo = cur.getString(cur.getColumnIndex("testo"));
		eventid = cur.getString(cur.getColumnIndex("eventid"));
	}
	
	/**
	 * Constructor from an {@link EventType}
	 * @param eventType eventType instance
	 */
	public AppuntamentoItem(EventType eventType){
		// BaseObject() runs implicitly first, so the device id and defaults are filled in before
		// these fields.
		this.idappuntamento = eventType.getID();
		this.dataappuntamento = new Date(eventType.getData());
		this.testo = eventType.getTesto();
		// eventid holds the same number as idappuntamento, as a string.
		this.eventid = String.valueOf(eventType.getID());
	}

	/**
	 * Get the ID of the appointment
	 * @return the ID
	 */
	public Integer getIdAppuntamento() {
		return idappuntamento;
	}

	/**
	 * Set the ID of the appointment
	 * @param idAppuntamento ID to be set
	 */
	public void setIdAppuntamento(Integer idAppuntamento) {
		this.idappuntamento = idAppuntamento;
	}

	/**
	 * Get the date of the appointment
	 * @return date of the appointment
	 */
	public Date getDataAppuntamento() {
		return dataappuntamento;
	}

	/**
	 * Set the date of the appointment
	 * @param dataAppuntamento date to be set
	 */
	public void setDataAppuntamento(Date dataAppuntamento) {
		this.dataappuntamento = dataAppuntamento;
	}

	/**
	 * Retrieve the date of the appointment as a string
	 * @return A string with the date of the appointment
	 */
	public String getDataAppuntamentoAsString(){
		// Gives the same 14-digit form the cursor and JSON parsers read, e.g. "20130907140000".
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(dataappuntamento);
	}
	
	/**
	 * Retrieve the time of the appointment
	 * @return String containing the time of the appointment
	 */
	public String getOraAppuntamento() {
		return oraappuntamento;
	}

	/**
	 * Set the time of the appointment
	 * @param oraAppuntamento Time to be set, e.g. 14:00
	 */
	public void setOraAppuntamento(String oraAppuntamento) {
		this.oraappuntamento = oraAppuntamento;
	}

	/**
	 * Retrieve the text of the appointment
	 * @return the text of the appointment
	 */
	public String getTesto() {
		return testo;
	}

	/**
	 * Set the text of the appointment
	 * @param testo The text to be set
	 */
	public void setTesto(String testo) {
		this.testo = testo;
	}
	
	/**
	 * Get the {@link EventType} ID 
	 * @return the {@link EventType} ID
	 */
	public String getEventid() {
		return eventid;
	}

	/**
	 * Set the {@link EventType} ID
	 * @param eventid the {@link EventType} ID to be set
	 */
	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	/* (non-Javadoc)
	 * @see com.belvivex.android.gravidanza.support.model.BaseObject#toString()
	 */
	@Override
	public String toString() {
		return "AppuntamentoItem [" +
				"idappuntamento=" + idappuntamento +
				", dataappuntamento=" + dataappuntamento +
				", oraappuntamento=" + oraappuntamento +
				", testo=" + testo +
				", eventid=" + eventid +
				", deviceId=" + deviceId +
				 ", rowLastUpdate=" + rowLastUpdate +
				 ", note=" + note +
				 ", dateFormat=" + dateFormat+
				 ", deleted=" + deleted +
				 ", modified=" + modified +
				"]";
	}
	
	/**
	 * Convert a {@link AppuntamentoItem} to a {@link EventType}
	 * @return the corresponding {@link EventType}
	 */
	public EventType toEventType(){
		EventType eventType = new EventType();
		// Needs a non-null date; only the date, type and text are carried over, not the ID.
		eventType.setData( this.getDataAppuntamento().getTime() );
		eventType.setTipo( 0 ); 
		eventType.setTesto( this.getTesto() );
		return eventType;
	}

	/**
	 * Retrieve the URL of the server to which we should post local records of this type
	 * @return the URL of the server to post to
	 */
	@Override
	public String getPostURL() {
		// Path segments are user id, record id, device id and entity name. A null id prints as
		// "null" through %d.
		return String.format("https://sync.example/mobile/gravidanza/update/%s/%d/%s/%s", 
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				this.getIdAppuntamento(), this.getDeviceId(), "appuntamento");
	}

	/**
	 * Construct the POST statement information that is sent to the server
	 * @return A list of parameters for the POST request
	 */
	@Override
	public List<NameValuePair> getPostMessage() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Concatenating with "" turns a null id into the string "null".
		nvps.add(new BasicNameValuePair("idappuntamento", this.getIdAppuntamento() + ""));
		nvps.add(new BasicNameValuePair("deviceid", this.getDeviceId()));
		nvps.add(new BasicNameValuePair("dataappuntamento", this.getDataAppuntamentoAsString()));
		nvps.add(new BasicNameValuePair("testo", this.getTesto()));
		nvps.add(new BasicNameValuePair("dataultimoagg", this.getFormattedRowLastUpdate()));
		// Deletion goes up as "yes"/"no", while this class reads it back with getBoolean.
		nvps.add(new BasicNameValuePair("deleted", this.getDeletedValueForSync()));
		return nvps;
	}

	/**
	 * Retrieve the URL of the server to which we should get records of this type from
	 * @return the URL of the server to get records from
	 */
	@Override
	public String getReadURL() {
		return String.format("https://sync.example/mobile/gravidanza/get/%s/%s", 
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				"appuntamento");
	}

	/**
	 * Set the information of this object via a JSONObject acquired from a fetch of records of this type.
	 * @param obj The JSONObject to get information from
	 */
	@Override
	public void setObjectWithJSON(JSONObject obj) {
		try {
			// A null or empty object leaves every field unchanged.
			if (obj != null && obj.length() != 0) {
				// A missing required key throws a JSONException, which is caught below; fields
				// assigned before it keep their new values.
				this.deviceId = obj.getString("deviceid");
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				String strRowLastUpdate = obj.getString("dataultimoagg");
				try {
					this.rowLastUpdate = sdf.parse(strRowLastUpdate);
				} catch (ParseException e) { }
				this.deleted = obj.getBoolean("deleted");
				this.idappuntamento = obj.getInt("idappuntamento");

				// Optional keys: when absent, the current value is kept.
				if (obj.has("dataappuntamento")) {
					String strDataAppuntamento = obj.getString("dataappuntamento");
					try {
						this.dataappuntamento = sdf.parse(strDataAppuntamento); 
					} catch (ParseException e) { }
				}

				if (obj.has("testo")) {
					this.testo = obj.getString("testo");
				}

			}
		} catch (Exception e) {
			Log.e("AppuntamentoItem", (e.getMessage()!=null)?e.getMessage():e.getClass().getName()+": No message");
		}
	}
	
	/**
	 * Synchronize the object with the local SQL (not used in the current implementation)
	 */
	@Override
	public boolean syncDB() {
		// Always reports false; records of this type are not written locally here.
		return false;
	}
	/**
	 * Does nothing for this type
	 */
	@Override
	public void actionsAfterSync() {
	}
}
