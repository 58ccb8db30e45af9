/*
 * Holds the pregnancy settings for the logged-in user in the private "BASE_PREFERENCE" shared
 * preferences file rather than in a database table. The Context constructor loads every stored
 * field from the preferences, while setObjectWithJSON overwrites fields from a server record.
 * syncDB writes the fields back through the editor opened at construction and commits them in one
 * step. getPostURL and getPostMessage build the upload request from the same fields, and
 * getReadURL gives the address used to fetch the record.
 */
package com.belvivex.android.gravidanza.support.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.support.GravidanzaUtils;
import com.belvivex.android.gravidanza.support.config.AppConfig;
import com.belvivex.android.gravidanza.support.model.type.SessoBambino;
import com.belvivex.android.gravidanza.support.synch.Syncable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ImpostazioniItem extends BaseObject implements Syncable {

	
	private String nomeBambino;
	private int sessoBambino;
	private int durataCiclo;
	private Date dataUm;
	private Date dataPresuntoparto;
	private Date dataPresuntoconcep;
	private Date dataUltrasuoni;
	private int epocaGestazionale;
	private int idImpostazioni;
	/**
	 * Preference keys shared by the Context constructor, which reads them, and syncDB, which
	 * writes them; renaming one makes already stored values unreachable.
	 */
	private String pMamma_nome = "MAMMA_NOME";
	private String pMamma_cognome = "MAMMA_COGNOME";
	private String pPapa_nome = "PAPA_NOME";
	private String pPapa_cognome = "PAPA_COGNOME";
	private String pBimbo_nome = "BIMBO_NOME";
	private String pBimbo_sesso = "BIMBO_SESSO";
	private String pDURATACICLO = "DURATA_CICLO";
	private String pDATAMESTRUAZIONE = "DATA_MESTRUAZIONE";
	private String pDATAPARTO = "DATA_PARTO";
	private String pDATACONCEPIMENTO = "DATA_CONCEPIMENTO";
	private String pDATAULTRASUONI = "DATA_ULTRASUONI";
	private String pEPOCAGESTAZIONALE = "EPOCA_GESTAZIONALE";
	private String pDATA_UTIMO_AGG = "DATA_UTIMO_AGG";
	private String pIMPOSTAZIONI_ID = "IMPOSTAZIONI_ID";
	private String pPESOKG = "PESO_KG";
	private String pALTEZZAM = "ALTEZZA_M";
	/**
	 * Written only by syncDB, always with the value 2, and never read in this class.
	 */
	private String pvaloreUtente = "USER_INSERTED";
	
	private float pesoPreGravidico;
	private float altezza;

	/**
	 * Filled only by setObjectWithJSON; it is neither saved to the preferences nor sent in
	 * getPostMessage.
	 */
	private Date data_nascita;
	// Settimane e giorni ultrasuoni: letti solo dal JSON, non salvati nelle preferenze
	private int settimane_ultrasuoni;
	private int giorni_ultrasuoni;
	
	private String nome_padre;
	private String cognome_padre;
	private String nome_madre;
	private String cognome_madre;
	/**
	 * The editor is created once per instance and reused by syncDB, so staged changes reach the
	 * file only when syncDB commits.
	 */
	SharedPreferences preferenze;
	SharedPreferences.Editor editorPreferenze;
	
	/**
	 * Opens the preferences through the AppConfig context but loads nothing, so fields keep Java
	 * defaults (null strings and dates, zero numbers) until setObjectWithJSON or the setters fill
	 * them.
	 */
	public ImpostazioniItem(){
		preferenze = AppConfig.getInstance().getContext().getSharedPreferences(
				"BASE_PREFERENCE", Context.MODE_PRIVATE);
		editorPreferenze = preferenze.edit();
	
	}
	public ImpostazioniItem(Context context){
		preferenze = context.getSharedPreferences(
				"BASE_PREFERENCE", Context.MODE_PRIVATE);
		editorPreferenze = preferenze.edit();
		
		// A settings record that was never saved gets id 1.
		idImpostazioni = preferenze.getInt(pIMPOSTAZIONI_ID, 1);
		cognome_madre = preferenze.getString(pMamma_cognome, "");
		nome_madre = preferenze.getString(pMamma_nome, "");
		cognome_padre = preferenze.getString(pPapa_cognome, "");
		nome_padre = preferenze.getString(pPapa_nome, "");
		nomeBambino = preferenze.getString(pBimbo_nome, "");
		// Sex is stored as a SessoBambino constant name (default "U") but held here as that
		// constant's index; syncDB turns the index back into the name, and valueOf throws if the
		// stored text is not a constant name.
		sessoBambino = SessoBambino.valueOf(preferenze.getString(pBimbo_sesso, "U")).getIndex();
		durataCiclo = preferenze.getInt(pDURATACICLO, 0); 
		// A missing key yields the epoch date (0 ms), not null; since syncDB stores null dates as
		// 0, a null date saved and reloaded comes back as the epoch.
		dataUm = new Date(preferenze.getLong(pDATAMESTRUAZIONE, 0));
		dataPresuntoparto = new Date(preferenze.getLong(pDATAPARTO, 0));
		dataPresuntoconcep = new Date(preferenze.getLong(pDATACONCEPIMENTO, 0));
		dataUltrasuoni = new Date(preferenze.getLong(pDATAULTRASUONI, 0));
		epocaGestazionale = preferenze.getInt(pEPOCAGESTAZIONALE, 0);
		setPesoPreGravidico(preferenze.getFloat(pPESOKG, 0));
		altezza = preferenze.getFloat(pALTEZZAM, 0);
		// rowLastUpdate is inherited from BaseObject and is sent as dataultimoagg when posting.
		rowLastUpdate = new Date(preferenze.getLong(pDATA_UTIMO_AGG, 0));
		// non mi preoccupo dei dati ultrsuoni 
		
		
	}

	@Override
	public String toString() {
		return "ImpostazioniItem [idimpostazioniId=" + idImpostazioni
				+ " nomeBambino=" + nomeBambino + ", sessoBambino="
				+ sessoBambino + ", durataCiclo=" + durataCiclo + ", dataUm="
				+ dataUm + ", dataPresuntoparto=" + dataPresuntoparto
				+ ", dataPresuntoconcep=" + dataPresuntoconcep
				+ ", dataUltrasuoni=" + dataUltrasuoni + ", epocaGestazionale="
				+ epocaGestazionale + ", deviceId=" + deviceId
				+ ", rowLastUpdate=" + rowLastUpdate + ", note=" + note
				+ ", dateFormat=" + dateFormat 
				+ ", deleted=" + deleted + ", modified=" + modified + "]";
	}

	@Override
	public String getPostURL() {
		// Path segments in order: login user id, settings id, device id and the fixed collection
		// name "impostazioni".
		return String.format("https://sync.example/mobile/gravidanza/update/%s/%d/%s/%s",
				 GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				 getIdImpostazioni(),
				getDeviceId(),
				"impostazioni");
	}

	@Override
	public List<NameValuePair> getPostMessage() {
		// Dates are formatted with the inherited dateFormat pattern, the same one
		// setObjectWithJSON parses with, and sex is sent as its integer index.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("idimpostazioni", getIdImpostazioni()+""));
		nvps.add(new BasicNameValuePair("deviceid", getDeviceId()));
		nvps.add(new BasicNameValuePair("nome_padre", getNome_padre()));
		nvps.add(new BasicNameValuePair("cognome_padre", getCognome_padre()));
		nvps.add(new BasicNameValuePair("nome_madre", getNome_madre()));
		nvps.add(new BasicNameValuePair("cognome_madre", getCognome_madre()));
		nvps.add(new BasicNameValuePair("nome_bambino", getNomeBambino()));
		nvps.add(new BasicNameValuePair("sesso_bambino", String.valueOf(getSessoBambino())));
		nvps.add(new BasicNameValuePair("durata_ciclo", String.valueOf(getDurataCiclo())));
		nvps.add(new BasicNameValuePair("data_um", GravidanzaUtils.getFormattedDate(dateFormat,getDataUm())));
		nvps.add(new BasicNameValuePair("data_presuntoparto", GravidanzaUtils.getFormattedDate(dateFormat,getDataPresuntoparto())));
		nvps.add(new BasicNameValuePair("data_presuntoconcep", GravidanzaUtils.getFormattedDate(dateFormat,getDataPresuntoconcep())));
		nvps.add(new BasicNameValuePair("data_ultrasuoni", GravidanzaUtils.getFormattedDate(dateFormat,getDataUltrasuoni())));
		nvps.add(new BasicNameValuePair("epoca_gestazionale",  String.valueOf(getEpocaGestazionale())));
		nvps.add(new BasicNameValuePair("peso_pregravidico",  String.valueOf(getPesoPreGravidico())));
		nvps.add(new BasicNameValuePair("altezza",  String.valueOf(getAltezza())));
		nvps.add(new BasicNameValuePair("dataultimoagg", getFormattedRowLastUpdate()));
		nvps.add(new BasicNameValuePair("deleted", getDeletedValueForSync()));
		return nvps;
	}

	@Override
	public String getReadURL() {
		// Unlike the post URL, this one carries no record id or device id, so it addresses the
		// user's settings as a whole.
		return String.format("https://sync.example/mobile/gravidanza/get/%s/%s",
				GravidanzaApplication.getInstance().getConfiguration().getLoginUserId(),
				"impostazioni");
	}

	@Override
	public void setObjectWithJSON(JSONObject obj) {
		String strRowLastUpdate = null;
		String strDataUm = null;
		String strDataPrensuntoParto = null;
		String strDataPrensuntoConcep = null;
		String strDataUltra = null;
		String strDataNascita = null;


		try{
			// Null or empty input leaves every field unchanged.
			if(obj == null|| (obj.length() == 0))
				return;
			// deviceid, dataultimoagg and deleted must be present: a missing key throws a
			// JSONException that jumps to the outer catch, skipping all later fields while those
			// already set keep their new values.
			this.deviceId = obj.getString("deviceid");
		
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			
			strRowLastUpdate = obj.getString("dataultimoagg");
			try{
				// An unparseable date leaves the previous value in place, because the
				// ParseException is swallowed.
				this.rowLastUpdate = sdf.parse(strRowLastUpdate);
			}catch(ParseException e){}
			
			this.deleted = (obj.getInt("deleted") == 1);
			
			// Accepts the id under either "idImpostazioni" or "recordid"; if neither is present
			// the outer catch stops the load.
			if(obj.has("idImpostazioni"))
				this.idImpostazioni = obj.getInt("idImpostazioni");
			else
				this.idImpostazioni = obj.getInt("recordid");
			
			
			
			// Optional keys: an absent key keeps the current value, so a partial record merges
			// into existing data.
			if(obj.has("nome_bambino"))
				this.nomeBambino = obj.getString("nome_bambino");
			if(obj.has("sesso_bambino"))
				this.sessoBambino = obj.getInt("sesso_bambino");

			if(obj.has("durata_ciclo"))
				this.durataCiclo = obj.getInt("durata_ciclo");
			
			if(obj.has("data_um")){
				strDataUm = obj.getString("data_um");
				try{
					this.dataUm = sdf.parse(strDataUm);
				}catch(ParseException e){}
			}
			
			if(obj.has("data_presuntoparto")){
				strDataPrensuntoParto = obj.getString("data_presuntoparto");
				try{
					this.dataPresuntoparto = sdf.parse(strDataPrensuntoParto);
				}catch(ParseException e){}
			}
				
			if(obj.has("data_presuntoconcep")){
				strDataPrensuntoConcep = obj.getString("data_presuntoconcep");
				try{
					this.dataPresuntoconcep = sdf.parse(strDataPrensuntoConcep);
				}catch(ParseException e){}
			}
				
			if(obj.has("data_ultrasuoni")) {
				strDataUltra = obj.getString("data_ultrasuoni");
				try{
					this.dataUltrasuoni = sdf.parse(strDataUltra);
				}catch(ParseException e){}
			}
			
			if(obj.has("epoca_gestazionale"))
				this.epocaGestazionale = obj.getInt("epoca_gestazionale");
			
			if(obj.has("data_nascita")){
				strDataNascita = obj.getString("data_nascita");
				try{
					this.data_nascita = sdf.parse(strDataNascita);
				}catch(ParseException e){}
			}
			if(obj.has("nome_padre")){
				this.nome_padre = obj.getString("nome_padre");
			}
			if(obj.has("cognome_padre")){
				this.cognome_padre = obj.getString("cognome_padre");
			}
			if(obj.has("nome_madre")){
				this.nome_madre = obj.getString("nome_madre");
			}
			if(obj.has("cognome_madre")){
				this.cognome_madre = obj.getString("cognome_madre");
			}
			if(obj.has("settimane_ultrasuoni")){
				this.settimane_ultrasuoni = obj.getInt("settimane_ultrasuoni");
			}
			if(obj.has("giorni_ultrasuoni")){
				this.giorni_ultrasuoni = obj.getInt("giorni_ultrasuoni");
			}
			// Height and pre-pregnancy weight are read unconditionally and last; a record missing
			// either is logged as an error, but because they come last every earlier field has
			// already been applied.
			this.altezza = (float) obj.getDouble("altezza");
			this.setPesoPreGravidico((float) obj.getDouble("peso_pregravidico"));
		}catch (Exception e) {
			// Failures are only logged, so a caller cannot tell a partial load from a full one.
			Log.e("ImpostazioniItem", (e.getMessage() != null) ? e.getMessage() : e.getClass().getName() + ": No message");
		}

	}

	@Override
	public boolean syncDB() {
		try{
			// Stages every persisted field; data_nascita and the ultrasound weeks and days are not
			// part of this set.
			editorPreferenze.putInt(pIMPOSTAZIONI_ID, idImpostazioni);
			editorPreferenze.putString(pMamma_nome, nome_madre);
			editorPreferenze.putString(pMamma_cognome, cognome_madre);
			editorPreferenze.putString(pPapa_nome, nome_padre);
			editorPreferenze.putString(pPapa_cognome, cognome_padre);
			editorPreferenze.putString(pBimbo_nome, nomeBambino);
			editorPreferenze.putString(pBimbo_sesso, SessoBambino.get(sessoBambino).name());
			editorPreferenze.putInt(pDURATACICLO, durataCiclo);
			// Null dates are stored as 0 so the constructor can always build a Date from the long.
			editorPreferenze.putLong(pDATAMESTRUAZIONE, dataUm == null ? 0 : dataUm.getTime());
			editorPreferenze.putLong(pDATAPARTO, dataPresuntoparto == null ? 0 : dataPresuntoparto.getTime());
			editorPreferenze.putLong(pDATACONCEPIMENTO, dataPresuntoconcep == null ? 0 : dataPresuntoconcep.getTime());
			editorPreferenze.putLong(pDATAULTRASUONI, dataUltrasuoni == null ? 0 : dataUltrasuoni.getTime());
			editorPreferenze.putInt(pEPOCAGESTAZIONALE, epocaGestazionale);
			editorPreferenze.putLong(pDATA_UTIMO_AGG, rowLastUpdate != null? rowLastUpdate.getTime(): 0);
			editorPreferenze.putFloat(pPESOKG, pesoPreGravidico);
			editorPreferenze.putFloat(pALTEZZAM, altezza);
			editorPreferenze.putInt(pvaloreUtente, 2);
			
			// Calcola la data di default di mestruazioni 
			long milPerDay = (1*24*3600*1000);
			long DUNRet = 0L;
			if(dataUm != null)
				 DUNRet = dataUm.getTime() +  ((durataCiclo-28) * milPerDay );
			editorPreferenze.putLong("DATA_MESTRUAZIONE_RET", DUNRet);
			
			// commit writes synchronously; its result is not checked, so true is returned once no
			// exception was thrown while staging.
			editorPreferenze.commit();
			return true;
		}catch (Exception e) {
			Log.e("ImpostazioniItem", (e.getMessage() != null) ? e.getMessage() : e.getClass().getName() + ": No message");
			return false;
		}
	}

	@Override
	public void actionsAfterSync() {
		
	}
	
	public String getNomeBambino() {
		return nomeBambino;
	}


	public void setNomeBambino(String nomeBambino) {
		this.nomeBambino = nomeBambino;
	}


	/**
	 * Returns the SessoBambino index, not the constant; the setter does not check the range, and
	 * syncDB relies on SessoBambino.get accepting it.
	 */
	public int getSessoBambino() {
		return sessoBambino;
	}


	public void setSessoBambino(int sessoBambino) {
		this.sessoBambino = sessoBambino;
	}


	public int getDurataCiclo() {
		return durataCiclo;
	}


	/**
	 * Also drives the DATA_MESTRUAZIONE_RET value computed in syncDB.
	 */
	public void setDurataCiclo(int durataCiclo) {
		this.durataCiclo = durataCiclo;
	}


	public Date getDataUm() {
		return dataUm;
	}


	public void setDataUm(Date dataUm) {
		this.dataUm = dataUm;
	}


	public Date getDataPresuntoparto() {
		return dataPresuntoparto;
	}


	public void setDataPresuntoparto(Date dataPresuntoparto) {
		this.dataPresuntoparto = dataPresuntoparto;
	}


	public Date getDataPresuntoconcep() {
		return dataPresuntoconcep;
	}


	public void setDataPresuntoconcep(Date dataPresuntoconcep) {
		this.dataPresuntoconcep = dataPresuntoconcep;
	}


	public Date getDataUltrasuoni() {
		return dataUltrasuoni;
	}


	public void setDataUltrasuoni(Date dataUltrasuoni) {
		this.dataUltrasuoni = dataUltrasuoni;
	}


	public int getEpocaGestazionale() {
		return epocaGestazionale;
	}


	public void setEpocaGestazionale(int epocaGestazionale) {
		this.epocaGestazionale = epocaGestazionale;
	}


	public int getIdImpostazioni() {
		return idImpostazioni;
	}


	public void setIdImpostazioni(int idImpostazioni) {
		this.idImpostazioni = idImpostazioni;
	}


	public float getAltezza() {
		return altezza;
	}


	public void setAltezza(float altezza) {
		this.altezza = altezza;
	}


	public float getPesoPreGravidico() {
		return pesoPreGravidico;
	}


	public void setPesoPreGravidico(float pesoPreGravidico) {
		this.pesoPreGravidico = pesoPreGravidico;
	}
	public int getSettimane_ultrasuoni() {
		return settimane_ultrasuoni;
	}
	public void setSettimane_ultrasuoni(int settimane_ultrasuoni) {
		this.settimane_ultrasuoni = settimane_ultrasuoni;
	}
	public int getGiorni_ultrasuoni() {
		return giorni_ultrasuoni;
	}
	public void setGiorni_ultrasuoni(int giorni_ultrasuoni) {
		this.giorni_ultrasuoni = giorni_ultrasuoni;
	}
	public Date getData_nascita() {
		return data_nascita;
	}
	public void setData_nascita(Date data_nascita) {
		this.data_nascita = data_nascita;
	}
	/**
	 * Parent names are "" when loaded by the Context constructor and null with the no-argument
	 * one; getPostMessage sends them as they are.
	 */
	public String getNome_padre() {
		return nome_padre;
	}
	public void setNome_padre(String nome_padre) {
		this.nome_padre = nome_padre;
	}
	public String getCognome_padre() {
		return cognome_padre;
	}
	public void setCognome_padre(String cognome_padre) {
		this.cognome_padre = cognome_padre;
	}
	public String getNome_madre() {
		return nome_madre;
	}
	public void setNome_madre(String nome_madre) {
		this.nome_madre = nome_madre;
	}
	public String getCognome_madre() {
		return cognome_madre;
	}
	public void setCognome_madre(String cognome_madre) {
		this.cognome_madre = cognome_madre;
	}
	
	
}
