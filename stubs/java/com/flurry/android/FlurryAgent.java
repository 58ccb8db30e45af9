// Stand-in for Flurry Analytics' FlurryAgent (the served versions lack init(Context,String)):
// keeps the session it is started with and writes each event to the device log when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled = true;
	private static String apiKey;
	private static String userId;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/** Starts the session; events sent before it are dropped. */
	public static synchronized void init(Context context, String key) {
		if (context == null || key == null || key.length() == 0) {
			throw new IllegalArgumentException("FlurryAgent.init needs a context and an API key");
		}
		apiKey = key;
		if (logEnabled) {
			Log.i(TAG, "session started for " + context.getPackageName());
		}
	}

	public static synchronized void setUserId(String id) {
		userId = id;
	}

	/**
	 * Only writes to the device log; the real agent sends events to Flurry.
	 */
	public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		if (apiKey == null || eventId == null) {
			return;
		}
		if (logEnabled) {
			Log.i(TAG, (timed ? "timed event " : "event ") + eventId + " " + parameters + " user " + userId);
		}
	}
}
