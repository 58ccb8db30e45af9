/*
 * Launches the app from its launcher on a fresh process and follows SplashActivity's routing with
 * AppDriver. A first start must fill the Name, Doubt and Hospital tables and stop at the login. A
 * start over the older app's preferences and external database must import them. A signed-in user
 * with an empty access token must still reach MainActivity. JUnit runs the superclass's @Before
 * before newProcess here.
 */
package com.belvivex.android.gravidanza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.activities.login.LoginWebActivity;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app from its launcher, with what SplashActivity does before it routes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestSupport {

	/**
	 * Milliseconds, for use with System.currentTimeMillis; MainActivityTest's DAY counts seconds.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void aFirstStartInstallsTheContentAndShowsTheLogin() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();

		app.until(LoginWebActivity.class);
		assertTrue(InternalSettingsDao.getInstalledData());
		// Counts above zero show that the first start filled these tables.
		assertTrue(Name.count(Name.class, null, null) > 0);
		assertTrue(Doubt.count(Doubt.class, null, null) > 0);
		assertTrue(Hospital.count(Hospital.class, null, null) > 0);
	}

	@Test
	public void theOlderAppsSettingsNamesAndWeightsComeIn() throws Exception {
		long now = System.currentTimeMillis();
		Context context = RuntimeEnvironment.getApplication();
		// The older app's settings, in its preferences.
		context.getSharedPreferences("BASE_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putString("MAMMA_NOME", "Anna").putString("MAMMA_COGNOME", "Rossi")
				.putLong("DATA_CONCEPIMENTO", now - 60 * DAY).putLong("DATA_MESTRUAZIONE", now - 74 * DAY)
				.putInt("DURATA_CICLO", 28).putString("BIMBO_SESSO", "F")
				.putFloat("PESO_KG", 58f).putFloat("ALTEZZA_M", 1.65f).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("login_user_id_pref", "legacy-7").putString("login_username_pref", "anna@mail.example").commit();
		// Its database, where it kept it on the external storage: favourite names and a weight.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/it.torsen.software.iGravidanza");
		dir.mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "Gravidanza.sqlite"), null);
		old.execSQL("CREATE TABLE NomiPreferiti (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_preferito INTEGER, nome_preferito VARCHAR(30), sesso_preferito VARCHAR(1))");
		old.execSQL("CREATE TABLE appuntamenti (_id INTEGER PRIMARY KEY AUTOINCREMENT, data INTEGER, datafine INTEGER, testo TEXT, peso REAL, tipo INTEGER, datatestuale TEXT)");
		old.execSQL("INSERT INTO NomiPreferiti (id_preferito, nome_preferito, sesso_preferito) VALUES (?, ?, ?)", new Object[] {1, "Giulia", "F"});
		old.execSQL("INSERT INTO NomiPreferiti (id_preferito, nome_preferito, sesso_preferito) VALUES (?, ?, ?)", new Object[] {2, "Marco", "M"});
		// A row of tipo 2 with peso 61.5 from ten days ago; the test later reads it back as the
		// last weight.
		old.execSQL("INSERT INTO appuntamenti (data, datafine, peso, tipo) VALUES (?, ?, ?, ?)", new Object[] {now - 10 * DAY, 0, 61.5, 2});
		old.setVersion(3);
		old.close();

		AppDriver app = new AppDriver();
		app.launch();
		app.until(LoginWebActivity.class);

		assertTrue(InternalSettingsDao.isUpgraded());
		Pregnancy p = PregnancyWheel.getCurrentPregnancy();
		assertEquals("Anna", p.getMotherName());
		// "F" comes in as a cumulate sex of 2.
		assertEquals(2, (int) p.getCumulateSex());
		// Dates are compared by their starting day, since the imported start date need not keep
		// the time of day.
		assertEquals(DateHelper.getStartingDay(DateHelper.date2TimeStamp(new Date(now - 60 * DAY))), DateHelper.getStartingDay(p.getStartPregnancyDate()));
		Set<String> favourites = new HashSet<>();
		for (Name name : Name.find(Name.class, "favorite = ?", "1")) {
			favourites.add(name.getName());
		}
		// Both favourites come in, whatever their sex.
		assertEquals(new HashSet<>(Arrays.asList("Giulia", "Marco")), favourites);
		assertEquals(61.5, BalanceMeasurementDao.getLastWeight(), 0.001);
	}

	@Test
	public void aSignedInUserWithoutAnAccessTokenGoesOnWithoutASync() throws Exception {
		// An empty string, unlike null, stops signedIn from issuing a token, so the device holds
		// "" as its token.
		signedIn("senzatoken@mail.example", "");
		pregnantSince(100);
		AppDriver app = new AppDriver();
		app.launch();
		// Reaching MainActivity is the whole check.
		app.until(MainActivity.class);
	}
}
