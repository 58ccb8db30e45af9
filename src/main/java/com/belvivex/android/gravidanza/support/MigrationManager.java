/*
 * Moves the data of an older storage layout, held in the app's settings row and in the StaticDB
 * database, into the current model objects the first time migrate runs. The pregnancy is migrated
 * first because the other steps run only when it succeeds, and because migrateSettings sets the
 * shared static db handle that the later steps query. After that, migrate pushes all pregnancy
 * push operations through ApiDispatcher and marks the app upgraded. Each step returns true when it
 * stored something and swallows its own exceptions, so a failing step does not stop the ones after
 * it.
 */
package com.belvivex.android.gravidanza.support;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.api.adapters.PregnancyAdapter;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.support.config.AppConfig;
import com.belvivex.android.gravidanza.support.model.ImpostazioniItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public class MigrationManager {
	/**
	 * Timestamp of the settings row's last update, taken from ImpostazioniItem during
	 * migrateSettings; it stays 0 when the pregnancy is not migrated or the row has no date.
	 */
	public static Long lastUpdate = 0L;
	
	/**
	 * Handle to the old database, assigned by migrateSettings and read by the other migrate
	 * methods, which therefore must run after it.
	 */
	public static StaticDB db;
	
	

	
	/**
	 * Builds or updates the current Pregnancy from the old settings row and saves it; returns true
	 * only once the save has gone through, and false on any exception or when the dates are too
	 * incomplete to place the pregnancy.
	 */
	private static boolean migrateSettings(ActionBarActivity context)
	{
		boolean output = false;
		AppConfig appConfig = new AppConfig(context.getApplication());
		try
		{
			// Cutoff of 1 January 1980 at the current time of day; stored dates earlier than this
			// are treated as never set.
			Calendar checkDate = new GregorianCalendar();
			checkDate.set(Calendar.DAY_OF_YEAR, 1);
			checkDate.set(Calendar.YEAR, 1980);

			db = StaticDB.GetFor(context);

			ImpostazioniItem imp = new ImpostazioniItem(context);

			Date lastUpdateRow = imp.getRowLastUpdate();
			Date dataPresuntoconcep = imp.getDataPresuntoconcep();
			Date ultimeMestruazioni = imp.getDataUm();
			Date dataUltrasuoni = imp.getDataUltrasuoni();
			Integer settimaneUltrasuoni = imp.getSettimane_ultrasuoni();
			Integer giorniUltrasuoni = imp.getGiorni_ultrasuoni();
			Integer durataCiclo = imp.getDurataCiclo();
			
			if (DateHelper.date2TimeStamp(dataPresuntoconcep) < DateHelper.date2TimeStamp(checkDate.getTime())) {
				dataPresuntoconcep = null;
			}
			
			if (DateHelper.date2TimeStamp(dataUltrasuoni) < DateHelper.date2TimeStamp(checkDate.getTime())) {
				dataUltrasuoni = null;
			}
			
			// Nothing is migrated unless either conception and last menses are both known, or the
			// ultrasound date with its weeks and days are all known.
			if ((dataPresuntoconcep == null || ultimeMestruazioni == null) && (dataUltrasuoni == null || settimaneUltrasuoni == null || giorniUltrasuoni == null)) {
				
			} else {
				// Reuses the pregnancy PregnancyWheel already holds, so its values are overwritten
				// rather than duplicated; a new one is made only when there is none.
				Pregnancy p = PregnancyWheel.getCurrentPregnancy();
				
				if (p == null) {
					p = new Pregnancy();
				}
				
				if (dataPresuntoconcep != null) {
					p.setStartPregnancyDate(DateHelper.date2TimeStamp(dataPresuntoconcep));
				}
				
				if (dataUltrasuoni != null) {
					p.setLastEcographyDate(DateHelper.date2TimeStamp(dataUltrasuoni));
				}
				
				if (settimaneUltrasuoni != null) {
					p.setLastEcographyEpocWeeks(settimaneUltrasuoni);
				}
				
				if (giorniUltrasuoni != null) {
					p.setLastEcographyEpocDays(giorniUltrasuoni);
				}
				
				// Cycle lengths of 7 or less, or a missing one, fall back to 28; for example a
				// stored 5 becomes 28, while 30 is kept.
				if (durataCiclo != null && durataCiclo > 7) {
					p.setCycleDuration((int)durataCiclo);
				} else {
					p.setCycleDuration(28);
				}
				
				//calcolo data parto previsto
				p = PregnancyHelper.calculateExpectedBirthDate(p);
				
				// Maps the old codes 0, 1 and 2 to female, male and unknown; any other code leaves
				// the pregnancy's sex as it was.
				switch (imp.getSessoBambino()) {
					case 0:
						p.setCumulateSex(PregnancyChildren.SEX_FEMALE);
						break;
					case 1:
						p.setCumulateSex(PregnancyChildren.SEX_MALE);
						break;
					case 2:
						p.setCumulateSex(PregnancyChildren.SEX_UNKNOW);
						break;
				}
				
				try
				{
					// Height is stored in metres and scaled to centimetres; going through a String
					// keeps the float's short decimal form, so 60.3f becomes 60.3 instead of
					// 60.29999923706055. A value below 1 falls back to the height from AppConfig.
					p.setStartHeight(Double.parseDouble("" + (imp.getAltezza() * 100.0F)));
					if (p.getStartHeight() == null || p.getStartHeight() < 1) {
						p.setStartHeight(Double.parseDouble("" + (appConfig.getpALTEZZAM(context) * 100.0F)));
					}
				}
				catch(Exception ex)
				{
					Log.d("migration", "exception");
				}
				
				try
				{
					p.setStartWeight(Double.parseDouble("" + imp.getPesoPreGravidico()));
					if (p.getStartWeight() == null || p.getStartWeight() < 1) {
						p.setStartWeight(Double.parseDouble("" + appConfig.getpPESOKG(context)));
					}
				}
				catch(Exception ex)
				{
					Log.d("migration", "exception");
				}

				
				
				//sistemo campi comuni
				p.setDeleted(0);
				// Marks the record as the single current, not deleted, one-child pregnancy with no
				// end date (-1).
				p.setCurrent(1);
				p.setChildNum(1);
				p.setEndDate((long)-1);
				p.setFatherSurname(imp.getCognome_padre());
				p.setFatherName(imp.getNome_padre());
				p.setMotherName(imp.getNome_madre());
				p.setMotherSurname(imp.getCognome_madre());
				try
				{
					// Recomputed after the common fields are set; a failure here is ignored so the
					// save below still happens.
					p = PregnancyHelper.calculateExpectedBirthDate(p);
				}
				catch(Exception ex)
				{
					
				}
				if (imp.getData_nascita() != null) {
					p.setBirthDate(DateHelper.date2TimeStamp(imp.getData_nascita()));
				}
				if (imp.getRowLastUpdate() != null) {
					lastUpdate = DateHelper.date2TimeStamp(imp.getRowLastUpdate());
				}
				// The previously computed lastUpdate is overwritten from the value read at the
				// start only after a successful save.
				p.save();
				if (lastUpdateRow != null)
				{
					lastUpdate = DateHelper.date2TimeStamp(lastUpdateRow);
				}
				output = true;
				//forzo refresh
				PregnancyWheel.setCurrentPregnancy(p);
			}
		}
		catch(Exception ex)
		{
			
		}
		return output;
	}
	
	/**
	 * Copies contraction events from the old event list into Contractions records, returning true
	 * if at least one was saved.
	 */
	private static boolean migrateContractions(Context context){
		boolean output = false;
		try{
			EventList ev = new EventList();
			Calendar c = new GregorianCalendar();
			EventType evento;
			
			// Queries the old event list with 3 and the current time in milliseconds; each row's
			// _id is then used to load the full event.
			Cursor mCursor = ev.getListaEventi(db, 3, c.getTimeInMillis());
		
			if (mCursor != null)
			if (mCursor.moveToFirst())
			do{
				//importa i valori di contrazioni su db android
				try
				{
					long data;			
					int idevento;
					data = mCursor.getLong(mCursor.getColumnIndex("data"));
					evento = new EventType();
					idevento = mCursor.getInt(mCursor.getColumnIndex("_id"));
					evento.loadEvent(idevento, db);
					
					// Only events with both a positive start and end become contractions;
					// millisecond times are converted through a Date into the new timestamp unit.
					// An exception on one row skips just that row.
					if (evento != null)
						if (evento.getData() > 0 && evento.getDatafine() > 0)
					{
						Contractions cont = new Contractions();
						cont.setDeleted(0);
						cont.setStart(DateHelper.date2TimeStamp(DateHelper.timestampMillisec2Date(evento.getData())));
						cont.setEnd(DateHelper.date2TimeStamp(DateHelper.timestampMillisec2Date(evento.getDatafine())));
						cont.save();
						output = true;
					}				
				}
				catch(Exception ex)
				{
				
				}
			}while(mCursor.moveToNext());
		}
		catch(Exception ex)
		{
			
		}
		return output;
	}
	
	
	/**
	 * Flags as favorite every name in the new Name table that matches, ignoring case, a favorite
	 * stored in the old NomiPreferiti table.
	 */
	private static boolean migrateNames(Context context){
		boolean output = false;
		try
		{
			String[] columns = {"_id", "nome_preferito", "sesso_preferito", "id_preferito"};
			
			String[] selectionArgs = new String[] {"M", "F"};
			String whereCondition = "";
			// Only favorites with sex M or F are read, ordered by name.
			Cursor cur = db.getInstanceofDatabase().query(StaticDB.NOMIPREFERITI_TABLENAME, columns, "(sesso_preferito = ?) or (sesso_preferito = ?)", selectionArgs, null, null, "nome_preferito");
			if (cur != null && cur.moveToFirst())
			{
				do
				{
					// Set for every row read, even one whose name is empty, so the result can be
					// true with no update run.
					output = true;
					String nome = cur.getString(cur.getColumnIndex("nome_preferito"));
					if (nome != null && nome.length() > 0)
					{
						if (whereCondition.length() > 0)
						{
							whereCondition += " OR ";
						}
						// single quotes are doubled so the name stays a SQL string literal
						whereCondition += "(LOWER(name) = '" + nome.toLowerCase().replace("'", "''") + "')";
					}
							
				} while (cur.moveToNext());
			}
			
			// With favorites "Anna" and "Luca" the update runs with WHERE ((LOWER(name) = 'anna')
			// OR (LOWER(name) = 'luca')); with no usable names no query is run.
			if (whereCondition.length() > 0)
			{
				String qry = "UPDATE " + Name.getTableName(Name.class) + " SET favorite = 1 WHERE (" + whereCondition + ") ";
				try
				{
					Name.executeQuery(qry);
					output = true;
				}
				catch(Exception ex)
				{
					Log.d("MigrationManager", "Eccezione!");
				}
			}
			
		}
		catch(Exception ex)
		{
			
		}
		return output;
	}
	
	/**
	 * Copies each weighing from the old event list into a BalanceMeasurement saved through
	 * BalanceMeasurementDao; returns true if any was saved.
	 */
	private static boolean migrateBalanceMeasurement(Context context){
		boolean output = false;
		try{
			EventList ev = new EventList();
			Cursor curlistapesate = ev.getListaEventi(db, 2);
			if (curlistapesate.moveToFirst())
			do{
				Float peso;
				Long data;
				
				peso = curlistapesate.getFloat(curlistapesate.getColumnIndex("peso"));
				// The old millisecond date is turned into a Date and then into the new timestamp
				// unit, as in the other steps.
				data = DateHelper.date2TimeStamp(DateHelper.timestampMillisec2Date(curlistapesate.getLong(curlistapesate.getColumnIndex("data"))));
				if (peso != null && data != null){
						
						BalanceMeasurement b = new BalanceMeasurement();
						
						b.setWhenDate(data);
						
						try{
							
							// Going through a String keeps the float's decimal form, so 72.4f is
							// stored as 72.4 instead of its widened binary value.
							Double dPeso = Double.parseDouble("" + peso);
							b.setWeight(dPeso);
							b.setDeleted(0);
							BalanceMeasurementDao.saveMeasurement(b);
							output = true;
						}
						catch(Exception ex)
						{
							
						}
				}
				
			} while(curlistapesate.moveToNext());
		}
		catch(Exception ex)
		{
			
		}
		return output;
	}
	
	/**
	 * Turns old calendar events of type 1 that have a date and text into Note records; returns
	 * true if any note was saved.
	 */
	private static boolean migrateCalendarEvents(Context context){
		boolean output = false;
		try
		{
			EventList ev = new EventList();
			GregorianCalendar c = new GregorianCalendar();
			Cursor listaeventi = ev.getAllEvents(db);
			if (listaeventi != null && listaeventi.moveToFirst())
			do{
				String testo = new String("");
				
				EventType evento = new EventType();
				evento.loadEvent(listaeventi);
				
				// Events of other types, with no positive date or with null text, are skipped.
				if (evento.getTipo() == 1
					&& evento.getData() > 0L
					&& evento.getTesto() != null)
				{
					Note n = new Note();
					try
					{
						n.setDeleted(0);
						n.setNoteDate(DateHelper.date2TimeStamp(DateHelper.timestampMillisec2Date(evento.getData())));
						n.setNote(evento.getTesto());
						
						// Every migrated note carries the guid "migration".
						n.setGuid("migration");
						n.save(false);
						output = true;
					}
					catch(Exception ex)
					{
						
					}
					
				}
				
			} while(listaeventi.moveToNext());
			
		}
		catch(Exception ex)
		{
			
		}
		return output;
	}
	
	/**
	 * Creates an inactive User from the login id and email kept in the default shared preferences.
	 */
	private static boolean migrateUserData(Context context)
	{
		boolean output = false;
		try
		{
			// Both values default to an empty string, so a user is saved even when no login was
			// ever stored.
			String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("login_user_id_pref", "");
			String email = PreferenceManager.getDefaultSharedPreferences(context).getString("login_username_pref", "");
			User user = new User();
			user.setEmail(email);
			user.setCode(userId);
			user.setActive(0);
			user.setDeleted(0);
			user.save();
		}
		catch(Exception ex)
		{
			
		}
		return output;
	}

	
	
	/**
	 * Entry point: runs the full migration once, then records that the upgrade is done.
	 */
	public static void migrate(final ActionBarActivity context)
	{
		// The step order matters because migrateSettings sets db and gates the rest; the other
		// steps run only when a pregnancy was saved.
		if (!InternalSettingsDao.isUpgraded()) {
			boolean containsSettings = migrateSettings(context);
			if (containsSettings) {
				migrateBalanceMeasurement(context);
				migrateCalendarEvents(context);
				migrateNames(context);
				migrateUserData(context);
				migrateContractions(context);
				// After a successful migration the sync time is set to now and a push is forced.
				InternalSettingsDao.setLastSync(DateHelper.date2TimeStamp(new Date()));
				InternalSettingsDao.setForcePush(true);
			}
		
			// The push of pregnancy operations runs even when migrateSettings stored nothing; both
			// listeners only log, and any exception here is ignored.
			try {
				List<ApiOperationRequest> apiOperationRequests = new ArrayList<ApiOperationRequest>();
				apiOperationRequests.addAll(new PregnancyDao().getAllPushOperations(new PregnancyAdapter()));
				
				ApiDispatcher apD = new ApiDispatcher();
				apD.push(context, apiOperationRequests, new ApiJsonResponseListener() {
	
					@Override
					public void onResponse(JSONObject response) {
						Log.d("", "");
					}
					
				}, new ApiErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError response) {
						Log.d("", "");
					}
				});
				// Recomputes the expected birth date on whatever pregnancy PregnancyWheel now
				// holds.
				Pregnancy currentPregnancy = PregnancyWheel.getCurrentPregnancy();
				PregnancyHelper.calculateExpectedBirthDate(currentPregnancy);
			} catch (Exception ex) {
				
			}
		}
		// Called on every path, including when migrateSettings returned false or the push failed.
		InternalSettingsDao.setUpgraded();
	}
}
