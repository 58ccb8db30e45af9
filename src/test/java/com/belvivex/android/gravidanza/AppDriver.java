package com.belvivex.android.gravidanza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
	final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher activity and follows the app until it settles. */
	public Activity launch() throws Exception {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return settle();
	}

	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		current = Robolectric.buildActivity(type, intent).setup().get();
		return current;
	}

	/**
	 * Lets 50 ms pass on the main looper (and a little real time for the network), then starts the
	 * next activity the app asked for, if it is one of its own. True when something was started.
	 */
	public boolean step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
			shadowOf(app).getNextStartedActivity();
			start(next);
			return true;
		}
		return false;
	}

	/** Follows the app until nothing new has been started for two seconds (at most a minute). */
	public Activity settle() throws Exception {
		long end = System.currentTimeMillis() + 60000, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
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
		for (int i = 0; i < 10; i++) {
			step();
		}
		return screen.cast(current);
	}

	/** The texts of the shown views, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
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
		try (InputStream in = AppDriver.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			p.load(in);
		}
		return new File(p.getProperty("android_resource_apk")).getParentFile();
	}
}
