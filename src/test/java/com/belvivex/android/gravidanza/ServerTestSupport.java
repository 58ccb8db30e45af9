package com.belvivex.android.gravidanza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.StandInServer;
import standin.Store;

/**
 * Starts the stand-in server for a test class and points the JVM's proxy at it, so the app's own
 * http://*.example requests reach it unchanged.
 */
public abstract class ServerTestSupport {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// StandInServer.start is given 0 and 0 here, as StartApp also does.
		server = StandInServer.start(0, 0);
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// useAsProxy pointed these JVM-wide properties at the server. Clearing them after the
		// class keeps later test classes in the same JVM from sending requests to a stopped
		// server.
		for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" })
			System.clearProperty(p);
	}

	/** The database is new for each test: the daos' cached rows go with it. */
	@Before
	public void forgetCachedRows() {
		UserDao.resetDao();
		InternalSettingsDao.resetDao();
	}

	/** A change is pending only once it is newer than the last sync, which is kept in seconds. */
	protected static void afterLastSync() throws InterruptedException {
		long lastSync = InternalSettingsDao.getLastSync().getLongValue();
		// The last sync is kept in seconds, so a change made in the same second as the sync would
		// not count as newer. For a last sync of 1000, this loop sleeps until the timestamp reads
		// 1001.
		while (DateHelper.date2TimeStamp(new Date()) <= lastSync) {
			Thread.sleep(50);
		}
	}

	/** Runs the main looper, where Volley and AsyncTask deliver, until the condition holds. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// The 15-second limit makes a request that never answers fail the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Callbacks posted to the main looper run only when it is idled, so the condition is
			// checked again after each pass.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop, so one that turns true right at the
		// deadline still passes.
		assertTrue("no answer in time", done.getAsBoolean());
	}

	/** An account on the server, signed in on this device as LoginWebActivity leaves it. */
	protected static Store.Account signedIn(String email, String token) {
		Store.Account account = server.store.signUp(email, "secret", "Anna", "Rossi");
		User user = new User();
		user.setCode(account.id);
		user.setEmail(email);
		// A null token gets one issued by the server. Any other value, even an empty one, is
		// stored as given, so a test can sign in with a token the server doesn't know.
		user.setAccessToken(token != null ? token : server.store.issueToken(account));
		user.setActive(1);
		user.setRememberMe(true);
		UserDao.login(user);
		return account;
	}

	/**
	 * The current pregnancy as WelcomeActivity saves it by the classic method: the last period the
	 * given number of days ago, a 28-day cycle, the rest worked out.
	 */
	protected static Pregnancy pregnantSince(long days) {
		Pregnancy pregnancy = new Pregnancy(1);
		Calendar lastPeriod = new GregorianCalendar();
		// GregorianCalendar.add carries into the previous year, so a count larger than the day of
		// the year still lands on the right date.
		lastPeriod.add(Calendar.DAY_OF_YEAR, (int) -days);
		pregnancy.setLastMenstruationDate(DateHelper.date2TimeStamp(lastPeriod.getTime()));
		return PregnancyHelper.calculateExpectedBirthDate(pregnancy);
	}
}
