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

/**
 * Model containing a <b>Giorno</b> record from the local SQL
 *
 */
public class GiornoItem extends BaseObject implements Syncable  {
	/** The ID as specified in the central server */
	private Integer idgiorno;
	/** The day to which it corresponds, e.g. Sep, 03 */
	private Date datagiorno;
	/** Note corresponding to that day, e.g. I loved today or I was bored */
	private String nota;

	/**
	 * Default constructor
	 */
	public GiornoItem() {
		// BaseObject() fills in the device id, date pattern and defaults.
		super();
	}

	/**
	 * Constructor from SQL cursor
	 * @param cur SQL cursor with information from SQL
	 */
	public GiornoItem(Cursor cur){
		super(cur);
		// The pattern comes from BaseObject, e.g. "20130903000000" for a day.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		idgiorno = cur.getInt(cur.getColumnIndex("idgiorno"));
		String strDataGiorno = cur.getString(cur.getColumnIndex("datagiorno"));
		try {
			// A string that does not parse leaves datagiorno null.
			datagiorno = sdf.parse(strDataGiorno);
		} catch (ParseException e) { }
		
		// nota is separate from the base note field, which is read only if its column exists.
		nota = cur.getString(cur.getColumnIndex("nota"));
	}

	/**
	 * Constructor from an {@link EventType}
	 * @param eventType Object from the {@link EventType} list
	 */
	public GiornoItem(EventType eventType){
		// BaseObject() runs implicitly first, so the device id and defaults are set.
		this.idgiorno = eventType.getID();
		this.datagiorno = new Date(eventType.getData());
		this.nota = eventType.getTesto();
	}
	
	/* (non-Javadoc)
	 * @see com.belvivex.android.gravidanza.support.model.BaseObject#toString()
	 */
	@Override
	public String toString() {
		return "PesataItem [" +
				"idgiorno=" + idgiorno +
				", datagiorno=" + datagiorno +
				", nota=" + nota +
				", deviceId=" + deviceId +
				", rowLastUpdate=" + rowLastUpdate +
				", dateFormat=" + dateFormat+
				 ", deleted=" + deleted +
				 ", modified=" + modified +
				"]";
	}
	
	/**
	 * Convert a {@link GiornoItem} to a {@link EventType}
	 * @return the corresponding {@link EventType}
	 */
	public EventType toEventType(){
		EventType eventType = new EventType();
		// datagiorno must be non-null; the ID is not carried over.
		eventType.setData( this.getDatagiorno().getTime() );
		eventType.setTipo( EventTypes.Giorno.getIndex() ); 
		eventType.setTesto(this.getNota());
		return eventType;
	}

	/* URL to which records of this type are posted
	 * @see com.belvivex.android.gravidanza.support.synch.Syncable#getPostURL()
	 */
	@Override
	public String getPostURL() {
		// Path segments are user id, record id, device id and entity name "giorno".
		return String.format("https://sync.example/mobile/gravidanza/update/%s/%d/%s/%s", 
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				this.getIdgiorno(), this.getDeviceId(), "giorno");
	}

	/* Parameters of the POST request for this record
	 * @see com.belvivex.android.gravidanza.support.synch.Syncable#getPostMessage()
	 */
	@Override
	public List<NameValuePair> getPostMessage() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("idgiorno", this.getIdgiorno() + ""));
		nvps.add(new BasicNameValuePair("deviceid", this.getDeviceId()));
		// Formatted in the shared pattern so the server value parses back in setObjectWithJSON.
		nvps.add(new BasicNameValuePair("datagiorno", GravidanzaUtils.getFormattedDate(this.dateFormat, this.getDatagiorno())));
		nvps.add(new BasicNameValuePair("nota", this.getNota()));
		nvps.add(new BasicNameValuePair("dataultimoagg", this.getFormattedRowLastUpdate()));
		nvps.add(new BasicNameValuePair("deleted", this.getDeletedValueForSync()));
		return nvps;
	}

	/* URL from which records of this type are read
	 * @see com.belvivex.android.gravidanza.support.synch.Syncable#getReadURL()
	 */
	@Override
	public String getReadURL() {
		return String.format("https://sync.example/mobile/gravidanza/get/%s/%s", 
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				"giorno");
	}

	/* Fills this object from a fetched JSON record
	 * @see com.belvivex.android.gravidanza.support.synch.Syncable#setObjectWithJSON(JSONObject)
	 */
	@Override
	public void setObjectWithJSON(JSONObject obj) {
		try {
			// A null or empty object leaves all fields unchanged.
			if (obj != null && obj.length() != 0) {
				// A missing required key throws, and the exception is logged below; fields set
				// before it keep their new values.
				this.deviceId = obj.getString("deviceid");
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				String strRowLastUpdate = obj.getString("dataultimoagg");
				
				
				try {
					this.rowLastUpdate = sdf.parse(strRowLastUpdate);
				} catch (ParseException e) { }
				
				// Deletion is read as an integer, 1 meaning deleted.
				this.deleted = (obj.getInt("deleted") == 1);

				// The server may name the key either idgiorno or recordid.
				if ( obj.has("idgiorno") )
					this.idgiorno = obj.getInt("idgiorno");
				else
					this.idgiorno = obj.getInt("recordid");

				
				// Optional keys: when absent, the current values are kept.
				if (obj.has("datagiorno")) {
					String strDatagiorno = obj.getString("datagiorno");
					try {
						this.datagiorno = sdf.parse(strDatagiorno); 
					} catch (ParseException e) { }
 					}
				
				if (obj.has("nota")) {
					this.nota = obj.getString("nota");
					}
				
			}
		} catch (Exception e) {
			Log.e("GiornoItem", (e.getMessage()!=null)?e.getMessage():e.getClass().getName()+": No message");
		}
	}

	/* Inserts the item in the local DB if it is missing, otherwise updates it
	 * (non-Javadoc)
	 * @see com.belvivex.android.gravidanza.support.synch.Syncable#syncDB()
	 */
	@Override
	
	
	public boolean syncDB() {
		boolean r = false;
		try {
			// Updates when the lookup finds a record, otherwise inserts it. Any exception is
			// logged and false is returned.
			if(GravidanzaApplication.getInstance().getDbHelper().getGiorno(this.deviceId, this.idgiorno) == null)
				r = GravidanzaApplication.getInstance().getDbHelper().insertGiornoSync(this);
			else
				r = GravidanzaApplication.getInstance().getDbHelper().updateGiornoSync(this);
			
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
		// Unboxes idgiorno, so it must not be null.
		return this.getIdgiorno();
	}
	public Integer getIdgiorno() {
		return idgiorno;
	}

	public void setIdgiorno(Integer idgiorno) {
		this.idgiorno = idgiorno;
	}

	public Date getDatagiorno() {
		return datagiorno;
	}

	public void setDatagiorno(Date datagiorno) {
		this.datagiorno = datagiorno;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

}
