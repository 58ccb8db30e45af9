package com.belvivex.android.gravidanza;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The app's start: mvn -B test -Dtest=StartApp. Starts the stand-in server, runs the app from its
 * launcher (GravidanzaApplication, then SplashActivity) through the screens it opens, and prints
 * the screen it reaches (activity, title, texts) and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// StartApp has no ServerTestSupport, so it starts and stops its own server. The finally
		// block stops it even when the launch fails.
		StandInServer server = StandInServer.start(0, 0);
		server.useAsProxy();
		try {
			AppDriver.newProcess();
			AppDriver app = new AppDriver();
			app.launch();
			Activity screen = app.settle();
			CharSequence title = screen.getTitle();
			// When the support action bar is showing, its title is what the user sees. Otherwise
			// the activity's own title is printed.
			if (screen instanceof ActionBarActivity && ((ActionBarActivity) screen).getSupportActionBar() != null
					&& ((ActionBarActivity) screen).getSupportActionBar().isShowing()) {
				title = ((ActionBarActivity) screen).getSupportActionBar().getTitle();
			}
			File png = new File(AppDriver.buildDir(), "start.png");
			app.screenshot(png);
			System.out.println("Screen: " + screen.getClass().getName());
			System.out.println("Title:  " + title);
			for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
				System.out.println("Text:   " + text);
			}
			System.out.println("Image:  " + png);
		} finally {
			server.stop();
		}
	}
}
