/*
 * Application subclass that starts the app's services and manages the local database. onCreate
 * runs once at process start. After the SugarApp superclass setup, it records the singleton,
 * creates the AppConfig preferences, starts crash reporting and Flurry, and tags Flurry with the
 * stored installation token. When a user logs in, chekOldNewUserAndGetNeedFirstSync compares that
 * user's code with the last one saved in AppConfig. Using eraseDBData and DBHasData, it decides
 * whether local rows can be kept or a full first sync is needed. eraseDBData clears the model
 * tables, resets the DAOs, reinstalls bundled data and clears fragment statics, and Google
 * Analytics hits go through one lazily created Tracker.
 */
package com.belvivex.android.gravidanza;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.orm.SugarConfig;
import com.orm.SugarDb;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.fragments.contractions.ContractionsFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphBalanceFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphPreassureFragment;
import com.belvivex.android.gravidanza.model.db.dao.AdviceDao;
import com.belvivex.android.gravidanza.model.db.dao.ArticleDao;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.ContractionsDao;
import com.belvivex.android.gravidanza.model.db.dao.DoubtDao;
import com.belvivex.android.gravidanza.model.db.dao.HelpContactDao;
import com.belvivex.android.gravidanza.model.db.dao.HospitalDao;
import com.belvivex.android.gravidanza.model.db.dao.ImageDao;
import com.belvivex.android.gravidanza.model.db.dao.InformationBarElementDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.NameDao;
import com.belvivex.android.gravidanza.model.db.dao.NameGroupsDao;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.dao.NotegiornataDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyChildrenDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.dao.PressureMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.ReminderDao;
import com.belvivex.android.gravidanza.model.db.dao.TodoDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Advice;
import com.belvivex.android.gravidanza.model.db.vo.Article;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.db.vo.City;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.db.vo.ContractionsGroup;
import com.belvivex.android.gravidanza.model.db.vo.Diary;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.DoubtResponse;
import com.belvivex.android.gravidanza.model.db.vo.HelpContact;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.HospitalComment;
import com.belvivex.android.gravidanza.model.db.vo.ImageDb;
import com.belvivex.android.gravidanza.model.db.vo.InformationBarElement;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.db.vo.Lastlocation;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.NameGroups;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.Notegiornata;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.db.vo.PressureMeasurement;
import com.belvivex.android.gravidanza.model.db.vo.Reminder;
import com.belvivex.android.gravidanza.model.db.vo.Todo;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.WiseAppLog;
import com.belvivex.android.gravidanza.support.config.AppConfig;
import com.belvivex.android.gravidanza.support.config.Constants;
import com.belvivex.android.gravidanza.support.db.GravidanzaDbHelper;
import com.belvivex.android.gravidanza.support.synch.SyncManager;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class GravidanzaApplication extends SugarApp {

	/**
	 * Process-wide context that stays null until setContext is called, since onCreate does not
	 * assign it.
	 */
	public static Context context = null;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	private GravidanzaDbHelper mDbHelper;

	public SyncManager getSyncManager() {
		return mSyncManager;
	}

	private SyncManager mSyncManager;

	private Constants.UITheme mUITheme;

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static GravidanzaApplication instance;

	@Override
	public void onCreate() {
		// Runs first so the SugarApp superclass can set up its database before the
		// InternalSettingsDao lookup below queries it.
		super.onCreate();

		instance = this;

		WiseAppLog
				.appLog(instance);

		// Must exist before any call to chekOldNewUserAndGetNeedFirstSync, which reads and writes
		// the last synced user id through it.
		preferenze = new AppConfig(this);

		// Initialize the Fabric with Crashlytics;
		Fabric.with(this, new Crashlytics());

		// init Flurry
		FlurryAgent.setLogEnabled(false);
		// Logging is switched off before init so the setting applies from startup, and init must
		// precede the setUserId call below.
		FlurryAgent.init(this, getApplicationContext().getResources().getString(R.string.flurry_app_id));

		// The installation token kept in InternalSettings becomes the Flurry user id; a missing
		// row or an empty value leaves Flurry without one.
		InternalSettings lInstallationToken = InternalSettingsDao.getInstallationToken();
		if (lInstallationToken != null) {
			String tIdProfile = lInstallationToken.getSettingValue();
			if (tIdProfile != null && tIdProfile.length() > 0) {
				FlurryAgent.setUserId(tIdProfile);
			}
		}
	}

	public static GravidanzaApplication getInstance() {
		return instance;
	}

	private AppConfig preferenze;

	public AppConfig getConfiguration() {
		return preferenze;
	}

	public GravidanzaDbHelper getDbHelper() {
		return mDbHelper;
	}

	/**
	 * Returns whether a full first sync is needed for newVoUser, erasing local data when the
	 * account changed. A null user returns true with nothing touched. With no stored id it erases
	 * and returns true. A stored "abc" and a new "ABC" match case-insensitively and return false
	 * only if DBHasData finds rows. Any other id erases and returns true. The new code is then
	 * saved as the last synced user; on an exception, the value set before the failure is returned
	 * and the id may not be saved.
	 */
	public boolean chekOldNewUserAndGetNeedFirstSync(User newVoUser) {
		boolean needFirstSync = true;
		if (newVoUser != null) {

			try {
				String oldUser = preferenze.getLastSyncUserID();
				String newUser = newVoUser.getCode();

				Log.d("vecchio utente", oldUser);
				Log.d("nuovo utente", newUser);

				if (oldUser == null || oldUser.length() == 0) {
					eraseDBData();
					needFirstSync = true;
				} else if (oldUser.equalsIgnoreCase(newUser)) {
					if (DBHasData()) {
						needFirstSync = false;
					} else {
						needFirstSync = true;
					}
				} else {
					eraseDBData();
					needFirstSync = true;
				}

				preferenze.setLastSyncUserID(newVoUser.getCode());

			} catch (Exception e) {
				Log.e("GravidanzaApplication", e.getMessage());
			}
		}
		return needFirstSync;
	}

	/**
	 * Wipes the model tables and restores what the app needs to run again. Exceptions are logged,
	 * not thrown, and the finally block clears fragment statics whether or not the wipe succeeded.
	 */
	public void eraseDBData() {
		try {
			// Read before InternalSettings is emptied below, so the installation token can be
			// written back at the end and survive the wipe.
			String ltexttoken = InternalSettingsDao.getInstallationTokenValue();

			InternalSettingsDao.setLastSync(0L);

			Advice.deleteAll(Advice.class);
			Article.deleteAll(Article.class);
			BalanceMeasurement.deleteAll(BalanceMeasurement.class);
			City.deleteAll(City.class);
			Contractions.deleteAll(Contractions.class);
			ContractionsGroup.deleteAll(ContractionsGroup.class);
			Diary.deleteAll(Diary.class);
			Doubt.deleteAll(Doubt.class);
			DoubtResponse.deleteAll(DoubtResponse.class);
			HelpContact.deleteAll(HelpContact.class);
			Hospital.deleteAll(Hospital.class);
			HospitalComment.deleteAll(HospitalComment.class);
			ImageDb.deleteAll(ImageDb.class);
			InformationBarElement.deleteAll(InformationBarElement.class);
			InternalSettings.deleteAll(InternalSettings.class);
			Lastlocation.deleteAll(Lastlocation.class);
			Name.deleteAll(Name.class);
			NameGroups.deleteAll(NameGroups.class);
			Note.deleteAll(Note.class);
			Notegiornata.deleteAll(Notegiornata.class);
			Pregnancy.deleteAll(Pregnancy.class);
			PregnancyChildren.deleteAll(PregnancyChildren.class);
			PressureMeasurement.deleteAll(PressureMeasurement.class);
			Reminder.deleteAll(Reminder.class);
			Todo.deleteAll(Todo.class);
			User.deleteAll(User.class);

			SugarDb sugarDb = new SugarDb(this);
			sugarDb.close();

			// Each DAO is reset only after every deleteAll above has run, so the resets happen
			// against empty tables.
			AdviceDao.resetDao();
			ArticleDao.resetDao();
			BalanceMeasurementDao.resetDao();
			ContractionsDao.resetDao();
			DoubtDao.resetDao();
			HelpContactDao.resetDao();
			HospitalDao.resetDao();
			ImageDao.resetDao();
			InformationBarElementDao.resetDao();
			InternalSettingsDao.resetDao();
			NameDao.resetDao();
			NameGroupsDao.resetDao();
			NoteDao.resetDao();
			NotegiornataDao.resetDao();
			PregnancyChildrenDao.resetDao();
			PregnancyDao.resetDao();
			PressureMeasurementDao.resetDao();
			ReminderDao.resetDao();
			TodoDao.resetDao();
			UserDao.resetDao();

			// Bundled reference data (doubts, hospitals, names, advice, daily notes, articles) is
			// installed only when InternalSettingsDao reports it absent, and setInstalledData then
			// records that it was installed.
			boolean installedData = InternalSettingsDao.getInstalledData();
			if (installedData == false) {
				DoubtDao.installData(this);
				HospitalDao.installData(this);
				NameDao.installData(this);
				AdviceDao.installData(this);
				NotegiornataDao.installData(this);
				ArticleDao.installData(this);
				InternalSettingsDao.setInstalledData();
			}
			// A null or empty saved token is not written back.
			if (ltexttoken != null && ltexttoken.length() > 0) {
				InternalSettingsDao.setInstallationToken(ltexttoken);
			}
		} catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}
		finally {
			resetStaticData();
		}

	}


	/**
	 * Checks eight user-data tables in order and returns true at the first non-empty one. Bundled
	 * tables such as Article or Hospital are not checked, so seeded data alone counts as empty.
	 * Returns false when all eight are empty or when a query throws before any hit.
	 */
	public boolean DBHasData() {
		boolean hasData = false;
		try {
			List<Pregnancy> pregnancies = Pregnancy.listAll(Pregnancy.class); // get dal database
			if(pregnancies != null && pregnancies.size() > 0) return true;

			List<PregnancyChildren> children = PregnancyChildren.listAll(PregnancyChildren.class); // get dal database
			if(children != null && children.size() > 0) return true;

			List<BalanceMeasurement> balances = BalanceMeasurement.listAll(BalanceMeasurement.class);
			if(balances != null && balances.size() > 0) return true;

			List<PressureMeasurement> pressures = PressureMeasurement.listAll(PressureMeasurement.class);
			if(pressures != null && pressures.size() > 0) return true;

			List<Contractions> contractions = Contractions.listAll(Contractions.class);
			if(contractions != null && contractions.size() > 0) return true;

			List<Note> notes = Note.listAll(Note.class);
			if(notes != null && notes.size() > 0) return true;

			List<Reminder> reminders = Reminder.listAll(Reminder.class);
			if(reminders != null && reminders.size() > 0) return true;

			List<Todo> todos = Todo.listAll(Todo.class);
			if(todos != null && todos.size() > 0) return true;

		} catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}

		return hasData;
	}

	public void reinstallAndInitializeDb() {

	}

	/**
	 * Closes a SugarDb helper first, then removes the whole database file named by SugarConfig
	 * through Context.deleteDatabase. Its boolean result is ignored, and failures are only logged.
	 */
	public void deleteDatabase() {
		try {
			SugarDb sugarDb = new SugarDb(this);
			sugarDb.close();
			deleteDatabase(SugarConfig.getDatabaseName(this));

		} catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}
	}

	/**
	 * Clears static state held by four fragments; if one reset throws, it is logged and the resets
	 * after it are skipped.
	 */
	public void resetStaticData() {
		try {
			CalendarFragment.reset();
			GraphPreassureFragment.reset();
			GraphBalanceFragment.reset();
			ContractionsFragment.reset();
		}
		catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}
	}

	/*
	 * CODICE PER GOOGLE ANALITICS
	 */

	private Tracker mTracker;

	/**
	 * Gets the default {@link Tracker} for this application.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		try {
			// The tracker is created once and reused. Being synchronized, concurrent callers share
			// that one tracker. If creation throws, null is returned and the next call tries
			// again.
			if (mTracker == null) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
				mTracker = analytics.newTracker(getString(R.string.tracker_id));
				mTracker.enableAdvertisingIdCollection(true);
			}
		} catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}
		return mTracker;
	}

	/**
	 * Record a screenview for this application.
	 */
	synchronized public void trackScreen(final String screenName) {
		try {
			// A null tracker makes setScreenName throw, which the catch below logs, so no hit is
			// sent.
			Tracker t = getDefaultTracker();

			// Set screen name.
			t.setScreenName(screenName);

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}
		return;
	}

	/**
	 * Sends the event with a null label.
	 */
	public void trackEvent(final String category, final String action) {
		trackEvent(category, action, null);
	}

	/**
	 * Failures, including a null tracker from getDefaultTracker, are logged rather than thrown to
	 * the caller.
	 */
	synchronized public void trackEvent(final String category, final String action, final String label) {
		try {
			// Build and send an Event.
			getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		} catch (Exception e) {
			Log.e("GravidanzaApplication", e.getMessage());
		}
		return;
	}

}
