// Stand-in for Google Maps' VisibleRegion (the served maps library is AndroidX-only): the
// bottom-left and top-right corners of what the map shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLng nearLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.farRight = farRight;
	}
}
