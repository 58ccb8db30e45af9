/*
 * Robolectric tests that drive WelcomeActivity as a user would, against the test server set up by
 * ServerTestSupport. Each test signs in an account and reaches the screen through AppDriver. It
 * then fills fields, picks dates in dialogs and taps the done item, and checks the local Pregnancy
 * and PregnancyChildren rows, the main screen and the settings record the server's store receives.
 * The helpers at the end perform one UI action each and then call app.step(), so work queued by
 * that action runs before the next assertion. ts and dayText give a date in the two forms the
 * checks compare against: epoch seconds at local midnight and dd/MM/yyyy text.
 */
package com.belvivex.android.gravidanza.activities.firstrunning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/**
 * Setting up a pregnancy in WelcomeActivity, as the app's start routes a signed-in user with no
 * pregnancy there.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ServerTestSupport {

	/**
	 * Runs before every test, so each test starts from AppDriver.newProcess() and not from what
	 * the previous test left.
	 */
	@Before
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void aPregnancyFromTheLastPeriodIsSavedWithItsChildrenPushedAndShownOnTheWheel() throws Exception {
		Store.Account account = signedIn("welcome@mail.example", null);
		AppDriver app = new AppDriver();
		app.launch();
		// until returns the activity once WelcomeActivity is the current screen.
		WelcomeActivity welcome = app.until(WelcomeActivity.class);

		LocalDate lastPeriod = LocalDate.now().minusDays(70);
		// The cycle length is typed before any date is picked, because the last test shows that a
		// new cycle length clears dates picked before it.
		type(welcome, R.id.in_cycle_duration, "30");
		pickDate(app, welcome.findViewById(R.id.in_last_menstruation_date), lastPeriod);
		// The step after typing the child count lets the children list lay out its two rows, which
		// child() then reads with getChildAt.
		type(welcome, R.id.in_child_num, "2");
		app.step();
		child(app, welcome, 0, "Anna", PregnancyChildren.SEX_FEMALE);
		child(app, welcome, 1, "Sara", PregnancyChildren.SEX_FEMALE);
		afterLastSync();
		tap(app, welcome, R.id.menu_firstrunning_done);
		MainActivity main = app.until(MainActivity.class);

		// 30-day cycle: the corrected period is 2 days later, the birth 280 days after it
		long expected = ts(lastPeriod.plusDays(282));
		// Exactly one pregnancy must exist, so the done tap saved a single row.
		List<Pregnancy> saved = Pregnancy.listAll(Pregnancy.class);
		assertEquals(1, saved.size());
		Pregnancy p = saved.get(0);
		assertEquals(Integer.valueOf(1), p.getCurrent());
		assertEquals(expected, p.getExpectedDate().longValue());
		assertEquals(Integer.valueOf(2), p.childNum);
		// Only this pregnancy's children that are not deleted; the checks expect Anna in row 0 and
		// Sara in row 1.
		List<PregnancyChildren> kids = PregnancyChildren.find(PregnancyChildren.class, "pregnancy = ? and deleted = 0", "" + p.getId());
		assertEquals("Anna", kids.get(0).getName());
		assertEquals(Integer.valueOf(PregnancyChildren.SEX_FEMALE), kids.get(0).getSex());
		assertEquals("Sara", kids.get(1).getName());
		assertEquals(Integer.valueOf(PregnancyChildren.SEX_FEMALE), kids.get(1).getSex());
		// the pregnancy keeps their names and sex: two girls
		assertEquals("Anna,Sara", p.getCumulateChildrenNames());
		assertEquals(Integer.valueOf(PregnancyChildren.SEX_FEMALE), p.getCumulateSex());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_menu_list);
		// The first row of the drawer's list shows the cumulative names of the saved pregnancy.
		assertEquals("Anna,Sara", textOf(drawer.getAdapter().getView(0, null, drawer), R.id.pregnancy_name));

		// The push to the server runs asynchronously, so the test waits until a settings record
		// with presumed_birthdate has arrived.
		await(() -> !server.store.records(account.id, "settings").isEmpty()
				&& server.store.records(account.id, "settings").get(0).data.get("presumed_birthdate") != null);
		Store.Record record = server.store.records(account.id, "settings").get(0);
		// Worked example: lastPeriod is today minus 70, plus 282 gives today plus 212, formatted
		// dd/MM/yyyy as the record holds it.
		assertEquals(dayText(lastPeriod.plusDays(282)), record.data.get("presumed_birthdate"));
		assertEquals(30, ((Number) record.data.get("preg_menstrual_cycle_length")).intValue());
		assertEquals("F", record.data.get("gender"));
		// The local pregnancy is waited on until it carries the guid of the server's settings
		// record.
		await(() -> record.guid.equals(Pregnancy.listAll(Pregnancy.class).get(0).getGuid()));

		// the third wheel button: the expected date
		main.findViewById(R.id.wheel_bt_birthday).requestFocus();
		assertEquals(DateHelper._getTextualExtendedDate(main, expected),
				((TextView) main.findViewById(R.id.home_message_row2)).getText().toString());
	}

	@Test
	public void aPregnancyDatedByAScanIsSavedByTheRedatingMethod() throws Exception {
		Store.Account account = signedIn("scan@mail.example", null);
		AppDriver app = new AppDriver();
		// The intent opens WelcomeActivity directly, without the launcher's routing.
		WelcomeActivity welcome = (WelcomeActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));

		((Spinner) welcome.findViewById(R.id.spinner_method)).setSelection(PregnancyWheel.REDATING_METHOD);
		app.step();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.pregnancy_method_redating).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.pregnancy_method_classic).getVisibility());
		LocalDate scan = LocalDate.now().minusDays(20);
		pickDate(app, welcome.findViewById(R.id.in_ecography_date), scan);
		// 3 goes to the unity picker and 8 to the decimal one; the server record below reads them
		// as 3 days and 8 weeks.
		pickNumbers(app, welcome.findViewById(R.id.in_gestation_epoc), 3, 8, R.id.unity, R.id.decimal);
		tap(app, welcome, R.id.menu_firstrunning_done);

		// tap() has already stepped, so MainActivity is current without waiting with until.
		assertTrue(app.current instanceof MainActivity);
		// Worked example: 8 × 7 + 3 = 59 days at the scan, and 280 − 59 = 221 days from the scan
		// to the expected date.
		Pregnancy p = Pregnancy.listAll(Pregnancy.class).get(0);
		assertEquals(Integer.valueOf(PregnancyWheel.REDATING_METHOD), p.getBirthDateCalculationMethod());
		// 8 weeks and 3 days at the scan: 221 days to go
		assertEquals(ts(scan.plusDays(221)), p.getExpectedDate().longValue());
		await(() -> !server.store.records(account.id, "settings").isEmpty());
		Map<String, Object> sent = server.store.records(account.id, "settings").get(0).data;
		assertEquals("ridatazione", sent.get("preg_method"));
		assertEquals(dayText(scan), sent.get("ultrasound_date"));
		assertEquals(8, ((Number) sent.get("preg_presumed_weeks")).intValue());
		assertEquals(3, ((Number) sent.get("preg_presumed_days")).intValue());
	}

	@Test
	public void theDatePickedLastIsTheOneTheOthersAreWorkedOutFrom() throws Exception {
		signedIn("dates@mail.example", null);
		AppDriver app = new AppDriver();
		WelcomeActivity welcome = (WelcomeActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));

		// A last period is picked first, so the next pick can be seen to clear it.
		pickDate(app, welcome.findViewById(R.id.in_last_menstruation_date), LocalDate.now().minusDays(60));
		LocalDate conception = LocalDate.now().minusDays(30);
		pickDate(app, welcome.findViewById(R.id.in_conception_date), conception);
		assertEquals("", textOf(welcome, R.id.in_last_menstruation_date));
		// Conception is today minus 30, so the expected date shown is today plus 236.
		assertEquals(dayText(conception.plusDays(266)), textOf(welcome, R.id.in_expected_date));
		LocalDate expected = LocalDate.now().plusDays(200);
		pickDate(app, welcome.findViewById(R.id.in_expected_date), expected);
		// The expected date is picked last, so conception is worked back from it: today plus 200
		// minus 266 is today minus 66.
		assertEquals(dayText(expected.minusDays(266)), textOf(welcome, R.id.in_conception_date));
		tap(app, welcome, R.id.menu_firstrunning_done);

		// The saved pregnancy takes the expected date that was picked last, not one derived from
		// the earlier picks.
		assertEquals(ts(expected), Pregnancy.listAll(Pregnancy.class).get(0).getExpectedDate().longValue());
	}

	@Test
	public void withoutTheDatesItNeedsDoneIsHiddenOrDoesNothing() throws Exception {
		Store.Account account = signedIn("nodate@mail.example", null);
		AppDriver app = new AppDriver();
		WelcomeActivity welcome = (WelcomeActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// With no dates filled in, the done item is not in the shown view tree.
		assertFalse(shown(welcome, R.id.menu_firstrunning_done));

		// a new cycle length clears the dates picked before it; done, still shown, saves nothing
		pickDate(app, welcome.findViewById(R.id.in_last_menstruation_date), LocalDate.now().minusDays(60));
		type(welcome, R.id.in_cycle_duration, "30");
		assertEquals("", textOf(welcome, R.id.in_last_menstruation_date));
		assertEquals("", textOf(welcome, R.id.in_expected_date));
		// tap() asserts that done is shown; the checks at the end prove this tap saved nothing.
		tap(app, welcome, R.id.menu_firstrunning_done);

		// by a scan: a date with no gestational age is not enough
		((Spinner) welcome.findViewById(R.id.spinner_method)).setSelection(PregnancyWheel.REDATING_METHOD);
		app.step();
		pickDate(app, welcome.findViewById(R.id.in_ecography_date), LocalDate.now().minusDays(20));
		assertFalse(shown(welcome, R.id.menu_firstrunning_done));
		// the handler of the hidden item, called all the same, refuses too
		shadowOf(welcome).clickMenuItem(R.id.menu_firstrunning_done);
		app.step();

		// The screen neither moved on nor began finishing, no children were written and the server
		// got no settings.
		assertSame(welcome, app.current);
		assertFalse(welcome.isFinishing());
		assertTrue(PregnancyChildren.listAll(PregnancyChildren.class).isEmpty());
		assertTrue(server.store.records(account.id, "settings").isEmpty());
	}

	// ---- driving the screens as a user does

	public static long ts(LocalDate day) {
		// Seconds, not milliseconds, at midnight in the JVM's default zone, matching what the
		// expected-date checks compare with.
		return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	public static String dayText(LocalDate day) {
		return day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/**
	 * Only setText is called, with no focus or key events; the last test shows the screen reacting
	 * to such a change by clearing dates.
	 */
	public static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Taps a date field and sets the day in the picker it opens. */
	public static void pickDate(AppDriver app, View field, LocalDate day) throws Exception {
		// The click opens the date dialog, which ShadowDialog then reports as the latest one.
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, hence the minus one on the 1-to-12 month from
		// LocalDate.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		// The positive button delivers the date to the screen; updateDate alone only moves the
		// picker.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
	}

	/** Sets the number pickers of the dialog the field opens, then OK. */
	public static void pickNumbers(AppDriver app, View field, int first, int second, int firstId, int secondId) throws Exception {
		field.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(firstId)).setValue(first);
		// A secondId of 0 means the dialog has a single picker, and second is ignored.
		if (secondId != 0) {
			((NumberPicker) dialog.findViewById(secondId)).setValue(second);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
	}

	/** Name and sex of the child in the given row of the children list. */
	public static void child(AppDriver app, Activity screen, int row, String name, int sex) throws Exception {
		// getChildAt returns only laid-out rows, so the row must already be on screen after a
		// previous step.
		View item = ((ListView) screen.findViewById(R.id.children_detail_list)).getChildAt(row);
		((EditText) item.findViewById(R.id.in_child_name)).setText(name);
		((Spinner) item.findViewById(R.id.in_sex)).setSelection(sex);
		app.step();
	}

	static String textOf(Activity screen, int field) {
		// Searches the whole decor view, so fields in the action bar are found too.
		return textOf(screen.getWindow().getDecorView(), field);
	}

	static String textOf(View parent, int field) {
		return ((TextView) parent.findViewById(field)).getText().toString();
	}

	static boolean shown(Activity screen, int item) {
		View button = screen.getWindow().getDecorView().findViewById(item);
		// Null when the item is not in the view tree; isShown also requires every ancestor to be
		// visible.
		return button != null && button.isShown();
	}

	/** Taps an action bar item; it must be shown. */
	public static void tap(AppDriver app, Activity screen, int item) throws Exception {
		// On failure the message names the item by its resource entry name.
		assertTrue("not shown: " + screen.getResources().getResourceEntryName(item), shown(screen, item));
		// A click on the item's view, so hidden items cannot be tapped this way.
		screen.getWindow().getDecorView().findViewById(item).performClick();
		app.step();
	}
}
