/*
 * Represents a favourite entry that is loaded from a local cursor or a server JSON object and
 * pushed back through the Syncable contract. getPostURL and getPostMessage build the upload
 * request from the id, device id, name, last-update date and deleted flag. getReadURL points at
 * the user's favourites list, and setObjectWithJSON fills the fields from a downloaded record
 * before syncDB writes it locally by insert or update. Both URLs embed the logged-in user id,
 * which is taken from the application configuration at call time.
 */
package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.synch.Syncable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PreferitiItem extends BaseObject implements Syncable {
	private Integer idpreferito;
	private String nome;
	
	public PreferitiItem() {
	}
	
	/**
	 * Reads only the favourite id and name columns; the inherited sync fields keep whatever the
	 * implicit no-argument base constructor leaves in them.
	 */
	public PreferitiItem(Cursor cur) {
		idpreferito = cur.getInt(cur.getColumnIndex("id_preferito"));
		nome = cur.getString(cur.getColumnIndex("nome_preferito"));
	}

	@Override
	public String toString() {
		return "PesataItem [idpreferito=" + idpreferito + ", nome="
				+ nome + ", deviceId=" + deviceId + ", rowLastUpdate="
				+ rowLastUpdate + ", dateFormat=" + dateFormat + ", deleted="
				+ deleted + ", modified=" + modified + "]";
	}
	
	@Override
	public String getPostURL() {
		// The four placeholders are filled in order with user id, favourite id, device id and the
		// fixed entity segment "preferiti".
		return String.format("http://api.example/mobile/gravidanza/update/%s/%d/%s/%s",
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				this.getIdpreferito(), this.getDeviceId(), "preferiti");
	}

	@Override
	public List<NameValuePair> getPostMessage() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("idpreferito", "" + this.getIdpreferito()));
		nvps.add(new BasicNameValuePair("deviceid", this.getDeviceId()));
		nvps.add(new BasicNameValuePair("nome", this.getNome()));
		nvps.add(new BasicNameValuePair("dataultimoagg", this.getFormattedRowLastUpdate()));
		nvps.add(new BasicNameValuePair("deleted", this.getDeletedValueForSync()));
		return nvps;
	}
	
	@Override
	public String getReadURL() {
		return String.format("http://api.example/mobile/gravidanza/get/%s/%s",
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(), "preferiti");
	}
	
	@Override
	public void setObjectWithJSON(JSONObject obj) {
		try {
			// A null or empty object leaves every field untouched; a missing required key throws
			// inside the block and is only logged, keeping the fields assigned before it.
			if (obj != null && obj.length() != 0) {
				this.deviceId = obj.getString("deviceid");

				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

				String strRowLastUpdate = obj.getString("dataultimoagg");
					try {
						// An unparsable date is ignored, so rowLastUpdate keeps its previous
						// value.
						this.rowLastUpdate = sdf.parse(strRowLastUpdate);
					} catch (ParseException ungoe) {}
					
				int intDel = obj.getInt("_deleted");
				this.deleted  = (intDel == 1);
				// The id key depends on whether a name is present: with "nome" the id comes from
				// "idpreferito", otherwise from "recordid", and in that case the name is left
				// unchanged.
				if (obj.has("nome")) {
					this.idpreferito = obj.getInt("idpreferito");
				} else {
					this.idpreferito = obj.getInt("recordid");
				}
				
				if (obj.has("nome")) {
					this.nome = obj.getString("nome");
				} 
			}
		} catch (Exception e) {
		    Log.e("PreferitiItem", e.getMessage() != null ? e.getMessage() : e.getClass().getName() + ": No message");
		}
	}

	@Override
	public int getId() {
		// Unboxes the Integer id, so calling this before an id is set throws a
		// NullPointerException.
		return this.getIdpreferito();
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Override
	public boolean syncDB() {
		boolean r = false;
		try {
			// getPreferiti marks its result deleted when no local row has this id.
			if (GravidanzaApplication.getInstance().getDbHelper().getPreferiti(this.idpreferito).getDeleted()) {
				r = GravidanzaApplication.getInstance().getDbHelper().insertPreferitiSync(this);
			} else {
				r = GravidanzaApplication.getInstance().getDbHelper().updatePreferitiSync(this);
			}
		} catch (Exception e) {
		    Log.e("PreferitoItem", e.getMessage() != null ? e.getMessage() : e.getClass().getName() + ": No message");
		}
		// Stays false when the lookup or the write throws, as well as when the helper reports
		// failure.
		return r;
	}

	public Integer getIdpreferito() {
		return idpreferito;
	}

	public void setIdpreferito(Integer idpreferito) {
		this.idpreferito = idpreferito;
	}

	@Override
	public void actionsAfterSync() {
	}

}
