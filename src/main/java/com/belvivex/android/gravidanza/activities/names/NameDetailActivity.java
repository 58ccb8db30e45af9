/*
 * Shows the detail screen for one name inside the drawer layout. onCreate inflates activity_main
 * and wires a drawer toggle. On first creation it adds a MenuDrawerFragment to the left drawer and
 * a NamesDetailFragment to the content frame, passing that fragment the name held in the static
 * field, then locks the drawer closed. Callers must call setName before the activity is created,
 * because onCreate reads it. The Up button walks back through fragmentsHistory, re-showing the
 * last fragment and trimming the list, and finishes the activity once the history is empty.
 */
package com.belvivex.android.gravidanza.activities.names;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.fragments.MenuDrawerFragment;
import com.belvivex.android.gravidanza.fragments.names.NamesDetailFragment;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.menu.MenuElement;
import com.belvivex.android.gravidanza.model.menu.MenuList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NameDetailActivity extends ActionBarActivity {

	public CharSequence mTitle;
	public CharSequence mDrawerTitle;
	public static HashMap<Integer, Boolean> menuItemsVisibility = null;
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	public Context context = this;
	/**
	 * Builds the list anew from MenuList on each call, using this activity as the context.
	 */
	public List <MenuElement> getMenuList (){
		return MenuList.getMenuList(context);
	}

	public Menu menu;
	public FrameLayout menuContainer;
	public FrameLayout contentContainer;

	public List<Fragment> fragmentsHistory;
	/**
	 * Static, so it is shared by every instance; whichever value was set last before onCreate is
	 * the one the detail fragment receives.
	 */
	public static Name name;

	/**
	 * Creates the list lazily, so this never returns null, even after setFragmentsHistory(null).
	 */
	public List<Fragment> getFragmentsHistory() {
		if (fragmentsHistory == null){
			fragmentsHistory = new ArrayList<Fragment>();
		}
		return fragmentsHistory;
	}

	public void setFragmentsHistory(List<Fragment> fragmentsHistory) {
		this.fragmentsHistory = fragmentsHistory;
	}

	/**
	 * Returns null for an empty history, otherwise the newest entry; for example [A, B] gives B.
	 */
	public  Fragment getLastFragment (){
		return getFragmentsHistory().size() < 1 ? null : getFragmentsHistory().get(getFragmentsHistory().size() - 1);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Both titles start as the activity title, and the drawer callbacks switch the action bar
		// between them.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuContainer = (FrameLayout) findViewById(R.id.left_drawer_frame);
		contentContainer = (FrameLayout) findViewById(R.id.content_frame);

		// show the Up affordance on the ActionBar app icon
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		// Without registering the toggle as the listener, the open and close callbacks above would
		// never run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On recreation the fragment manager restores its fragments itself, so adding them again
		// here would put duplicates in both frames.
		if (savedInstanceState == null) {
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Initialize the navigation drawer
			MenuDrawerFragment navigationDrawerFragment = MenuDrawerFragment.newInstance(mDrawerLayout);
			fragmentTransaction.add(R.id.left_drawer_frame, navigationDrawerFragment);

			Fragment fragment = new NamesDetailFragment ();
			((NamesDetailFragment)fragment).setName(getName());
			fragmentTransaction.add(R.id.content_frame, fragment)
			.commit();
		}

		// lock drawer
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); 

	}


	public static Name getName() {
		return name;
	}

	public static void setName(Name name) {
		NameDetailActivity.name = name;
	}

	/**
	 * Home returns false after handling Up; every other item returns whatever the superclass
	 * returns.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle your other action bar items...
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			

			if (getLastFragment() != null){
				android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

				// popBackStack is only enqueued. The replace below then puts the newest history
				// fragment back in the content frame as a new back stack entry.
				fragmentManager.popBackStack();

				android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, getLastFragment());
				fragmentTransaction.addToBackStack(null);


				fragmentTransaction.commit();
				try {
					// With zero or one entry the history is reset to empty, otherwise its last
					// entry is dropped; for example [A, B, C] shows C and leaves [A, B], and [A]
					// shows A and leaves [], so the next Up finishes the activity.
					if (getFragmentsHistory().size() < 2){
						setFragmentsHistory(new ArrayList<Fragment>());
					}
					else {
						List<Fragment>fragments = getFragmentsHistory();
						fragments.remove(fragments.size() - 1);
						setFragmentsHistory(fragments);
					}
				} catch (Exception e){

				}
			}
			else {
				finish();
			}
			ret = false;
			break;
		default:
			ret= super.onOptionsItemSelected(item);
			break;


		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
