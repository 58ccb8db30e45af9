package com.belvivex.android.gravidanza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementBalanceActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementPressureActivity;
import com.belvivex.android.gravidanza.model.menu.MenuElement;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

/**
 * MainActivity as a user reaches it: the app started for a signed-in user with a current
 * pregnancy, MainActivity's drawer, and the taps, dialogs and screens that follow.
 */
public abstract class MainScreenTestSupport extends ServerTestSupport {

	private static int users;

	protected AppDriver app;
	protected MainActivity main;

	/** A new process: the screens' static selections go with it. */
	@Before
	public void newProcess() {
		// These screens keep their selections in static fields that outlive the activity.
		AppDriver.newProcess();
		NewMeasurementBalanceActivity.balanceMeasurement = null;
		NewMeasurementPressureActivity.pressureMeasurement = null;
		AskForHelpActivity.menuItemsVisibility = null;
		// A new driver, so no activities of the previous test remain.
		app = new AppDriver();
	}

	/** The app from its launcher, for a user pregnant since the given days, up to MainActivity. */
	protected Store.Account startApp(String email, long days) throws Exception {
		// The account and the pregnancy are set before the launcher starts.
		Store.Account account = signedIn(email, null);
		pregnantSince(days);
		launch();
		return account;
	}

	/** The app from its launcher, for the user signed in, up to MainActivity. */
	protected MainActivity launch() throws Exception {
		app.launch();
		// Gives up after a minute; if MainActivity is not reached, the cast throws.
		main = app.until(MainActivity.class);
		return main;
	}

	/** MainActivity shown straight away, for a new user pregnant since the given days. */
	protected MainActivity openMain(long days) throws Exception {
		return openMain("utente" + (++users) + "@mail.example", days);
	}

	/** MainActivity shown straight away, for the given user pregnant since the given days. */
	protected MainActivity openMain(String email, long days) throws Exception {
		signedIn(email, null);
		pregnantSince(days);
		return showMain();
	}

	/** MainActivity shown straight away, for the user signed in. */
	protected MainActivity showMain() throws Exception {
		// Skips the launcher and every screen before MainActivity.
		main = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		idle();
		return main;
	}

	/** The app started again, as a new process, from its launcher up to the given screen. */
	protected <T extends Activity> T restart(Class<T> screen) throws Exception {
		// The database and static fields start new, as after the app is killed.
		AppDriver.newProcess();
		app = new AppDriver();
		app.launch();
		return app.until(screen);
	}

	/** The rows of the activity's drawer. */
	protected static ListView drawerRows(Activity screen) {
		return (ListView) screen.findViewById(R.id.left_drawer_menu_list);
	}

	/** Taps the drawer row at the given position; the screen shown in MainActivity then. */
	protected Fragment row(int position) {
		// With a null view, the id passed is the position; the drawer's listener runs as for a
		// tap.
		drawerRows(main).performItemClick(null, position, position);
		idle();
		return shown(main);
	}

	/** Taps the drawer row with the given label; the screen it shows. */
	protected Fragment drawer(int label) {
		ListView rows = drawerRows(main);
		for (int i = 0; i < rows.getCount(); i++) {
			// Labels are compared with the string resource in the activity's locale.
			if (main.getString(label).equals(((MenuElement) rows.getItemAtPosition(i)).getLabel())) {
				return row(i);
			}
		}
		throw new AssertionError("no drawer row " + main.getString(label));
	}

	/** The screen shown in the activity's content frame. */
	protected static Fragment shown(FragmentActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The view of the screen shown in MainActivity. */
	protected View content() {
		return shown(main).getView();
	}

	/** Starts the next screen the app asked for, which must be of the given type. */
	protected <T extends Activity> T next(Class<T> screen) throws Exception {
		// One step only, so the app must already have asked for the screen. A screen of another
		// type makes the cast throw.
		if (!app.step()) {
			throw new AssertionError("no screen started, expected " + screen.getSimpleName());
		}
		return screen.cast(app.current);
	}

	/** Lets the app take the given number of steps (50 ms each), starting what it asks for. */
	protected void steps(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			app.step();
		}
	}

	/** Another app (the camera, the gallery, a screen above) comes in front: the screen is paused... */
	protected static void pause(Activity screen) {
		// Only onPause and onResume run, not onStop or onRestart.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
	}

	/** ...and resumed when it comes back, after its result. */
	protected static void resume(Activity screen) {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		idle();
	}

	/** The screen below comes back to the front when the one above has finished. */
	protected static void back(Activity below) {
		pause(below);
		resume(below);
	}

	/** The next intent the app started (a call, a text, a pick), taken off the queue. */
	protected static Intent startedIntent() {
		// Null when nothing is queued; only intents for other apps stay here, because step starts
		// the app's own.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The dialog shown last. */
	protected static AlertDialog dialog() {
		// The dialog Robolectric saw last, which may already be dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the dialog shown last with the given button and returns its message. */
	protected static String answer(int button) {
		AlertDialog dialog = dialog();
		// A dialog without a message gives null.
		String message = shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		idle();
		return message;
	}

	/** Picks an action bar item of the given screen. */
	protected static void menu(Activity screen, int item) {
		// item is the menu item's id.
		shadowOf(screen).clickMenuItem(item);
		idle();
	}
}
