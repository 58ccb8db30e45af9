/*
 * Shows nearby hospitals as map markers and as a numbered list, and lets the user search by city
 * name. onCreateView inflates the layout, and onStart binds the widgets and calls initilizeMap.
 * When the map has loaded, the callback set there configures it, centres it on the stored last
 * location, registers the location listener and fills the list and the markers. The search button,
 * typing in the search box, the refresh button and each location fix all go through
 * reloadHospitalMarkers. That method rebuilds the adapter, toggles the no-result panel and redraws
 * one pin per hospital.
 */
package com.belvivex.android.gravidanza.fragments.hospital;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.hospital.HospitalDetailActivity;
import com.belvivex.android.gravidanza.model.db.dao.HospitalDao;
import com.belvivex.android.gravidanza.model.db.vo.City;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.Lastlocation;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.List;

/**
 * Listeners and callbacks are anonymous or inner classes that read these fields when they fire, so
 * view, googleMap, noResult and the widgets must be assigned before the first event arrives.
 */
public class HospitalMapFragment extends Fragment {
    public FrameLayout menuContainer;
    public FrameLayout contentContainer;

    public ImageButton uiIconSearch;
    public EditText uiInSearch;
    public ListView uiListViewHospitals;
    public View view;
    public ImageView uiMapRefresh;
    public HospitalElementListAdapter hospitalAdapter;
    /**
     * Reassigned in onStart once the fragment is attached; the adapters built in
     * reloadHospitalMarkers and in the map-loaded callback take their context from this field.
     */
    public Context context = this.getActivity();

    private GoogleMap googleMap;
    /**
     * Static, so it is shared by every instance of the fragment; centerMapOnMyLocation overwrites
     * it with the stored last location.
     */
    public static LatLng userLocation = new LatLng(42.75, 12.75);

    public CharSequence mDrawerTitle;
    public CharSequence mTitle;
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    public HospitalLocationChangeListener hospitalLocationChangeListener;

    /**
     * Shown in place of the list whenever a lookup returns null or no hospitals.
     */
    RelativeLayout noResult;

    @Override
    public void onResume(){
        super.onResume();
        Analytics.logEvent(getActivity(), "OSPEDALI", "mappa", null, null);
        Analytics.logScreen("Ospedali");
        // The menu is reset on every resume, so it is reapplied after returning from the detail
        // screen.
        loadMenu();
    }

    /**
     * Hides every menu item and then shows only menu_option_null; the cast requires the host
     * activity to be a MainActivity.
     */
    public void loadMenu(){
        ((MainActivity)getActivity()).setMenuItemsNoVisibility();
        ((MainActivity)getActivity()).setMenuItemVisibility(R.id.menu_option_null);
    }
    @Override
    public void onStart() {
        super.onStart();

        context = this.getActivity();
        // view is the layout kept by onCreateView, which runs before onStart.
        uiListViewHospitals = (ListView) view.findViewById(R.id.list_view_hospitals);

        // The map setup only registers a load callback, so noResult, found on the next line, is
        // assigned before that callback uses it.
        initilizeMap();
        noResult=(RelativeLayout) view.findViewById(R.id.no_result);

        uiMapRefresh = (ImageView) view.findViewById(R.id.map_refresh);
        uiMapRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    double lat,lon;

                    // The map's own fix is preferred and the stored last location is the fallback;
                    // latitude and longitude are chosen by separate checks. Any exception, for
                    // example from a missing stored location, is swallowed and the tap does
                    // nothing more.
                    if(googleMap.getMyLocation()==null)
                        lat= Lastlocation.getLastLocation().getLat();
                    else lat=googleMap.getMyLocation().getLatitude();

                    if(googleMap.getMyLocation()==null)
                        lon= Lastlocation.getLastLocation().getLon();
                    else lon = googleMap.getMyLocation().getLongitude();

                    googleMap.clear();
                    reloadHospitalMarkers(lat,lon, uiInSearch.getText().toString());
                }catch (Exception e){

                }


            }
        });

        uiIconSearch = (ImageButton) view.findViewById(R.id.icon_search);
        uiInSearch = (EditText) view.findViewById(R.id.in_search);
        uiIconSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string is searched when the box has no text; when no city matches,
                // nothing changes.
                City c = City.getCityFromName( uiInSearch.getText()!=null? uiInSearch.getText().toString():"");
                if(c!=null){
                    reloadHospitalMarkers(c.getLat(),c.getLon(), uiInSearch.getText().toString());

                    LatLng latl = new LatLng(c.getLat(), c.getLon());
                    // The camera is moved after the markers are reloaded around the city.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latl, 10));
                }
            }
        });

        uiInSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text longer than 3 characters triggers a lookup, so "abcd" searches but
                // "abc" does not; unlike the search button, the camera is not moved here.
                String text = uiInSearch.getText()!=null? uiInSearch.getText().toString():"";
                if(text!=null && text.length()>3){
                    City c = City.getCityFromName(text);
                    if(c!=null){
                        reloadHospitalMarkers(c.getLat(),c.getLon(), uiInSearch.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Ritorna gli ospedali intorno ad una determinata LatLon
     */
    public List<Hospital> getHospitalFromLatLon(final double lat, final double lon){
        // The lookup by position is delegated entirely to HospitalDao.getByLatLng.
        List<Hospital> listHospitals = HospitalDao.getByLatLng(lat,lon);
        return listHospitals;
    }

    public List<Hospital> getHospitalFromLatLonCityName(final double lat, final double lon, String cityName){
        // The city name filters results only when it is longer than 2 characters. A null name, an
        // empty name (as the initial load passes) or a name such as "ab" falls back to the lookup
        // by position alone.
        List<Hospital> listHospitals = (cityName != null && cityName.length() > 2)?HospitalDao.getByLatLngCity(lat,lon,cityName):HospitalDao.getByLatLng(lat,lon);
        return listHospitals;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached to the container here; the fragment manager adds the returned view, and the
        // field keeps it for onStart.
        view = inflater.inflate(R.layout.fragment_hospital_map, container,
                false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Funzione che centra la mappa nella posizione corrente
     */
    private void centerMapOnMyLocation() {
        // Turns on the my-location layer, but centres on the stored last location rather than on
        // the map's current fix, at zoom level 10.
        googleMap.setMyLocationEnabled(true);

        LatLng l = new LatLng(Lastlocation.getLastLocation().getLat(), Lastlocation.getLastLocation().getLon());
        userLocation = l;

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 10));
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Funzione che ricolora l'adaper con i marker sulla mappa
     */
    public void reloadHospitalMarkers(double lat, double lon, String cityName){
        // The centre of the map as it is shown now is turned back into a LatLng. The hospital
        // lookup uses the lat and lon arguments, so the passed position decides which hospitals
        // are returned.
        Projection projection = googleMap.getProjection();
        // The projection needs a non-null googleMap, so this method must only be called after
        // initilizeMap has obtained the map.
        VisibleRegion visibleRegion = projection.getVisibleRegion();

        Point topRightPoint = projection.toScreenLocation(visibleRegion.farRight);
        Point bottomLeftPoint = projection.toScreenLocation(visibleRegion.nearLeft);
        // Halving the far-right x and the near-left y gives the screen centre when the origin is
        // at the top left. For example, corners at (1080, 0) and (0, 1800) give (540, 900).
        Point centerPoint = new Point(topRightPoint.x / 2, bottomLeftPoint.y / 2);
        LatLng centerLatLng = projection.fromScreenLocation(centerPoint);

        // centerLatLng serves only as this gate; when it is null, the list and the markers are
        // left as they were.
        if(centerLatLng != null) {
            final List<Hospital> listHospitals = getHospitalFromLatLonCityName(lat, lon, cityName);

            // A new adapter replaces the old one on every reload; the click listener below reads
            // the hospitalAdapter field at click time, so it always resolves against the latest
            // list.
            hospitalAdapter = new HospitalElementListAdapter(context, R.layout.item_list_hospital, listHospitals);

            if(listHospitals!=null && listHospitals.size()>=1 ) {
                noResult.setVisibility(View.GONE);
                uiListViewHospitals.setVisibility(View.VISIBLE);
            }else{
                noResult.setVisibility(View.VISIBLE);
                uiListViewHospitals.setVisibility(View.GONE);
            }

            uiListViewHospitals.setAdapter(hospitalAdapter);
            uiListViewHospitals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Hospital h = hospitalAdapter.getItem(position);
                        goToDetail(h);
                    } catch (Exception e) {
                        Log.e("hospital", "error when retriev hospital selected");
                    }
                }

            });

            // Old pins are removed before the new ones are drawn. Each marker's title is the
            // hospital's list position, the same number the row shows in its pin label.
            googleMap.clear();
            for (int i = 0; i < uiListViewHospitals.getAdapter().getCount(); i++) {
                Hospital h = ((HospitalElementListAdapter) uiListViewHospitals.getAdapter()).getItem(i);

                MarkerOptions marker = new MarkerOptions().position(new LatLng(h.getLat(), h.getLon())).title(h.getListPosition() + "");
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
                googleMap.addMarker(marker);
            }
        }
    }

    /**
     * Funzione per l'inizailizzazione della Mappa
     */
    private void initilizeMap() {
        SupportMapFragment f;
        // The map fragment is looked up in the child fragment manager because it is nested in this
        // fragment's layout.
        f = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

        // getMap can return null when the map cannot be created; only a toast is shown then, and
        // no callback is registered.
        googleMap = f.getMap();
        if (googleMap == null) {
            Toast.makeText(getActivity().getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        } else {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try{
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        googleMap.setMyLocationEnabled(true);

                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.getUiSettings().setCompassEnabled(true);
                        googleMap.getUiSettings().setRotateGesturesEnabled(true);
                        googleMap.getUiSettings().setZoomGesturesEnabled(true);

                        centerMapOnMyLocation();

                        // Location updates are listened for only after the map has loaded, so no
                        // fix triggers a reload before the markers exist.
                        hospitalLocationChangeListener = new HospitalLocationChangeListener();
                        googleMap.setOnMyLocationChangeListener(hospitalLocationChangeListener);

                        // The first load uses the stored last location and an empty city name,
                        // which selects the lookup by position alone. The steps after it repeat
                        // reloadHospitalMarkers without the projection check.
                        List<Hospital> listHospitals = getHospitalFromLatLonCityName(Lastlocation.getLastLocation().getLat(), Lastlocation.getLastLocation().getLon(), "");
                        hospitalAdapter = new HospitalElementListAdapter(context, R.layout.item_list_hospital, listHospitals);
                        if(listHospitals!=null && listHospitals.size()>=1 ){
                            noResult.setVisibility(View.GONE);
                            uiListViewHospitals.setVisibility(View.VISIBLE);
                        }else{
                            noResult.setVisibility(View.VISIBLE);
                            uiListViewHospitals.setVisibility(View.GONE);
                        }

                        uiListViewHospitals.setAdapter(hospitalAdapter);

                        uiListViewHospitals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    Hospital h = hospitalAdapter.getItem(position);
                                    goToDetail(h);
                                } catch (Exception e) {
                                    Log.e("hospital", "error when retriev hospital selected");
                                }
                            }

                        });

                        googleMap.clear();
                        for (int i = 0; i < uiListViewHospitals.getAdapter().getCount(); i++) {
                            Hospital h = ((HospitalElementListAdapter) uiListViewHospitals.getAdapter()).getItem(i);

                            MarkerOptions marker = new MarkerOptions().position(new LatLng(h.getLat(), h.getLon())).title(h.getListPosition() + "");
                            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
                            googleMap.addMarker(marker);
                        }

                    }catch(Exception e){
                        // Any failure during setup is printed and leaves the map partly
                        // configured.
                        e.printStackTrace();
                    }


                }
            });
        }
    }

    /**
     * The hospital is handed over through a static setter on HospitalDetailActivity, so it must be
     * set before goTo opens that screen.
     */
    public void goToDetail(Hospital h){
        HospitalDetailActivity.setHospital(h);
        ((MainActivity)getActivity()).goTo(HospitalDetailActivity.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Here the map fragment is looked up in the activity's fragment manager and removed
            // through this fragment's manager; googleMap is cleared so later code does not use the
            // old map.
            SupportMapFragment f = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));

            if (f != null)
                getFragmentManager().beginTransaction().remove(f).commit();

            // An IllegalStateException, such as a commit after the state has been saved, is
            // ignored.
            googleMap = null;
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Custom Adapter
     */
    public class HospitalElementListAdapter extends ArrayAdapter<Hospital> {
        /**
         * Always uses the item_list_hospital layout; the other constructor takes a resource id,
         * but getView inflates item_list_hospital whatever id was passed.
         */
        public HospitalElementListAdapter(
                Activity context, List<Hospital> list) {
            super(context, R.layout.item_list_hospital, list);
        }

        public HospitalElementListAdapter(final Context context, final int textViewResourceId,
                                          final List<Hospital> hospitalList) {
            super(context, textViewResourceId, hospitalList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // A holder is reused only when the recycled view's tag holds one; otherwise a fresh
            // row is inflated and its four text views are looked up.
            ViewHolder viewHolder = null;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Get the data item for this position
            Hospital hospital = this.getItem(position);

            if (viewHolder == null) {
                convertView = inflater.inflate(R.layout.item_list_hospital, null);

                viewHolder = new ViewHolder();
                viewHolder.uiPinNumber = (TextView) convertView.findViewById(R.id.map_number_pin);
                viewHolder.uiHospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
                viewHolder.uiDistance = (TextView) convertView.findViewById(R.id.hospital_distance);
                viewHolder.uiRating = (TextView) convertView.findViewById(R.id.hospital_rating);
            }

            viewHolder.uiPinNumber.setText(hospital.getListPosition() + "");
            viewHolder.uiHospitalName.setText(hospital.getCompanyName() + "");

            String strDistance="";
            try {
                // Location.distanceBetween writes the distance in metres to index 0 of the results
                // array and bearings to the next slots. For example, 12345 m becomes 12.345 km,
                // which is stored on the hospital and rounded to one place by
                // DateHelper.roundedNumber before " Km" is appended.
                float distance[] = new float[5];
                double lat = Lastlocation.getLastLocation().getLat();
                double lon = Lastlocation.getLastLocation().getLon();

                Location.distanceBetween(hospital.lat, hospital.lon, lat, lon, distance);
                distance[0] = distance[0] / 1000;
                hospital.setDistance(distance[0]);
                strDistance = DateHelper.roundedNumber(distance[0], 1) + " Km";
            }catch (Exception e){
            }

            viewHolder.uiDistance.setText(strDistance);
            // The rating is converted to a double and rounded to one decimal place for display.
            viewHolder.uiRating.setText(DateHelper.roundedNumber(Double.valueOf(hospital.getRating()), 1)+"");
            return convertView;
        }
    }

    /**
     * Caches the four text views of a list row so getView can fill them without looking them up
     * again.
     */
    public class ViewHolder{
        TextView uiPinNumber;
        TextView uiHospitalName;
        TextView uiDistance;
        TextView uiRating;


    }

    /**
     * Each fix from the map reloads the hospitals around the new position, using the current
     * search text.
     */
    public class HospitalLocationChangeListener implements GoogleMap.OnMyLocationChangeListener {
        @Override
        public void onMyLocationChange(Location newLocation) {
            // getMyLocation is called only as a probe. If it throws, for example because googleMap
            // was set to null in onDestroyView, the fix is ignored and nothing is reloaded.
            try {
                googleMap.getMyLocation();
            }catch (Exception e){
                newLocation.getLatitude();
                return;
            }

            try {
                // Errors during the reload, such as a missing search box, are swallowed so a
                // single bad fix cannot crash the listener.
                googleMap.clear();
                reloadHospitalMarkers(newLocation.getLatitude(), newLocation.getLongitude(), uiInSearch.getText().toString());
            }catch (Exception e){

            }
        }
    }
}
