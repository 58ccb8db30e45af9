/*
 * Lists names filtered by the sex stored in NamesAllFragment.selectedSex and by the search text.
 * From the list the user can flag favorites, open a name's detail activity, switch between three
 * name tabs, or adopt a typed name that finds no match. onCreateView runs loadUI, loadListener and
 * loadList in that order, since the listeners and the list need the views looked up first.
 * loadList queries NameDao.getAll again after each search click, sex change and text edit, and it
 * builds a fresh NameAdapter each time. When a search returns nothing, a panel appears whose
 * buttons open chooseName. A static map caches per-group totals for getGroupCount.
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

public class NamesFavoritesFragment extends Fragment {

	//Data
	public static Map<String, Long> groups;

	//Layout
	View view;
	LinearLayout viewNameNotFound;
	LinearLayout llSearchBar;
	LinearLayout llSexBar;
	TextView textNameNotFound;
	EditText uiSearchBar_value;
	RadioButton uiSexFemale;
	RadioButton uiSexMale;
	ImageButton uiOpenSearchBar;
	ImageButton uiSearchBar_search;
	ImageButton uiSearchBar_close;
	ImageButton btnChooseName;
	ListView lvNames;
	RelativeLayout allNames;
	RelativeLayout originNames;
	RelativeLayout favoritesNames;
	LinearLayout uiResultBar; 
	TextView bt_name_chose_text;

	/**
	 * 0 means the sex bar is showing and 1 means the search bar is; loadList only shows the
	 * not-found panel when this is 1.
	 */
	public int selectedBar = 0;

	public static Map<String, Long> getGroups(){

		// Built only once; later calls return the same map without querying NameGroupsDao again.
		if(groups == null){
			groups = new HashMap<String, Long>();
			List<NameGroups> list = NameGroupsDao.getAlphabeticalGroups();

			for (NameGroups name: list){
				// Keys are lowercased so getGroupCount matches regardless of case; two groups
				// whose names differ only in case would keep the last total.
				groups.put(name.getName().toLowerCase(), name.getTot());
			}
		}

		return groups;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 2 = femmina
		if(NamesAllFragment.selectedSex == 2){ 
			uiSexFemale.setChecked(true);
			uiSexMale.setChecked(false);
		}
		else{
			uiSexFemale.setChecked(false);
			uiSexMale.setChecked(true);
		}

		((BaseActivity)getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_nomi));
		loadMenu();
	}

	/**
	 * Impostazione del menu
	 */
	public void loadMenu(){
		((MainActivity)getActivity()).setMenuItemsNoVisibility();
		((MainActivity)getActivity()).setMenuItemVisibility(R.id.menu_option_null);
	}

	/**
	 * Ottiene la quantita' di elementi di un gruppo
	 * @param group
	 * @return
	 */
	public static Long getGroupCount(String group){

		// Lookup is case-insensitive; for example, "A" reads the entry stored as "a", and an
		// unknown group returns 0.
		if(getGroups() != null && getGroups().containsKey(group.toLowerCase())){
			return getGroups().get(group.toLowerCase()).longValue();
		}

		return 0L;
	}

	/**
	 * Setta il gruppo
	 * @param groups
	 */
	public static void setGroups(Map<String, Long> groups) {
		NamesAllFragment.groups = groups;
	}

	/**
	 * Instancia un nuovo fragment
	 */
	public NamesFavoritesFragment(){}

	/**
	 * Inizializza il fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_names_favorites, container, false);	

		loadUI();
		loadListener();
		loadList();

		return view; 
	}

	public void loadUI(){

		llSearchBar = 	(LinearLayout) 		view.findViewById(R.id.search_bar);
		llSexBar = 		(LinearLayout) 		view.findViewById(R.id.sex_bar);
		uiSexFemale = 	(RadioButton) 		view.findViewById(R.id.radio_sex_female);
		uiSexMale = 	(RadioButton) 		view.findViewById(R.id.radio_sex_male);
		uiOpenSearchBar = (ImageButton) 	view.findViewById(R.id.button_search_name);
		uiSearchBar_search =  (ImageButton) view.findViewById(R.id.ib_search_start);
		uiSearchBar_close =  (ImageButton) view.findViewById(R.id.ib_close_search);
		uiSearchBar_value = (EditText) 		view.findViewById(R.id.search_value);
		viewNameNotFound = 	(LinearLayout) 	view.findViewById(R.id.view_name_not_found);
		textNameNotFound = 	(TextView) 		view.findViewById(R.id.tx_name_not_found);
		btnChooseName = 	(ImageButton)	view.findViewById(R.id.bt_name_chose);
		allNames =	(RelativeLayout) 	view.findViewById(R.id.rl_tabbar_name_all);
		originNames = (RelativeLayout) 	view.findViewById(R.id.rl_tabbar_name_origin);
		favoritesNames = (RelativeLayout) view.findViewById(R.id.rl_tabbar_name_favorites);
		lvNames = 	(ListView) 			view.findViewById(R.id.lv_results);
		bt_name_chose_text = (TextView) view.findViewById(R.id.bt_name_chose_text);
	}

	public void displayBar(int search){

		// Recorded before switching the bars so that loadList can tell whether the search bar is
		// active.
		this.selectedBar = search;

		switch (search) {
		case 0:	// Barra del sesso
			RelativeLayout.LayoutParams param1	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtility.dp2Pixel(getActivity(), 40));
			// Case 0 shows the sex bar and hides the search bar; values other than 0 and 1 only
			// update selectedBar.
			llSexBar.setVisibility(View.VISIBLE);
			llSearchBar.setVisibility(View.GONE);
			break;
		case 1:	// Search Bar
			llSexBar.setVisibility(View.GONE);
			llSearchBar.setVisibility(View.VISIBLE);
			break;		
		default:
			break;
		}   

	}

	/**
	 * Implementa la logica per andare ad un fragment
	 */
	public void goTo(Fragment fragment, boolean fromMainActivity){
		goTo(fragment, fromMainActivity, true);
	}

	/**
	 * Implementa la logica per andare ad un fragment
	 */
	public void goTo(Fragment fragment, boolean fromMainActivity, boolean replace){
		FragmentManager fragmentManager	= getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Only navigation marked as coming from the main activity adds a back-stack entry, named
		// "pregnancy"; the tab clicks below pass false.
		if(fromMainActivity){ 
			fragmentTransaction.addToBackStack("pregnancy");
		}

		if(replace){
			fragmentTransaction.replace(R.id.content_frame, fragment);
		}
		else{
			fragmentTransaction.add(R.id.content_frame, fragment);
		}

		fragmentTransaction.commit();
	}

	/**
	 * Implementa la logica per andare in una activity
	 */
	public void goTo(@SuppressWarnings("rawtypes") Class activity, boolean fromMainActivity){
		Intent i = new Intent(getActivity(), activity);
		startActivity(i);
		// When not launched from the main activity, the host activity finishes after starting the
		// new one; goTo(Class) passes true, so the host stays open.
		if(!fromMainActivity){
			((ActionBarActivity) getActivity()).finish();
		}
	}

	/**
	 * Implementa la logica per andare in una activity
	 */
	public void goTo(@SuppressWarnings("rawtypes") Class activity){
		goTo(activity, true);
	}

	public void loadListener(){
		allNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab click builds a new fragment and replaces the one in content_frame,
				// including this same tab.
				goTo(new NamesAllFragment(), false);
			}
		});

		favoritesNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(new NamesFavoritesFragment(), false);
			}
		});

		originNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(new NamesOriginFragment(), false);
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

		uiSexFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
				// Only the newly checked button acts; the button being unchecked fires with false
				// and is ignored, so each switch reloads the list once.
				if(isCheck){
					NamesAllFragment.selectedSex = 2;
					loadList();
				}
			}
		});

		uiSexMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
				if(isCheck){
					// The sex codes written here are 1 for male and 2 for female, matching the
					// checks in onResume and chooseName.
					NamesAllFragment.selectedSex = 1; 
					loadList();
				}
			}
		});

		uiSearchBar_value.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads, so the database is queried once per changed keystroke.
				loadList();				
			}
		});

	}

	/**
	 * Effettua il caricamento della lista
	 */
	public void loadList(){

		// The search text is read even while the sex bar is showing, so leftover text still
		// filters the list.
		List<Name> myNames = NameDao.getAll(NamesAllFragment.selectedSex, uiSearchBar_value.getText().toString(), "name", true);

		lvNames.setAdapter(new NameAdapter(getActivity(), myNames));

		// The gray background and hidden panel are reset first, so the state of an earlier empty
		// search does not linger once results appear.
		llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.mouse_gray));
		viewNameNotFound.setVisibility(View.GONE);

		lvNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v,
					int position, long id) {

				try{

					// The item is read from whichever adapter the list holds at click time, by its
					// position.
					NameDetailActivity.setName(((NameAdapter)lvNames.getAdapter()).getItem(position));
					goTo(NameDetailActivity.class); 
				}
				catch(Exception ex){
				}
			}
		});

		// A null or empty result shows the not-found panel only in search mode; with the sex bar
		// showing, the list is simply empty.
		if((myNames==null || myNames.size()<1)){
			if(selectedBar == 1){
				llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.purple));
				viewNameNotFound.setVisibility(View.VISIBLE);
				textNameNotFound.setText(uiSearchBar_value.getText()+" "+getActivity().getResources().getString(R.string.name_not_present_in_belvivex_list));

				// Both buttons get fresh listeners on each empty search, replacing the previous
				// ones; both open the same dialog.
				btnChooseName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseName();
					}
				});

				bt_name_chose_text.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						chooseName();
					}
				});
			}
		}
	}

	/**
	 * Offers the typed search text as the child's name, picking the female or male message from
	 * the current selectedSex.
	 */
	public void chooseName(){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle(getActivity().getResources().getString(R.string.name_chosen_dialog_title)+" "+uiSearchBar_value.getText());
		builder.setInverseBackgroundForced(true);
		if(NamesAllFragment.selectedSex == 2) {
			builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_f));
		}
		else{
			builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_m));
		}

		builder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(uiSearchBar_value.getText() != null) {
					// The raw text is passed as typed, together with the current sex code.
					PregnancyWheel.assignChildName(uiSearchBar_value.getText().toString(), NamesAllFragment.selectedSex);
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
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * calls; position keeps the position at creation time and is not updated on reuse.
	 */
	static class ViewHolder {
		CheckBox 	favorite;
		TextView 	name;
		ImageButton detail;
		RelativeLayout row_container;
		int 	  position;

		LinearLayout groupLayout;
		TextView 	 groupName;
		TextView 	 groupCount;
	}

	private class NameAdapter extends ArrayAdapter<Name> {

		Context  mContext;
		List<Name> names; 

		public NameAdapter(Context context, List<Name> object) {
			super(context, R.id.lv_results, object);
			mContext = context;
			names = object;
		}

		@Override
		public View getView (final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final Name name = getItem(position);
			ViewHolder holder = null;

			// A recycled view is reused only when its tag holds a ViewHolder; otherwise a new row
			// is inflated and tagged.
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

				// setup layout
				holder.row_container = (RelativeLayout) convertView.findViewById(R.id.row_container);
				convertView.setTag(holder);  
			}

			// the row may be recycled: bind the click to the current name
			holder.row_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NameDetailActivity.setName(name);
					goTo(NameDetailActivity.class); 
				}
			});

			// detach the previous row's listener before updating the check state
			holder.favorite.setOnCheckedChangeListener(null);

			// The check state is set while no listener is attached, so binding a row never writes
			// to the database.
			if(name.getFavorite() > 0){
				holder.favorite.setChecked(true);
			}
			else{
				holder.favorite.setChecked(false);
			}

			holder.name.setText(name.getName()); 
			holder.detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NameDetailActivity.setName(name);
					goTo(NameDetailActivity.class); 
				}
			});

			// Saves only when the stored value differs from the new one; for example, stored 0 and
			// checked gives 0 - 1 = -1, so it becomes 1 and is saved.
			holder.favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
					int newValue = (isCheck)? 1 : 0;
					if(name.getFavorite() - newValue != 0) {
						name.setFavorite(newValue);
						name.save();
					}
				}
			});  
 
			// The group header is hidden on every row this adapter binds.
			holder.groupLayout.setVisibility(View.GONE);
 
			return convertView;
		} 
	}
	 
}
