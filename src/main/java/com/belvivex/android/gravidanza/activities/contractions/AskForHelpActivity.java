/*
 * Hosts the ask-for-help screen. On first creation it logs the screen, enables the up arrow and
 * places an AskForHelpFragment in content_frame, and goTo swaps other screens in later. Which menu
 * items are visible is kept in a static map shared by every instance, and onCreateOptionsMenu
 * applies it to the newly inflated menu through showHideMenuItem. Up navigation steps back through
 * fragmentsHistory, a list of fragments held by the activity, and closes the activity once that
 * list is empty.
 */
package com.belvivex.android.gravidanza.activities.contractions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.fragments.contractions.AskForHelpFragment;
import com.belvivex.android.gravidanza.fragments.contractions.AskForHelpUpdateFragment;
import com.belvivex.android.gravidanza.model.menu.MenuElement;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskForHelpActivity extends BaseActivity {

	public Context context = this;
	public CharSequence mTitle;
	public CharSequence mDrawerTitle;
	public FrameLayout contentContainer;
	/**
	 * Static, so the visibility choices are shared by all instances and outlive any one of them;
	 * it stays null until getMenuItemsVisibility first reads it.
	 */
	public static HashMap<Integer, Boolean> menuItemsVisibility = null;

	public List<Fragment> fragmentsHistory;
	public Menu menu;

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}
	/**
	 * Each map entry is applied in turn; showMenuItem and hideMenuItem skip any id the menu does
	 * not contain.
	 */
	public void showHideMenuItem(Menu menu){
		if(menu!=null && getMenuItemsVisibility()!=null){
			for(Integer menu_id : getMenuItemsVisibility().keySet()){
				if(getMenuItemsVisibility().get(menu_id)){
					showMenuItem(menu,menu_id);
				}else{
					hideMenuItem(menu,menu_id);
				}
			}
		}
	}

	/**
	 * Builds the default map on first use, with only the update-contacts item marked visible.
	 */
	public HashMap<Integer, Boolean> getMenuItemsVisibility() {
		if(menuItemsVisibility==null){
			menuItemsVisibility = new HashMap<Integer, Boolean>();
			menuItemsVisibility.put(R.id.menu_option_update_contacts, true);
		}
		return menuItemsVisibility;
	}

	public void setMenuItemsVisibility(
			HashMap<Integer, Boolean> menuItemsVisibility) {
		AskForHelpActivity.menuItemsVisibility = menuItemsVisibility;
	}
	/**
	 * Replaces the whole map rather than editing it, so any other entries added earlier are
	 * dropped; the change shows the next time the menu is created.
	 */
	public void setMenuItemsNoVisibility(){
		menuItemsVisibility = new HashMap<Integer, Boolean>();
		menuItemsVisibility.put(R.id.menu_option_update_contacts, false);
	}

	/**
	 * Removing before the put gives the same result as a plain put; the map is then stored back
	 * into the static field.
	 */
	public void setMenuItemVisibility(Integer menu_code,boolean isVisible){
		HashMap<Integer, Boolean> menuItemVisibility = getMenuItemsVisibility();
		if(menuItemVisibility.containsKey(menu_code)){
			menuItemVisibility.remove(menu_code);
		}
		menuItemVisibility.put(menu_code, isVisible);
		setMenuItemsVisibility(menuItemVisibility);
	}
	public void setMenuItemVisibility(Integer menu_code){
		setMenuItemVisibility(menu_code, true);
	}

	public void showMenuItem(Menu menu,int item_code){
		if(menu!=null){
			MenuItem subMenuItem = menu.findItem(item_code);
			if(subMenuItem!=null){
				subMenuItem.setVisible(true);
			}
		}
	}
	public void hideMenuItem(Menu menu,int item_code){
		if(menu!=null){
			MenuItem subMenuItem = menu.findItem(item_code);
			if(subMenuItem!=null){
				subMenuItem.setVisible(false);
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		// Handle item selection
		if(item.getItemId() == android.R.id.home){
			if(getLastFragment()!=null){
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.popBackStack();
				// After the back stack is popped, the last recorded fragment is put back into
				// content_frame as a new back-stack entry.
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, getLastFragment());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				// Any exception while trimming the history is swallowed, so the navigation above
				// still stands.
				try{

					if(getFragmentsHistory().size()<2){
						setFragmentsHistory(new ArrayList<Fragment>());
					}else{
						List<Fragment> tmp_fragmentHistory = getFragmentsHistory();
						tmp_fragmentHistory.remove(tmp_fragmentHistory.size()-1);
						setFragmentsHistory(tmp_fragmentHistory);
					}
				}catch(Exception ex){}
			}else{
				finish();
			}
		}else if(item.getItemId() == R.id.menu_option_update_contacts){

			goTo(new AskForHelpUpdateFragment(), true);

		}else{
			// Items this screen does not handle are passed on to BaseActivity.
			ok = super.onOptionsItemSelected(item);
		}
		return ok;

	}

	public List<MenuElement> getMenuList() {
		return MenuList.getMenuList(this);
	}

	public List<Fragment> getFragmentsHistory() {
		if(fragmentsHistory==null){
			fragmentsHistory = new ArrayList<Fragment>();
		}
		return fragmentsHistory;
	}

	public void setFragmentsHistory(List<Fragment> fragmentsHistory) {
		this.fragmentsHistory = fragmentsHistory;
	}

	public Fragment getLastFragment(){
		if(getFragmentsHistory().size()<1){
			return null;
		}else{
			return getFragmentsHistory().get(getFragmentsHistory().size()-1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askforhelp);
		
		Analytics.logScreen("Chiedi aiuto");
		mTitle = mDrawerTitle = getTitle();
		contentContainer = (FrameLayout)findViewById(R.id.content_frame);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs only on a fresh start; after recreation the fragment manager restores the fragment
		// already in content_frame, so adding another would stack a second copy.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			AskForHelpFragment contentFragment = new AskForHelpFragment();
			fragmentTransaction.add(R.id.content_frame, contentFragment).commit();
		}

		setTitle(getTitle());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu so that getMenu can return it later.
		this.menu = menu;

		getMenuInflater().inflate(R.menu.menu_ask_for_help, menu);
		
		showHideMenuItem(menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void goTo(Fragment fragment,boolean saveCurrentFragment){
		goTo(fragment, saveCurrentFragment, true);
	}
	/**
	 * When saveCurrentFragment is true, the transaction goes on the back stack under the name
	 * contractions, so the system back button returns to the current fragment. When
	 * replaceFragment is false, the new fragment is layered over the existing one instead of
	 * replacing it.
	 */
	public void goTo(Fragment fragment,boolean saveCurrentFragment,boolean replaceFragment){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(saveCurrentFragment){
			fragmentTransaction.addToBackStack("contractions");
		}

		if(replaceFragment){
			fragmentTransaction.replace(R.id.content_frame, fragment);
		}else{
			fragmentTransaction.add(R.id.content_frame, fragment);
		}

		fragmentTransaction.commit();

	}
	/**
	 * Starts the given activity; when saveCurrentActivity is false, this one is finished so that
	 * back does not return to it.
	 */
	public void goTo(@SuppressWarnings("rawtypes") Class activity,boolean saveCurrentActivity){
		Intent intent = new Intent(this, activity);
		startActivity(intent);
		if(!saveCurrentActivity){
			finish();
		}
	}
}
