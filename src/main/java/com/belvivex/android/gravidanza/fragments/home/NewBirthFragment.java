/*
 * Shows a fixed layout with no bound views or listeners, and on each resume hides all menu items
 * in the hosting MainActivity except menu_option_null.
 */
package com.belvivex.android.gravidanza.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;

public class NewBirthFragment extends Fragment {
		
	public void onResume() {
		super.onResume();
		
		loadMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View fragmentView =  inflater.inflate(R.layout.fragment_home_new_birth, container, false);		
		return fragmentView;
	}
	
	
	/**
	 * Unlike the home screen's loadMenu, this version requests no redraw after changing
	 * visibility.
	 */
	public void loadMenu () {			
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_null);
	}
}
