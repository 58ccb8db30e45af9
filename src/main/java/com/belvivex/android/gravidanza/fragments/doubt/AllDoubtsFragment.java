/*
 * Shows every stored doubt in a list, switches to the user's own doubts through a tab image, and
 * opens the details screen for a tapped doubt. onCreateView inflates the layout, wires the views
 * in loadUiElements and then fills the list in loadDoubts; that order is needed because loadDoubts
 * uses uiLvDoubts, which loadUiElements looks up. onCreateView, onStart and onResume each adjust
 * the hosting MainActivity's option menu so the add-doubt item is hidden and the placeholder item
 * is shown. onResume also reloads the list and logs the screen. The chosen doubt is handed to
 * DetailsDoubtActivity through its static setters before that activity starts.
 */
package com.belvivex.android.gravidanza.fragments.doubt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.doubt.DetailsDoubtActivity;
import com.belvivex.android.gravidanza.model.db.dao.DoubtDao;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.List;

public class AllDoubtsFragment extends Fragment {

	ImageView uiIvMyDoubts;
	ImageView uiIvAllDoubts;
	ListView uiLvDoubts;

	/**
	 * Root inflated in onCreateView; loadUiElements finds its children here, so it must be set
	 * before that call.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_doubt_alldoubts, container,
				false);

		loadUiElements();

		loadDoubts();

		// The menu may not exist yet on first creation, so the items are toggled only when it
		// does; onResume and loaddMenu apply the same state later.
		if (((MainActivity) getActivity()).menu != null) {
			((MainActivity) getActivity()).menu.findItem(
					R.id.menu_option_add_doubt).setVisible(false);
			((MainActivity) getActivity()).menu
					.findItem(R.id.menu_option_null).setVisible(true);
		}

		return view;
	}

	/**
	 * Hides all items, shows only the placeholder, then has the activity rebuild the action bar
	 * and redraw the menu so the change appears.
	 */
	public void loaddMenu() {
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		((MainActivity) getActivity())
				.setMenuItemVisibility(R.id.menu_option_null);
		((MainActivity) getActivity()).reloadActionBar();
		((MainActivity) getActivity()).redrawMenu();
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).setMenuItemsNoVisibility();

		if (((MainActivity) getActivity()).menu != null) {
			((MainActivity) getActivity()).menu.findItem(
					R.id.menu_option_add_doubt).setVisible(false);
			((MainActivity) getActivity()).menu
					.findItem(R.id.menu_option_null).setVisible(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume so that doubts added or changed on another screen show up after
		// returning.
		loadDoubts();
		Analytics.logScreen("Dubbi");
		Analytics.logEvent(getActivity(), "DUBBI", "tutti", null, null);
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		if (((MainActivity) getActivity()).menu != null) {
			((MainActivity) getActivity()).menu
					.findItem(R.id.menu_option_null).setVisible(true);
			((MainActivity) getActivity()).menu.findItem(
					R.id.menu_option_add_doubt).setVisible(false);
		}

		loaddMenu();
		((MainActivity) getActivity()).setTitle(getActivity().getResources()
                .getString(R.string.menu_dubbi));
	}

	/**
	 * Load all UI involves
	 */
	public void loadUiElements() {
		uiIvMyDoubts = (ImageView) view.findViewById(R.id.doubt_tab_my);
		uiIvAllDoubts = (ImageView) view.findViewById(R.id.doubt_tab_all);
		uiLvDoubts = (ListView) view.findViewById(R.id.lv_all_doubts);

		uiIvMyDoubts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity())
						.setMenuItemVisibility(R.id.menu_option_add_doubt);
				// Swaps this fragment for the user's list in content_frame through the
				// three-argument goTo with replace set to true.
				goTo(new MyDoubtsFragment(), true);
			}
		});

		uiLvDoubts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				// The item is a Doubt because the adapter is built from DoubtDao.getAllDoubts().
				Doubt doubt = (Doubt) uiLvDoubts.getItemAtPosition(index);
				// The details activity reads its doubt and custom flag from static state, so both
				// setters must run before it starts; false marks a doubt opened from the full
				// list.
				DetailsDoubtActivity.setDoubt(doubt);
				DetailsDoubtActivity.setCustom(false);
				// goTo(Class) keeps this activity alive, so back returns here.
				goTo(DetailsDoubtActivity.class);
			}
		});
	}

	/**
	 * Load all All Doubts
	 */
	public void loadDoubts() {
		// A new adapter is built on each call, so the list shows the DAO's current result.
		uiLvDoubts.setAdapter(new DoubtListAdapted(getActivity(), DoubtDao
				.getAllDoubts()));
	}

	/**
	 * Shows each doubt's title, or its request when it has no title
	 */
	public class DoubtListAdapted extends ArrayAdapter<Doubt> {
		Context mContext;
		List<Doubt> mDoubts;

		public DoubtListAdapted(Activity context, List<Doubt> doubts) {
			super(context, R.id.lv_all_doubts, doubts);
			mContext = context;
			mDoubts = doubts;
		}

		public DoubtListAdapted(Context context, int resource,
				List<Doubt> objects) {
			super(context, resource, objects);
			mContext = context;
			mDoubts = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = null;

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			rowView = inflater.inflate(R.layout.item_list_doubt, null);
			TextView txDoubtRequest = (TextView) rowView
					.findViewById(R.id.item_list_doubt_request);
			Doubt doubt = getItem(position);
			String titol = "";
			if (doubt != null) {
				if (doubt.getTitle() != null && doubt.getTitle().length() >= 1) {
					titol = doubt.getTitle();
				} else {
					titol = doubt.getRequest();
				}
			}
			txDoubtRequest.setText(titol);

			return rowView;
		}
	}

	// UTILS

	public void goTo(Fragment fragment, boolean prevHist) {
		goTo(fragment, false, true);
	}

	/**
	 * Builds one transaction on the activity's support fragment manager: if prevHist is true it is
	 * pushed on the back stack as "pregnancy" so back undoes it, then the fragment replaces or is
	 * added to content_frame and the transaction is committed.
	 */
	public void goTo(Fragment fragment, boolean prevHist, boolean replace) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (prevHist)
			fragmentTransaction
					.addToBackStack("pregnancy");

		if (replace)
			fragmentTransaction.replace(R.id.content_frame, fragment);
		else
			fragmentTransaction.add(R.id.content_frame, fragment);

		fragmentTransaction.commit();
	}
	
	/**
	 * Starts clazz from the hosting activity; when prevHistory is false the host is finished, so
	 * back does not return to it.
	 */
	public void goTo(Class clazz, boolean prevHistory) {
        Intent i = new Intent(getActivity(), clazz);
        startActivity(i);
        if (!prevHistory)
            ((ActionBarActivity) getActivity()).finish();
    }

    public void goTo(Class clazz) {
        goTo(clazz, true);
    }
}
