/*
 * Lists the pregnancies that are not terminated and lets the user make one of them current or
 * start a new one. The list is loaded once in onCreate, and a PregnanciesAdapter highlights the
 * row whose id matches PregnancyWheel's current pregnancy. Confirming a row or tapping the
 * new-pregnancy row replaces the current pregnancy in PregnancyWheel and resets to null static
 * state shared by BalanceMeasurementDao, GraphBalanceFragment, GraphPreassureFragment,
 * PregnancyWheel children and MenuList. It then opens MainActivity or WelcomeActivity and
 * finishes. Back and the dialog's No button also return to MainActivity.
 */
package com.belvivex.android.gravidanza.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.fragments.graphs.GraphBalanceFragment;
import com.belvivex.android.gravidanza.fragments.graphs.GraphPreassureFragment;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.view.CustomTextView;

import java.util.List;

public class PregnancyActivity extends BaseActivity {

	PregnanciesAdapter adapter;
	ListView pregnancy_list;
	LinearLayout nuova_gravidanza;
	/**
	 * Set to the confirmed row's position just before the activity finishes; nothing in this class
	 * reads it.
	 */
	public int lastPosition = 0;
	/**
	 * Holds this activity so the anonymous listeners can use it as a Context for intents, dialogs
	 * and resources.
	 */
	PregnancyActivity current;

	@Override
	public void onBackPressed() {
		// Back starts MainActivity explicitly rather than popping the task stack, then finishes
		// this screen.
		Intent i = new Intent(current, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy);
		current = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pregnancy_list = (ListView) findViewById(R.id.pregnancy_list);

		// Fetched only here; the list is not reloaded while this activity lives, so later changes
		// to the database are not shown.
		List<Pregnancy> pregnancies = PregnancyDao
				.getAllPregnanciesNotTerminated();

		adapter = new PregnanciesAdapter(this, pregnancies);
		pregnancy_list.setAdapter(adapter);
		pregnancy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int pos,
					long id) {

				// One listener serves both dialog buttons and branches on which button was
				// pressed. Cancelling the dialog without a button triggers neither case, so the
				// user stays on the list.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// pos is the final parameter captured from onItemClick, so the item
							// read is the row tapped when the dialog opened.
							Pregnancy pregnancy = ((PregnanciesAdapter) pregnancy_list
									.getAdapter()).getItem(pos);
							PregnancyWheel.setCurrentPregnancy(pregnancy);
							// Clears the cached last measurement, graph lists, children and menu
							// list, which were filled for the pregnancy shown before.
							BalanceMeasurementDao.setLastMeasurement(null);
							GraphBalanceFragment.balanceMeasurementList = null;

							PregnancyWheel.setChildren(null);
							GraphPreassureFragment
									.setPressureMeasurementList(null);
							MenuList.menuList = null;
							lastPosition = pos;
							((PregnanciesAdapter) pregnancy_list.getAdapter())
									.notifyDataSetChanged();
							// The switch is followed by opening MainActivity and finishing, so
							// this screen is not left on the back stack.
							Intent i = new Intent(current, MainActivity.class);
							startActivity(i);
							finish();
							break;

						// Declining does not keep the user here; it returns to MainActivity just
						// like Back.
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							i = new Intent(current, MainActivity.class);
							startActivity(i);
							finish();

							break;
						}
					}
				};

				// Both buttons share dialogClickListener; the labels and message come from string
				// resources.
				AlertDialog.Builder builder = new AlertDialog.Builder(current);
				builder.setMessage(
						current.getResources().getString(
								R.string.message_load_pregnancy))
						.setPositiveButton(
								current.getResources().getString(R.string.yes),
								dialogClickListener)
						.setNegativeButton(
								current.getResources().getString(R.string.no),
								dialogClickListener).show();

			}
		});

		nuova_gravidanza = (LinearLayout) findViewById(R.id.nuova_gravidanza);
		// Starting a new pregnancy installs an empty Pregnancy as current and clears the same
		// shared caches as a confirmed selection, then hands over to WelcomeActivity.
		nuova_gravidanza.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BalanceMeasurementDao.setLastMeasurement(null);
				GraphBalanceFragment.balanceMeasurementList = null;
				PregnancyWheel.setChildren(null);
				PregnancyWheel.setCurrentPregnancy(new Pregnancy());
				MenuList.menuList = null;
				GraphPreassureFragment.setPressureMeasurementList(null);
				Intent i = new Intent(current, WelcomeActivity.class);
				startActivity(i);
				finish();
			}
		});
		// Hidden by default. It is shown only when the list is non-empty and its first pregnancy
		// has current null or 0, or a birth date above 0. Example: first item current=1,
		// birthDate=null keeps it hidden; the same item with birthDate=5 shows it. An empty or
		// null list keeps it hidden.
		nuova_gravidanza.setVisibility(View.GONE);

		if ((pregnancies != null && pregnancies.size() > 0)
				&& (pregnancies.get(0).getCurrent() == null
						|| pregnancies.get(0).getCurrent().intValue() == 0 || (pregnancies
						.get(0).getBirthDate() != null && pregnancies.get(0)
						.getBirthDate() > 0))) {
			nuova_gravidanza.setVisibility(View.VISIBLE);
		}

		setTitle(getTitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pregnancy, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up (home) only finishes, without starting MainActivity as Back does. The method returns
		// false for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}

	/**
	 * Builds each row from a Pregnancy, choosing icon and colours by cumulate sex and by whether
	 * it is the current pregnancy.
	 */
	private class PregnanciesAdapter extends ArrayAdapter<Pregnancy> {

		/**
		 * Same list that was passed to the base class; getView reads items through getItem.
		 */
		List<Pregnancy> pregnancies;
		Context mContext;

		public PregnanciesAdapter(Context context,
				List<Pregnancy> objectsAdapter) {
			super(context, R.id.pregnancy_list, objectsAdapter);
			mContext = context;
			pregnancies = objectsAdapter;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView = convertView;
			Pregnancy pregnancy = getItem(position);

			ViewHolder temp = null;
			// A recycled view is reused only when its tag is a ViewHolder; otherwise a new row is
			// inflated and its subviews are looked up once and stored in the tag.
			if (myView != null && myView.getTag() instanceof ViewHolder) {
				temp = (ViewHolder) myView.getTag();
			}
			if (temp == null) {
				myView = mInflater.inflate(R.layout.item_list_pregnancies, null);
				temp = new ViewHolder();
				temp.menu_icon_image = (ImageView) myView
						.findViewById(R.id.menu_icon_image);
				temp.pregnancy_name = (CustomTextView) myView
						.findViewById(R.id.pregnancy_name);
				temp.pregnancy_description = (CustomTextView) myView
						.findViewById(R.id.pregnancy_description);
				temp.checked = (ImageView) myView.findViewById(R.id.checked);
				temp.row_container = (LinearLayout) myView
						.findViewById(R.id.row_container);

				myView.setTag(temp);
			}

			// A null item returns the row as it came, so a recycled row keeps its previous
			// content.
			if (pregnancy != null) {

				// cumulate sex: 1 = male, 2 = female, anything else = mixed/unknown
				switch (pregnancy.getCumulateSex()) {
				// Each case follows one pattern. The current pregnancy gets a visible check mark,
				// white text and a sex-specific icon and background colour. Other rows get an
				// invisible check mark, gray text, the dark icon variant and the default
				// background.
				case 1:
					// Selection is decided by id equality with PregnancyWheel's current pregnancy,
					// not by list position.
					if (PregnancyWheel.getCurrentPregnancy().getId()
							.equals(pregnancy.getId())) {
						temp.checked.setVisibility(View.VISIBLE);
						temp.pregnancy_name.setTextColor(getResources().getColor(R.color.white));
						temp.pregnancy_description.setTextColor(getResources().getColor(R.color.white));
						temp.menu_icon_image
								.setImageResource(R.drawable.menu_item_pregnancy_m);
						temp.row_container
								.setBackgroundResource(R.color.menu_item_pregnancy_m);
					} else {
						temp.checked.setVisibility(View.INVISIBLE);
						temp.pregnancy_name
								.setTextColor(getResources().getColor(R.color.mouse_gray));
						temp.pregnancy_description
								.setTextColor(getResources().getColor(R.color.mouse_gray));
						temp.menu_icon_image
								.setImageResource(R.drawable.menu_item_pregnancy_dark_m);
						temp.row_container
								.setBackgroundResource(R.color.background_color);
					}
					break;

				case 2:
					if (PregnancyWheel.getCurrentPregnancy().getId()
							.equals(pregnancy.getId())) {
						temp.checked.setVisibility(View.VISIBLE);
						temp.menu_icon_image
								.setImageResource(R.drawable.menu_item_pregnancy_f);
						temp.pregnancy_name.setTextColor(getResources().getColor(R.color.white));
						temp.pregnancy_description.setTextColor(getResources().getColor(R.color.white));
						temp.row_container
								.setBackgroundResource(R.color.menu_item_pregnancy_f);
					} else {
						temp.checked.setVisibility(View.INVISIBLE);
						temp.pregnancy_name
								.setTextColor(getResources().getColor(R.color.mouse_gray));
						temp.pregnancy_description
								.setTextColor(getResources().getColor(R.color.mouse_gray));
						temp.menu_icon_image
								.setImageResource(R.drawable.menu_item_pregnancy_dark_f);
						temp.row_container
								.setBackgroundResource(R.color.background_color);
					}
					break;

				default:
					if (PregnancyWheel.getCurrentPregnancy().getId()
							.equals(pregnancy.getId())) {
						temp.checked.setVisibility(View.VISIBLE);
						temp.pregnancy_name.setTextColor(getResources().getColor(R.color.white));
						temp.pregnancy_description.setTextColor(getResources().getColor(R.color.white));
						temp.menu_icon_image
								.setImageResource(R.drawable.menu_item_pregnancy_x);
						temp.row_container
								.setBackgroundResource(R.color.menu_item_pregnancy_x);
					} else {
						temp.checked.setVisibility(View.INVISIBLE);
						temp.pregnancy_name.setTextColor(getResources().getColor(R.color.mouse_gray));
						temp.pregnancy_description.setTextColor(getResources().getColor(R.color.mouse_gray));
						temp.menu_icon_image
								.setImageResource(R.drawable.menu_item_pregnancy_dark_x);
						temp.row_container
								.setBackgroundResource(R.color.background_color);
					}
					break;
				}

				String namesString = pregnancy.getCumulateChildrenNames();
				int childNum = 0;
				// Any exception from getChildNum leaves childNum at 0, which selects the singular
				// wording below.
				try{
					childNum = pregnancy.getChildNum();
				}
				catch(Exception e){
					
				}
				// With no stored names, a generic label is used. Female picks the feminine forms
				// and any other sex value picks the masculine ones. Example: female with childNum
				// 3 gives le_tue_bambine; sex 1 with childNum 1 gives il_tuo_bambino.
				if (namesString == null || namesString.length() < 1) {
					if (pregnancy.getCumulateSex().intValue() == PregnancyChildren.SEX_FEMALE) {
						if (childNum < 2) {
							namesString = getContext().getResources()
									.getString(R.string.la_tua_bambina);
						} else {
							namesString = getContext().getResources()
									.getString(R.string.le_tue_bambine);
						}
					} else if (childNum < 2) {
						namesString = getContext().getResources().getString(
								R.string.il_tuo_bambino);
					} else {
						namesString = getContext().getResources().getString(
								R.string.i_tuoi_bambini);
					}
				}

				temp.pregnancy_name.setText(namesString);
				// A birth date of at least 1 marks the pregnancy as ended in a birth. The
				// description takes one of four array entries: 0 = one non-female, 1 = one female,
				// 2 = several non-female, 3 = several female. A space and the birth date formatted
				// with ITALIAN_DATEFORMAT follow.
				if (pregnancy.getBirthDate() != null
						&& pregnancy.getBirthDate() >= 1) {

					String description = "";
					if (pregnancy.getCumulateSex().intValue() == PregnancyChildren.SEX_FEMALE) {
						if (pregnancy.getChildNum() < 2) {
							description = getContext()
									.getResources()
									.getStringArray(R.array.menu_pregnancy_message)[1];
						} else {
							description = getContext()
									.getResources()
									.getStringArray(R.array.menu_pregnancy_message)[3];
						}
					} else if (pregnancy.getChildNum() < 2) {
						description = getContext()
								.getResources()
								.getStringArray(R.array.menu_pregnancy_message)[0];
					} else {
						description = getContext()
								.getResources()
								.getStringArray(R.array.menu_pregnancy_message)[2];
					}
					description += " "
							+ DateHelper.date2TexualDate(DateHelper
									.timestamp2Date(pregnancy.getBirthDate()),
									DateHelper.ITALIAN_DATEFORMAT);

					temp.pregnancy_description.setText(description);
				} else {
					// Without a birth date, the row shows the in-progress text.
					temp.pregnancy_description
							.setText(getContext()
									.getResources()
									.getString(R.string.gravidanza_in_corso));
				}

			}

			return myView;
		}

	}

	/**
	 * Caches a row's subviews in its tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView menu_icon_image;
		CustomTextView pregnancy_name;
		CustomTextView pregnancy_description;
		ImageView checked;
		LinearLayout row_container;
	}
}
