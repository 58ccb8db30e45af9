// Stand-in for Google Maps' GoogleMap (the served maps library is AndroidX-only and has no
// getMap()): a plain map that keeps the markers and camera it is given, draws the markers on a
// blank view, follows the device location when asked, and calls the listeners the code sets.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	private LatLng target = new LatLng(0, 0);
	private float zoom = 2f;
	private int mapType = MAP_TYPE_NORMAL;

	private boolean loaded;
	private OnMapLoadedCallback loadedCallback;

	private boolean myLocationEnabled;
	private Location myLocation;
	private OnMyLocationChangeListener myLocationListener;
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (myLocationListener != null) {
				myLocationListener.onMyLocationChange(location);
			}
			view.invalidate();
		}
	};

	GoogleMap(Context context) {
		this.context = context;
		this.view = new MapView(context);
	}

	View getView() {
		return view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * The type is stored, but the view always draws the same blank background, whereas Google Maps
	 * shows map tiles of that type.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, context.getResources().getDisplayMetrics().density,
				view.getWidth(), view.getHeight());
	}

	/**
	 * The camera jumps to the new target and zoom at once, where Google Maps animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		target = update.target;
		zoom = Math.max(2f, Math.min(21f, update.zoom));
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
		return new Marker(options);
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/** Called once the map view has a size; right away (on the main thread) if it already has. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded) {
			notifyLoaded();
		}
	}

	private void notifyLoaded() {
		final OnMapLoadedCallback callback = loadedCallback;
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	/** Turns the my-location layer on: the last known fix, then updates from the enabled providers. */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (enabled == myLocationEnabled || manager == null) {
			return;
		}
		myLocationEnabled = enabled;
		try {
			if (!enabled) {
				manager.removeUpdates(locationListener);
				myLocation = null;
				return;
			}
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
					myLocation = last;
				}
				manager.requestLocationUpdates(provider, 10000L, 0f, locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// No location permission: the layer stays without a fix.
		}
	}

	/** The current fix of the my-location layer, or null while it has none or is off. */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	void release() {
		setMyLocationEnabled(false);
	}

	/**
	 * This view handles no touches, so unlike Google Maps the user cannot pan or zoom; only
	 * animateCamera moves the camera.
	 */
	private final class MapView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (!loaded && w > 0 && h > 0) {
				loaded = true;
				notifyLoaded();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Projection projection = getProjection();
			// Marker titles are never drawn, and tapping a marker opens no info window as it does
			// in Google Maps.
			for (MarkerOptions marker : markers) {
				if (marker.getPosition() == null) {
					continue;
				}
				Point p = projection.toScreenLocation(marker.getPosition());
				Drawable icon = marker.getIcon() != null
						? getResources().getDrawable(marker.getIcon().getResourceId()) : null;
				if (icon != null) {
					int w = icon.getIntrinsicWidth();
					int h = icon.getIntrinsicHeight();
					icon.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
					icon.draw(canvas);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y, 8f * getResources().getDisplayMetrics().density, paint);
				}
			}
			if (myLocation != null && myLocationEnabled) {
				Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
				paint.setColor(Color.BLUE);
				canvas.drawCircle(p.x, p.y, 6f * getResources().getDisplayMetrics().density, paint);
			}
		}
	}
}
