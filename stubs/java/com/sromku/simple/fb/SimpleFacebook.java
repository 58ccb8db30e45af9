// Stand-in for Simple Facebook (not on the registry), a sign-in service: there is no Facebook app or
// account here, so it answers as a user who did not sign in and the callers' failure paths run.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public final class SimpleFacebook {

	private static SimpleFacebookConfiguration configuration;

	private final Session session = new Session(null);

	private SimpleFacebook() {
	}

	public static void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook();
	}

	public Session getSession() {
		return session;
	}

	public void login(OnLoginListener listener) {
		if (configuration == null || configuration.appId == null) {
			listener.onFail("Simple Facebook is not configured");
		} else {
			listener.onFail("the user did not sign in to Facebook (app " + configuration.appId + ")");
		}
	}

	/** The stand-in starts no Facebook screen, so no result it would read comes back. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void getProfile(OnProfileListener listener) {
		listener.onFail("not signed in to Facebook");
	}
}
