/*
 * Builds pregnancies the way WelcomeActivity stores them, signs a user in, launches the app up to
 * MainActivity and works its navigation drawer. One test opens every drawer row and checks that
 * each shows its own fragment. Two tests use row 0, which opens PregnancyActivity, to switch
 * pregnancies or to start a new one after a birth. The last test takes a camera picture through
 * the drawer's avatar and checks it on the current screen and on a fresh MainActivity.
 */
package com.belvivex.android.gravidanza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.menu.MenuElement;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A signed-in user from the app's launcher to MainActivity, its drawer and what the drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTestSupport {

	/**
	 * Seconds, not milliseconds, because date2TimeStamp values are compared in seconds: 100 days
	 * back is 8,640,000 less than now.
	 */
	static final long DAY = 24 * 3600;

	/** A pregnancy as WelcomeActivity saves it: the last period, the rest calculated. */
	static Pregnancy pregnancy(int current, long lastPeriodDaysAgo) {
		// The constructor argument is 1 for the pregnancy the tests treat as current, and 0 for
		// the ended one in born().
		Pregnancy p = new Pregnancy(current);
		p.setLastMenstruationDate(DateHelper.date2TimeStamp(new Date()) - lastPeriodDaysAgo * DAY);
		return PregnancyHelper.calculateExpectedBirthDate(p);
	}

	/** A pregnancy that ended with a birth 20 days ago. */
	static Pregnancy born() {
		// The last period was 300 days ago and the birth 20 days ago; save() runs after
		// setBirthDate so the stored row carries the birth.
		Pregnancy p = pregnancy(0, 300);
		p.setBirthDate(DateHelper.date2TimeStamp(new Date()) - 20 * DAY);
		p.save();
		return p;
	}

	/** A signed-in user starts the app, up to MainActivity. */
	void start(String email) throws Exception {
		// A null token makes signedIn ask the server's store to issue a real one.
		signedIn(email, null);
		launch();
	}

	/** Taps the drawer's row and gives it the time a user does. */
	void open(int position) throws Exception {
		row(position);
		steps(10);
	}

	@Test
	public void aCurrentPregnancyGetsTheFullDrawerAndEachRowShowsItsScreen() throws Exception {
		pregnancy(1, 100);
		start("drawer@mail.example");

		ListView rows = drawerRows(main);
		// A current pregnancy gets 14 rows, against 7 once the switch in the next test lands on a
		// born one.
		assertEquals(14, rows.getCount());
		assertNotNull(((MenuElement) rows.getItemAtPosition(0)).getPregnancy());
		// The loop starts at 1 because row 0 carries the pregnancy and opens PregnancyActivity
		// rather than a fragment.
		for (int i = 1; i < rows.getCount(); i++) {
			MenuElement row = (MenuElement) rows.getItemAtPosition(i);
			open(i);
			Fragment shown = shown(main);
			// The label is the failure message; assertSame demands the very fragment instance the
			// row holds, not an equal one.
			assertSame(row.getLabel(), row.getFragment(), shown);
			assertTrue(row.getLabel(), shown.isResumed());
		}
	}

	@Test
	public void thePregnancyRowSwitchesToAnotherPregnancyWithItsOwnDrawer() throws Exception {
		Pregnancy past = born();
		Pregnancy current = pregnancy(1, 100);
		start("switch@mail.example");
		assertEquals(current.getId(), PregnancyWheel.getCurrentPregnancy().getId());

		open(0);
		PregnancyActivity pregnancies = app.until(PregnancyActivity.class);
		ListView list = (ListView) pregnancies.findViewById(R.id.pregnancy_list);
		assertEquals(2, list.getCount());
		// The new-pregnancy button stays hidden while a current pregnancy exists; the birth-only
		// test below expects it visible.
		assertEquals(View.GONE, pregnancies.findViewById(R.id.nuova_gravidanza).getVisibility());
		// the current pregnancy in white on its colour, the other in grey
		for (int i = 0; i < 2; i++) {
			boolean isCurrent = current.getId().equals(((Pregnancy) list.getItemAtPosition(i)).getId());
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pregnancy_name);
			// A null convertView makes the adapter build a fresh row, so each colour is read from
			// a newly bound view.
			assertEquals(isCurrent ? Color.WHITE : pregnancies.getResources().getColor(R.color.mouse_gray), name.getCurrentTextColor());
		}
		// Position 1 is the past pregnancy, as the check on the current id below confirms; the
		// positive button accepts the switch.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		answer(DialogInterface.BUTTON_POSITIVE);

		MainActivity again = app.until(MainActivity.class);
		assertEquals(past.getId(), PregnancyWheel.getCurrentPregnancy().getId());
		assertEquals(7, drawerRows(again).getCount());
	}

	@Test
	public void afterABirthThePregnancyRowStartsANewPregnancy() throws Exception {
		Pregnancy past = born();
		start("new@mail.example");

		open(0);
		PregnancyActivity pregnancies = app.until(PregnancyActivity.class);
		View newPregnancy = pregnancies.findViewById(R.id.nuova_gravidanza);
		assertEquals(View.VISIBLE, newPregnancy.getVisibility());
		newPregnancy.performClick();

		app.until(WelcomeActivity.class);
		assertNotEquals(past.getId(), PregnancyWheel.getCurrentPregnancy().getId());
		// The new pregnancy is current and has a birth date of 0, unlike past.
		assertEquals(0L, (long) PregnancyWheel.getCurrentPregnancy().getBirthDate());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theProfilePictureFromTheDrawerIsKeptAndShown() throws Exception {
		pregnancy(1, 100);
		start("picture@mail.example");

		main.findViewById(R.id.uploaded_avatar).performClick();
		// The negative button is the choice that starts the camera, as the captured intent's
		// action shows.
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is 40 by 30 red pixels; assertShows checks the width and the centre pixel at
		// (20, 15).
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The picture comes back in the "data" extra, the way a camera capture returns its
		// thumbnail.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		assertShows(main);
		// A new MainActivity must show the picture too, so it has to be kept, not just set on the
		// old view.
		assertShows(app.start(new Intent(main, MainActivity.class)));
	}

	static void assertShows(Activity main) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.uploaded_avatar)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(20, 15));
	}
}
