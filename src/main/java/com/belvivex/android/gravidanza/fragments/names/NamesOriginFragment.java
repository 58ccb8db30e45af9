/*
 * Shows baby names grouped by origin, filtered by sex and by the text typed in the search bar, and
 * lets the user mark favorites or open a name's detail screen. Each filter change calls loadList,
 * which queries NameDao.getOrigin ordered by origin and rebuilds NameAdapter. NameAdapter then
 * draws a header with the origin's total above the first row of each origin. The sex choice lives
 * in the static NamesAllFragment.selectedSex, so it stays the same across the name tabs. When a
 * search finds nothing, the user can assign the typed name as the child's name through a
 * confirmation dialog.
 */
package com.belvivex.android.gravidanza.fragments.names;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.names.NameDetailActivity;
import com.belvivex.android.gravidanza.model.db.dao.NameDao;
import com.belvivex.android.gravidanza.model.db.dao.NameGroupsDao;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.NameGroups;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamesOriginFragment extends Fragment {

	/**
	 * View references, filled by loadUI from the inflated layout; they stay null until
	 * onCreateView has run.
	 */
	ImageButton uiOpenSearchBar, btnChooseName;
	LinearLayout llSearchBar, llSexBar;
	RadioButton uiSexMale,uiSexFemale; 
	View view;
	RelativeLayout allNames,favoritesNames,originNames;
	ListView lvNames;
	/**
	 * Shared by all instances and built only once per process; getGroups fills it on first access.
	 */
	public static Map<String, Long> groups;

	ImageButton uiSearchBar_close, uiSearchBar_search;
	EditText uiSearchBar_value;

	LinearLayout uiResultBar,viewNameNotFound;
	TextView textNameNotFound,bt_name_chose_text;

	/**
	 * Tracks which bar is showing: 0 is the sex selector and 1 is the search bar. loadList only
	 * shows the not-found panel while it is 1.
	 */
	public int selectedBar = 0;

	/**
	 * Built lazily on first use and then kept for the whole process. Keys are lowercased names
	 * from the origin groups, each mapped to its total.
	 */
	public static Map<String, Long> getGroups(){
		// Names that differ only by case collapse to one key, and the group read last sets its
		// total.
		if(groups == null){
			groups = new HashMap<String, Long>();
			// The DAO is initialized before the origin groups are queried.
			NameGroupsDao.initialize();
			List<NameGroups> nameGroups = NameGroupsDao.getOriginGroups();
			for (NameGroups nn: nameGroups) {
				groups.put(nn.getName().toLowerCase(), nn.getTot());
			}
		}
		return groups;
	}


	@Override
	public void onResume(){
		super.onResume();

		// Only 2 selects female; any other value, including the initial one, falls back to male.
		// Checking a button fires its listener from loadListener, which stores the sex again and
		// reloads the list.
		if(NamesAllFragment.selectedSex==2){
			uiSexFemale.setChecked(true);
			uiSexMale.setChecked(false);
		}else{
			uiSexFemale.setChecked(false);
			uiSexMale.setChecked(true);
		}

		((BaseActivity)getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_nomi));
		loadMenu();
	}

	public void loadMenu(){
		((MainActivity)getActivity()).setMenuItemsNoVisibility();
		((MainActivity)getActivity()).setMenuItemVisibility(R.id.menu_option_null);

	}

	public static Long getGroupCount(String groupName){
		// Lookup ignores case, so a header built from origin "Latin" as "LATIN" finds key "latin".
		// An origin with no group yields 0 instead of null.
		return (getGroups() != null && getGroups().containsKey(groupName.toLowerCase()) )? getGroups().get(groupName.toLowerCase()) : 0L;
	}
	
	public static void setGroups( Map<String, Long> groups){
		NamesAllFragment.groups = groups;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {


		// The order matters: loadListener and loadList dereference the views that loadUI finds, so
		// loadUI must come first.
		view = inflater.inflate(R.layout.fragment_names_origin,
				container, false);
		loadUI();
		loadListener();
		loadList();
		return view;
	}



	public void loadUI(){
		llSearchBar = (LinearLayout)view.findViewById(R.id.search_bar);
		llSexBar = (LinearLayout)view.findViewById(R.id.sex_bar);

		uiSexFemale  = (RadioButton)view.findViewById(R.id.radio_sex_female);
		uiSexMale  = (RadioButton)view.findViewById(R.id.radio_sex_male);

		uiOpenSearchBar = (ImageButton)view.findViewById(R.id.button_search_name);
		uiSearchBar_search = (ImageButton)view.findViewById(R.id.ib_search_start);
		uiSearchBar_close = (ImageButton)view.findViewById(R.id.ib_close_search);
		uiSearchBar_value  = (EditText)view.findViewById(R.id.search_value);

		viewNameNotFound = (LinearLayout)view.findViewById(R.id.view_name_not_found);
		textNameNotFound  = (TextView)view.findViewById(R.id.tx_name_not_found);
		btnChooseName  = (ImageButton)view.findViewById(R.id.bt_name_chose);

		allNames  = (RelativeLayout)view.findViewById(R.id.rl_tabbar_name_all);
		originNames  = (RelativeLayout)view.findViewById(R.id.rl_tabbar_name_origin);
		favoritesNames  = (RelativeLayout)view.findViewById(R.id.rl_tabbar_name_favorites);

		lvNames   = (ListView)view.findViewById(R.id.lv_results);
		
		bt_name_chose_text   = (TextView)view.findViewById(R.id.bt_name_chose_text);

	}

	/**
	 * Swaps the sex bar and the search bar. Closing the search bar does not clear the typed text,
	 * so loadList keeps filtering by it.
	 */
	public void displayBar(int barType){
		selectedBar = barType;
		switch (barType) {
		case 0:
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtility.dp2Pixel(getActivity(), 40.0F));
			llSexBar.setVisibility(View.VISIBLE);
			llSearchBar.setVisibility(View.GONE);
			break;
		case 1:
			llSexBar.setVisibility(View.GONE);
			llSearchBar.setVisibility(View.VISIBLE);

			break;
		}

	}

	public void goTo(Fragment fragment, boolean saveCurrentFragment) {
		goTo(fragment, saveCurrentFragment, true);
	}
	/**
	 * Swaps the fragment shown in content_frame, or adds it on top when replaceFragment is false.
	 * The current one is kept on the back stack under "pregnancy" only if saveCurrentFragment is
	 * true.
	 */
	public void goTo(Fragment fragment, boolean saveCurrentFragment, boolean replaceFragment) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (saveCurrentFragment)
			fragmentTransaction.addToBackStack("pregnancy");
		if (replaceFragment)
			fragmentTransaction.replace(R.id.content_frame, fragment);
		else
			fragmentTransaction.add(R.id.content_frame, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Starts the activity. If saveCurrentActivity is false, the host activity is finished so Back
	 * does not return to it.
	 */
	public void goTo(Class activity, boolean saveCurrentActivity) {

		Intent intent = new Intent(getActivity(), activity);
		startActivity(intent);

		if (!saveCurrentActivity)
			((ActionBarActivity) getActivity()).finish();
	}

	public void goTo(Class activity) {
		goTo(activity, true);
	}

	public void loadListener(){
		// The tab switches pass false, so they leave no back-stack entry. The origin tab builds a
		// fresh copy of this fragment.
		allNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(new NamesAllFragment(),false);
			}
		});

		favoritesNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(new NamesFavoritesFragment(),false);
			}
		});

		originNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(new NamesOriginFragment(),false);
			}
		});

		uiOpenSearchBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayBar(1);
			}
		});

		uiSearchBar_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayBar(0);
			}
		});

		uiSearchBar_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadList();

			}
		});

		// Only the button that becomes checked reacts. The one being unchecked gets isChecked
		// false and does nothing, so each sex change reloads the list once.
		uiSexFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(isChecked){
					NamesAllFragment.selectedSex=2;
					loadList();

				}

			}
		});

		uiSexMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(isChecked){
					NamesAllFragment.selectedSex=1;
					loadList();				
				}

			}
		});

		uiSearchBar_value.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every edit reloads the list, even while the search bar is hidden.
			@Override
			public void afterTextChanged(Editable s) {

				loadList();

			}
		});

	}




	/**
	 * Builds a new adapter on every call, then resets the search bar colour and hides the
	 * not-found panel. Only after that does it decide whether a failed search should show them
	 * again.
	 */
	public void loadList(){

		List<Name> names = NameDao.getOrigin(NamesAllFragment.selectedSex,  uiSearchBar_value.getText().toString(),  "origin ASC", false);
		lvNames.setAdapter(new NameAdapter(getActivity(), names));
		llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.mouse_gray));
		viewNameNotFound.setVisibility(View.GONE);

		// The click listener is attached again on each reload. Any exception from opening the
		// detail screen is caught, so the click has no effect.
		lvNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				try {
					NameDetailActivity.setName(((NamesOriginFragment.NameAdapter) lvNames.getAdapter()).getItem(position));
					goTo(NameDetailActivity.class);
				} catch (Exception e) {
					
				}
			}
		});


		// An empty result counts as not found only while the search bar is open. With the sex bar
		// showing, an empty list shows no panel.
		if((names == null || names.size()<1) && selectedBar==1){
			llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.purple));
			viewNameNotFound.setVisibility(View.VISIBLE);
			textNameNotFound.setText(uiSearchBar_value.getText()+" "+getActivity().getResources().getString(R.string.name_not_present_in_belvivex_list));

			// The image and its label both open the same dialog.
			btnChooseName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseName();
				}
			});
			bt_name_chose_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseName();
				}
			});
		}

	}

	/**
	 * The title adds the typed text, and the message is picked by sex: 2 gives the female text,
	 * anything else the male one.
	 */
	public void chooseName(){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle(getActivity().getResources().getString(R.string.name_chosen_dialog_title)+ " "+uiSearchBar_value.getText());
		builder.setInverseBackgroundForced(true);
		if(NamesAllFragment.selectedSex == 2){
			builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_f));
		}else{
			builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_m));
		}
		builder.setPositiveButton( getActivity().getResources().getString(R.string.button_ok),    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, 	final int which) {


				// Pressing OK hands the typed text and the current sex to
				// PregnancyWheel.assignChildName. Cancel only closes the dialog.
				if(uiSearchBar_value.getText()!=null){
					PregnancyWheel.assignChildName(uiSearchBar_value.getText().toString(),NamesAllFragment.selectedSex);

				}
				dialog.dismiss();


			}
		});

		builder.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Adapter whose rows are built entirely in getView; it looks up neighbouring items to decide
	 * where origin headers go.
	 */
	private class NameAdapter extends ArrayAdapter<Name> {

		List<Name> names;

		public NameAdapter(Context context, List<Name> names) {
			// The id passed to the superclass is not used to build rows, because getView inflates
			// item_list_name itself.
			super(context, R.id.lv_results, names);
			this.mContext = context;
			this.names = names;
		}

		Context mContext;

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Name name = getItem(position);
			ViewHolder holder = null;

			// A recycled row is reused only if its tag holds a ViewHolder. Otherwise a new row is
			// inflated and its child views are cached once in a new holder.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder == null) {
				convertView = inflater.inflate(R.layout.item_list_name, null);
				holder = new ViewHolder();
				holder.favorite = (CheckBox) convertView.findViewById(R.id.ck_name_favorite);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.detail = (ImageButton) convertView.findViewById(R.id.bt_name_detail);
				holder.name.setText(name.getName());
				holder.position = position;

				holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_layout);
				holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
				holder.groupCount = (TextView) convertView.findViewById(R.id.group_count);

				convertView.setTag(holder);
			}

			// Detach the listener of a recycled row so setting the state does not touch the previous name
			holder.favorite.setOnCheckedChangeListener(null);
			// Any positive favorite value shows as checked. This runs after the listener is
			// cleared, so restoring the state does not save anything.
			if (name.getFavorite() >0){

				holder.favorite.setChecked(true );

			}else{
				holder.favorite.setChecked(false );
			}
			holder.name.setText(name.getName());


			// Each bind replaces the listeners with new ones bound to this position's Name, so a
			// recycled row opens the right entry.
			holder.detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NameDetailActivity.setName(name);

					goTo(NameDetailActivity.class);


				}
			});
			holder.row_container = (RelativeLayout) convertView.findViewById(R.id.row_container);
			holder.row_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					NameDetailActivity.setName(name);

					goTo(NameDetailActivity.class);


				}
			});

			holder.favorite.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Saves only on a real change. For example, stored 1 and unchecked gives 1 - 0
					// = 1, so favorite becomes 0 and is saved; stored 0 and unchecked gives 0, so
					// nothing is written.
					int newstatus = isChecked?1:0;
					boolean changed = name.getFavorite()-newstatus!=0;
					if(changed){
						name.setFavorite(newstatus);
						name.save();

					}
				}
			});


			// An empty string stands for a missing origin. It is also used as the "previous"
			// origin for position 0, so the first row gets a header unless its own origin is
			// empty.
			String lastGroup = "";
			String currentGroup = "";

			if (position != 0 && getItem(position - 1) != null && getItem(position - 1).getOrigin() != null && getItem(position - 1).getOrigin().length() > 0) {
				lastGroup = getItem(position - 1).getOrigin().toUpperCase();
			}

			if (getItem(position).getOrigin() != null && getItem(position).getOrigin().length() > 0) {
				currentGroup = getItem(position).getOrigin().toUpperCase();
			}

			// Show the origin header only on the first row of each origin
			if (!lastGroup.toLowerCase().equals(currentGroup.toLowerCase())) {
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.groupName.setText(currentGroup.toUpperCase());
				// The count comes from the static origin-group totals, not from the rows currently
				// in the list.
				holder.groupCount.setText("" + getGroupCount(currentGroup));
			} else {
				holder.groupLayout.setVisibility(View.GONE);

			}

			return convertView;
		}
	}

	/**
	 * Row views cached in each row's tag so getView can skip repeated findViewById calls. position
	 * keeps the position the row was first inflated for.
	 */
	static class ViewHolder {
		int position;
		CheckBox favorite;
		TextView name;
		ImageButton detail;
		RelativeLayout row_container;

		LinearLayout groupLayout;
		TextView groupName;
		TextView groupCount;
	}
}
