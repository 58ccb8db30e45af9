package com.belvivex.android.gravidanza.fragments.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.hospital.HospitalDetailActivity;
import com.belvivex.android.gravidanza.activities.hospital.HospitalNewCommentActivity;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.Hospital;
import com.belvivex.android.gravidanza.model.db.vo.HospitalComment;
import com.belvivex.android.gravidanza.model.db.vo.Lastlocation;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hospital jobs from the app's start, on the bundled hospitals and the maps stand-in: the map
 * and list near the stored location or a searched city, a hospital's detail and comments, and a
 * new comment.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobsTest extends MainScreenTestSupport {

	static final LatLng MILANO = new LatLng(45.4642, 9.19);

	/**
	 * Counts the maps opened, so each gets its own sign-in address.
	 */
	static int users;
	final Context context = RuntimeEnvironment.getApplication();

	/** A new process: no location and no hospital kept yet. */
	@Before
	public void noLocationYet() {
		// These static fields outlive a test, so each test starts with none of them set.
		Lastlocation.lastlocation = null;
		// The map fragment's kept user point is reset to this one before each test.
		HospitalMapFragment.userLocation = new LatLng(42.75, 12.75);
		HospitalDetailFragment.hospital = null;
		HospitalCommentsFragment.hospital = null;
	}

	@Test
	public void theMapListsAndPinsTheHospitalsNearTheFixAndInASearchedCity() throws Exception {
		HospitalMapFragment fragment = openMap(MILANO);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view_hospitals);
		SupportMapFragment map = map(fragment, R.id.map);

		// The ten nearest to the fix SplashActivity stored, each with its distance and rating,
		// and a pin numbered as its row.
		assertEquals(Arrays.asList("0", "Clinica Mangiagalli - Policlinico di Milano", "1.1 Km", "4.5"), AppDriver.texts(list.getChildAt(0)));
		assertEquals(Arrays.asList("1", "Ospedale Vittore Buzzi", "2.7 Km", "4.3"), AppDriver.texts(list.getChildAt(1)));
		assertEquals(10, list.getAdapter().getCount());
		List<MarkerOptions> pins = markers(map.getMap());
		assertEquals(10, pins.size());
		assertEquals("0", pins.get(0).getTitle());
		// Pin 0 is the first row's hospital, at the same latitude its detail map centres on.
		assertEquals(45.4573, pins.get(0).getPosition().latitude, 1e-9);
		assertCentre(MILANO, map);

		// A city typed in the search: the hospitals in it; the search icon takes the map there.
		type(fragment, "Torino");
		// A typed city lists only the hospitals in it.
		assertEquals(Arrays.asList("Ospedale Maria Vittoria", "Ospedale Sant'Anna"), names(list));
		assertEquals(2, markers(map.getMap()).size());
		tapShown(fragment.getView().findViewById(R.id.icon_search));
		assertCentre(new LatLng(45.0703, 7.6869), map);
	}

	@Test
	public void theDetailShowsAddressPhoneWebsiteAndTheCommentsWithTheRatings() throws Exception {
		HospitalComment earlier = new HospitalComment();
		earlier.setHospitalCode("H002");
		earlier.setUserName("Giulia");
		earlier.setUserSurname("Bianchi");
		earlier.setUserComment("Reparto accogliente");
		earlier.save();
		HospitalDetailActivity detail = openDetail();

		View info = shown(detail).getView();
		List<String> texts = AppDriver.texts(info);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Clinica Mangiagalli - Policlinico di Milano", "1.1 Km",
				"Via della Commenda 12, 20122 Milano", "02 55031", "www.policlinico.mi.it")));
		assertEquals("Clinica Mangiagalli - Policlinico di Milano", detail.getTitle());
		assertCentre(new LatLng(45.4573, 9.1996), map(shown(detail), R.id.map_hospital_detail));

		// The phone number and the website open the dialer and the browser.
		Intent call = tap((TextView) info.findViewById(R.id.tx_hospital_telephone));
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		// The spaces of the shown number are dropped in the tel: address.
		assertEquals("tel:0255031", call.getData().toString());
		Intent site = tap((TextView) info.findViewById(R.id.tx_hospital_website));
		assertEquals("http://www.policlinico.mi.it", site.getData().toString());

		// The comments tab: the ratings of the hospital and its comments.
		tapShown(info.findViewById(R.id.hospital_tab_comments));
		Fragment comments = shown(detail);
		assertTrue(comments instanceof HospitalCommentsFragment);
		texts = AppDriver.texts(comments.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("4.5", "112", "Giulia Bianchi", "Reparto accogliente")));
		assertEquals(4.5f, ((RatingBar) comments.getView().findViewById(R.id.hospital_rating_bar)).getRating(), 0.01f);
		// a comment shows without its ratings until a tap shows them
		ListView rows = (ListView) comments.getView().findViewById(R.id.lv_hospital_comments);
		// A fresh row built for position 0 is collapsed, height 0.
		assertEquals(0, rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_expandable_ratings).getLayoutParams().height);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// A new row for the same position is expanded, so the expanded state is held by the
		// adapter, not by the row view.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
				rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_expandable_ratings).getLayoutParams().height);

		// Back from the information tab opened there goes to the comments, then leaves.
		tapShown(comments.getView().findViewById(R.id.hospital_tab_informations));
		assertTrue(shown(detail) instanceof HospitalDetailFragment);
		shadowOf(detail).clickMenuItem(android.R.id.home);
		// The first back needs a step to pop the tab; the second finishes the activity.
		app.step();
		assertTrue(shown(detail) instanceof HospitalCommentsFragment);
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aNewCommentIsSavedAndShownWithTheRatingTotalsFollowing() throws Exception {
		HospitalDetailActivity detail = openDetail();
		tapShown(shown(detail).getView().findViewById(R.id.hospital_tab_comments));
		tapShown(shown(detail).getView().findViewById(R.id.bt_new_comment));
		HospitalNewCommentActivity form = app.until(HospitalNewCommentActivity.class);
		assertTrue(AppDriver.texts(form.findViewById(android.R.id.content)).contains("Clinica Mangiagalli - Policlinico di Milano"));

		((EditText) form.findViewById(R.id.in_hospital_comment)).setText("Parcheggio introvabile");
		// Stars in the order of the bars below: 3 + 2 + 1 + 1 + 1 + 1 = 9, mean 1.50.
		int[] stars = {3, 2, 1, 1, 1, 1};
		int[] bars = {R.id.rating_bar_maternity, R.id.rating_bar_neonatology, R.id.rating_bar_private_obstretic,
				R.id.rating_bar_rooming_in, R.id.rating_bar_reserved_parking, R.id.rating_bar_anesthetist_24h};
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) form.findViewById(bars[i])).setRating(stars[i]);
		}
		tapShown(form.findViewById(R.id.bt_hospital_comment_save));
		assertTrue(form.isFinishing());
		app.back();
		app.step();

		// The comment with its mean (9 / 6), and the hospital's totals: (4.5 * 112 + 1.5) / 113.
		View comments = shown(detail).getView();
		List<String> texts = AppDriver.texts(comments);
		// The name is the one openMap gave the user.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("113", "Anna Rossi", "Parcheggio introvabile", "1.50")));

		// Kept: read again, the hospital has its new totals and the comment under its code.
		Hospital stored = Hospital.find(Hospital.class, "code = ?", "H002").get(0);
		assertEquals(Integer.valueOf(113), stored.getTotRating());
		// (4.5 * 112 + 1.5) / 113 = (504 + 1.5) / 113 = 505.5 / 113.
		assertEquals(505.5 / 113, stored.getRating(), 1e-9);
		assertEquals(1, stored.getComments().size());
		// The first bar, maternity, was given 3 stars.
		assertEquals(3.0, stored.getComments().get(0).getRatingMaternity(), 0.0);
	}

	@Test
	public void anUnknownCityChangesNothingAndARefreshOrANewFixReloadsAroundTheUser() throws Exception {
		HospitalMapFragment fragment = openMap(MILANO);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view_hospitals);
		SupportMapFragment map = map(fragment, R.id.map);
		List<String> nearMilano = names(list);

		// An unknown city, typed or searched by the icon, changes nothing.
		type(fragment, "Atlantide");
		tapShown(fragment.getView().findViewById(R.id.icon_search));
		// An unknown city leaves the list and the map centre as they were.
		assertEquals(nearMilano, names(list));
		assertCentre(MILANO, map);

		// A city by the icon; with the search cleared, the refresh button lists what is near the
		// user, not near that city at the map's centre.
		type(fragment, "Bologna");
		tapShown(fragment.getView().findViewById(R.id.icon_search));
		assertEquals("Policlinico Sant'Orsola-Malpighi", names(list).get(0));
		type(fragment, "");
		tapShown(fragment.getView().findViewById(R.id.map_refresh));
		// With the search cleared, the refresh lists around the user's fix (Milano), not around
		// the Bologna centre.
		assertEquals(nearMilano, names(list));
		assertEquals(10, markers(map.getMap()).size());

		// A text that is no city is not searched as typed, but a new fix of the map's location
		// reloads around it, with the text as a filter on the names and addresses.
		type(fragment, "Ospedale");
		// Text that names no city does not change the list by itself.
		assertEquals(nearMilano, names(list));
		fix(new LatLng(41.9028, 12.4964));
		app.step();
		assertEquals("Ospedale Fatebenefratelli Isola Tiberina", names(list).get(0));
		// The new fix reloads around Rome, keeping only hospitals whose name or address matches
		// the text.
		assertEquals(8, names(list).size());
	}

	@Test
	public void withoutAFixTheMapUsesTheDefaultPointAndALateFixIsKeptForTheNextStart() throws Exception {
		HospitalMapFragment fragment = openMap(null);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view_hospitals);
		// With no fix, the map centres on this default point and lists around it.
		assertCentre(new LatLng(45.4, 12.2), map(fragment, R.id.map));
		assertEquals("Policlinico Sant'Orsola-Malpighi", names(list).get(0));

		// SplashActivity's request is still open: the first fix is stored, and read back by a
		// new process.
		fix(MILANO);
		app.step();
		// Dropping the kept instance makes the next read go to the stored row, as a new process
		// would.
		Lastlocation.lastlocation = null;
		assertEquals(MILANO.latitude, Lastlocation.getLastLocation().getLat(), 1e-9);
		assertEquals(MILANO.longitude, Lastlocation.getLastLocation().getLon(), 1e-9);
		// The fix is kept as one row.
		assertEquals(1, Lastlocation.count(Lastlocation.class, null, null));
	}

	/**
	 * A signed-in user with a current pregnancy starts the app (with a first location fix if
	 * given) and opens "Ospedali" in the drawer.
	 */
	private HospitalMapFragment openMap(LatLng where) throws Exception {
		// A fresh address each time, so each map is opened by a new user.
		signedIn("ospedali" + (++users) + "@mail.example", null);
		User user = UserDao.getCurrentUser();
		user.setNome("Anna");
		user.setCognome("Rossi");
		user.save();
		pregnantSince(100);

		app.launch();
		// The fix arrives after launch and before the main screen, while the start's location
		// request is open.
		if (where != null) {
			fix(where);
		}
		main = app.until(MainActivity.class);
		drawer(R.string.menu_ospedali);
		steps(5);
		return (HospitalMapFragment) shown(main);
	}

	/** The first hospital of the map's list, opened. */
	private HospitalDetailActivity openDetail() throws Exception {
		HospitalMapFragment fragment = openMap(MILANO);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_view_hospitals);
		// Opens the first row, the nearest hospital to the fix.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return app.until(HospitalDetailActivity.class);
	}

	private void fix(LatLng where) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(where.latitude);
		fix.setLongitude(where.longitude);
		// Timed now, so the fix counts as current.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private void type(HospitalMapFragment fragment, String text) throws Exception {
		((EditText) fragment.getView().findViewById(R.id.in_search)).setText(text);
		app.step();
	}

	/** Taps a view the user sees. */
	private void tapShown(View view) throws Exception {
		assertTrue(view.isShown());
		AppDriver.tap(view);
		app.step();
	}

	/** Taps the link in the text and returns the intent it starts. */
	private Intent tap(TextView view) {
		URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
		// Exactly one link is expected in the text.
		assertEquals(1, links.length);
		links[0].onClick(view);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((Hospital) list.getAdapter().getItem(i)).getCompanyName());
		}
		return out;
	}

	private static SupportMapFragment map(Fragment fragment, int id) {
		return (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id);
	}

	/** The markers the stand-in map keeps (the maps API has no getter for them). */
	@SuppressWarnings("unchecked")
	private static List<MarkerOptions> markers(GoogleMap map) throws Exception {
		Field markers = GoogleMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		return (List<MarkerOptions>) markers.get(map);
	}

	/** The point in the middle of the map view. */
	private static void assertCentre(LatLng expected, SupportMapFragment map) {
		View view = map.getView();
		// The centre is the point under the middle pixel of the map view.
		LatLng centre = map.getMap().getProjection().fromScreenLocation(new Point(view.getWidth() / 2, view.getHeight() / 2));
		// Within 1e-3 degrees, about a hundred metres.
		assertEquals(expected.latitude, centre.latitude, 1e-3);
		assertEquals(expected.longitude, centre.longitude, 1e-3);
	}
}
