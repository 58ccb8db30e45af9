// Stand-in for Fabric (not on the registry): starts the kits it is given, once per process.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	private final Context context;
	private final Kit[] kits;

	private Fabric(Context context, Kit[] kits) {
		this.context = context;
		this.kits = kits;
	}

	/** The first call starts the kits; later calls return the running instance. */
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(context.getApplicationContext(), kits);
			for (Kit kit : kits) {
				kit.onStart(singleton.context);
			}
		}
		return singleton;
	}
}
