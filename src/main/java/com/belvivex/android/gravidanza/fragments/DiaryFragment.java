/*
 * Shows the diary as a list of articles with a search box. Each change to the query builds a new
 * AdapterDiary from ArticleDao.searchArticles, sets ExtendedListView's labels from
 * ArticleDao.getLabelsFounded with the same query, and scrolls back to the top. The static
 * timestamp is reset on each resume, and the elapsed time is logged as a DIARIO event on detach.
 * The host must be a MainActivity, which onResume and loadMenu cast to.
 */
package com.belvivex.android.gravidanza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelix.android.library.widgets.ExtendedListView;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.adapter.AdapterDiary;
import com.belvivex.android.gravidanza.model.db.dao.ArticleDao;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;

public class DiaryFragment extends Fragment {

	ExtendedListView listView;
	EditText search_value;
	ImageButton ib_close_search;
	ImageButton ib_search_start;
	RelativeLayout searchContainer;
	/**
	 * Static, so the query is shared across instances; onCreateView clears it before loading the
	 * first list, so that list starts unfiltered.
	 */
	static String searchValue = "";
	/**
	 * Set when the class loads and reset on every onResume, so the detach event measures only from
	 * the latest resume.
	 */
	public static Long timestamp = DateHelper.date2TimeStamp(new Date());

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onResume() {
		super.onResume();
		timestamp = DateHelper.date2TimeStamp(new Date());
		Analytics.logScreen("Approfondimenti");
		((MainActivity) getActivity()).setTitle(getActivity().getResources()
				.getString(R.string.menu_diario));
		loadMenu();
	}

	@Override
	public void onDetach() {
		// Logs the elapsed time as a string in the units date2TimeStamp returns; for example,
		// resumed at 1000 and detached at 1600 gives "600".
		Analytics.logEvent(
				getActivity(),
				"DIARIO",
				""
						+ (DateHelper.date2TimeStamp(new Date()) - timestamp
								.longValue()), null, null);
		super.onDetach();
	}

	/**
	 * Hides every menu item, then shows only menu_option_null.
	 */
	public void loadMenu() {
		((MainActivity) getActivity()).setMenuItemsNoVisibility();
		((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_diary, container, false);

		searchValue = "";
		// The labels are static on ExtendedListView, so they are shared by every list; they are
		// always rebuilt from the same query as the adapter to keep the two in step.
		ExtendedListView.setLabels(ArticleDao.getLabelsFounded(searchValue));

		listView = (ExtendedListView) view.findViewById(R.id.listView);

		// Gets the application context, which the adapter then uses for inflation, resources and
		// Picasso loads.
		AdapterDiary adapter = new AdapterDiary(getActivity()
				.getApplicationContext(), R.layout.row_diary,
				ArticleDao.searchArticles(searchValue));
		listView.setAdapter(adapter);

		listView.setOnPositionChangedListener(new ExtendedListView.OnPositionChangedListener() {

			// Shows the first visible position as a plain number in the scroll panel's weekNum
			// view; for example the top row gives "0".
			@Override
			public void onPositionChanged(ExtendedListView listView,
					int firstVisiblePosition, View scrollBarPanel) {
				((TextView) scrollBarPanel.findViewById(R.id.weekNum))
						.setText(firstVisiblePosition + "");
			}
		});

		searchContainer = (RelativeLayout) view
				.findViewById(R.id.searchContainer);
		ib_search_start = (ImageButton) view
				.findViewById(R.id.ib_search_start);
		search_value = (EditText) view.findViewById(R.id.search_value);
		ib_close_search = (ImageButton) view
				.findViewById(R.id.ib_close_search);

		searchContainer.setVisibility(View.VISIBLE);

		ib_close_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged below, which already reloads with an
				// empty query; the lines after this one run the same reload again.
				search_value.setText("");
				searchValue = "";
				ExtendedListView
						.setLabels(ArticleDao.getLabelsFounded(searchValue));
				listView.setAdapter(new AdapterDiary(getActivity()
						.getApplicationContext(), R.layout.row_diary,
						ArticleDao.searchArticles(searchValue)));
				listView.smoothScrollToPosition(0);
			}
		});

		ib_search_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Treats null text as an empty query.
				searchValue = search_value.getText() != null ? search_value
						.getText().toString() : "";
				ExtendedListView
						.setLabels(ArticleDao.getLabelsFounded(searchValue));
				listView.setAdapter(new AdapterDiary(getActivity()
						.getApplicationContext(), R.layout.row_diary,
						ArticleDao.searchArticles(searchValue)));
				listView.smoothScrollToPosition(0);
			}
		});

		search_value.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke queries ArticleDao twice and swaps in a
				// new adapter.
				searchValue = search_value.getText() != null ? search_value
						.getText().toString() : "";
				ExtendedListView
						.setLabels(ArticleDao.getLabelsFounded(searchValue));
				listView.setAdapter(new AdapterDiary(getActivity()
						.getApplicationContext(), R.layout.row_diary,
						ArticleDao.searchArticles(searchValue)));
				listView.smoothScrollToPosition(0);
			}
		});


		// Starts the list at the item index ArticleDao gives for an empty query, which matches
		// searchValue here because it was cleared above.
		listView.setSelection(ArticleDao.getCurrentItem(""));

		return view;

	}

}
