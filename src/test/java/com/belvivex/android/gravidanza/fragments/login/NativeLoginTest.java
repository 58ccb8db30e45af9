/*
 * Drives LoginActivity under Robolectric against the test server from ServerTestSupport, and
 * checks that sign-in, registration, the lost-password request and the reset link either reach the
 * server's store and sign the user in, or show the expected dialog message. Each test opens the
 * activity with an intent through open, fills fields with type or fillRegistration, and presses a
 * button. click and lostPassword then wait for a new AlertDialog that is not a progress dialog,
 * and read its text through message. For error codes the server never answers with, a reply is
 * built and handed straight to the fragment that fragment() takes from the content frame.
 */
package com.belvivex.android.gravidanza.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.activities.login.LoginActivity;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

/**
 * The native sign-in (LoginActivity and its fragments, reached when LoginWebActivity's flag says
 * so; started directly here): sign-in, registration, the lost-password mail, the new password
 * from the reset link and the Facebook buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLoginTest extends ServerTestSupport {

	/**
	 * Every helper below finds its views in app.current, so a test must open an activity before it
	 * types or clicks.
	 */
	AppDriver app = new AppDriver();

	@Before
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void signingInWithEmailAndPasswordSyncsAndOpensWelcome() throws Exception {
		// The account exists in the server's store before the activity opens, so the sign-in below
		// meets a known e-mail and password.
		Store.Account anna = server.store.signUp("anna@example.org", "secret", "Anna", "Rossi");
		open(new Intent());
		type(R.id.in_email, "anna@example.org");
		type(R.id.in_password, "secret");
		// The button is clicked directly rather than through click(), because success leads to
		// another activity instead of a dialog; app.until waits for WelcomeActivity.
		app.current.findViewById(R.id.bt_accedi).performClick();
		app.until(WelcomeActivity.class);

		assertEquals(WelcomeActivity.class, app.current.getClass());
		// The local user's code must equal the server account id, and its saved access token must
		// lead back to that very account object in the store.
		assertEquals(anna.id, UserDao.getCurrentUser().getCode());
		assertSame(anna, server.store.byApiToken(UserDao.getCurrentUser().getAccessToken()));
	}

	@Test
	public void registeringCreatesTheAccountAndSignsIn() throws Exception {
		// EXTRA_REGISTRATION set to true opens the registration form instead of the sign-in form;
		// the Facebook test runs both values.
		open(new Intent().putExtra(LoginActivity.EXTRA_REGISTRATION, true));
		fillRegistration("nuova@example.org", "secret", "secret", "01/01/1985");
		app.current.findViewById(R.id.bt_create_account).performClick();
		app.until(WelcomeActivity.class);

		// The account is found only if the sign-up reached the server; fillRegistration types no
		// gender, yet the account holds female.
		Store.Account made = server.store.findByEmail("nuova@example.org");
		assertEquals("01/01/1985", made.birthday);
		assertEquals("female", made.gender);
		assertEquals(WelcomeActivity.class, app.current.getClass());
		assertEquals(made.id, UserDao.getCurrentUser().getCode());
		assertTrue(UserDao.isLogged());
	}

	@Test
	public void theLostPasswordDialogHasTheResetMailSent() throws Exception {
		server.store.signUp("persa@example.org", "secret", "Anna", "Rossi");
		open(new Intent());
		// lostPassword opens the dialog, types the e-mail, confirms, and returns the text of the
		// dialog that follows.
		String shown = lostPassword("persa@example.org");

		assertEquals(app.current.getString(R.string.recover_password_ok_message), shown);
		// Each outbox entry is one sent mail; the check needs only a mail to this account whose
		// body starts with the app's code link, not the code itself.
		assertTrue(server.store.outbox().stream().anyMatch(m -> m.startsWith("to persa@example.org: gravidanza://code=")));
	}

	@Test
	public void theResetLinkSetsANewPassword() throws Exception {
		Store.Account anna = server.store.signUp("nuovapw@example.org", "secret", "Anna", "Rossi");
		// The reset code from the store is the one a mail would carry, and the ACTION_VIEW intent
		// built from it opens the new-password form with its two fields.
		String code = server.store.lostPassword(anna);
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("gravidanza://code=" + code)));
		type(R.id.password, "nuova");
		type(R.id.password2, "nuova");
		String shown = click(R.id.bt_accedi);

		assertEquals(app.current.getString(R.string.reset_password_success_message), shown);
		// checkPassword returns the account on a match and null otherwise, so this pair shows that
		// the new password replaced the old one.
		assertSame(anna, server.store.checkPassword("nuovapw@example.org", "nuova"));
		assertNull(server.store.checkPassword("nuovapw@example.org", "secret"));
	}

	@Test
	public void signInShowsAMessageForEmptyFieldsAndEachErrorCode() throws Exception {
		server.store.signUp("codici@example.org", "secret", "Anna", "Rossi");
		LoginActivity screen = open(new Intent());
		// The fragment is kept so that replies can be fed to its onResponse below.
		LoginFragment form = (LoginFragment) fragment();

		// With both fields blank the form answers at once. An unknown e-mail then draws
		// login_error_402, and a wrong password draws login_error_401.
		assertEquals(screen.getString(R.string.login_no_username_password), click(R.id.bt_accedi));
		type(R.id.in_email, "nessuna@example.org");
		type(R.id.in_password, "secret");
		assertEquals(screen.getString(R.string.login_error_402), click(R.id.bt_accedi));
		type(R.id.in_email, "codici@example.org");
		type(R.id.in_password, "sbagliata");
		assertEquals(screen.getString(R.string.login_error_401), click(R.id.bt_accedi));
		// the codes the stand-in server has no case for, as the fragment reads them
		int[] codes = { 403, 405, 407 };
		int[] messages = { R.string.login_error_403, R.string.login_error_405, R.string.login_error_407 };
		// Each pass builds a minimal reply such as {"response_status":403,"data":{}}, hands it to
		// onResponse as if it came from the network, and reads the dialog it opened.
		for (int i = 0; i < codes.length; i++) {
			form.onResponse("{\"response_status\":" + codes[i] + ",\"data\":{}}");
			assertEquals(screen.getString(messages[i]), message());
		}
		// With loginType set to Facebook, the same 402 gives loginfacebook_error_402 instead of
		// login_error_402, so the message depends on how the sign-in began.
		form.loginType = LoginFragment.LOGIN_TYPE_FACEBOOK;
		form.onResponse("{\"response_status\":402,\"data\":{}}");
		assertEquals(screen.getString(R.string.loginfacebook_error_402), message());
		// A reset asked for an e-mail with no account shows the recover error; after all these
		// failures nobody may be signed in.
		assertEquals(screen.getString(R.string.recover_password_error_message), lostPassword("nessuna@example.org"));
		assertFalse(UserDao.isLogged());
	}

	@Test
	public void registrationChecksItsFieldsAndShowsEachErrorCode() throws Exception {
		LoginActivity screen = open(new Intent().putExtra(LoginActivity.EXTRA_REGISTRATION, true));
		// Each row holds the e-mail, password, confirmation, birthday and the name of the expected
		// string. The name is resolved with getIdentifier and also serves as the assertion
		// message, so a failing row names its case. The rows are an empty e-mail, passwords that
		// differ, a too recent birthday and an e-mail with no dot after the @.
		String[][] forms = {
				{ "", "secret", "secret", "01/01/1985", "registration_validation_fields_empty" },
				{ "giovane@example.org", "secret", "altra", "01/01/1985", "registration_validation_password_not_match" },
				{ "giovane@example.org", "secret", "secret", "01/01/2015", "registration_validation_not_adult" },
				{ "giovane@example", "secret", "secret", "01/01/1985", "registration_validation_invalid_email" } };
		for (String[] f : forms) {
			fillRegistration(f[0], f[1], f[2], f[3]);
			assertEquals(f[4], screen.getString(screen.getResources().getIdentifier(f[4], "string", screen.getPackageName())),
					click(R.id.bt_create_account));
		}
		// privacy and terms are the server's to check: it refuses the sign-up with 405
		fillRegistration("giovane@example.org", "secret", "secret", "01/01/1985");
		((CheckBox) screen.findViewById(R.id.ck_disclaimer_accept_02)).setChecked(false);
		// The unticked box does not stop the request: the server answers 405, and no account is
		// left for the e-mail.
		assertEquals(screen.getString(R.string.login_error_405), click(R.id.bt_create_account));
		assertNull(server.store.findByEmail("giovane@example.org"));

		RegistrationFragment form = (RegistrationFragment) fragment();
		int[] codes = { 402, 403, 407 };
		// Here 403 has a registration-specific message, while 402 and 407 share the sign-in
		// messages.
		int[] messages = { R.string.login_error_402, R.string.registration_error_403, R.string.login_error_407 };
		for (int i = 0; i < codes.length; i++) {
			form.onResponse("{\"response_status\":" + codes[i] + ",\"data\":{}}");
			assertEquals(screen.getString(messages[i]), message());
		}
		assertFalse(UserDao.isLogged());
	}

	@Test
	public void aNewPasswordNeedsBothFieldsAlikeAndALiveCode() throws Exception {
		// The code is one the server does not know. Blank fields are refused first, then fields
		// that differ, and only a matching pair goes out, which the server then refuses with the
		// generic error.
		LoginActivity screen = open(new Intent(Intent.ACTION_VIEW, Uri.parse("gravidanza://code=spent")));

		assertEquals(screen.getString(R.string.recover_password_empty), click(R.id.bt_accedi));
		type(R.id.password, "nuova");
		type(R.id.password2, "altra");
		assertEquals(screen.getString(R.string.recover_password_wrong), click(R.id.bt_accedi));
		type(R.id.password2, "nuova");
		assertEquals(screen.getString(R.string.recover_password_generic_error), click(R.id.bt_accedi));
	}

	/** The Facebook stand-in answers as a user who did not sign in: no request, nobody signed in. */
	@Test
	public void theFacebookButtonsLeaveTheUserOnTheForm() throws Exception {
		// One pass for the sign-in form and one for the registration form, each in a newly opened
		// LoginActivity.
		for (boolean registration : new boolean[] { false, true }) {
			LoginActivity screen = open(new Intent().putExtra(LoginActivity.EXTRA_REGISTRATION, registration));
			screen.findViewById(R.id.bt_accedi_facebook).performClick();
			app.step();

			// No dialog, no started activity and an activity still alive mean that the cancelled
			// Facebook step changed nothing.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertFalse(screen.isFinishing());
		}
		assertFalse(UserDao.isLogged());
	}

	LoginActivity open(Intent intent) throws Exception {
		// setClass keeps the test's action, data and extras and only aims the intent at
		// LoginActivity, so one helper serves sign-in, registration and the reset link.
		intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
		return (LoginActivity) app.start(intent);
	}

	Fragment fragment() {
		// The cast fails if the current activity is not LoginActivity, for example after a
		// successful sign-in.
		return ((LoginActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	void type(int field, String text) {
		((EditText) app.current.findViewById(field)).setText(text);
	}

	/**
	 * The names are fixed and both boxes are ticked, so each call replaces whatever the previous
	 * case left in every field.
	 */
	void fillRegistration(String email, String password, String confirm, String birthday) {
		type(R.id.in_email, email);
		type(R.id.in_password, password);
		type(R.id.in_confirm_password, confirm);
		type(R.id.in_nome, "Giulia");
		type(R.id.in_cognome, "Bianchi");
		type(R.id.in_birthday_date, birthday);
		((CheckBox) app.current.findViewById(R.id.ck_disclaimer_accept_01)).setChecked(true);
		((CheckBox) app.current.findViewById(R.id.ck_disclaimer_accept_02)).setChecked(true);
	}

	/** Clicks and waits for the message the app answers with. */
	String click(int button) throws Exception {
		// The latest dialog is remembered before the click, so that a dialog left from an earlier
		// step is not taken for the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		app.current.findViewById(button).performClick();
		// The ProgressDialog shown during a request is skipped; only a new dialog of another kind
		// counts as the answer.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return message();
	}

	/** "Password dimenticata?": the e-mail typed into its dialog, then OK. */
	String lostPassword(String email) throws Exception {
		// The link opens a dialog whose view is the e-mail field; its positive button sends the
		// request.
		app.current.findViewById(R.id.tx_forgotten_password).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(email);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return message();
	}

	static String message() {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The test fails cleanly when no dialog was shown, instead of failing inside shadowOf.
		assertNotNull(shown);
		return shadowOf(shown).getMessage().toString();
	}
}
