/*
 * Builds the drawer's menu entries and caches them in one static list shared by all callers.
 * getMenuList builds the list when it is null or empty and otherwise returns the same instance,
 * together with the Fragment objects created during that build, until reset drops it. The first
 * entry is the current pregnancy row. It is followed by thirteen Fragment entries when the current
 * pregnancy's getCurrent() is at least 1, or by six otherwise, giving 14 or 7 entries.
 */
package com.belvivex.android.gravidanza.model.menu;

import android.content.Context;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.fragments.ContattaciFragment;
import com.belvivex.android.gravidanza.fragments.DiaryFragment;
import com.belvivex.android.gravidanza.fragments.BelviVexFragment;
import com.belvivex.android.gravidanza.fragments.SettingsFragment;
import com.belvivex.android.gravidanza.fragments.advice.AdviceFragment;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.fragments.contractions.ContractionsFragment;
import com.belvivex.android.gravidanza.fragments.doubt.AllDoubtsFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphBalanceFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphPreassureFragment;
import com.belvivex.android.gravidanza.fragments.home.HomeFragment;
import com.belvivex.android.gravidanza.fragments.hospital.HospitalMapFragment;
import com.belvivex.android.gravidanza.fragments.names.NamesAllFragment;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.List;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;

public class MenuList {

	/**
	 * Holds the single cached instance that getMenuList returns. Because the field is public,
	 * outside code can also replace it.
	 */
	public static List<MenuElement> menuList = null;
	
	/**
	 * Clearing before nulling also empties a list a caller still holds from an earlier
	 * getMenuList, since that is the same instance. Any exception is swallowed, and the next
	 * getMenuList call rebuilds.
	 */
	public static void reset(){
		try {
			if (menuList!=null){
				menuList.clear();
				menuList=null;
			}
		} catch (Exception e ){
		}
	}

	 

	public static List<MenuElement> getMenuList(Context context) {
		// An empty list is rebuilt just like a null one, which covers a list emptied from outside.
		if (menuList == null || menuList.size() < 1) {
			// PregnancyWheel.getCurrentPregnancy() is dereferenced without a check and must not be
			// null. The icon is the f drawable for SEX_FEMALE, the m drawable for SEX_MALE and the
			// x drawable for anything else.
			menuList = new ArrayList<MenuElement>(); 
			// The current pregnancy's row comes first; MenuDrawerFragment opens PregnancyActivity from it.
			menuList.add(new MenuElement(PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE ? R.drawable.menu_item_pregnancy_f : (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_MALE ? R.drawable.menu_item_pregnancy_m : R.drawable.menu_item_pregnancy_x), PregnancyWheel.getCurrentPregnancy()));
			// A null or zero getCurrent() selects the reduced menu below.
			if (PregnancyWheel.getCurrentPregnancy().getCurrent() != null
					&& PregnancyWheel.getCurrentPregnancy().getCurrent() >= 1) {
				if (menuList==null) menuList = new ArrayList<MenuElement>();
				// Created here and added as the calendar entry, the third in the list.
				CalendarFragment layout = new CalendarFragment();

				// The order of the adds is the drawer order, with home directly after the
				// pregnancy row at index 1.
				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_home),
						R.drawable.menu_home, new HomeFragment()));

				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_calendario),
						R.drawable.menu_calendario, layout));

				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_diario),
						R.drawable.menu_diario, new DiaryFragment()));
								
				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_dubbi),
						R.drawable.menu_dubbi, new AllDoubtsFragment()));

				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_consigli),
						R.drawable.menu_consigli, new AdviceFragment()));
								
				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_nomi), R.drawable.menu_nomi, new NamesAllFragment()));

				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_ospedali),
						R.drawable.menu_ospedali, new HospitalMapFragment()));

				menuList.add(new MenuElement(context.getResources().getString(R.string.contractions),
						R.drawable.menu_contrazioni, new ContractionsFragment()));

				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_bilancia),
						R.drawable.menu_bilancia, new GraphBalanceFragment()));
				
				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_pressione),
						R.drawable.menu_pressione, new GraphPreassureFragment()));

				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_contattaci),
						R.drawable.menu_contattaci, new ContattaciFragment()));

				menuList.add(new MenuElement(context.getResources().getString(R.string.menu_belvivex),
						R.drawable.menu_belvivex, new BelviVexFragment()));
				
				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_impostazioni),
						R.drawable.menu_impostazioni, new SettingsFragment()));
				
			} else {
				if (menuList==null) menuList = new ArrayList<MenuElement>();

				// Passing news 0 gives the same entry as the three-argument constructor used for
				// the other rows.
				menuList.add(new MenuElement(
						context.getResources().getString(R.string.menu_home), 0,
						R.drawable.menu_home, new HomeFragment()));

				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_calendario),
						R.drawable.menu_calendario, new CalendarFragment()));

				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_bilancia),
						R.drawable.menu_bilancia, new GraphBalanceFragment()));

				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_contattaci),
						R.drawable.menu_contattaci, new ContattaciFragment()));

				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_belvivex),
						R.drawable.menu_belvivex, new BelviVexFragment()));
				
				menuList.add(new MenuElement(context.getResources()
						.getString(R.string.menu_impostazioni),
						R.drawable.menu_impostazioni, new SettingsFragment()));
			}

		}

		// Returns the cached list itself, so a change a caller makes to it also changes what later
		// callers get.
		return menuList;
	}
}
