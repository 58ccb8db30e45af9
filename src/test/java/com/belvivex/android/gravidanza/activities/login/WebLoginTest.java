package com.belvivex.android.gravidanza.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

/**
 * The web login (LoginWebActivity, the path the app takes), its gravidanza:// links and the logout
 * from the drawer. The WebView's own part, the page's navigation, is the host's: the test does what
 * the browser would do, posting the page's form to the server, and hands the URL the server
 * redirects to to the activity's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest extends ServerTestSupport {

	/**
	 * This is the login form's address. The register and resetPassword pages sit under the same
	 * prefix.
	 */
	static final String FORM = "http://auth.example/mobile/auth/";

	@Before
	public void newProcess() {
		// Runs before every test, ahead of the launch that reaches the login page.
		AppDriver.newProcess();
	}

	@Test
	public void theWebLoginSyncsTheUsersPregnancyAndOpensMain() throws Exception {
		// An account with a pregnancy ends the login in MainActivity; one without ends it in
		// WelcomeActivity.
		Store.Account anna = account("anna@example.org", true);
		AppDriver app = loginPage();

		assertTrue(webLogin(app, "anna@example.org", "secret"));
		app.until(MainActivity.class);

		assertEquals(MainActivity.class, app.current.getClass());
		User user = UserDao.getCurrentUser();
		assertEquals(anna.id, user.getCode());
		// The token the app stored must be one the server issued for this very account.
		assertSame(anna, server.store.byApiToken(user.getAccessToken()));
		// The login sync brings down exactly the one pregnancy the server holds.
		assertEquals(1, Pregnancy.count(Pregnancy.class, null, null));
	}

	@Test
	public void aResetLinkOpensTheResetPageAndItsTokenLinkLogsIn() throws Exception {
		Store.Account anna = account("reset@example.org", false);
		String code = server.store.lostPassword(anna);
		AppDriver app = new AppDriver();
		LoginWebActivity screen = (LoginWebActivity) app.start(link("gravidanza://code=" + code));
		String page = shadowOf(web(screen)).getLastLoadedUrl();
		// The code link opens the reset page, whose URL is the form prefix plus resetPassword/ and
		// the code.
		assertEquals("http://auth.example/mobile/auth/resetPassword/" + code, page);

		// the browser posts the page's form; the page it answers links back to the app
		Matcher back = Pattern.compile("href=\"(gravidanza://token=[^\"]+)\"").matcher(post(page, "new=nuova&new_confirm=nuova")[1]);
		assertTrue(back.find());
		app.start(link(back.group(1)));
		// The reset account has no pregnancy, so the token login lands in WelcomeActivity.
		app.until(WelcomeActivity.class);

		assertEquals(WelcomeActivity.class, app.current.getClass());
		assertEquals(anna.id, UserDao.getCurrentUser().getCode());
		assertSame(anna, server.store.byApiToken(UserDao.getCurrentUser().getAccessToken()));
	}

	@Test
	public void logoutAsksReturnsToTheLoginAndTheNextUserSeesNoneOfTheData() throws Exception {
		account("carla@example.org", true);
		account("bea@example.org", false);
		AppDriver app = loginPage();
		webLogin(app, "carla@example.org", "secret");
		logout(app.until(MainActivity.class));
		// The first user's expected date is kept so the next user's data can be checked against
		// it.
		Long carlas = Pregnancy.listAll(Pregnancy.class).get(0).getExpectedDate();
		app.until(LoginWebActivity.class);

		assertEquals(LoginWebActivity.class, app.current.getClass());
		assertFalse(UserDao.isLogged());
		// After logout no User row is left.
		assertEquals(0, User.count(User.class, null, null));

		webLogin(app, "bea@example.org", "secret");
		app.until(WelcomeActivity.class);

		assertEquals("bea@example.org", UserDao.getCurrentUser().getEmail());
		// None of the new user's pregnancies carries the previous user's expected date.
		assertTrue(Pregnancy.listAll(Pregnancy.class).stream().noneMatch(p -> carlas.equals(p.getExpectedDate())));
		// The bundled names are still there after logout.
		assertTrue(Name.count(Name.class, null, null) > 0);
	}

	/** chekOldNewUserAndGetNeedFirstSync: the same user again keeps her data and is not synced. */
	@Test
	public void theSameUserLoggingInAgainKeepsHerDataWithoutASync() throws Exception {
		Store.Account anna = account("dora@example.org", true);
		AppDriver app = loginPage();
		webLogin(app, "dora@example.org", "secret");
		logout(app.until(MainActivity.class));
		app.until(LoginWebActivity.class);
		Map<String, Object> contraction = new HashMap<>();
		contraction.put("type", "contraction");
		contraction.put("start_datetime", "2026-01-02 10:00:00");
		contraction.put("end_datetime", "2026-01-02 10:01:00");
		// The contraction is added on the server after logout. If the second login synced, it
		// would show up locally.
		server.store.apply(anna.id, "add", contraction, null);

		webLogin(app, "dora@example.org", "secret");
		app.until(MainActivity.class);

		assertEquals(MainActivity.class, app.current.getClass());
		assertEquals(1, Pregnancy.count(Pregnancy.class, null, null));
		// No contraction came down, so the returning user was not synced.
		assertEquals(0, Contractions.count(Contractions.class, null, null));
	}

	@Test
	public void aWrongPasswordOrASpentSuccessLinkLogsNobodyIn() throws Exception {
		account("elena@example.org", false);
		AppDriver app = loginPage();
		WebView web = web(app.current);

		// the server's form answers a wrong password with its own page again: nothing to intercept
		assertNull(post(FORM, "bundleid=gravidanza&email=elena%40example.org&password=wrong")[0]);
		// the other pages of the site stay in the WebView
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, FORM + "register"));

		// The Location header of the form's redirect is the success link the app intercepts.
		String success = post(FORM, "bundleid=gravidanza&email=elena%40example.org&password=secret")[0];
		// The part after the last slash is the login code. Spending it here leaves the app only a
		// code already used.
		server.store.useLoginCode(success.substring(success.lastIndexOf('/') + 1));
		// The client still takes over the link; the failure comes only when the code is exchanged.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success));
		// Advances the main looper so the exchange posted by the client can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A progress dialog shows first, so the wait is for the alert that follows it.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals(app.current.getString(R.string.login_error_generic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(UserDao.isLogged());
		assertEquals(LoginWebActivity.class, app.current.getClass());
	}

	/** An account on the server, with a current pregnancy (set up on another device) or none. */
	static Store.Account account(String email, boolean pregnant) {
		// Every login in this class uses the password "secret".
		Store.Account a = server.store.signUp(email, "secret", "Anna", "Rossi");
		if (pregnant) {
			// The L makes day a long, so 180 × 86,400,000 = 15,552,000,000 does not overflow an
			// int.
			long day = 24 * 3600 * 1000L;
			Map<String, Object> settings = new HashMap<>();
			settings.put("type", "settings");
			settings.put("preg_method", "classica");
			settings.put("last_menstrual_date", DateHelper.date2TexualDate(new Date(System.currentTimeMillis() - 100 * day), DateHelper.ITALIAN_DATEFORMAT));
			// A period 100 days ago and a birth 180 days ahead span 280 days.
			settings.put("presumed_birthdate", DateHelper.date2TexualDate(new Date(System.currentTimeMillis() + 180 * day), DateHelper.ITALIAN_DATEFORMAT));
			// The record is added straight on the server, as if it came from another device.
			server.store.apply(a.id, "add", settings, null);
		}
		return a;
	}

	/** The app from its launcher, no one signed in, up to the login page. */
	static AppDriver loginPage() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		app.until(LoginWebActivity.class);
		return app;
	}

	/** Logs in on the shown login page; true when the activity's client took the page over. */
	static boolean webLogin(AppDriver app, String email, String password) throws Exception {
		WebView web = web(app.current);
		// The email is URL-encoded ("@" becomes %40), but the password is not, so passwords here
		// must need no encoding.
		String success = post(FORM, "bundleid=gravidanza&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password)[0];
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success);
	}

	static void logout(MainActivity main) {
		main.findViewById(R.id.left_drawer_menu_esci).performClick();
		// Logging out first asks for confirmation; the positive button confirms it.
		assertEquals(main.getString(R.string.message_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static WebView web(android.app.Activity screen) {
		return (WebView) screen.findViewById(R.id.webViewContent);
	}

	/** A gravidanza:// link, opened as the system opens it: the activity the manifest names for it. */
	static Intent link(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// resolveActivity returns null when the manifest declares no activity for the link, and
		// reading activityInfo would then fail.
		android.content.pm.ResolveInfo to = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return intent.setClassName(to.activityInfo.packageName, to.activityInfo.name);
	}

	/** The browser's form post: the redirect's Location (null if none) and the page. */
	static String[] post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header can be read.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// The body is read only on a 200 response; a redirect leaves the page empty.
		if (c.getResponseCode() == 200) {
			try (InputStream in = c.getInputStream()) {
				in.transferTo(page);
			}
		}
		// Location is null when the answer is not a redirect.
		return new String[] { c.getHeaderField("Location"), page.toString("UTF-8") };
	}
}
