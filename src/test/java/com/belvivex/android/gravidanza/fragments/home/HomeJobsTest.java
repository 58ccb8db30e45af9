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
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessBalanceActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementBalanceActivity;
import com.belvivex.android.gravidanza.fragments.DiaryFragment;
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
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Home, from the app's launcher: the wheel, the hint, the shortcuts, the photo and the newborn
 * band. Days are counted in UTC, so no summer time moves them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends ServerTestSupport {

	static final long DAY = 24 * 3600;
	TimeZone zone;
	AppDriver app;

	@Before
	public void newProcess() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		AppDriver.newProcess();
		app = new AppDriver();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A signed-in user starts the app and lands on Home. */
	MainActivity home() throws Exception {
		app.launch();
		MainActivity main = app.until(MainActivity.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		return main;
	}

	/** Another app (the camera, the gallery) comes in front: the screen is paused... */
	static void pause(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
	}

	/** ...and resumed when it comes back, after its result. */
	static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int drawn(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String longDate(LocalDate day) {
		String s = day.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ITALIAN));
		return s.substring(0, 1).toUpperCase(Locale.ITALIAN) + s.substring(1);
	}

	@Test
	public void theWheelShowsDaysGoneCountdownAndExpectedDate() throws Exception {
		signedIn("wheel@mail.example", null);
		Pregnancy p = pregnantSince(100);
		PregnancyChildren girl = new PregnancyChildren(p.getId());
		girl.setSex(PregnancyChildren.SEX_FEMALE);
		girl.save();
		MainActivity main = home();

		assertEquals("Sei incinta da", text(main, R.id.home_message_row1));
		assertEquals("14 settimane e 2 giorni", text(main, R.id.home_message_row2));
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
		MainActivity main = home();

		InformationBarElement hint = HomeFragment.infoBarElement;
		assertEquals(hint.getMessage(main), text(main, R.id.home_answer_text));
		main.findViewById(R.id.home_answer).performClick();
		if (hint.getActivity() != null) {
			assertEquals(hint.getActivity(), app.next().getClass());
		} else {
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertSame(hint.getFragment(), shown);
			assertTrue(shown.isResumed());
		}
	}

	@Test
	public void theShortcutsOpenANoteTheFirstWeighingAndTheArticles() throws Exception {
		signedIn("shortcuts@mail.example", null);
		pregnantSince(100);
		MainActivity main = home();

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
		MainActivity main = home();
		ImageView photo = (ImageView) main.findViewById(R.id.pregnancy_photo);
		assertEquals(View.GONE, photo.getVisibility());

		// take one: the camera hands back the picture
		choose(main, AlertDialog.BUTTON_NEGATIVE);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		pause(main);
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
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(100, 200).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		pause(main);
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		resume(main);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(100, photo.getDrawable().getIntrinsicWidth());

		// restore the original
		choose(main, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(View.GONE, photo.getVisibility());
		assertNull(InternalSettingsDao.getPregnancyImageUrl());
		pause(main);
		resume(main);
		assertEquals(View.GONE, photo.getVisibility());
	}

	static Bitmap picture(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff8844aa);
		return b;
	}

	static void choose(MainActivity main, int button) {
		main.findViewById(R.id.button_change_image).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.vuoi_caricare_un_immagine_personalizzata), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void afterTheBirthHomeOffersTheNewbornApp() throws Exception {
		signedIn("newborn@mail.example", null);
		pregnantSince(275);
		PregnancyChildren boy = new PregnancyChildren();
		boy.setSex(PregnancyChildren.SEX_MALE);
		PregnancyWheel.birth(System.currentTimeMillis() / 1000 - 2 * DAY, new ArrayList<>(Arrays.asList(boy)), false);
		MainActivity main = home();

		assertEquals(View.INVISIBLE, main.findViewById(R.id.fascia_bottoni).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fascia_scarica_neonato).getVisibility());
		assertEquals(main.getString(R.string.information_bar_13), text(main, R.id.home_answer_text));
		assertEquals("La gravidanza è durata", text(main, R.id.home_message_row1));
		assertEquals("39 settimane", text(main, R.id.home_message_row2));
		main.findViewById(R.id.scarica_app_neonato).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.belvivex.neonato", store.getDataString());
	}

	@Test
	public void theBottomBarShowsTheLastMoodAndWeightWhileThePregnancyIsCurrent() throws Exception {
		signedIn("bar@mail.example", null);
		pregnantSince(100);
		Note note = new Note();
		note.setNoteDate(System.currentTimeMillis() / 1000 - DAY);
		note.setMood(4);
		note.save();
		BalanceMeasurement weight = new BalanceMeasurement();
		weight.setWeight(62.5);
		weight.setWhenDate(System.currentTimeMillis() / 1000 - DAY);
		weight.save();
		MainActivity main = home();

		assertEquals(R.drawable.umore_4_home, drawn(main, R.id.status_image));
		assertEquals(View.GONE, main.findViewById(R.id.actual_weight_image).getVisibility());
		assertEquals("62.5 Kg", text(main, R.id.current_weight));
		main.findViewById(R.id.current_weight_area).performClick();
		assertEquals(NewMeasurementBalanceActivity.class, app.next().getClass());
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
