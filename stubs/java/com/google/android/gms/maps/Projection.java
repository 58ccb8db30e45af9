// Stand-in for Google Maps' Projection (the served maps library is AndroidX-only): Web Mercator
// between the globe and the pixels of the map view, for the camera at the time it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, float density, int width, int height) {
		this.worldSize = 256.0 * density * Math.pow(2.0, zoom);
		this.centerX = worldX(target.longitude);
		this.centerY = worldY(target.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
	}

	private LatLng toLatLng(double x, double y) {
		double wx = x - width / 2.0 + centerX;
		double wy = y - height / 2.0 + centerY;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / worldSize))));
		return new LatLng(latitude, wx / worldSize * 360.0 - 180.0);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location.longitude) - centerX + width / 2.0),
				(int) Math.round(worldY(location.latitude) - centerY + height / 2.0));
	}

	/** Null while the map has no size yet. */
	public LatLng fromScreenLocation(Point point) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		return toLatLng(point.x, point.y);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(toLatLng(0, height), toLatLng(width, 0));
	}
}
