/*
 * Lists only the user's own doubts, returns to the full list through the all-doubts tab, and opens
 * details for a tapped doubt with the custom flag set to true. onCreateView shows the add-doubt
 * menu item and hides the placeholder. It then wires the views in loadUiElements before loadDoubts
 * fills the list, because loadDoubts needs uiLvDoubts and uiRlListEmpty. onResume repeats the menu
 * setup, rebuilds the action bar, reloads the list and logs an event. Each loadDoubts call builds
 * a new adapter and installs an item listener that takes over from the one set in loadUiElements.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.doubt.DetailsDoubtActivity;
import com.belvivex.android.gravidanza.model.db.dao.DoubtDao;
import com.belvivex.android.gravidanza.model.db.vo.Doubt;
import com.belvivex.android.gravidanza.model.utils.Analytics;

import java.util.List;

public class MyDoubtsFragment extends Fragment {

	ImageButton uiIvMyDoubts;
	ImageButton uiIvAllDoubts;
	ListView uiLvDoubts;
	RelativeLayout uiRlListEmpty;

	View view;

	/**
	 * Kept as a field so that the item listener set in loadDoubts reads from the adapter it was
	 * installed with.
	 */
	DoubtListAdapter doubtListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_doubt_mydoubts, container, false);

		((MainActivity) getActivity())
				.setMenuItemVisibility(R.id.menu_option_add_doubt);

		// The menu may not exist yet on first creation, so the items are toggled only when it
		// does.
		if (((MainActivity) getActivity()).menu != null) {
			((MainActivity) getActivity()).menu.findItem(
					R.id.menu_option_add_doubt).setVisible(true);
			((MainActivity) getActivity()).menu
					.findItem(R.id.menu_option_null).setVisible(false);
		}
		loadUiElements();

		loadDoubts();

		return view;
	}

	/**
	 * Hides every item, shows only add-doubt, and has the activity rebuild the action bar and
	 * redraw the menu.
	 */
	public void loaddMenu() {
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		((MainActivity) getActivity())
				.setMenuItemVisibility(R.id.menu_option_add_doubt);
		((MainActivity) getActivity()).reloadActionBar();
		((MainActivity) getActivity()).redrawMenu();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Load all UI involves
	 */
	public void loadUiElements() {
		uiIvMyDoubts = (ImageButton) view.findViewById(R.id.doubt_tab_my);
		uiIvAllDoubts = (ImageButton) view.findViewById(R.id.doubt_tab_all);
		uiLvDoubts = (ListView) view.findViewById(R.id.lv_all_doubts);
		uiRlListEmpty = (RelativeLayout) view
				.findViewById(R.id.rl_doubts_empty);

		uiIvAllDoubts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity())
						.setMenuItemVisibility(R.id.menu_option_add_doubt);
				// Replaces this fragment in content_frame with the full list.
				goTo(new AllDoubtsFragment(), true);
			}
		});

		// This listener stays in effect only until loadDoubts runs, which happens right after in
		// onCreateView.
		uiLvDoubts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				Doubt doubt = (Doubt) uiLvDoubts.getItemAtPosition(pos);
				DetailsDoubtActivity.setDoubt(doubt);
				DetailsDoubtActivity.setCustom(true);
				goTo(DetailsDoubtActivity.class);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity())
				.setMenuItemVisibility(R.id.menu_option_add_doubt);
		// loaddMenu hides all items first and then shows add-doubt again, so add-doubt is the only
		// item it leaves visible.
		loaddMenu();
		loadDoubts();

		Analytics.logEvent(getActivity(), "DUBBI", "miei", null, null);
		((MainActivity) getActivity()).setTitle(getActivity().getResources()
                .getString(R.string.menu_dubbi));
	}

	/**
	 * Load the user's own doubts
	 */
	public void loadDoubts() {

		// The empty-state layout is hidden only when at least one doubt exists; for a null or
		// empty result its visibility is left as it was.
		List<Doubt> myDoubts = DoubtDao.getMyDoubts();

		if (myDoubts != null && myDoubts.size() > 0) {
			uiRlListEmpty.setVisibility(View.INVISIBLE);
		}

		doubtListAdapter = new DoubtListAdapter(getActivity(),
				DoubtDao.getMyDoubts());
		uiLvDoubts.setAdapter(doubtListAdapter);
		// Replaces the listener set in loadUiElements; this one starts the details activity
		// directly and also marks the doubt as opened from the user's own list.
		uiLvDoubts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {

				// Reads from the adapter field, which holds the adapter built in this same call.
				Doubt doubt = doubtListAdapter.getItem(pos);
				DetailsDoubtActivity.setDoubt(doubt);
				DetailsDoubtActivity.setCustom(true);
				// Starts the activity directly without finishing this one, so back returns here.
				Intent intent = new Intent(getActivity(),
						DetailsDoubtActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Shows each doubt's title, or its request when it has no title
	 */
	public class DoubtListAdapter extends ArrayAdapter<Doubt> {
		Context mContext;
		List<Doubt> mDoubts;

		public DoubtListAdapter(Activity context, List<Doubt> doubts) {
			super(context, R.id.lv_all_doubts, doubts);
			mContext = context;
			mDoubts = doubts;
		}

		public DoubtListAdapter(Context context, int resource,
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

			// Stays empty for a null item; a null or zero-length title falls back to the request
			// text.
			String text = "";
			if (doubt != null) {
				if (doubt.getTitle() != null && doubt.getTitle().length() >= 1) {
					text = doubt.getTitle();
				} else {
					text = doubt.getRequest();
				}
			}

			txDoubtRequest.setText(text);

			return rowView;
		}
	}

	// UTILS

	public void goTo(Fragment fragment, boolean saveCurrentFragment) {
		goTo(fragment, false, true);
	}

	/**
	 * Builds one transaction: if saveCurrentFragment is true it is pushed on the back stack as
	 * "pregnancy", then the fragment replaces or is added to content_frame and the transaction is
	 * committed.
	 */
	public void goTo(Fragment fragment, boolean saveCurrentFragment,
			boolean replace) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (saveCurrentFragment)
			fragmentTransaction
					.addToBackStack("pregnancy");

		if (replace)
			fragmentTransaction.replace(R.id.content_frame, fragment);
		else
			fragmentTransaction.add(R.id.content_frame, fragment);

		fragmentTransaction.commit();
	}

	/**
	 * Starts clazz; when prevHistory is false the hosting activity is finished, so back does not
	 * return to it.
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
