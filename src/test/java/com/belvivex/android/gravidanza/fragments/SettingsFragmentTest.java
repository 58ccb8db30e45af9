/*
 * Robolectric tests that drive the pregnancy settings screen through MainActivity's drawer, as a
 * user would, and then check the stored Pregnancy, the PregnancyWheel, the home and calendar
 * screens and the sync operations left pending. Each test either starts the app with startApp and
 * a number of days into the pregnancy, or first saves its own Pregnancy rows and then calls
 * startMain. The helpers at the end wrap the shared support class: open gives a drawer row ten
 * steps, answer presses a dialog button and then steps, and pending searches the pending changes
 * for one operation.
 */
package com.belvivex.android.gravidanza.fragments;

import static com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivityTest.child;
import static com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivityTest.dayText;
import static com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivityTest.pickDate;
import static com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivityTest.pickNumbers;
import static com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivityTest.tap;
import static com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivityTest.ts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.birth.BirthActivity;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.fragments.home.HomeFragment;
import com.belvivex.android.gravidanza.model.api.SyncronizerManager;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/**
 * The pregnancy's settings screen, from the drawer of MainActivity: editing and saving, the
 * birth, the interruption.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends MainScreenTestSupport {

	@Test
	public void savedSettingsReachTheWheelTheCalendarAndThePendingSync() throws Exception {
		// startApp's second argument is how many days into the pregnancy the user is; 100 here.
		startApp("settings@mail.example", 100);
		// the calendar, once shown, keeps the type it read
		open(R.string.menu_calendario);
		open(R.string.menu_impostazioni);

		// The new due date, 150 days from today; the home text, the stored timestamp and both
		// dates in the pending update are all derived from it.
		LocalDate expected = LocalDate.now().plusDays(150);
		((Spinner) main.findViewById(R.id.spinner_calendar_type)).setSelection(1);
		((TextView) main.findViewById(R.id.in_cycle_duration)).setText("30");
		pickDate(app, main.findViewById(R.id.data_presunta_parto), expected);
		((Spinner) main.findViewById(R.id.in_children_number)).setSelection(1);
		// The step lets the spinner's selection reach the screen, so the children list has two
		// rows before child fills rows 0 and 1; selection 1 is saved as two children.
		app.step();
		child(app, main, 0, "Luca", PregnancyChildren.SEX_MALE);
		child(app, main, 1, "Sara", PregnancyChildren.SEX_FEMALE);
		// the picker opens again on the tenth it was given
		pickNumbers(app, main.findViewById(R.id.in_peso_iniziale), 62, 3, R.id.weight_unity, R.id.weight_decimal);
		// Reopening the weight picker checks that it starts on the tenth chosen before, 3, and the
		// dialog is dismissed without a choice.
		main.findViewById(R.id.in_peso_iniziale).performClick();
		assertEquals(3, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.weight_decimal)).getValue());
		ShadowDialog.getLatestDialog().dismiss();
		// This second choice, 62 and 5, is the one saved, so the stored start weight is 62.5.
		pickNumbers(app, main.findViewById(R.id.in_peso_iniziale), 62, 5, R.id.weight_unity, R.id.weight_decimal);
		// The height picker has no decimal picker, so 0 is passed for its id; 165 comes back as
		// 165.0.
		pickNumbers(app, main.findViewById(R.id.in_altezza), 165, 0, R.id.height_unity, 0);
		afterLastSync();
		tap(app, main, R.id.menu_option_settings_save);
		// The steps let the save finish and HomeFragment replace the settings before the asserts.
		steps(5);

		assertTrue(shown(main) instanceof HomeFragment);
		// Focusing the wheel's birthday button makes the second home message row show the due date
		// as a long textual date.
		main.findViewById(R.id.wheel_bt_birthday).requestFocus();
		assertEquals(DateHelper._getTextualExtendedDate(main, ts(expected)),
				((TextView) main.findViewById(R.id.home_message_row2)).getText().toString());

		// Only one pregnancy exists, so the first row is the one just saved.
		Pregnancy p = Pregnancy.listAll(Pregnancy.class).get(0);
		assertEquals(ts(expected), p.getExpectedDate().longValue());
		assertEquals(Integer.valueOf(30), p.getCycleDuration());
		assertEquals(Integer.valueOf(2), p.childNum);
		assertEquals(62.5, p.getStartWeight(), 1e-9);
		assertEquals(165.0, p.getStartHeight(), 1e-9);
		assertEquals("Luca,Sara", p.getCumulateChildrenNames());

		// The update waiting to sync for the settings record; its dates are day strings, and the
		// last period lies 282 days before the due date.
		Map<String, Object> update = pending("settings", "update");
		assertNotNull(update);
		assertEquals(dayText(expected), update.get("presumed_birthdate"));
		assertEquals(dayText(expected.minusDays(282)), update.get("last_menstrual_date"));
		assertEquals(62.5, ((Number) update.get("weight_before")).doubleValue(), 1e-9);

		// 130 days gone: the calendar now pages by pregnancy month, the fifth
		open(R.string.menu_calendario);
		// The calendar, opened again after the save, now names its page by pregnancy month number
		// with a degree sign.
		assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("5° " + main.getString(R.string.month)));
	}

	@Test
	public void theBirthIsRecordedHomeShowsTheNewbornBandAndANewPregnancyStartsAtWelcome() throws Exception {
		// At 270 days the pregnancy is near term; the "became a mother" button opens
		// BirthActivity.
		startApp("birth@mail.example", 270);
		open(R.string.menu_impostazioni);

		main.findViewById(R.id.bt_sono_diventata_mamma).performClick();
		BirthActivity birth = app.until(BirthActivity.class);
		LocalDate born = LocalDate.now().minusDays(1);
		pickDate(app, birth.findViewById(R.id.in_birthday_date), born);
		child(app, birth, 0, "Giulia", PregnancyChildren.SEX_FEMALE);
		birth.findViewById(R.id.bt_birth_save).performClick();
		// Saving the birth closes BirthActivity itself.
		assertTrue(birth.isFinishing());

		Pregnancy p = Pregnancy.listAll(Pregnancy.class).get(0);
		// getStartingDay cuts the stored birth time to the start of its day, so it can equal
		// ts(born).
		assertEquals(ts(born), DateHelper.getStartingDay(p.getBirthDate()).longValue());
		assertEquals("Giulia", p.getCumulateChildrenNames());

		open(R.string.menu_home);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fascia_scarica_neonato).getVisibility());
		// The birth day travels to the server as preg_birthdate in the pending settings update.
		assertEquals(dayText(born), pending("settings", "update").get("preg_birthdate"));

		open(R.string.menu_impostazioni);
		// After a birth the same button offers a new pregnancy and leads to WelcomeActivity.
		assertEquals(main.getString(R.string.inizia_nuova_gravidanza),
				((TextView) main.findViewById(R.id.sono_diventata_mamma_button_text)).getText().toString());
		main.findViewById(R.id.bt_sono_diventata_mamma).performClick();
		WelcomeActivity welcome = app.until(WelcomeActivity.class);
		// The welcome form starts blank: no due date and one child row with no name.
		assertEquals("", ((TextView) welcome.findViewById(R.id.in_expected_date)).getText().toString());
		ListView children = (ListView) welcome.findViewById(R.id.children_detail_list);
		assertEquals(1, children.getCount());
		assertNull(((PregnancyChildren) children.getItemAtPosition(0)).getName());
	}

	@Test
	public void anInterruptedPregnancyWhoseDataIsErasedIsSentAsADeleteAndWelcomeFollows() throws Exception {
		Store.Account account = startApp("interrupt@mail.example", 60);
		// Waiting until the server holds the settings record makes the erase a change to a record
		// the server already has, so it must go out as a delete.
		await(() -> !server.store.records(account.id, "settings").isEmpty());
		open(R.string.menu_impostazioni);

		main.findViewById(R.id.bt_interrompi_gravidanza).performClick();
		// The first answer confirms the interruption; the second chooses to erase the data.
		answer(app, DialogInterface.BUTTON_POSITIVE);
		answer(app, DialogInterface.BUTTON_POSITIVE);
		app.until(WelcomeActivity.class);

		// The erased pregnancy stays in the local database, marked deleted and given an end date.
		Pregnancy p = Pregnancy.findById(Pregnancy.class, 1L);
		assertEquals(Integer.valueOf(1), p.getDeleted());
		assertTrue(p.getEndDate() > 0);

		restart(WelcomeActivity.class);
		Store.Record record = server.store.records(account.id, "settings").get(0);
		// Once the app runs again, the server's record ends up marked deleted.
		await(() -> record.deleted);
		// the server has it: the delete is not sent again
		await(() -> pending("settings", "delete") == null);
	}

	@Test
	public void byAScanTheSettingsShowTheScanRowsAndDateThePregnancyFromIt() throws Exception {
		startMain("scan@mail.example", pregnantSince(50));
		open(R.string.menu_impostazioni);

		((Spinner) main.findViewById(R.id.spinner_method)).setSelection(1);
		app.step();
		for (int row : new int[] { R.id.riga_durata_ciclo, R.id.riga_datamestruazione, R.id.riga_dataconcepimento }) {
			assertEquals(View.GONE, main.findViewById(row).getVisibility());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.riga_dataecografia).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.riga_epocagestazionale).getVisibility());
		LocalDate scan = LocalDate.now().minusDays(10);
		pickDate(app, main.findViewById(R.id.in_ecography_date), scan);
		// The gestational age picker is set to 10 weeks and 2 days, which is 72 days; 72 + 208 =
		// 280.
		pickNumbers(app, main.findViewById(R.id.in_gestation_epoc), 2, 10, R.id.unity, R.id.decimal);
		tap(app, main, R.id.menu_option_settings_save);

		Pregnancy p = Pregnancy.listAll(Pregnancy.class).get(0);
		assertEquals(Integer.valueOf(1), p.getBirthDateCalculationMethod());
		// 10 weeks and 2 days at the scan: 208 days to go
		assertEquals(ts(scan.plusDays(208)), p.getExpectedDate().longValue());
	}

	@Test
	public void fewerChildrenKeepTheFirstOnesAndDropTheRest() throws Exception {
		// Two children saved with the pregnancy's id, and childNum 2 to match them.
		Pregnancy twins = pregnantSince(80);
		twins.setChildNum(2);
		twins.save();
		for (String name : new String[] { "Luca", "Sara" }) {
			PregnancyChildren child = new PregnancyChildren(twins.getId());
			child.setName(name);
			child.save();
		}
		startMain("twins@mail.example", twins);
		open(R.string.menu_impostazioni);
		assertEquals(2, ((ListView) main.findViewById(R.id.children_detail_list)).getCount());

		((Spinner) main.findViewById(R.id.in_children_number)).setSelection(0);
		app.step();
		tap(app, main, R.id.menu_option_settings_save);

		PregnancyWheel.reset();
		// Only the first child, Luca, is kept, on the wheel and in the cumulated names alike.
		assertEquals(1, PregnancyWheel.getChildren().size());
		assertEquals("Luca", PregnancyWheel.getChildren().get(0).getName());
		assertEquals("Luca", Pregnancy.listAll(Pregnancy.class).get(0).getCumulateChildrenNames());
	}

	@Test
	public void aPregnancyInterruptedKeepingItsDataEndsAndOnlyANewOneIsOffered() throws Exception {
		startMain("keep@mail.example", pregnantSince(60));
		open(R.string.menu_impostazioni);

		main.findViewById(R.id.bt_interrompi_gravidanza).performClick();
		// Positive confirms the interruption, negative keeps the data instead of erasing it.
		answer(app, DialogInterface.BUTTON_POSITIVE);
		answer(app, DialogInterface.BUTTON_NEGATIVE);

		assertTrue(shown(main) instanceof SettingsFragment);
		Pregnancy p = Pregnancy.listAll(Pregnancy.class).get(0);
		assertTrue(p.getEndDate() > 0);
		assertEquals(Integer.valueOf(0), p.getDeleted());
		// an ended pregnancy is neither added nor updated on the server
		assertTrue(SyncronizerManager.getAllPendingChanges().isEmpty());
		// Leaving for home and coming back builds the settings screen again for the ended
		// pregnancy.
		open(R.string.menu_home);
		open(R.string.menu_impostazioni);
		assertEquals(main.getString(R.string.inizia_nuova_gravidanza),
				((TextView) main.findViewById(R.id.sono_diventata_mamma_button_text)).getText().toString());
		// The interrupt button is gone, and the birth button only offers a new pregnancy.
		assertEquals(View.GONE, main.findViewById(R.id.bt_interrompi_gravidanza).getVisibility());
	}

	@Test
	public void erasingOnePregnancyWhileAnotherIsCurrentGoesHomeToTheOther() throws Exception {
		// A second pregnancy, 100 days in with the child Marco, exists before the current one is
		// created and erased.
		Pregnancy other = pregnantSince(100);
		PregnancyChildren marco = new PregnancyChildren(other.getId());
		marco.setName("Marco");
		marco.save();
		startMain("two@mail.example", pregnantSince(30));
		open(R.string.menu_impostazioni);
		child(app, main, 0, "Luca", PregnancyChildren.SEX_MALE);

		main.findViewById(R.id.bt_interrompi_gravidanza).performClick();
		answer(app, DialogInterface.BUTTON_POSITIVE);
		answer(app, DialogInterface.BUTTON_POSITIVE);

		assertTrue(shown(main) instanceof HomeFragment);
		// Because another pregnancy remains, MainActivity stays in front and no welcome screen
		// opens.
		assertSame(main, app.current);
		// The wheel moves to the other pregnancy and its children's names.
		assertEquals(other.getId(), PregnancyWheel.getCurrentPregnancy().getId());
		assertEquals("Marco", PregnancyWheel.getCumulateNames());
	}

	// ----

	/** MainActivity as the app opens it for a signed-in user with the given pregnancy. */
	void startMain(String email, Pregnancy pregnancy) throws Exception {
		// The caller has already saved the pregnancy; this signs the user in, shows MainActivity
		// and lets it take one step.
		signedIn(email, null);
		showMain();
		app.step();
	}

	/** Opens the drawer's row and gives it the time a user does (over 400 ms). */
	void open(int label) throws Exception {
		drawer(label);
		steps(10);
	}

	/** Answers the dialog shown last, then lets the app take a step. */
	static void answer(AppDriver app, int button) throws Exception {
		answer(button);
		// The step lets the app act on the answer, for instance to show the next dialog.
		app.step();
	}

	/** The data of the pending operation of the given type, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> pending(String type, String op) {
		// The first pending operation matching both op and type wins; each one's data is read as a
		// map.
		for (ApiOperationRequest r : SyncronizerManager.getAllPendingChanges()) {
			Map<String, Object> data = (Map<String, Object>) r.getData();
			// The type is read from the data's "type" key, and null is returned when nothing
			// matches, which tests use to assert that nothing is pending.
			if (op.equals(r.getOp()) && type.equals(data.get("type"))) {
				return data;
			}
		}
		return null;
	}
}
