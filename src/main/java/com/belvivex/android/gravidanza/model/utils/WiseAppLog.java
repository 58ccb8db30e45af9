/*
 * Asks a remote endpoint through ApiDispatcher whether the app may keep running, stores the answer
 * in internal settings and ends the process when the answer is not active. If the reply lacks the
 * status field, fails to parse, returns a network error or throws, it falls back to the last
 * stored flag.
 */
package com.belvivex.android.gravidanza.model.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;

import org.json.JSONException;
import org.json.JSONObject;

public class WiseAppLog   {
	/**
	 * One dispatcher shared by all calls, rebuilt below if it has been set to null.
	 */
	public static ApiDispatcher wiseDispatcher = new ApiDispatcher();
	
	public static void appLog(final Context context) {
		try {

			if (wiseDispatcher == null)
				wiseDispatcher = new ApiDispatcher();
			
				
			wiseDispatcher.applogWisebox(context, new ApiJsonResponseListener() {

				@Override
				public void onResponse(JSONObject response) {
					if (response != null 
							&& response.has("stato")) {
						// salvo il risultato sulle shared
						try {
						
							String statoString = response.getString("stato");
							if (statoString != null) {
								// Only "yes" in any letter case counts as active; any other value
								// is stored as inactive and stops the app.
								boolean appActive = statoString.toLowerCase().equals("yes");
								InternalSettingsDao.setApplogWiseboxActive(appActive);
								if (!appActive) killTheApp();
							}
						} catch (JSONException e) {
							// leggo le shared
							boolean appActive = InternalSettingsDao.getApplogWiseboxActive();
							if (!appActive) killTheApp();
						}
					} else {
						// leggo le shared
						boolean appActive = InternalSettingsDao.getApplogWiseboxActive();
						if (!appActive) killTheApp();
					}
				}
			}, new ApiErrorListener() {

				// Network failures fall back to the stored flag, so the app stops offline only if
				// it was last told to.
				@Override
				public void onErrorResponse(VolleyError response) {
					// leggo le shared
					boolean appActive = InternalSettingsDao.getApplogWiseboxActive();
					if (!appActive) killTheApp();
				}
			});
		} catch (Exception e) {
			// leggo le shared
			 Log.d("WiseAppLog", "Eccezione");
			boolean appActive = InternalSettingsDao.getApplogWiseboxActive();
			if (!appActive) killTheApp();
		}
	}
	
	public static void killTheApp() {
		// Ends the whole process at once with status 0, without the usual activity shutdown.
		System.exit(0);
	}
}
