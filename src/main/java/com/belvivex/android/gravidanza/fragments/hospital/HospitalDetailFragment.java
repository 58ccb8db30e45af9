/*
 * Shows one hospital's details: a Google map centred on it with a pin, plus its name, address,
 * telephone, website and distance from the user. The hospital comes from a static field shared by
 * all instances. onCreateView inflates or reuses the view and onStart requests the map. Only after
 * the map reports it has loaded are the camera, marker and text fields set. The comments tab opens
 * a HospitalCommentsFragment for this hospital and the computed distance. onDestroyView drops the
 * map so that the next onStart looks it up again.
 */
package com.belvivex.android.gravidanza.fragments.hospital;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.hospital.HospitalDetailActivity;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

public class HospitalDetailFragment extends Fragment {

	/**
	 * Static and lazily defaulted by getHospital; the comments tab passes it on to
	 * HospitalCommentsFragment.
	 */
	public static Hospital hospital;

	/**
	 * Stored by the static setter but not read by loadUiElements, which computes the shown
	 * distance itself.
	 */
	public static double distance;
	private GoogleMap hospitalGoogleMap;
	/**
	 * Camera zoom used when centring on the hospital in the map's loaded callback.
	 */
	int zoomLevel = 15;
	/**
	 * Kept across onCreateView calls so the same inflated view can be returned again; the map
	 * callback binds the text fields on this field.
	 */
	View view;
	
	// UI fields
	TextView uiTxHospitalName;
	TextView uiTxHospitalDistance;
	TextView uiTxHospitalTelephone;
	TextView uiTxHospitalWebsite;
    TextView tx_hospital_address;

	ImageView uiIvTabInformations;
	ImageView uiIvTabComments;
	LinearLayout tab_hospital;

	public HospitalDetailFragment() {

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	// Map loading method
	private void initilizeMap() {
		// Runs on every onStart but builds the map only once per view. A null from getMap()
		// shows a toast and leaves the map unset, so the UI fields are never bound.
		if (hospitalGoogleMap == null) {
			// The map fragment is looked up in the child fragment manager, so the detail layout
			// must host it with the id map_hospital_detail.
			hospitalGoogleMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map_hospital_detail)).getMap();
			// check if map is created successfully or not
			if (hospitalGoogleMap == null) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Camera setup, the marker and the binding of every text field all wait for this
				// loaded callback.
				hospitalGoogleMap
						.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

							@Override
							public void onMapLoaded() {
								hospitalGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
								hospitalGoogleMap.setMyLocationEnabled(true);
								hospitalGoogleMap.getUiSettings()
										.setZoomControlsEnabled(true);
								hospitalGoogleMap.getUiSettings()
										.setMyLocationButtonEnabled(true);
								hospitalGoogleMap.getUiSettings()
										.setCompassEnabled(true);
								hospitalGoogleMap.getUiSettings()
										.setRotateGesturesEnabled(true);
								hospitalGoogleMap.getUiSettings()
										.setZoomGesturesEnabled(true);
								// hospital latitude & longitude
								LatLng myLocation = new LatLng(getHospital()
										.getLat(), getHospital().getLon());
								hospitalGoogleMap
										.animateCamera(CameraUpdateFactory
												.newLatLngZoom(myLocation,
														zoomLevel));
								// The marker title is the hospital's list position, turned into
								// text by concatenating it with an empty string.
								MarkerOptions marker = new MarkerOptions()
										.position(myLocation).title(
												""
														+ getHospital()
																.getListPosition());
								marker.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.map_pin));
								hospitalGoogleMap.addMarker(marker);
								loadUiElements(view);
							}
						});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view from an earlier onCreateView is detached from its old parent before a new one is
		// inflated.
		if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // An InflateException is swallowed, and the previous view, or null the first time, is
        // returned instead.
        try {
        	view = inflater.inflate(R.layout.fragment_hospital_detail, container, false);
        } catch (InflateException e) {
        	
        }
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		initilizeMap();

	}

	/**
	 * Binds the hospital data and listeners to the layout views
	 */
	private void loadUiElements(View view) {
		if(view!=null) {

			// UI fields
			uiTxHospitalName = (TextView) view.findViewById(R.id.hospital_name);
			uiTxHospitalName.setText(getHospital().getCompanyName());
			uiTxHospitalDistance = (TextView) view
					.findViewById(R.id.hospital_distance);

			tx_hospital_address = (TextView) view
                    .findViewById(R.id.tx_hospital_address);
            tx_hospital_address.setText(getHospital().getAddress());

			// Distance between the user and the hospital
			float[] results = new float[5];
			double myLat;
			double myLon;

			// When the map has no fix, the position falls back to
			// HospitalMapFragment.userLocation, which then has to be non-null.
			if (hospitalGoogleMap.getMyLocation() == null)
				myLat = HospitalMapFragment.userLocation.latitude;
			else
				myLat = hospitalGoogleMap.getMyLocation().getLatitude();

			if (hospitalGoogleMap.getMyLocation() == null)
				myLon = HospitalMapFragment.userLocation.longitude;
			else
				myLon = hospitalGoogleMap.getMyLocation().getLongitude();

			Location.distanceBetween(getHospital().getLat(), getHospital()
					.getLon(), myLat, myLon, results);
			// Metres to kilometres, e.g. 2350 m gives 2.35 before rounding. It is final so the
			// click listener below can capture it.
			final float distanceInKm = results[0] / 1000;
			uiTxHospitalDistance.setText(DateHelper.roundedNumber(
					distanceInKm, 1) + " Km");
			uiTxHospitalTelephone = (TextView) view
					.findViewById(R.id.tx_hospital_telephone);
			uiTxHospitalTelephone.setText(getHospital().getTelephone());
			uiTxHospitalWebsite = (TextView) view
					.findViewById(R.id.tx_hospital_website);
			uiTxHospitalWebsite.setText(getHospital().getWebsite());
			uiIvTabComments = (ImageView) view
					.findViewById(R.id.hospital_tab_comments);
			uiIvTabInformations = (ImageView) view
					.findViewById(R.id.hospital_tab_informations);
			// ON CLICK LISTENERS
			uiIvTabComments.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setHospital and setDistance are static, so these calls set fields shared by
					// every HospitalCommentsFragment. Here goToFragment takes (fragment,
					// replaceFragment, saveHistory), so the comments fragment replaces this one
					// without a history entry.
					HospitalCommentsFragment hospitalCommentsFragment = new HospitalCommentsFragment();
					hospitalCommentsFragment.setHospital(getHospital());
					hospitalCommentsFragment.setDistance(distanceInKm);
					goToFragment(hospitalCommentsFragment, true, false);
				}
			});
			tab_hospital = (LinearLayout) view.findViewById(R.id.tab_hospital);
			// The tab strip is hidden once the fields are bound.
			tab_hospital.setVisibility(View.GONE);

		}
	}

	/**
	 * @return the hospital
	 */
	public static Hospital getHospital() {
		if (hospital == null)
			hospital = new Hospital();

		return hospital;
	}

	/**
	 * @param hospital
	 *            the hospital to set
	 */
	public static void setHospital(Hospital hospital) {
		HospitalDetailFragment.hospital = hospital;
	}

	/**
	 * @return the distance
	 */
	public static double getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public static void setDistance(double distance) {
		HospitalDetailFragment.distance = distance;
	}


	/**
	 * The argument order differs from HospitalCommentsFragment.goToFragment. Saving history adds
	 * this fragment to the host's list, which needs a HospitalDetailActivity host, and pushes the
	 * transaction on the back stack under the name hospital, so Back reverses it.
	 */
	public void goToFragment(Fragment fragment, boolean replaceFragment,
			boolean saveHistory) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (saveHistory) {
			((HospitalDetailActivity) getActivity()).getFragmentsHistory()
					.add(this);
			fragmentTransaction.addToBackStack("hospital");
		}
		if (replaceFragment) {
			fragmentTransaction.replace(R.id.content_frame, fragment);
		} else {
			fragmentTransaction.add(R.id.content_frame, fragment);
		}

		fragmentTransaction.commit();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the map makes the next onStart look it up again in the new view.
		hospitalGoogleMap = null;
		try {
			// The nested map fragment is searched for in this fragment's own manager, not in the
			// child manager used to load it. A null result or any exception just skips the
			// removal.
			SupportMapFragment f = ((SupportMapFragment) getFragmentManager()
					.findFragmentById(R.id.map_hospital_detail));
			if (f != null)
				getFragmentManager().beginTransaction().remove(f).commit();

		} catch (Exception e) {
		}
	}

}
