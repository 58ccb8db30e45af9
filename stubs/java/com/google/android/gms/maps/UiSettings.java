// Stand-in for Google Maps' UiSettings (the served maps library is AndroidX-only): keeps which map
// controls and gestures are on.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControls;
	private boolean myLocationButton;
	private boolean compass;
	private boolean rotateGestures;
	private boolean zoomGestures;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}
}
