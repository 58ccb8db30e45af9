// Stand-in for Google Maps' Marker (the served maps library is AndroidX-only): what
// GoogleMap.addMarker hands back for the marker it now keeps; the app uses none of its members.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
