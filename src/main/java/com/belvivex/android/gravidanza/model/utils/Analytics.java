package com.belvivex.android.gravidanza.model.utils;

import android.content.Context;

import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands screen views and events to the analytics services the application starts: Flurry and the
 * Google Analytics tracker of GravidanzaApplication. Events logged with a context also go to the
 * server's own analytics log, as action, value and extra.
 */
public class Analytics {

	public static void logScreen(String screenName) {
		GravidanzaApplication application = GravidanzaApplication.getInstance();
		// The application instance may be null; Flurry is still called.
		if (application != null) {
			application.trackScreen(screenName);
		}
		// false: logged as an untimed event.
		FlurryAgent.logEvent(screenName, null, false);
	}

	public static void logEvent(String category, String action) {
		GravidanzaApplication application = GravidanzaApplication.getInstance();
		if (application != null) {
			application.trackEvent(category, action);
		}
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("action", action);
		FlurryAgent.logEvent(category, flurryParams, false);
	}

	/**
	 * The action and label go to Flurry beside the extra parameters; with no context the server
	 * log is skipped.
	 */
	public static void logEvent(Context context, String category, String action, String label, Map<String, String> params) {
		GravidanzaApplication application = GravidanzaApplication.getInstance();
		if (application != null) {
			application.trackEvent(category, action, label);
		}
		Map<String, String> flurryParams = new HashMap<String, String>();
		if (params != null) {
			// Copied first, so "action" and "label" overwrite keys of the same name in params.
			flurryParams.putAll(params);
		}
		if (action != null) {
			flurryParams.put("action", action);
		}
		if (label != null) {
			flurryParams.put("label", label);
		}
		FlurryAgent.logEvent(category, flurryParams, false);
		if (context != null) {
			// A new ApiDispatcher for every event.
			new ApiDispatcher().wiseAnalyticsLog(context, category, action, label);
		}
	}
}
