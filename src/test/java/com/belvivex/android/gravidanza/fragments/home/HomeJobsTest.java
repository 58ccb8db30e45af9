/*
 * Exercises the Home fragment that a signed-in user reaches after launch. It covers the wheel's
 * three readings and its icons, the hint bar, the shortcut images, the custom photo and the band
 * shown after the birth. Each test prepares data with the inherited helpers and saved model rows
 * before home() launches, because Home reads that data when it builds its screen. Cycles of pause
 * and resume make Home rebuild after a change. The rule fixes the default zone to UTC, so the
 * app's day counts match LocalDate.now(ZoneOffset.UTC).
 */
package com.belvivex.android.gravidanza.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessBalanceActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementBalanceActivity;
import com.belvivex.android.gravidanza.fragments.DiaryFragment;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphBalanceFragment;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.db.vo.InformationBarElement;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home, from the app's launcher: the wheel, the hint, the shortcuts, the photo and the newborn
 * band. Days are counted in UTC, so no summer time moves them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends MainScreenTestSupport {

	/**
	 * Seconds in a day. Model times here are Unix seconds, as the division of currentTimeMillis by
	 * 1000 shows.
	 */
	static final long DAY = 24 * 3600;

	@Rule
	public final DefaultTimeZone zone = new DefaultTimeZone("UTC");

	/** A signed-in user starts the app and lands on Home. */
	void home() throws Exception {
		launch();
		assertTrue(shown(main) instanceof HomeFragment);
	}

	static int drawn(Activity a, int id) {
		// Reads the resource id Robolectric recorded for the ImageView's drawable, so icons are
		// compared by resource id, not by pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String longDate(LocalDate day) {
		// Builds the long Italian date form the app shows (weekday, day, month, year) and
		// capitalises its first letter, so "venerdì" becomes "Venerdì".
		String s = day.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ITALIAN));
		return s.substring(0, 1).toUpperCase(Locale.ITALIAN) + s.substring(1);
	}

	@Test
	public void theWheelShowsDaysGoneCountdownAndExpectedDate() throws Exception {
		signedIn("wheel@mail.example", null);
		// Day 100 gives the worked numbers below: 98 days are 14 weeks, plus 2 days. With 180 days
		// left the expected date is today plus 180, at 280 days from the start.
		Pregnancy p = pregnantSince(100);
		PregnancyChildren girl = new PregnancyChildren(p.getId());
		girl.setSex(PregnancyChildren.SEX_FEMALE);
		girl.save();
		home();

		assertEquals("Sei incinta da", text(main, R.id.home_message_row1));
		assertEquals("14 settimane e 2 giorni", text(main, R.id.home_message_row2));
		// Each wheel button changes both message rows; tapping the duration button brings back the
		// first reading.
		AppDriver.tap(main.findViewById(R.id.wheel_bt_countdown));
		assertEquals("Mancano ancora", text(main, R.id.home_message_row1));
		assertEquals("180 giorni", text(main, R.id.home_message_row2));
		AppDriver.tap(main.findViewById(R.id.wheel_bt_birthday));
		assertEquals("Data presunta del parto", text(main, R.id.home_message_row1));
		assertEquals(longDate(LocalDate.now(ZoneOffset.UTC).plusDays(180)), text(main, R.id.home_message_row2));
		AppDriver.tap(main.findViewById(R.id.wheel_bt_duration));
		assertEquals("14 settimane e 2 giorni", text(main, R.id.home_message_row2));

		// a girl, in the fourth month (days 93 to 123)
		assertEquals(R.drawable.child_icon_w, drawn(main, R.id.wheel_child_icon));
		assertEquals(R.drawable.wheel_month_04_w, drawn(main, R.id.wheel_current_month));
		assertEquals(R.drawable.wheel_bt_countdown_w, drawn(main, R.id.wheel_bt_countdown));
	}

	@Test
	public void theHintOpensItsScreen() throws Exception {
		signedIn("hint@mail.example", null);
		pregnantSince(100);
		home();

		// infoBarElement is static and chosen at random when Home shows, so the test reads
		// whichever hint was picked and checks the matching branch.
		InformationBarElement hint = HomeFragment.infoBarElement;
		assertEquals(hint.getMessage(main), text(main, R.id.home_answer_text));
		main.findViewById(R.id.home_answer).performClick();
		if (hint.getActivity() != null) {
			assertEquals(hint.getActivity(), app.next().getClass());
		} else {
			// A fragment hint is swapped in by a pending fragment transaction. Idling the main
			// looper runs it, and then that exact instance must sit in the content frame, resumed.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertSame(hint.getFragment(), shown);
			assertTrue(shown.isResumed());
		}
	}

	@Test
	public void aHintOpensItsScreenAlsoAfterTheCalendarsHint() throws Exception {
		signedIn("hints@mail.example", null);
		pregnantSince(100);
		home();

		// The calendar hint is opened first and Home is reopened from the drawer. The weight hint
		// is then tapped after another hint's fragment has already been shown.
		assertTrue(hint(CalendarFragment.class) instanceof CalendarFragment);
		assertTrue(drawer(R.string.menu_home) instanceof HomeFragment);
		Fragment weight = hint(GraphBalanceFragment.class);
		assertTrue(String.valueOf(weight), weight instanceof GraphBalanceFragment);
		assertTrue(weight.isResumed());
		// back goes from the hint's screen to Home
		main.onBackPressed();
		// Idling lets the back transaction finish before the content frame is read.
		idle();
		assertTrue(String.valueOf(shown(main)), shown(main) instanceof HomeFragment);
	}

	/** Comes back to Home until it shows the hint of the given screen (picked at random), then taps it. */
	Fragment hint(Class<?> screen) {
		// Up to 200 cycles of pause and resume, each giving Home a chance to pick a new hint. If
		// none matches, whatever hint is current gets tapped, and the caller's instanceof check
		// reports the miss.
		for (int i = 0; i < 200 && !screen.isInstance(HomeFragment.infoBarElement.getFragment()); i++) {
			pause(main);
			resume(main);
		}
		main.findViewById(R.id.home_answer).performClick();
		idle();
		return shown(main);
	}

	@Test
	public void theShortcutsOpenANoteTheFirstWeighingAndTheArticles() throws Exception {
		signedIn("shortcuts@mail.example", null);
		pregnantSince(100);
		home();

		// With nothing recorded, the mood image opens a new note and the weight image opens the
		// first weighing. The articles image swaps DiaryFragment into MainActivity instead of
		// starting an activity.
		main.findViewById(R.id.status_image).performClick();
		assertEquals(CalendarNewNoteActivity.class, app.next().getClass());
		main.findViewById(R.id.actual_weight_image).performClick();
		assertEquals(FirstAccessBalanceActivity.class, app.next().getClass());
		main.findViewById(R.id.last_post_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DiaryFragment);
	}

	@Test
	public void aPhotoTakenOrPickedReplacesTheWheelUntilTheOriginalIsRestored() throws Exception {
		signedIn("photo@mail.example", null);
		pregnantSince(100);
		home();
		ImageView photo = (ImageView) main.findViewById(R.id.pregnancy_photo);
		assertEquals(View.GONE, photo.getVisibility());

		// take one: the camera hands back the picture
		choose(main, AlertDialog.BUTTON_NEGATIVE);
		// Robolectric records the camera intent instead of starting it. The result is delivered
		// between pause and resume, as when the user comes back from a camera screen.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		pause(main);
		// The camera hands back a 320x240 bitmap in the "data" extra. The app writes it to the
		// file whose path it keeps in the internal settings, and the 320-pixel side is brought
		// down to 250.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(320, 240)));
		resume(main);
		String taken = InternalSettingsDao.getPregnancyImageUrl();
		assertTrue(new File(taken).length() > 0);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// at most 250 pixels a side
		assertEquals(250, photo.getDrawable().getIntrinsicWidth());

		// pick one: the gallery hands back its address
		choose(main, AlertDialog.BUTTON_POSITIVE);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(100, 200).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A gallery result carries only a content URI, so the shadow content resolver is given PNG
		// bytes to serve for it. The 100x200 picture stays 100 wide, since 200 is within the
		// limit.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		pause(main);
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		resume(main);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(100, photo.getDrawable().getIntrinsicWidth());

		// restore the original
		choose(main, AlertDialog.BUTTON_NEUTRAL);
		// Restoring the original hides the photo and clears the stored path. The pause and resume
		// that follow check that Home rebuilt from the settings keeps the photo hidden.
		assertEquals(View.GONE, photo.getVisibility());
		assertNull(InternalSettingsDao.getPregnancyImageUrl());
		pause(main);
		resume(main);
		assertEquals(View.GONE, photo.getVisibility());
	}

	static Bitmap picture(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid-colour bitmap; the checks depend only on its size.
		b.eraseColor(0xff8844aa);
		return b;
	}

	static void choose(MainActivity main, int button) {
		// Opens the change-image dialog, checks its message and presses the button. The tests use
		// negative for the camera, positive for the gallery and neutral to restore.
		main.findViewById(R.id.button_change_image).performClick();
		assertEquals(main.getString(R.string.vuoi_caricare_un_immagine_personalizzata), answer(button));
	}

	@Test
	public void afterTheBirthHomeOffersTheNewbornApp() throws Exception {
		signedIn("newborn@mail.example", null);
		pregnantSince(275);
		PregnancyChildren boy = new PregnancyChildren();
		boy.setSex(PregnancyChildren.SEX_MALE);
		// A pregnancy started 275 days ago and a birth two days ago give 273 days, exactly 39
		// weeks (39 x 7), which the second message row shows.
		PregnancyWheel.birth(System.currentTimeMillis() / 1000 - 2 * DAY, new ArrayList<>(Arrays.asList(boy)), false);
		home();

		// After the birth the shortcut band is hidden and the download band shown in its place.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fascia_bottoni).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fascia_scarica_neonato).getVisibility());
		assertEquals(main.getString(R.string.information_bar_13), text(main, R.id.home_answer_text));
		assertEquals("La gravidanza è durata", text(main, R.id.home_message_row1));
		assertEquals("39 settimane", text(main, R.id.home_message_row2));
		main.findViewById(R.id.scarica_app_neonato).performClick();
		// The download button's intent is read from Robolectric's record of started activities.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.belvivex.neonato", store.getDataString());
	}

	@Test
	public void theBottomBarShowsTheLastMoodAndWeightWhileThePregnancyIsCurrent() throws Exception {
		signedIn("bar@mail.example", null);
		pregnantSince(100);
		Note note = new Note();
		// A note and a weighing dated a day ago. The bar shows mood 4's home icon and the weight
		// text in place of the first-weighing image.
		note.setNoteDate(System.currentTimeMillis() / 1000 - DAY);
		note.setMood(4);
		note.save();
		BalanceMeasurement weight = new BalanceMeasurement();
		weight.setWeight(62.5);
		weight.setWhenDate(System.currentTimeMillis() / 1000 - DAY);
		weight.save();
		home();

		assertEquals(R.drawable.umore_4_home, drawn(main, R.id.status_image));
		assertEquals(View.GONE, main.findViewById(R.id.actual_weight_image).getVisibility());
		assertEquals("62.5 Kg", text(main, R.id.current_weight));
		main.findViewById(R.id.current_weight_area).performClick();
		assertEquals(NewMeasurementBalanceActivity.class, app.next().getClass());
		// The measurement editor receives the last weighing through its static field.
		assertEquals(62.5, NewMeasurementBalanceActivity.balanceMeasurement.getWeight(), 0);

		// a pregnancy that is no longer the current one: the shortcuts do nothing
		PregnancyWheel.getCurrentPregnancy().setCurrent(0);
		pause(main);
		resume(main);
		main.findViewById(R.id.status_image).performClick();
		main.findViewById(R.id.current_weight_area).performClick();
		main.findViewById(R.id.last_post_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}
}
