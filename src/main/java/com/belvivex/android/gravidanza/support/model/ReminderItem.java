/*
 * Represents a reminder with a name, a start date and an optional end date, and takes part in the
 * same upload and download cycle as the other Syncable models. Rows come from a local cursor or
 * from server JSON, dates are parsed with the inherited dateFormat pattern, and the AsString
 * helpers turn them back into text for the POST body. syncDB chooses between inserting and
 * updating the local row by looking the reminder up by device id and reminder id.
 * SyncDbHelper.getObjectWith uses the same pair to find it for the upload queue.
 */
package com.belvivex.android.gravidanza.support.model;

import android.database.Cursor;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.synch.Syncable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReminderItem extends BaseObject implements Syncable {
	private Integer idreminder;
	private String nome;
	private Date dataInizio;
	private Date dataFine;

	public ReminderItem() {
	}
	
	/**
	 * super(cur) lets the base class read its own columns before the reminder columns below; a
	 * start date that fails to parse stays null.
	 */
	public ReminderItem(Cursor cur) {
		super (cur);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		
		this.idreminder = cur.getInt(cur.getColumnIndex("idreminder"));

		String strDataInizio = cur.getString(cur.getColumnIndex("datainizio"));
		this.nome = cur.getString(cur.getColumnIndex("nome"));
		try {
			this.dataInizio = sdf.parse(strDataInizio);
		} catch (ParseException e) { }
		// getColumnIndex returns -1 when the query did not select datafine, so the end date is
		// read only when the column exists; any failure, including a null value reaching parse,
		// leaves it null.
		if (cur.getColumnIndex("datafine") != -1) {
		    try {
				String strDataFine = cur.getString(cur.getColumnIndex("datafine"));
				this.dataFine = sdf.parse(strDataFine);
		    } catch (Exception e) {}
		}
    }

	public Integer getIdreminder() {
		return idreminder;
	}
	public void setIdreminder(Integer idreminder) {
		this.idreminder = idreminder;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public Date getDataInizio() {
		return dataInizio;
	}
	/**
	 * A fresh SimpleDateFormat is built on each call; a null date yields an empty string rather
	 * than "null", and that empty string is what the POST body then carries.
	 */
	public String getDataInizioAsString() {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return (this.dataInizio == null) ? "" : sdf.format(this.dataInizio);
	}
	public void setDataInizio(Date dataInizio) {
		this.dataInizio = dataInizio;
	}
	public Date getDataFine() {
		return dataFine;
	}
	public String getDataFineAsString() {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return (this.dataFine == null) ? "" : sdf.format(this.dataFine);
	}
	public void setDataFine(Date dataFine) {
		this.dataFine = dataFine;
	}	
	@Override
	public String toString() {
		return "ReminderItem [idreminder=" + idreminder + ", nome=" + nome
				+ ", dataInizio=" + dataInizio + ", dataFine=" + dataFine
				+ ", deviceId=" + deviceId + ", rowLastUpdate="
				+ rowLastUpdate + ", note=" + note + ", dateFormat="
				+ dateFormat + ", deleted=" + deleted + ", modified="
				+ modified + "]";
	}
	
	@Override
	public String getPostURL() {
			// Fills in user id, reminder id, device id and the fixed "reminder" entity segment, in
			// that order, on the update endpoint.
			return String.format("http://api.example/mobile/gravidanza/update/%s/%d/%s/%s",
					GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
					this.getIdreminder(), this.getDeviceId(), "reminder");
	}

	@Override
	public List<NameValuePair> getPostMessage() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Concatenating with "" sends a null id as the text "null"; the end date goes out as an
		// empty string when it is unset.
		nvps.add(new BasicNameValuePair("idreminder", "" + this.getIdreminder()));
		nvps.add(new BasicNameValuePair("deviceid", this.getDeviceId()));
		nvps.add(new BasicNameValuePair("datainizio", this.getDataInizioAsString()));
		nvps.add(new BasicNameValuePair("datafine", this.getDataFineAsString()));
		nvps.add(new BasicNameValuePair("nome", this.getNome()));
		
		nvps.add(new BasicNameValuePair("dataultimoagg", this.getFormattedRowLastUpdate()));
		nvps.add(new BasicNameValuePair("note", this.getNote()));
		nvps.add(new BasicNameValuePair("deleted", this.getDeletedValueForSync()));
		return nvps;
	}
	
	@Override
	public String getReadURL() {
		return String.format("http://api.example/mobile/gravidanza/get/%s/%s",
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(), "reminder");
	}
	
	@Override
	public void setObjectWithJSON(JSONObject obj) {
		try {
			// Required keys are read with getString and getInt, so a record missing one throws, is
			// logged by the outer catch and leaves the reminder holding only the fields set before
			// the failure.
			if (obj != null && obj.length() != 0) {
				this.deviceId = obj.getString("deviceid");

				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

				String strRowLastUpdate = obj.getString("dataultimoagg");
					try {
						this.rowLastUpdate = sdf.parse(strRowLastUpdate);
					} catch (ParseException ungoe) {}
					
				// The deleted flag is true only for the value 1; any other number counts as not
				// deleted.
				int intDel = obj.getInt("deleted");
				this.deleted  = (intDel == 1);

				if (obj.has("note")) {
					this.note = obj.getString("note");
				}

				this.idreminder = obj.getInt("idreminder");
				String strDataInizio = obj.getString("datainizio");
				this.nome = obj.getString("nome");
				try {
					this.dataInizio = sdf.parse(strDataInizio);
				} catch (ParseException e) { }
				// The end date is optional in the payload; when it is present but unparsable it
				// keeps its previous value.
				if (obj.has("datafine")) {
				    try {
						String strDataFine = obj.getString("datafine");
						this.dataFine = sdf.parse(strDataFine);
				    } catch (Exception e) {}
				}
			}
		} catch (Exception e) {
		    Log.e("ReminderItem", e.getMessage() != null ? e.getMessage() : e.getClass().getName() + ": No message");
		}
	}

	@Override
	public boolean syncDB() {
		boolean r = false;
		try {
			// A null lookup means no local row exists yet for this device and reminder id, so the
			// record is inserted; otherwise the existing row is updated.
			if (GravidanzaApplication.getInstance().getDbHelper().getReminder(this.deviceId, this.idreminder) == null) {
				r = GravidanzaApplication.getInstance().getDbHelper().insertReminderSync(this);
			} else {
				r = GravidanzaApplication.getInstance().getDbHelper().updateReminderSync(this);
			}
		} catch (Exception e) {
		    Log.e("AppuntamentoItem", e.getMessage() != null ? e.getMessage() : e.getClass().getName() + ": No message");
		}
		// False whenever the helper throws or reports failure.
		return r;
	}

	@Override
	public void actionsAfterSync() {
	}

}
