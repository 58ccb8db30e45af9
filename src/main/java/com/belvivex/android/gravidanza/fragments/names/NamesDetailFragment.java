/*
 * Shows the details of one Name held in a static field that setName assigns and every instance of
 * the class shares. onCreateView inflates the layout, reloads the name by its saved id when the
 * field is empty, then runs loadUI and loadListener. loadUI must run first, because loadListener
 * attaches handlers to the views it looks up. Toggling the favorite box stores 0 or 1 on the Name
 * and saves it, and the chosen-name button asks for confirmation before passing the name and its
 * sex to PregnancyWheel.assignChildName.
 */
package com.belvivex.android.gravidanza.fragments.names;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

public class NamesDetailFragment extends Fragment {

	//Data
	public static Name name; 

	//Layout
	View view;
	TextView uiName;
	TextView uiMeaning;
	TextView uiOrigin;
	TextView uiColor;
	TextView uiStone;
	TextView uiDay;
	CheckBox uiFavorite;
	ImageButton uiChoseName;

	/** 
	 * Instancia un nuovo fragment
	 */
	public NamesDetailFragment(){}
	
	/**
	 * Ripristina il fragment
	 */
	@Override 
	public void onResume() {
		super.onResume();
	}

	/**
	 * Inizializza il fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_names_detail, container, false);	
		// After the process was killed the static field is empty again; the name is read back
		// by the id saved in onSaveInstanceState.
		if (name == null && savedInstanceState != null) {
			name = Name.findById(Name.class, savedInstanceState.getLong("name"));
		}

		loadUI();
		loadListener();

		return view; 
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the database id is stored, under the key "name", which must match the key
		// onCreateView reads back before calling Name.findById.
		outState.putLong("name", name.getId());
	}

	public void loadUI(){
		uiName = (TextView) view.findViewById(R.id.tv_name);
		uiName.setText(name.getName());
		
		uiMeaning = (TextView) view.findViewById(R.id.tv_name_meaning);
		uiMeaning.setText(name.getMeaning());
		
		uiOrigin = (TextView) view.findViewById(R.id.tv_name_origin);
		// Origin, color and stone all go through DateHelper.capitalize before display.
		uiOrigin.setText(DateHelper.capitalize(name.getOrigin()));
		
		uiColor = (TextView) view.findViewById(R.id.tv_name_color);
		uiColor.setText(DateHelper.capitalize(name.getColor()));
		
		uiStone = (TextView) view.findViewById(R.id.tv_name_stone);
		uiStone.setText(DateHelper.capitalize(name.getStone()));
		 
		// The converted textual date is shown; the Name keeps its stored value.
		uiDay = (TextView) view.findViewById(R.id.tv_name_day);
		
		String day = name.getDay();
		// Only a non-empty day is converted; a null or empty value is passed to setText unchanged.
		if(day != null && day.length()>0){ 
			day = DateHelper.excelDate2TextualDate(getActivity(), day);
		}
		uiDay.setText(day);
		
		uiFavorite = (CheckBox) view.findViewById(R.id.ck_name_favorite);
		// Any favorite value above zero shows as checked; the listener is attached later in
		// loadListener, so this initial setChecked does not trigger a save.
		uiFavorite.setChecked((name.getFavorite()>0));
		
		uiChoseName = (ImageButton) view.findViewById(R.id.bt_chosen_name);
	}
	
	public void loadListener(){
		
		uiFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
				int newValue = (isCheck)? 1 : 0;
				// The difference check skips the database write when nothing changed; for example,
				// a stored 1 with the box checked gives 1 - 1 = 0, so no save happens.
				if(name.getFavorite() - newValue != 0) {
					name.setFavorite(newValue);
					name.save();
				}
			}
		});
		
		uiChoseName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				// The title is the dialog title resource, a space, then the name text.
				builder.setTitle(getActivity().getResources().getString(R.string.name_chosen_dialog_title)+" "+getName().getName());
				builder.setInverseBackgroundForced(true);
				// 2 = femmina
				if(getName().getSex() == PregnancyChildren.SEX_FEMALE) {
					builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_f));
				}
				else{
					builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_m));
				}
				
				builder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null name string skips the assignment, but the dialog is dismissed
						// either way.
						if(getName().getName() != null) {
							PregnancyWheel.assignChildName(getName().getName(), getName().getSex());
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
		});
		

	}

	public static Name getName() {
		return name;
	}

	public static void setName(Name name) {
		NamesDetailFragment.name = name;
	}
	
}
