/*
 * Stores the app's user, pregnancy, login, alarm and reminder settings as Android shared
 * preferences, split across two stores. Methods that take an Activity run through the singleton
 * from getInstance. Each one first calls InitializePreference, which reopens the private
 * BASE_PREFERENCE file and keeps it, with a fresh editor, in static fields, then reads or writes
 * one key and commits. Methods without an Activity use mPrefs, the default shared preferences,
 * which only the Context constructor sets. Dates are stored as epoch milliseconds, and -1 marks
 * "no date" in the mPrefs group. getDeviceId derives and caches an identifier from the Wi-Fi MAC
 * address, or from telephony or the secure Android ID.
 */
package com.belvivex.android.gravidanza.support.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

public class AppConfig {

	/**
	 * Created lazily by getInstance through the private constructor, so it has no Context and no
	 * mPrefs. Only the Activity-based accessors, which reach storage through the static fields
	 * below, work on it.
	 */
	private static AppConfig instance;
	/**
	 * Set only by the public constructor or setContext. computeDeviceId dereferences it without a
	 * check.
	 */
	private Context mContext;
	private String mDeviceId;
	private Activity privaterunningactivity;
	/**
	 * Static, so every AppConfig instance shares whichever store InitializePreference opened last.
	 * The editor beside it is replaced on the same call, so it always edits that store.
	 */
	private static SharedPreferences preferenze;
	private static SharedPreferences.Editor editorPreferenze;

	/**
	 * Key names inside BASE_PREFERENCE. Renaming one leaves data saved under the old key unread,
	 * because getters then fall back to their defaults.
	 */
	private String pMamma_nome="MAMMA_NOME";
	private String pMamma_cognome="MAMMA_COGNOME";
	private String pPapa_nome="PAPA_NOME";
	private String pPapa_cognome="PAPA_COGNOME";
	private String pBimbo_nome="BIMBO_NOME";
	private String pBimbo_cognome="BIMBO_COGNOME";
	private String pBimbo_sesso="BIMBO_SESSO";
	/**
	 * Each getter pairs this key with the type used by its setter (int here, long for the dates,
	 * float for weight and height). Reading a key with another type than it was written with makes
	 * SharedPreferences throw ClassCastException.
	 */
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

	/**
	 * Default shared preferences behind the login, Gravidha, OAuth and reminder methods. It is
	 * null on the instance built by getInstance, so those methods need an instance created with a
	 * Context.
	 */
	private SharedPreferences mPrefs;
	
	/**
	 * Opens the default shared preferences for the given context right away, so every mPrefs-based
	 * method works on this instance.
	 */
	public AppConfig(Context ctx) {
		this.mContext = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences( mContext );
	}

	private AppConfig() {
	}

	public Context getContext() {
		return this.mContext;
	}

	public void setContext(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Returns the shared instance, building it on the first call with no Context. The
	 * Activity-based accessors call this internally and then work through the static store.
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Computes the identifier once and keeps it in mDeviceId. Later calls return the cached value
	 * even if the context changes.
	 */
	public String getDeviceId() {
		if (mDeviceId == null)
			mDeviceId = computeDeviceId();

		return mDeviceId;
	}

	private String computeDeviceId() {

		// First attempt: the MAC address reported for the current Wi-Fi connection.
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		String deviceID = null;
		deviceID = wm.getConnectionInfo().getMacAddress();
		if (deviceID == null) {
			/*if the wifi is off, let's try to enable it and see if
			 *    that returns a MAC address*/
			if(wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
				if(wm.setWifiEnabled(true)){
					wm.setWifiEnabled(false);
				}
			}
			deviceID = wm.getConnectionInfo().getMacAddress();
		}
		if(deviceID != null){
			/*if we could get a deviceID we scramble the MAC address bytes*/
			String[] splittedMacAddress = deviceID.split(":");
			short[] macAddress = new short[splittedMacAddress.length];
			for (int i=0;i<splittedMacAddress.length;i++) {
				macAddress[i] = Short.decode("0x"+splittedMacAddress[i]);
			}
			// Each output byte joins the low nibble of one MAC byte with the high nibble of
			// another. For example, 00:11:22:33:44:55 gives 45, 12, 51, 23, 00, 34, so the result
			// is 451251230034.
			deviceID = String.format("%02x%02x%02x%02x%02x%02x",
					(macAddress[4]<<4 & 0xf0) | (macAddress[5] >> 4 & 0x0f),
					(macAddress[1]<<4 & 0xf0) | (macAddress[2] >> 4 & 0x0f),
					(macAddress[5]<<4 & 0xf0) | (macAddress[1] >> 4 & 0x0f),
					(macAddress[2]<<4 & 0xf0) | (macAddress[3] >> 4 & 0x0f),
					(macAddress[0]<<4 & 0xf0) | (macAddress[0] >> 4 & 0x0f),
					(macAddress[3]<<4 & 0xf0) | (macAddress[4] >> 4 & 0x0f));
		}
		else {
			// With no MAC, the code falls back to the telephony device ID. If that is null or made
			// only of zeros, it falls back to Settings.Secure.ANDROID_ID. Neither fallback is
			// scrambled.
			TelephonyManager TelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = TelephonyMgr.getDeviceId();
			if (deviceID == null || deviceID.matches("0*"))
				deviceID=Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return deviceID;
	}

	/**
	 * Reopens BASE_PREFERENCE through the given activity and stores a new editor. Every
	 * Activity-taking accessor calls this first. getOffSetVociMenu and setOffSetVociMenu do not
	 * call it, so they need an earlier call to have run.
	 */
	public void InitializePreference(Activity runningactivity) {
		this.privaterunningactivity=runningactivity;
		this.preferenze = privaterunningactivity.getSharedPreferences("BASE_PREFERENCE", Context.MODE_PRIVATE);
		this.editorPreferenze = preferenze.edit();
	}

	/**
	 * Removes every key in BASE_PREFERENCE and commits. Login, OAuth and reminder data in mPrefs
	 * are left untouched.
	 */
	public void clear(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.clear();
		editorPreferenze.commit();
	}

	public Activity getRunningactivity() {
		return this.privaterunningactivity;
	}

	public void setRunningactivity(Activity runningactivity) {
		this.privaterunningactivity = runningactivity;
	}

	/**
	 * The accessors below all follow one pattern. They reopen the store through the activity, and
	 * a getter returns its default (here Nome) when the key is absent. A setter puts the value and
	 * commits synchronously, ignoring commit's boolean result.
	 */
	public String getpMamma_nome(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String mammanome = preferenze.getString(this.pMamma_nome, "Nome");
		return mammanome;
	}

	public void setpMamma_nome(Activity runningactivity,String pMammaNome) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pMamma_nome, pMammaNome);
		editorPreferenze.commit();
	}

	public String getpMamma_cognome(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pMamma_cognome = preferenze.getString(this.pMamma_cognome, "Cognome");
		return pMamma_cognome;
	}

	public void setpMamma_cognome(Activity runningactivity,String pMammaCognome) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pMamma_cognome, pMammaCognome);
		editorPreferenze.commit();
	}

	public String getpPapa_nome(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pPapa_nome = preferenze.getString(this.pPapa_nome, "Nome");
		return pPapa_nome;
	}

	public void setpPapa_nome(Activity runningactivity,String pPapaNome) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pPapa_nome, pPapaNome);
		editorPreferenze.commit();
	}

	public String getpPapa_cognome(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pPapa_cognome = preferenze.getString(this.pPapa_cognome, "Cognome");
		return pPapa_cognome;
	}

	public void setpPapa_cognome(Activity runningactivity,String pPapaCognome) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pPapa_cognome, pPapaCognome);
		editorPreferenze.commit();
	}

	public String getpBimbo_nome(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pBimbo_nome = preferenze.getString(this.pBimbo_nome, "Nome");
		return pBimbo_nome;
	}

	public void setpBimbo_nome(Activity runningactivity,String pBimboNome) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pBimbo_nome, pBimboNome);
		editorPreferenze.commit();
	}

	public String getpBimbo_cognome(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pBimbo_cognome = preferenze.getString(this.pBimbo_cognome, "Cognome");
		return pBimbo_cognome;
	}

	public void setpBimbo_cognome(Activity runningactivity,String pBimboCognome) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pBimbo_cognome, pBimboCognome);
		editorPreferenze.commit();
	}

	/**
	 * Defaults to U when no sex has been saved.
	 */
	public String getpBimbo_sesso(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pBimbo_sesso = preferenze.getString(this.pBimbo_sesso, "U");
		return pBimbo_sesso;
	}

	public void setpBimbo_sesso(Activity runningactivity,String pBimboSesso) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pBimbo_sesso, pBimboSesso);
		editorPreferenze.commit();
	}

	/**
	 * Defaults to 28 when no cycle length has been saved.
	 */
	public int getpDURATACICLO(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		int pDURATACICLO = preferenze.getInt(this.pDURATACICLO, 28);
		return pDURATACICLO;
	}

	public void setpDURATACICLO(Activity runningactivity,int pDurataCiclo) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putInt(this.pDURATACICLO, pDurataCiclo);
		editorPreferenze.commit();
	}

	/**
	 * Reads epoch milliseconds, with 0 as the unset value. If the key holds another type, getLong
	 * throws ClassCastException and the empty catch leaves 0.
	 */
	public long getpDATAMESTRUAZIONE(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long pDATAMESTRUAZIONE = 0;
		try {
			pDATAMESTRUAZIONE = preferenze.getLong(this.pDATAMESTRUAZIONE, 0);
		}catch (Exception ex) {

		}
		return pDATAMESTRUAZIONE;
	}

	public void setpDATAMESTRUAZIONE(Activity runningactivity,long pdatamestruazione) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(this.pDATAMESTRUAZIONE, pdatamestruazione);
		editorPreferenze.commit();
	}

	public long getpDATAMESTRUAZIONE_RET(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long pDATAMESTRUAZIONE_RET = 0;
		try {
			pDATAMESTRUAZIONE_RET = preferenze.getLong(this.pDATAMESTRUAZIONERET, 0);
		}catch (Exception ex) {

		}
		return pDATAMESTRUAZIONE_RET;
	}

	/**
	 * Takes a boxed Long that is unboxed for putLong, so passing null throws NullPointerException.
	 */
	public void setpDATAMESTRUAZIONE_RET(Activity runningactivity,Long pdatamestruazione) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(this.pDATAMESTRUAZIONERET, pdatamestruazione);
		editorPreferenze.commit();
	}

	public long getpDATAPARTO(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long pDATAPARTO = 0;
		try {
			pDATAPARTO = preferenze.getLong(this.pDATAPARTO, 0);
		}catch (Exception ex) {

		}
		return pDATAPARTO;
	}

	public void setpDATAPARTO(Activity runningactivity,long pdataparto) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(this.pDATAPARTO, pdataparto);
		editorPreferenze.commit();
	}

	public long getpDATACONCEPIMENTO(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		long pDATACONCEPIMENTO = 0;
		try {
			pDATACONCEPIMENTO = preferenze.getLong(this.pDATACONCEPIMENTO, 0);
		}catch (Exception ex) {

		}
		return pDATACONCEPIMENTO;
	}

	public void setpDATACONCEPIMENTO(Activity runningactivity,long pdataconcepimento) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(this.pDATACONCEPIMENTO, pdataconcepimento);
		editorPreferenze.commit();
	}

	/**
	 * Unlike the other dates, falls back to the current time instead of 0 when no ultrasound date
	 * is stored. A ClassCastException therefore still yields 0.
	 */
	public long getpDATAULTRASUONI(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		Date date=new Date();
		Long milliesecondi=date.getTime();
		long pDATAULTRASUONI = 0;
		try {
			pDATAULTRASUONI = preferenze.getLong(this.pDATAULTRASUONI, milliesecondi);
		}catch (Exception ex) {

		}
		return pDATAULTRASUONI;

	}

	/**
	 * Takes a boxed Long, so null throws NullPointerException when unboxed for putLong.
	 */
	public void setpDATAULTRASUONI(Activity runningactivity,Long pdataultrasuoni) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putLong(this.pDATAULTRASUONI, pdataultrasuoni);
		editorPreferenze.commit();
	}

	/**
	 * Returns 0 when no gestational value has been saved.
	 */
	public int getpEPOCAGESTAZIONALE(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		int pEPOCAGESTAZIONALE = preferenze.getInt(this.pEPOCAGESTAZIONALE, 0);
		return pEPOCAGESTAZIONALE;
	}

	public void setpEPOCAGESTAZIONALE(Activity runningactivity,int pEpocaGestazionale) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putInt(this.pEPOCAGESTAZIONALE, pEpocaGestazionale);
		editorPreferenze.commit();
	}

	/**
	 * The float getters in this group return 0.0f when nothing has been stored.
	 */
	public float getpPESOKG(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		float pPESOKG = preferenze.getFloat(this.pPESOKG, 0.0f);
		return pPESOKG;
	}

	public void setpPESOKG(Activity runningactivity,float PESOKG) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(this.pPESOKG, PESOKG);
		editorPreferenze.commit();
	}

	public float getpALTEZZAM(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		float pALTEZZAM = preferenze.getFloat(this.pALTEZZAM, 0.0f);
		return pALTEZZAM;
	}

	public void setpALTEZZAM(Activity runningactivity,float ALTEZZAM) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(this.pALTEZZAM, ALTEZZAM);
		editorPreferenze.commit();
	}

	public float getpIMC(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		float pIMC = preferenze.getFloat(this.pIMC, 0.0f);
		return pIMC;
	}

	public void setpIMC(Activity runningactivity,float IMC) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(this.pIMC, IMC);
		editorPreferenze.commit();
	}

	public String getpIDUTENTE(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pIDUTENTE = preferenze.getString(this.pIDUTENTE, "");
		return pIDUTENTE;
	}

	public void setpIDUTENTE(Activity runningactivity,String IDUTENTE) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pIDUTENTE, IDUTENTE);
		editorPreferenze.commit();
	}

	public String getpCHIAVEPUBBLICA(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pCHIAVEPUBBLICA = preferenze.getString(this.pCHIAVEPUBBLICA, "");
		return pCHIAVEPUBBLICA;
	}

	public void setpCHIAVEPUBBLICA(Activity runningactivity,String CHIAVEPUBBLICA) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pCHIAVEPUBBLICA, CHIAVEPUBBLICA);
		editorPreferenze.commit();
	}

	public String getpIMC_DEFINIZIONE(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		String pIMC_DEFINIZIONE = preferenze.getString(this.pIMC_DEFINIZIONE, "");
		return pIMC_DEFINIZIONE;
	}

	public void setpIMC_DEFINIZIONE(Activity runningactivity,String IMC_DEFINIZIONE) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putString(this.pIMC_DEFINIZIONE, IMC_DEFINIZIONE);
		editorPreferenze.commit();
	}

	public float getpIMC_PESODA(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		float pIMC_PESODA = preferenze.getFloat(this.pIMC_PESODA, 0.0f);
		return pIMC_PESODA;
	}

	public void setpIMC_PESODA(Activity runningactivity,float IMC_PESODA) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(this.pIMC_PESODA, IMC_PESODA);
		editorPreferenze.commit();
	}

	public float getpIMC_PESOA(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		float pIMC_PESOA = preferenze.getFloat(this.pIMC_PESOA, 0.0f);
		return pIMC_PESOA;
	}

	public void setpIMC_PESOA(Activity runningactivity,float IMC_PESOA) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putFloat(this.pIMC_PESOA, IMC_PESOA);
		editorPreferenze.commit();
	}

	/**
	 * Stored as a boolean under the Contrazione key, with the same reopen-then-commit order as the
	 * other setters.
	 */
	public void setpContrazioneInCorso(Activity runningactivity,boolean value) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putBoolean(this.pContrazioneInCorso,value);
		editorPreferenze.commit();
	}

	public int getpUSER_INSERTED(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		int pvaloreUtente = preferenze.getInt(this.pvaloreUtente,0);
		return pvaloreUtente;
	}

	public void setpUSER_INSERTED(Activity runningactivity,int userInserted) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putInt(this.pvaloreUtente, userInserted);
		editorPreferenze.commit();
	}

	/**
	 * Defaults to true, so the calendar hint counts as enabled until something stores false. The
	 * setter unboxes its Boolean, so null throws NullPointerException.
	 */
	public Boolean getpHintCalendario(Activity runningactivity) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		Boolean pHintCalendario = preferenze.getBoolean(this.pVisualizzaHintCalendario, true);
		return pHintCalendario;
	}

	public void setpHintCalendario(Activity runningactivity,Boolean value) {
		AppConfig.getInstance().InitializePreference(runningactivity);
		editorPreferenze.putBoolean(this.pVisualizzaHintCalendario, value);
		editorPreferenze.commit();
	}

	/**
	 * Joins the ids with a trailing semicolon after each. For example, [3, 1, 2] is stored as
	 * 3;1;2;. An empty list stores an empty value.
	 */
	public void setOffSetVociMenu(Activity runningactivity,ArrayList<Integer> idUserChoise) {
		String pOffSet="";
		for(int i=0;i<idUserChoise.size();i++) {
			pOffSet=pOffSet+String.valueOf(idUserChoise.get(i))+";";
		}
		editorPreferenze.putString(this.pOffSetMenu, pOffSet);
		editorPreferenze.commit();
	}

	public ArrayList<Integer> getOffSetVociMenu() {
		ArrayList<Integer> idUser=new ArrayList<Integer>();
		// When no order is saved, the default yields 0 through 7. split drops the trailing empty
		// token, so 3;1;2; gives three parts.
		String pOffSet = preferenze.getString(this.pOffSetMenu,"0;1;2;3;4;5;6;7");
		String[] value = pOffSet.split(";");
		// The loop counts characters of the stored string, not tokens. Indices past the last token
		// throw and are swallowed by the catch, as are non-numeric tokens, so the list gets one
		// Integer per numeric token, in stored order.
		for (int i=0; i<pOffSet.length(); i++){
			try {
				idUser.add(Integer.valueOf(value[i]));
			} catch (Exception e) {
			}
		}
		return idUser;
	}

	/**
	 * User Data
	 */

	public String getLoginUsername() {
		// Reads from mPrefs, so it needs an instance made with the Context constructor.
		return mPrefs.getString("login_username_pref", "");
	}

	public void setLoginUsername(String username) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "login_username_pref", username );
		editor.commit();
	}

	public String getLoginPassword() {
		return mPrefs.getString("login_password_pref", "");
	}

	/**
	 * Stores the string exactly as passed, under the same key that setUserData writes.
	 */
	public void setLoginPassword(String shaPasswd) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "login_password_pref", shaPasswd );
		editor.commit();
	}


	public String getLoginUserId() {
		return mPrefs.getString("login_user_id_pref", "");
	}

	public void setLoginUserId(String userid) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "login_user_id_pref", userid );
		editor.commit();
	}

	/**
	 * Counts as logged in only when a non-empty user id is stored. Username and password are not
	 * checked.
	 */
	public boolean isLoggedIn() {
		String userid = mPrefs.getString( "login_user_id_pref", "" );
		return (userid != null && !userid.equals( "" ));
	}

	/**
	 * Writes all three login keys in a single commit, so they change together. clearUserData
	 * removes the same three keys.
	 */
	public void setUserData( String username, String shaPasswd, String userid ) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putString( "login_username_pref", username );
		editor.putString( "login_password_pref", shaPasswd );
		editor.putString( "login_user_id_pref", userid );
		editor.commit();
	}

	public void clearUserData() {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.remove( "login_username_pref" );
		editor.remove( "login_password_pref" );
		editor.remove( "login_user_id_pref" );
		editor.commit();
	}

	/**
	 * -1 is the default and also what setLastSyncDate(null) writes, so both an absent key and a
	 * cleared date give null.
	 */
	public Date getLastSyncDate() {
		long date = mPrefs.getLong( "last_sync_date_pref", -1 );
		return date != -1 ? new Date( date ) : null;
	}

	public void setLastSyncDate( Date date ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		long v = -1;
		if( date != null ) v = date.getTime();
		editor.putLong( "last_sync_date_pref", v );
		editor.commit();
	}

	// ****************
	// Gravidha
	// ****************

	public boolean isGravidaEnabled() {
		// Defaults to false when the flag has never been set.
		return this.mPrefs.getBoolean("gravidha_pref", false);
	}

	public void setGravidaEnabled( boolean enabled ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean( "gravidha_pref", enabled );
		editor.commit();
	}

	public boolean getGravidhaAlarmEnabled() {
		return this.mPrefs.getBoolean("gravidha_alarm_pref", false);
	}

	/**
	 * An absent key defaults to the current time. This returns null only after
	 * setGravidhaStartDate(null) has stored -1.
	 */
	public Date getGravidhaStartDate() {
		long date = this.mPrefs.getLong( "gravidha_start_date_pref", new Date().getTime() );
		return date != -1 ? new Date( date ) : null;
	}

	public void setGravidhaStartDate( Date date ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		long v = -1;
		if( date != null ) v = date.getTime();
		editor.putLong( "gravidha_start_date_pref", v );
		editor.commit();
	}

	/**
	 * Defaults to -1, so an unset end date returns null, unlike the start date.
	 */
	public Date getGravidhaEndDate() {
		long date = this.mPrefs.getLong( "gravidha_end_date_pref", -1 );
		return date != -1 ? new Date( date ) : null;
	}

	public void setGravidhaEndDate( Date date ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		long v = -1;
		if( date != null ) v = date.getTime();
		editor.putLong( "gravidha_end_date_pref", v );
		editor.commit();
	}

	public void setGravidhaAlarmEnabled( boolean enabled ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean( "gravidha_alarm_pref", enabled );
		editor.commit();
	}

	/**
	 * Default alarm time is 9:00, taking minute 0 from getGravidhaAlarmMinute.
	 */
	public int getGravidhaAlarmHour() {
		return this.mPrefs.getInt( "gravidha_alarm_hour_pref", 9 );
	}

	public void setGravidhaAlarmHour( int hour ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt( "gravidha_alarm_hour_pref", hour );
		editor.commit();
	}

	public int getGravidhaAlarmMinute() {
		return this.mPrefs.getInt( "gravidha_alarm_min_pref", 0 );
	}

	public void setGravidhaAlarmMinute( int min ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt( "gravidha_alarm_min_pref", min );
		editor.commit();
	}

	/**
	 * Defaults to a raw resource URI when no sound has been chosen. The setter stores whatever
	 * string it is given.
	 */
	public String getGravidhaAlarmSound() {
		return this.mPrefs.getString( "gravidha_alarm_sound_pref", "android.resource://com.belvivex.android.ciclo/raw/alarmclockbeep" );
	}

	public void setGravidhaAlarmSound( String soundFilename ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "gravidha_alarm_sound_pref", soundFilename );
		editor.commit();
	}

	/**
	 * Defaults to 30 when no count has been saved.
	 */
	public int getGravidhaNumCapsule() {
		return this.mPrefs.getInt( "gravidha_num_capsule_pref", 30 );
	}

	public void setGravidhaNumCapsule( int num ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt( "gravidha_num_capsule_pref", num );
		editor.commit();
	}

	/**
	 * Same rule as getGravidhaStartDate: now when absent, null only when -1 was stored.
	 */
	public Date getGravidhaConfezioneStartDate() {
		long date = this.mPrefs.getLong( "gravidha_confezione_start_date_pref", new Date().getTime() );
		return date != -1 ? new Date( date ) : null;
	}

	public void setGravidhaConfezioneStartDate( Date date ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		long v = -1;
		if( date != null ) v = date.getTime();
		editor.putLong( "gravidha_confezione_start_date_pref", v );
		editor.commit();
	}

	public boolean getGravidhaConfezioneAlarmEnabled() {
		return this.mPrefs.getBoolean("gravidha_confezione_alarm_pref", false);
	}

	public void setGravidhaConfezioneAlarmEnabled( boolean enabled ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean( "gravidha_confezione_alarm_pref", enabled );
		editor.commit();
	}

	/**
	 * Defaults to 15 when no value has been saved.
	 */
	public int getGravidhaConfezioneAlarmWhen() {
		return this.mPrefs.getInt( "gravidha_confezione_alarm_when_pref", 15 );
	}

	public void setGravidhaConfezioneAlarmWhen( int when ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt( "gravidha_confezione_alarm_when_pref", when );
		editor.commit();
	}

	public String getGravidhaConfezioneAlarmSound() {
		return this.mPrefs.getString( "gravidha_confezione_alarm_sound_pref", "android.resource://com.belvivex.android.ciclo/raw/alarmclockbeep" );
	}

	public void setGravidhaConfezioneAlarmSound( String soundFilename ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "gravidha_confezione_alarm_sound_pref", soundFilename );
		editor.commit();
	}

	// ****************
	// OAUTH
	// ****************

	public String getAuthUserId() {
		// OAuth values live in mPrefs beside the login keys. Each getter defaults when its key is
		// absent.
		return mPrefs.getString("oauth_uid_pref", "");
	}

	public void setAuthUserId(String uid) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "oauth_uid_pref", uid );
		editor.commit();
	}

	public String getAuthToken() {
		return mPrefs.getString("oauth_default_access_token_pref", "");
	}

	public void setAuthToken(String token) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "oauth_default_access_token_pref", token );
		editor.commit();
	}

	public String getAuthSecret() {
		return mPrefs.getString("oauth_default_access_secret_pref", "");
	}

	public void setAuthSecret(String secret) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( "oauth_default_access_secret_pref", secret );
		editor.commit();
	}

	/**
	 * Removes the three OAuth keys in one commit. The login keys are left in place.
	 */
	public void clearOAuth() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove( "oauth_uid_pref" );
		editor.remove( "oauth_default_access_token_pref" );
		editor.remove( "oauth_default_access_secret_pref" );
		editor.commit();
	}


	// ****************
	// Reminder
	// ****************

	public boolean isReminderAlarmEnabled( String deviceId, Integer idReminder ) {
		// Reminder keys embed the device id and reminder id. For example, device abc with reminder
		// 7 reads reminder_abc_7_alarm_pref, so each reminder's settings are kept apart.
		return this.mPrefs.getBoolean( String.format( "reminder_%s_%d_alarm_pref", deviceId, idReminder ), false);
	}

	public void setReminderAlarmEnabled( String deviceId, Integer idReminder, boolean enabled ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean( String.format( "reminder_%s_%d_alarm_pref", deviceId, idReminder ), enabled );
		editor.commit();
	}

	/**
	 * An absent start date defaults to the current time. Only an explicitly stored -1 (from a null
	 * date) returns null.
	 */
	public Date getReminderStartDate( String deviceId, Integer idReminder ) {
		long date = this.mPrefs.getLong( String.format( "reminder_%s_%d_start_date_pref", deviceId, idReminder ), new Date().getTime() );
		return date != -1 ? new Date( date ) : null;
	}

	public void setReminderStartDate( String deviceId, Integer idReminder, Date date ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		long v = -1;
		if( date != null ) v = date.getTime();
		editor.putLong( String.format( "reminder_%s_%d_start_date_pref", deviceId, idReminder ), v );
		editor.commit();
	}

	/**
	 * Defaults to -1, so a reminder without a saved end date returns null.
	 */
	public Date getReminderEndDate( String deviceId, Integer idReminder ) {
		long date = this.mPrefs.getLong( String.format( "reminder_%s_%d_end_date_pref", deviceId, idReminder ), -1 );
		return date != -1 ? new Date( date ) : null;
	}

	public void setReminderEndDate( String deviceId, Integer idReminder, Date date ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		long v = -1;
		if( date != null ) v = date.getTime();
		editor.putLong( String.format( "reminder_%s_%d_end_date_pref", deviceId, idReminder ), v );
		editor.commit();
	}

	/**
	 * Defaults to 9, and the minute getter defaults to 0, giving 9:00 for a new reminder.
	 */
	public int getReminderAlarmHour( String deviceId, Integer idReminder ) {
		return this.mPrefs.getInt( String.format( "reminder_%s_%d_alarm_hour_pref", deviceId, idReminder ), 9 );
	}

	public void setReminderAlarmHour( String deviceId, Integer idReminder, int hour ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt( String.format( "reminder_%s_%d_alarm_hour_pref", deviceId, idReminder ), hour );
		editor.commit();
	}

	public int getReminderAlarmMinute( String deviceId, Integer idReminder ) {
		return this.mPrefs.getInt( String.format( "reminder_%s_%d_alarm_min_pref", deviceId, idReminder ), 0 );
	}

	public void setReminderAlarmMinute( String deviceId, Integer idReminder, int min ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt( String.format( "reminder_%s_%d_alarm_min_pref", deviceId, idReminder ), min );
		editor.commit();
	}

	/**
	 * Defaults to the same raw resource URI as the Gravidha alarms.
	 */
	public String getReminderAlarmSound( String deviceId, Integer idReminder ) {
		return this.mPrefs.getString( String.format( "reminder_%s_%d_alarm_sound_pref", deviceId, idReminder ), "android.resource://com.belvivex.android.ciclo/raw/alarmclockbeep" );
	}

	public void setReminderAlarmSound( String deviceId, Integer idReminder, String soundFilename ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString( String.format( "reminder_%s_%d_alarm_sound_pref", deviceId, idReminder ), soundFilename );
		editor.commit();
	}

	/**
	 * Removes all six per-reminder keys, built from the item's device id and reminder id in the
	 * same format the setters use. A new per-reminder setting must also be removed here, or its
	 * key outlives the reminder.
	 */
	public void deletePreferencesForReminder( ReminderItem item ) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove( String.format( "reminder_%s_%d_alarm_pref", item.getDeviceId(), item.getIdreminder() ) );
		editor.remove( String.format( "reminder_%s_%d_start_date_pref", item.getDeviceId(), item.getIdreminder() ) );
		editor.remove( String.format( "reminder_%s_%d_end_date_pref", item.getDeviceId(), item.getIdreminder() ) );
		editor.remove( String.format( "reminder_%s_%d_alarm_hour_pref", item.getDeviceId(), item.getIdreminder() ) );
		editor.remove( String.format( "reminder_%s_%d_alarm_min_pref", item.getDeviceId(), item.getIdreminder() ) );
		editor.remove( String.format( "reminder_%s_%d_alarm_sound_pref", item.getDeviceId(), item.getIdreminder() ) );
		editor.commit();
	}

}
