package com.belvivex.android.gravidanza.support.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;

import com.belvivex.android.gravidanza.support.model.ReminderItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Classe singleton di gestione delle impostazioni dell'applicazione.
 */
public class AppConfig {

	private ActionBarActivity privaterunningactivity;

	private SharedPreferences mPrefs;
	private Context mContext;
	private String mDeviceId;

	private static SharedPreferences preferenze;
	private String pLast_user_sync="LASTUSERSYNC";
	private String pMamma_nome="MAMMA_NOME";
	private String pMamma_cognome="MAMMA_COGNOME";
	private String pPapa_nome="PAPA_NOME";
	private String pPapa_cognome="PAPA_COGNOME";
	private String pBimbo_nome="BIMBO_NOME";
	private String pBimbo_cognome="BIMBO_COGNOME";
	private String pBimbo_sesso="BIMBO_SESSO";
	private String pDURATACICLO="DURATA_CICLO";
	private String pDATAMESTRUAZIONE="DATA_MESTRUAZIONE";
	private String pDATAMESTRUAZIONERET="DATA_MESTRUAZIONE_RET";
	private String pDATAPARTO="DATA_PARTO";
	private String pDATACONCEPIMENTO="DATA_CONCEPIMENTO";
	private String pDATAULTRASUONI="DATA_ULTRASUONI";
	private String pEPOCAGESTAZIONALE="EPOCA_GESTAZIONALE";
	private String pIDUTENTE="ID_UTENTE";
	private String pCHIAVEPUBBLICA="CHIAVE_PUBBLICA";
	private String pPESOKG="PESO_KG";
	private String pALTEZZAM="ALTEZZA_M";
	private String pIMC="IMC";
	private String pIMC_DEFINIZIONE="IMC_DEFINIZIONE";
	private String pIMC_PESODA="IMC_PESODA";
	private String pIMC_PESOA="IMC_PESOA";
	private String pvaloreUtente="USER_INSERTED";
	private String pOffSetMenu="MENUOFFSET";
	private String pVisualizzaHintCalendario="HINTCALENDARIO";
	private String pContrazioneInCorso="Contrazione";

	// Public accessor methods
	public Context getContext() { return mContext; }
	public void setContext(Context ctx) { mContext = ctx; }

	/**
	 * Keeps the application context rather than the caller's, so this object does not hold a
	 * reference to an activity. Only instances built here have mPrefs set. The instance returned
	 * by getInstance() has mPrefs and mContext null.
	 */
	public AppConfig(Context ctx) {
		mContext = ctx.getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	// Singleton pattern
	private static AppConfig instance = null;
	/**
	 * Leaves mContext and mPrefs null. Methods that read mPrefs, or getDeviceId(), will not work
	 * on this instance unless setContext and the preference store are provided.
	 */
	private AppConfig() {}
	/**
	 * Lazily creates the shared instance. There is no synchronization, so two threads calling this
	 * for the first time at once may each create an instance.
	 */
	public static AppConfig getInstance() {

		if(instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}


	/**
	 * The identifier is computed once per instance and cached in mDeviceId. Later calls return the
	 * same value even if the network or telephony state changes.
	 */
	public String getDeviceId()
	{
		if (mDeviceId == null)
			mDeviceId = computeDeviceId();

		return mDeviceId;
	}

	/**
	 * Tries sources in order: the Wi-Fi MAC address, then the MAC again after briefly turning
	 * Wi-Fi on, then the telephony device id, then Settings.Secure.ANDROID_ID. Can still return
	 * null if every source yields null.
	 */
	private String computeDeviceId()
	{
		String deviceID = null;

		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		deviceID = wm.getConnectionInfo().getMacAddress();

		// The MAC may be unavailable while Wi-Fi is off. Switching the radio on and straight back
		// off gives the system a chance to expose it.
		if (deviceID == null)
		{
			if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
			{
				// Wi-Fi is turned back off only if enabling it succeeded, so the radio is left in
				// the state it had before.
				if (wm.setWifiEnabled(true) == true)
					wm.setWifiEnabled(false);
			}

			deviceID = wm.getConnectionInfo().getMacAddress();
		}

		if (deviceID != null)
		{
			// scrambles the MAC address
			String[] hexs = deviceID.split(":");
			// Expects six colon-separated hex groups, as in "12:34:56:78:9a:bc". Fewer groups make
			// the indexing below throw ArrayIndexOutOfBoundsException. A group that is not hex
			// makes Short.decode throw NumberFormatException.
			short[] bytes = new short[hexs.length];
			for(int i = 0; i < hexs.length; i++)
				bytes[i] = Short.decode("0x" + hexs[i]);
			// Each output byte joins the low nibble of one input byte with the high nibble of
			// another, in a fixed order, so the result is twelve hex digits derived from but not
			// equal to the MAC. The fifth output byte swaps the nibbles of bytes[0]: 0x12 becomes
			// 0x21. The same MAC always gives the same string.
			deviceID = String.format("%02x%02x%02x%02x%02x%02x",
					((bytes[4] << 4) & 0xf0) | ((bytes[5] >> 4) & 0x0f),
					((bytes[1] << 4) & 0xf0) | ((bytes[2] >> 4) & 0x0f),
					((bytes[5] << 4) & 0xf0) | ((bytes[1] >> 4) & 0x0f),
					((bytes[2] << 4) & 0xf0) | ((bytes[3] >> 4) & 0x0f),
					((bytes[0] << 4) & 0xf0) | ((bytes[0] >> 4) & 0x0f),
					((bytes[3] << 4) & 0xf0) | ((bytes[4] >> 4) & 0x0f));
		}
		else
		{
			// fallback, uses the hardware ID (imei)

			TelephonyManager TelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Reached only when no MAC could be read.
			deviceID = TelephonyMgr.getDeviceId();

			// "0*" matches both the empty string and a value made only of zeros. Both are treated
			// as no usable device id.
			if ((deviceID == null) || (deviceID.matches("0*")))
			{
				// fallback on Android ID
				deviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return deviceID;
	}


	/**
	 * Rebinds the static preferenze and editorPreferenze to this activity's "BASE_PREFERENCE"
	 * file, and remembers the activity. Every activity-based getter and setter calls this first,
	 * so the static fields always point at the activity most recently passed in.
	 */
	public void InitializePreference(ActionBarActivity runningactivity)
	{
		this.privaterunningactivity=runningactivity;
		// MODE_PRIVATE keeps the file readable only by this app.
		preferenze=runningactivity.getSharedPreferences("BASE_PREFERENCE", Context.MODE_PRIVATE);
		editorPreferenze=preferenze.edit();

	}

	/**
	 * Removes every key in "BASE_PREFERENCE". The default preferences behind mPrefs, such as login
	 * and reminder data, are untouched.
	 */
	public void clear(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.clear();
		editorPreferenze.commit();
	}

	/**
	 * Static and shared by all instances. It is only valid after InitializePreference has run at
	 * least once.
	 */
	private static SharedPreferences.Editor editorPreferenze;

	public ActionBarActivity getRunningactivity() {
		return privaterunningactivity;
	}

	public void setRunningactivity(ActionBarActivity runningactivity) {
		privaterunningactivity = runningactivity;
	}

	/**
	 * Unset values fall back to the placeholder "Nome", not to an empty string. Callers cannot
	 * tell a stored "Nome" from an unset value.
	 */
	public String getpMamma_nome(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pMamma_nome, "Nome");
	}

	public void setpMamma_nome(ActionBarActivity runningactivity,String pMammaNome)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pMamma_nome, pMammaNome);
		editorPreferenze.commit();
	}

	/**
	 * Unset values fall back to the placeholder "Cognome".
	 */
	public String getpMamma_cognome(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pMamma_cognome, "Cognome");
	}

	public void setpMamma_cognome(ActionBarActivity runningactivity,String pMammaCognome)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pMamma_cognome, pMammaCognome);
		editorPreferenze.commit();
	}

	public String getpPapa_nome(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pPapa_nome, "Nome");
	}

	public void setpPapa_nome(ActionBarActivity runningactivity, String pPapaNome)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pPapa_nome, pPapaNome);
		editorPreferenze.commit();
	}

	public String getpPapa_cognome(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pPapa_cognome, "Cognome");
	}

	public void setpPapa_cognome(ActionBarActivity runningactivity, String pPapaCognome)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pPapa_cognome, pPapaCognome);
		editorPreferenze.commit();
	}

	public String getpBimbo_nome(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pBimbo_nome, "Nome");
	}

	public void setpBimbo_nome(ActionBarActivity runningactivity, String pBimboNome)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pBimbo_nome, pBimboNome);
		editorPreferenze.commit();
	}

	public String getpBimbo_cognome(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pBimbo_cognome, "Cognome");
	}

	public void setpBimbo_cognome(ActionBarActivity runningactivity, String pBimboCognome)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pBimbo_cognome, pBimboCognome);
		editorPreferenze.commit();
	}

	/**
	 * "U" is returned when no value has been stored.
	 */
	public String getpBimbo_sesso(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pBimbo_sesso, "U");
	}

	public void setpBimbo_sesso(ActionBarActivity runningactivity, String pBimboSesso)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pBimbo_sesso, pBimboSesso);
		editorPreferenze.commit();
	}

	/**
	 * Defaults to 28 when never set.
	 */
	public int getpDURATACICLO(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getInt(pDURATACICLO, 28);
	}

	public void setpDURATACICLO(ActionBarActivity runningactivity, int pDurataCiclo)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putInt(pDURATACICLO, pDurataCiclo);
		editorPreferenze.commit();
	}

	/**
	 * Returns 0 when unset, and also when the key holds a value of another type: getLong throws
	 * ClassCastException, which the catch turns into 0. Callers treat 0 as no date.
	 */
	public long getpDATAMESTRUAZIONE(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long dataMestr = 0;
		try
		{
			dataMestr = preferenze.getLong(pDATAMESTRUAZIONE, 0);
		}
		catch (Exception e)
		{
			dataMestr = 0;

		}
		return dataMestr;
	}

	public void setpDATAMESTRUAZIONE(ActionBarActivity runningactivity, long pdatamestruazione) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(pDATAMESTRUAZIONE, pdatamestruazione);
		editorPreferenze.commit();
	}
	
	/**
	 * Same 0-as-unset rule as getpDATAMESTRUAZIONE.
	 */
	public long getpDATAMESTRUAZIONE_RET(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long dataMestr = 0;
		try
		{
			dataMestr = preferenze.getLong(pDATAMESTRUAZIONERET, 0);
		}
		catch (Exception e)
		{
			dataMestr = 0;

		}
		return dataMestr;
	}

	/**
	 * The Long parameter is unboxed by putLong, so passing null throws NullPointerException before
	 * anything is written.
	 */
	public void setpDATAMESTRUAZIONE_RET(ActionBarActivity runningactivity, Long pdatamestruazione) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(pDATAMESTRUAZIONERET, pdatamestruazione);
		editorPreferenze.commit();
	}
	
	/**
	 * Returns 0 when no date has been stored, or when the stored value is not a long.
	 */
	public long getpDATAPARTO(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long dataParto = 0;
		try
		{
			dataParto = preferenze.getLong(pDATAPARTO, 0);
		}
		catch (Exception e)
		{
			dataParto = 0;

		}
		return dataParto;
	}

	public void setpDATAPARTO(ActionBarActivity runningactivity, long pdataparto) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(pDATAPARTO, pdataparto);
		editorPreferenze.commit();
	}

	/**
	 * Returns 0 when no date has been stored, or when the stored value is not a long.
	 */
	public long getpDATACONCEPIMENTO(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long dataConcep = 0;
		try
		{
			dataConcep = preferenze.getLong(pDATACONCEPIMENTO, 0);
		}
		catch (Exception e)
		{
			dataConcep = 0;

		}

		return dataConcep;
	}

	public void setpDATACONCEPIMENTO(ActionBarActivity runningactivity, long pdataconcepimento) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(pDATACONCEPIMENTO, pdataconcepimento);
		editorPreferenze.commit();
	}

	/**
	 * Unlike the other dates, an unset value defaults to the current time in milliseconds. A value
	 * of the wrong type still yields 0, so callers can see either "now" or 0 for bad data.
	 */
	public long getpDATAULTRASUONI(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		Date DataOdierna = new java.util.Date();
		Long i = DataOdierna.getTime();


		long dataUltr=0;

		try
		{
			dataUltr = preferenze.getLong(pDATAULTRASUONI, i);
		}
		catch (Exception e)
		{
			dataUltr = 0;

		}
		return dataUltr;
	}

	/**
	 * A null argument throws NullPointerException on unboxing.
	 */
	public void setpDATAULTRASUONI(ActionBarActivity runningactivity, Long pdataultrasuoni) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(pDATAULTRASUONI, pdataultrasuoni);
		editorPreferenze.commit();
	}

	/**
	 * 0 stands for unset.
	 */
	public int getpEPOCAGESTAZIONALE(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getInt(pEPOCAGESTAZIONALE, 0);
	}


	public void setpEPOCAGESTAZIONALE(ActionBarActivity runningactivity, int pEpocaGestazionale) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putInt(pEPOCAGESTAZIONALE, pEpocaGestazionale);
		editorPreferenze.commit();
	}

	/**
	 * Floats default to 0 when unset. A stored 0 cannot be told apart from a missing value.
	 */
	public float getpPESOKG(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getFloat(pPESOKG, 0);
	}

	public void setpPESOKG(ActionBarActivity runningactivity,float PESOKG) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(pPESOKG, PESOKG);
		editorPreferenze.commit();

	}

	public float getpALTEZZAM(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getFloat(pALTEZZAM, 0);
	}

	public void setpALTEZZAM(ActionBarActivity runningactivity, float ALTEZZAM) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(pALTEZZAM, ALTEZZAM);
		editorPreferenze.commit();
	}


	public float getpIMC(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getFloat(pIMC, 0);
	}

	public void setpIMC(ActionBarActivity runningactivity, float IMC) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(pIMC, IMC);
		editorPreferenze.commit();
	}

	/**
	 * Returns an empty string when no id has been stored.
	 */
	public String getpIDUTENTE(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pIDUTENTE, "");
	}


	public void setpIDUTENTE(ActionBarActivity runningactivity, String IDUTENTE) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pIDUTENTE, IDUTENTE);
		editorPreferenze.commit();
	}

	/**
	 * Returns an empty string when no value has been stored.
	 */
	public String getpCHIAVEPUBBLICA(ActionBarActivity runningactivity) 
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pCHIAVEPUBBLICA, "");
	}


	public void setpCHIAVEPUBBLICA(ActionBarActivity runningactivity, String CHIAVEPUBBLICA) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pCHIAVEPUBBLICA, CHIAVEPUBBLICA);
		editorPreferenze.commit();
	}

	public String getpIMC_DEFINIZIONE(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getString(pIMC_DEFINIZIONE, "");
	}

	public void setpIMC_DEFINIZIONE(ActionBarActivity runningactivity, String IMC_DEFINIZIONE) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(pIMC_DEFINIZIONE, IMC_DEFINIZIONE);
		editorPreferenze.commit();
	}

	public float getpIMC_PESODA(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getFloat(pIMC_PESODA, 0);
	}

	public void setpIMC_PESODA(ActionBarActivity runningactivity, float IMC_PESODA) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(pIMC_PESODA, IMC_PESODA);
		editorPreferenze.commit();
	}

	public float getpIMC_PESOA(ActionBarActivity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getFloat(pIMC_PESOA, 0);
	}

	public void setpIMC_PESOA(ActionBarActivity runningactivity, float IMC_PESOA) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(pIMC_PESOA, IMC_PESOA);
		editorPreferenze.commit();
	}

	/**
	 * There is no getter for this key here. Note that it is stored as a boolean, so reading it
	 * with another getter type would throw ClassCastException.
	 */
	public void setpContrazioneInCorso(ActionBarActivity runningactivity, boolean value) 
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putBoolean(pContrazioneInCorso, value);
		editorPreferenze.commit();
	}


	public int getpUSER_INSERTED(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getInt(pvaloreUtente, 0);
	}

	public void setpUSER_INSERTED(ActionBarActivity runningactivity, int userInserted)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putInt(pvaloreUtente,userInserted);
		editorPreferenze.commit();
	}

	/**
	 * Defaults to true, so the hint shows until it is explicitly switched off.
	 */
	public Boolean getpHintCalendario(ActionBarActivity runningactivity)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		return preferenze.getBoolean(pVisualizzaHintCalendario, true);
	}

	/**
	 * Unboxing a null Boolean throws NullPointerException.
	 */
	public void setpHintCalendario(ActionBarActivity runningactivity, Boolean value)
	{
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putBoolean(pVisualizzaHintCalendario, value);
		editorPreferenze.commit();
	}

	/**
	 * Does not call InitializePreference, so it writes through whichever activity's editor was
	 * bound last. It fails with NullPointerException if none was ever bound. Values are joined
	 * with a trailing separator: [2, 0, 5] is stored as "2;0;5;".
	 */
	public void setOffSetVociMenu(ActionBarActivity runningactivity, ArrayList<Integer> idUserChoise) 
	{
		String s="";
		for(int i=0;i<idUserChoise.size();i++)
		{
			// Repeated string concatenation, one new String per element. This is fine for the
			// handful of menu entries expected here.
			s=s+String.valueOf(idUserChoise.get(i))+";";
		}

		editorPreferenze.putString(pOffSetMenu, s);
		editorPreferenze.commit();

	}

	/**
	 * Also relies on a previously bound preferenze. With nothing stored it uses "0;1;2;3;4;5;6;7".
	 * Entries that are not integers, including empty ones, are skipped by the catch rather than
	 * ending the parse.
	 */
	public  ArrayList<Integer> getOffSetVociMenu() {
		ArrayList<Integer> idUser  = new ArrayList<Integer>();
		String s=preferenze.getString(pOffSetMenu, "0;1;2;3;4;5;6;7");
		String[] value = s.split(";");
		// Out-of-range indexes throw inside the try and are swallowed by the catch, so the result
		// holds only the entries that parsed.
		for (int i=0; i<s.length(); i++) {
			try {
				idUser.add(Integer.valueOf(value[i]));
			}
			catch (Exception e)
			{
				//fai nulla
			}

		}
		return idUser;

	}



	/**
	 * Nome utente per l'account.
	 * @return {@link String}
	 */
	public String getLoginUsername() {
		return mPrefs.getString("login_username_pref", "");
	}

	/**
	 * Nome utente per l'account.
	 * @param username {@link String} campo
	 */
	public void setLoginUsername(String username) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("login_username_pref", username);
		editor.commit();
	}

	/**
	 * Password utente per l'account.
	 * @return {@link String}
	 */
	public String getLoginPassword() {
		return mPrefs.getString("login_password_pref", "");
	}

	/**
	 * Password utente per l'account.
	 * @param shaPasswd {@link String} campo
	 */
	public void setLoginPassword(String shaPasswd) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("login_password_pref", shaPasswd);
		editor.commit();
	}

	/**
	 * Identificativo utente per l'account.
	 * @return {@link String}
	 */
	public String getLoginUserId() {
		return mPrefs.getString("login_user_id_pref", "");
	}


	/**
	 * Identificativo utente per l'account.
	 * @param userid {@link String} campo
	 */
	public void setLoginUserId(String userid) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("login_user_id_pref", userid);
		editor.commit();
	}


	/**
	 * Identificativo utente per l'account dell' ultima sync effettuata.
	 * @return {@link String}
	 */
	public String getLastSyncUserID() {
		return mPrefs.getString(pLast_user_sync, "");
	}

	/**
	 * setta id user della lastsync
	 * @param userID {@link String} campo
	 */
	public void setLastSyncUserID(String userID) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(pLast_user_sync, userID);
		editor.commit();
	}





	/**
	 * Verifica se l'utente è attualmente loggato.
	 * @return {@code true} in caso affermativo, {@code false} altrimenti
	 */
	public boolean isLoggedIn() {
		String userid = mPrefs.getString("login_user_id_pref", "");
		return (userid != null && !userid.equals(""));
	}


	/**
	 * Setta i dati di login e registrazione utente.
	 * @param username {@link String} username
	 * @param shaPasswd {@link String} password nel formato
	 *        codificato con l'algoritmo SHA
	 * @param userid {@link String} id utente
	 */
	public void setUserData(String username, String shaPasswd, String userid) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("login_username_pref", username);
		editor.putString("login_password_pref", shaPasswd);
		editor.putString("login_user_id_pref", userid);
		editor.commit();
	}

	/**
	 * Elimina i dati di registrazione dalle preferenze.
	 */
	public void clearUserData() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("login_username_pref");
		editor.remove("login_password_pref");
		editor.remove("login_user_id_pref");
		editor.commit();
	}

	/**
	 * Restituisce la data dell'ultima sincronizzazione effettuata.
	 * @return {@link Date}
	 */
	public Date getLastSyncDate() {
		long value = mPrefs.getLong("last_sync_date_pref", -1);
		return (value != -1) ? new Date(value) : null;
	}

	/**
	 * Setta l'ultima sincronizzazione effettuata.
	 * @param date {@link Date}
	 */
	public void setLastSyncDate(Date date) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong("last_sync_date_pref", (date != null) ? date.getTime() : -1);
		editor.commit();
	}

	/**
	 * La modalit&agrave; gravidha &egrave; abilitata?
	 * @return {@code true} in caso affermativo, {@code false} altrimenti
	 */
	public boolean isGravidaEnabled() {
		return mPrefs.getBoolean("gravidha_pref", false);
	}

	/**
	 * Abilita la modalit&agrave; gravidha.
	 * @param enabled
	 */
	public void setGravidaEnabled(boolean enabled) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("gravidha_pref", enabled);
		editor.commit();
	}

	/**
	 * Allarme modalit&agrave; gravidha abilitato?
	 * @return {@code true} in caso affermativo, {@code false} altrimenti
	 */
	public boolean getGravidhaAlarmEnabled() {
		return mPrefs.getBoolean("gravidha_alarm_pref", false);
	}

	/**
	 * Restituisce la data di inizio per l'allarme modalit&agrave; gravidha.
	 * @return {@link Date}
	 */
	public Date getGravidhaStartDate() {
		long value = mPrefs.getLong("gravidha_start_date_pref", new Date().getTime());
		return (value != -1) ? new Date(value) : null;
	}

	/**
	 * Setta la data di inizio per l'allarme modalit&agrave; gravidha.
	 * @param date {@link Date}
	 */
	public void setGravidhaStartDate(Date date) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong("gravidha_start_date_pref", (date != null) ? date.getTime() : -1);
		editor.commit();
	}

	/**
	 * Restituisce la data di fine per l'allarme modalit&agrave; gravidha.
	 * @return {@link Date}
	 */
	public Date getGravidhaEndDate() {
		long value = mPrefs.getLong("gravidha_end_date_pref", -1);
		// The end date defaults to -1, so an unset end date reads as null, unlike the start date.
		return (value != -1) ? new Date(value) : null;
	}

	/**
	 * Setta la data di fine per l'allarme modalit&agrave; gravidha.
	 * @param date {@link Date}
	 */
	public void setGravidhaEndDate(Date date) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong("gravidha_end_date_pref", (date != null) ? date.getTime() : -1);
		editor.commit();
	}

	/**
	 * Abilita o meno l'allarme della modalit&agrave; gravidha.
	 * @param enabled
	 */
	public void setGravidhaAlarmEnabled(boolean enabled) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("gravidha_alarm_pref", enabled);
		editor.commit();
	}

	/**
	 * Restituisce l'ora dell'allarme gravidha.
	 * @return {@code int} (default 9)
	 */
	public int getGravidhaAlarmHour() {
		return mPrefs.getInt("gravidha_alarm_hour_pref", 9);
	}

	/**
	 * Setta l'ora dell'allarme gravidha.
	 * @param hour {@code int}
	 */
	public void setGravidhaAlarmHour(int hour) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("gravidha_alarm_hour_pref", hour);
		editor.commit();
	}

	/**
	 * Restituisce i minuti dell'allarme per la modalit&agrave; gravidha.
	 * @return {@code int} (default 0)
	 */
	public int getGravidhaAlarmMinute() {
		return mPrefs.getInt("gravidha_alarm_min_pref", 0);
	}

	/**
	 * Setta i minuti per l'allarme della modalit&agrave; gravidha.
	 * @param min
	 */
	public void setGravidhaAlarmMinute(int min) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("gravidha_alarm_min_pref", min);
		editor.commit();
	}

	/**
	 * Restituisce la suoneria per l'allarme della modalit&agrave; gravidha.
	 * @return {@link String}
	 */
	public String getGravidhaAlarmSound() {
		return mPrefs.getString("gravidha_alarm_sound_pref", "android.resource://com.belvivex.android.ciclo/raw/alarmclockbeep");
	}

	/**
	 * Setta la suoneria per l'allarme della modalit&agrave; gravidha.
	 * @param soundFilename {@link String}
	 */
	public void setGravidhaAlarmSound(String soundFilename) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("gravidha_alarm_sound_pref", soundFilename);
		editor.commit();
	}

	/**
	 * Restituisce il numero di capsule della modalit&agrave; gravidha.
	 * @return {@code int}
	 */
	public int getGravidhaNumCapsule() {
		return mPrefs.getInt("gravidha_num_capsule_pref", 30);
	}

	/**
	 * Setta il numero di capsule della modalit&agrave; gravidha.
	 * @param num {@code int}
	 */
	public void setGravidhaNumCapsule(int num) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("gravidha_num_capsule_pref", num);
		editor.commit();
	}

	/**
	 * Restituisce la data di inizio per il conto alla rovescia
	 * della modalit&agrave; gravidha.
	 * @return {@link Date}
	 */
	public Date getGravidhaConfezioneStartDate() {
		// Same rule as getGravidhaStartDate: missing means now, a stored -1 means null.
		long value = mPrefs.getLong("gravidha_confezione_start_date_pref", new Date().getTime());
		return (value != -1) ? new Date(value) : null;
	}

	/**
	 * Setta la data di inizio per il conto alla rovescia della modalit&agrave; gravidha.
	 * @param date {@link Date}
	 */
	public void setGravidhaConfezioneStartDate(Date date) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong("gravidha_confezione_start_date_pref", (date != null) ? date.getTime() : -1);
		editor.commit();
	}

	/**
	 * Abilitato conto alla rovescia per il numero di capsule?
	 * @return {@code true} in caso affermativo, {@code false} altrimenti
	 */
	public boolean getGravidhaConfezioneAlarmEnabled() {
		return mPrefs.getBoolean("gravidha_confezione_alarm_pref", false);
	}

	/**
	 * Abilita o disabilita l'allarme per il conto alla rovescia del numero di capsule.
	 * @param enabled
	 */
	public void setGravidhaConfezioneAlarmEnabled(boolean enabled) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("gravidha_confezione_alarm_pref", enabled);
		editor.commit();
	}

	/**
	 * Restituisce quando l'allarme per il conto alla rovescia per il numero di capsule &egrave; abilitato.
	 * @return {@code int}
	 */
	public int getGravidhaConfezioneAlarmWhen() {
		// Defaults to 15 when unset.
		return mPrefs.getInt("gravidha_confezione_alarm_when_pref", 15);
	}

	/**
	 * Setta quando notificare il conto alla rovescia della confezione di capsule.
	 * @param when {@code int}
	 */

	public void setGravidhaConfezioneAlarmWhen(int when) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("gravidha_confezione_alarm_when_pref", when);
		editor.commit();
	}

	/**
	 * Restituisce la suoneria per l'allarme del conto alla rovescia della confezione di capsule.
	 * @return {@link String}
	 */
	public String getGravidhaConfezioneAlarmSound() {
		return mPrefs.getString("gravidha_confezione_alarm_sound_pref", "android.resource://com.belvivex.android.ciclo/raw/alarmclockbeep");
	}

	/**
	 * Setta la suoneria per l'allarme del conto alla rovescia della confezione di capsule.
	 * @param soundFilename {@link String}
	 */
	public void setGravidhaConfezioneAlarmSound(String soundFilename) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("gravidha_confezione_alarm_sound_pref", soundFilename);
		editor.commit();
	}

	/**
	 * Restituisce l'id utente per l'account fornito via oauth.
	 * @return {@link String}
	 */
	public String getAuthUserId() {
		return mPrefs.getString("oauth_uid_pref", "");
	}

	/**
	 * Setta l'id utente per l'account fornito via oauth.
	 * @param uid {@link String} id utente
	 */
	public void setAuthUserId(String uid) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("oauth_uid_pref", uid);
		editor.commit();
	}

	/**
	 * Restituisce il token di accesso per l'account fornito via oauth.
	 * @return {@link String}
	 */
	public String getAuthToken() {
		return mPrefs.getString("oauth_default_access_token_pref", "");
	}

	/**
	 * Setta il token di accesso per l'account fornito via oauth.
	 * @param token {@link String} token
	 */
	public void setAuthToken(String token) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("oauth_default_access_token_pref", token);
		editor.commit();
	}

	/**
	 * Restituisce il secret di accesso per l'account fornito via oauth.
	 * @return {@link String}
	 */
	public String getAuthSecret() {
		return mPrefs.getString("oauth_default_access_secret_pref", "");
	}

	/**
	 * Setta il secret di accesso per l'account fornito via oauth.
	 * @param secret {@link String} secret
	 */
	public void setAuthSecret(String secret) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("oauth_default_access_secret_pref", secret);
		editor.commit();
	}

	/**
	 * Elimina i dati di accesso dalle preferenze.
	 */
	public void clearOAuth() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("oauth_uid_pref");
		editor.remove("oauth_default_access_token_pref");
		editor.remove("oauth_default_access_secret_pref");
		editor.commit();
	}

	/**
	 * Verifica se l'allarme per il promemoria con l'id corrispondente
	 * &egrave; attualmente abilitato.
	 * @param deviceId {@link String} id del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @return allarme del promemoria con l'id specificato abilitato?
	 */
	public boolean isReminderAlarmEnabled(String deviceId, Integer idReminder) {
		return mPrefs.getBoolean(String.format("reminder_%s_%d_alarm_pref", deviceId, idReminder), false);
	}

	/**
	 * Setta lo stato dell'allarme per il promemoria con l'id specificato.
	 * @param deviceId {@link String} id del dispositivo
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @param enabled stato dell'allarme del promemoria
	 */
	public void setReminderAlarmEnabled(String deviceId, Integer idReminder, boolean enabled) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(String.format("reminder_%s_%d_alarm_pref", deviceId, idReminder), enabled);
		editor.commit();
	}

	/**
	 * Restituisce la data di inizio per l'allarme del promemoria con l'id remoto
	 * specificato.
	 * @param deviceId {@link String} id univoco del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @return {@link Date}
	 */
	public Date getReminderStartDate(String deviceId, Integer idReminder) {
		long value = mPrefs.getLong(String.format("reminder_%s_%d_start_date_pref",
				deviceId, idReminder), new Date().getTime());
		return (value != -1) ? new Date(value) : null;
	}

	/**
	 * Setta la data di inizio per l'allarme del promemoria con l'id remoto specificato.
	 * @param deviceId {@link String} id del dispositivo
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @param date {@link Date}
	 */
	public void setReminderStartDate(String deviceId, Integer idReminder, Date date) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(String.format("reminder_%s_%d_start_date_pref", deviceId, idReminder),
				(date != null) ? date.getTime() : -1);
		editor.commit();
	}

	/**
	 * Restituisce la data di fine per l'allarme del promemoria con l'id remoto
	 * specificato.
	 * @param deviceId {@link String} id univoco del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @return {@link Date}
	 */
	public Date getReminderEndDate(String deviceId, Integer idReminder) {
		long value = mPrefs.getLong(String.format("reminder_%s_%d_end_date_pref", deviceId, idReminder), -1);
		return (value != -1) ? new Date(value) : null;
	}

	/**
	 * Setta la data di fine per l'allarme del promemoria con l'id remoto specificato.
	 * @param deviceId {@link String} id del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @param date {@link Date}
	 */
	public void setReminderEndDate(String deviceId, Integer idReminder, Date date) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(String.format("reminder_%s_%d_end_date_pref", deviceId, idReminder),
				(date != null) ? date.getTime() : -1);
		editor.commit();
	}

	/**
	 * Restituisce l'ora per l'allarme del promemoria con l'id
	 * remoto specificato.
	 * @param deviceId {@code String} id univoco del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @return {@code int}
	 */
	public int getReminderAlarmHour(String deviceId, Integer idReminder) {
		// Defaults to 9 when unset.
		return mPrefs.getInt(String.format("reminder_%s_%d_alarm_hour_pref", deviceId, idReminder), 9);
	}

	/**
	 * Setta l'ora per l'allarme del promemoria con l'id remoto specificato.
	 * @param deviceId {@link String} id del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @param hour {@code int}
	 */
	public void setReminderAlarmHour(String deviceId, Integer idReminder, int hour) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(String.format("reminder_%s_%d_alarm_hour_pref", deviceId, idReminder), hour);
		editor.commit();
	}

	/**
	 * Restituisce i minuti per l'allarme del promemoria con l'id
	 * remoto specificato.
	 * @param deviceId {@code String} id univoco del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @return {@code int}
	 */
	public int getReminderAlarmMinute(String deviceId, Integer idReminder) {
		// Defaults to 0 when unset.
		return mPrefs.getInt(String.format("reminder_%s_%d_alarm_min_pref", deviceId, idReminder), 0);
	}

	/**
	 * Setta i minuti per l'allarme del promemoria con l'id remoto specificato.
	 * @param deviceId {@link String} id del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @param min {@code int}
	 */
	public void setReminderAlarmMinute(String deviceId, Integer idReminder, int min) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(String.format("reminder_%s_%d_alarm_min_pref", deviceId, idReminder), min);
		editor.commit();
	}

	/**
	 * Restituisce la suoneria per l'allarme del promemoria con l'id
	 * remoto specificato.
	 * @param deviceId {@code String} id univoco del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @return {@code String}
	 */
	public String getReminderAlarmSound(String deviceId, Integer idReminder) {
		return mPrefs.getString(String.format("reminder_%s_%d_alarm_sound_pref", deviceId, idReminder), "android.resource://com.belvivex.android.ciclo/raw/alarmclockbeep");
	}

	/**
	 * Setta la suoneria per l'allarme del promemoria con l'id remoto specificato.
	 * @param deviceId {@code String} id del dispositivo corrente
	 * @param idReminder {@link Integer} id remoto del promemoria
	 * @param soundFilename {@code String}
	 */
	public void setReminderAlarmSound(String deviceId, Integer idReminder, String soundFilename) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(String.format("reminder_%s_%d_alarm_sound_pref", deviceId, idReminder), soundFilename);
		editor.commit();
	}

	/**
	 * Elimina preferenze associate al promemoria.
	 * @param item {@link ReminderItem} promemoria
	 */
	public void deletePreferencesForReminder(ReminderItem item) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(String.format("reminder_%s_%d_alarm_pref", item.getDeviceId(), item.getIdreminder()));
		editor.remove(String.format("reminder_%s_%d_start_date_pref", item.getDeviceId(), item.getIdreminder()));
		editor.remove(String.format("reminder_%s_%d_end_date_pref", item.getDeviceId(), item.getIdreminder()));
		editor.remove(String.format("reminder_%s_%d_alarm_hour_pref", item.getDeviceId(), item.getIdreminder()));
		editor.remove(String.format("reminder_%s_%d_alarm_min_pref", item.getDeviceId(), item.getIdreminder()));
		editor.remove(String.format("reminder_%s_%d_alarm_sound_pref", item.getDeviceId(), item.getIdreminder()));
		editor.commit();
	}

}
