// Stand-in for Crashlytics (not on the registry): a crash reporter that writes each uncaught
// exception to the device log, then hands it on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	@Override
	protected void onStart(Context context) {
		final String app = context.getPackageName();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Only writes to the device log, unlike Crashlytics, which sends crash reports to its
		// servers.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				Log.e("Crashlytics", "crash in " + app + " on thread " + thread.getName(), error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}
}
