/*
 * Represents one weight measurement (id, date and weight) that moves between the local database,
 * the app's event list and the sync server. It can be built from a database cursor, from an
 * EventType, or filled from a server JSON record. syncDB looks the row up by device id and
 * measurement id and then inserts or updates it through the application's database helper.
 * getPostURL and getPostMessage build the upload request from the same fields.
 */
package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.EventType;
import com.belvivex.android.gravidanza.support.GravidanzaUtils;
import com.belvivex.android.gravidanza.support.synch.Syncable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PesataItem extends BaseObject implements Syncable {

	private Integer idpesata;
	private Date datapesata;
	private double peso;

	public PesataItem(){}
	
	/**
	 * super(cur) reads the inherited columns first; the id column is "idpesate", unlike the JSON
	 * key "idpesata", and a date that fails to parse leaves datapesata null.
	 */
	public PesataItem(Cursor cur){
		super(cur);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String strDataPesata ;
		idpesata = cur.getInt(cur.getColumnIndex("idpesate"));
		strDataPesata = cur.getString(cur.getColumnIndex("datapesata"));
			try{
			this.datapesata = sdf.parse(strDataPesata);
			}catch(ParseException e){}
		// Read as a double, so values keep the stored precision.
		peso = cur.getDouble(cur.getColumnIndex("peso"));
	}
	
	
	/**
	 * Copies only id, date and weight, so deviceId and rowLastUpdate keep their defaults.
	 */
	public PesataItem(EventType eventType) {
		idpesata = eventType.getID();
		datapesata = new Date(eventType.getData());
		peso = eventType.getPeso();
	}

	@Override
	public String toString() {
		return "PesataItem [idpesata=" + idpesata + ", datapesata="
				+ datapesata + ", peso=" + peso + ", deviceId=" + deviceId
				+ ", rowLastUpdate=" + rowLastUpdate + ", dateFormat="
				+ dateFormat + ", deleted=" + deleted + ", modified="
				+ modified + "]";
	}

	
	/**
	 * datapesata must be set, since its time is read directly; the id is not copied, type 2 is
	 * used and the text is the weight plus " Kg", e.g. 72.5 gives "72.5 Kg".
	 */
	public EventType toEventType() {
		EventType eventType = new EventType();
		eventType.setData(getDatapesata().getTime());
		eventType.setPeso(getPeso());
		eventType.setTipo(2);
		eventType.setTesto(getPeso() + " Kg");
		return eventType;
	}

	
	@Override
	public String getPostURL() {
		return String.format("https://sync.example/mobile/gravidanza/update/%s/%d/%s/%s",
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				getIdpesata(),
				getDeviceId(),
				"pesate");
	}

	@Override
	public List<NameValuePair> getPostMessage() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		// An unset id is sent as the text "null", because the Integer is concatenated with "".
		nvps.add(new BasicNameValuePair("idpesata", getIdpesata() + ""));
		nvps.add(new BasicNameValuePair("deviceid", getDeviceId()));
		nvps.add(new BasicNameValuePair("datapesata", GravidanzaUtils.getFormattedDate(dateFormat,datapesata)));
		nvps.add(new BasicNameValuePair("peso", String.valueOf(getPeso())));
		nvps.add(new BasicNameValuePair("dataultimoagg", getFormattedRowLastUpdate()));
		nvps.add(new BasicNameValuePair("deleted", getDeletedValueForSync()));
		return nvps;
	}

	@Override
	public String getReadURL() {
		return String.format("https://sync.example/mobile/gravidanza/get/%s/%s",
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				"pesate");
	}


	@Override
	public void setObjectWithJSON(JSONObject obj) {
		String strRowLastUpdate = null;
		String strDataPesata = null;
		try{
			// Same contract as the settings item: deviceid, dataultimoagg and deleted are
			// required, the id falls back to "recordid", and any missing required key stops the
			// load at the catch.
			if(obj == null|| (obj.length() == 0))
				return;
			this.deviceId = obj.getString("deviceid");
			
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			
			strRowLastUpdate = obj.getString("dataultimoagg");
			try{
				this.rowLastUpdate = sdf.parse(strRowLastUpdate);
			}catch(ParseException e){}
			
			this.deleted = (obj.getInt("deleted") == 1);

			if(obj.has("idpesata"))
				this.idpesata = obj.getInt("idpesata");
			else
				this.idpesata = obj.getInt("recordid");
			
			if(obj.has("datapesata")){
				strDataPesata = obj.getString("datapesata");
				try{
					this.datapesata = sdf.parse(strDataPesata);
				}catch(ParseException e){}
			}		
			if(obj.has("peso"))
				this.peso = obj.getDouble("peso");
		}catch (Exception e) {
			Log.e("AppuntamentoItem", (e.getMessage() != null) ? e.getMessage() : e.getClass().getName() + ": No message");
		}

	
	}

	
	@Override
	public boolean syncDB() {
		boolean r = false;
		try{
			// An existing row for this device and id is updated, otherwise a new one is inserted;
			// an exception leaves the result false.
			if(GravidanzaApplication.getInstance().getDbHelper().getPesata(deviceId, idpesata) == null)
				r = GravidanzaApplication.getInstance().getDbHelper().insertPesataSync(this);
			else
				r = GravidanzaApplication.getInstance().getDbHelper().updatePesataSync(this);
			
		}catch (Exception e) {
			Log.e("AppuntamentoItem", (e.getMessage() != null) ? e.getMessage() : e.getClass().getName() + ": No message");
		}
		return r;
	}

	@Override
	public void actionsAfterSync() {
		
	}


	public Integer getIdpesata() {
		return idpesata;
	}


	public void setIdpesata(Integer idpesata) {
		this.idpesata = idpesata;
	}


	public Date getDatapesata() {
		return datapesata;
	}


	public void setDatapesata(Date datapesata) {
		this.datapesata = datapesata;
	}


	public double getPeso() {
		return peso;
	}


	public void setPeso(double peso) {
		this.peso = peso;
	}


	/**
	 * Unboxes idpesata, so calling this before an id is set throws NullPointerException.
	 */
	@Override
	public int getId() {
		return this.getIdpesata();
	}

	

}
