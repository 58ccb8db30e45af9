package com.belvivex.android.gravidanza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarWeekActivity;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.fragments.calendar.WeekFragment;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.InformationBarElementDao;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.support.StaticDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs the app under Robolectric as its host runs it: the manifest's launcher intent, then each
 * activity the app starts, while the clock, the main looper and the network (the stand-in server,
 * as the JVM's proxy) go on.
 */
public class AppDriver {

	public Activity current;
	/**
	 * The application object Robolectric created and ran onCreate on for this test.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/** The activities set up so far, the shown one last. */
	final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/**
	 * Each test's app starts as a new process: the database is new, and the rows and screens the
	 * app keeps in static fields go too.
	 */
	public static void newProcess() {
		// Every DAO and static list is reset; without this, one test's user and pregnancy would
		// appear in the next.
		UserDao.resetDao();
		InternalSettingsDao.resetDao();
		PregnancyDao.resetDao();
		BalanceMeasurementDao.resetDao();
		InformationBarElementDao.resetDao();
		NoteDao.resetDao();
		PregnancyWheel.reset();
		MenuList.reset();
		GravidanzaApplication.getInstance().resetStaticData();
		StaticDB.Close();
		// The calendar screens' static selections start unset, as in a new process.
		CalendarFragment.setCalendarType(null);
		CalendarWeekActivity.setCurrentPage(null);
		WeekFragment.currentSelected = null;
		CalendarNewNoteActivity._note = null;
		CalendarNewNoteActivity._timestamp = null;
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() throws Exception {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component, as the launcher intent does.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume and makes it visible.
		started.add(Robolectric.buildActivity(type, intent).setup());
		current = started.get(started.size() - 1).get();
		return current;
	}

	/** Closes the shown activity and brings back the one under it, as Back does. */
	public Activity back() {
		// At least two activities must be started. The screen below was never paused when the top
		// one started, so it is paused and stopped here before the restart.
		started.remove(started.size() - 1).pause().stop().destroy();
		current = started.get(started.size() - 1).pause().stop().restart().resume().get();
		return current;
	}

	/** Runs until the app shows another activity (at most 20 steps). */
	public Activity next() throws Exception {
		Activity before = current;
		// Stops at the first new activity; after 20 steps (1 s of looper time) it returns the same
		// one.
		for (int i = 0; i < 20 && current == before; i++) {
			step();
		}
		return current;
	}

	/** A finger down and up on the view, then the main looper runs. */
	public static void tap(View view) {
		tap(view, 1f, 1f);
	}

	/** A finger down and up at the given point of the view, then the main looper runs. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events share the down time; the up follows 50 ms later, well under the long-press
		// timeout, so it reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click that the up event posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets 50 ms pass on the main looper (and a little real time for the network), then starts the
	 * next activity the app asked for, if it is one of its own. True when something was started.
	 */
	public boolean step() throws Exception {
		// Moves the looper's clock 50 ms ahead and runs every message due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The looper's clock is simulated, but the network threads need real time.
		Thread.sleep(10);
		Intent next = shadowOf(app).peekNextStartedActivity();
		// Intents for other apps (a call, the camera) stay queued for the test to read.
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
			// Takes the peeked intent off the queue so it is not started twice.
			shadowOf(app).getNextStartedActivity();
			start(next);
			return true;
		}
		return false;
	}

	/** Follows the app until nothing new has been started for five seconds (at most a minute). */
	public Activity settle() throws Exception {
		// Both limits are real time, and each step takes at least 10 ms of it.
		long end = System.currentTimeMillis() + 60000, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 5000) {
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
		}
		return current;
	}

	/** Follows the app until the given screen is shown (at most a minute). */
	public <T extends Activity> T until(Class<T> screen) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
			step();
		}
		// After the screen appears, ten more steps (500 ms) let it finish loading. If it was never
		// reached, or another screen followed, the cast throws.
		for (int i = 0; i < 10; i++) {
			step();
		}
		return screen.cast(current);
	}

	/** The texts of the shown views, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A hidden or gone group also hides its children's texts.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Draws the current screen into a PNG. */
	public void screenshot(File file) throws Exception {
		View decor = current.getWindow().getDecorView();
		// A view not yet laid out measures 0, and a bitmap needs at least 1×1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The build directory (target/ or the one given to Maven), where the resource apk was made. */
	public static File buildDir() throws Exception {
		Properties p = new Properties();
		// Robolectric's test configuration, written by the Android build, names the resource apk.
		try (InputStream in = AppDriver.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			p.load(in);
		}
		return new File(p.getProperty("android_resource_apk")).getParentFile();
	}
}
