// Stand-in for Google Cloud Messaging (not on the registry): a device service whose register hands
// back a new registration id for the sender; no messages ever arrive.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		this.packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** Blocks like the real call; a missing sender id fails as the service would. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		// Made locally; the real call fetches the id from Google's servers.
		return packageName + ":" + senderIds[0] + ":" + UUID.randomUUID();
	}
}
