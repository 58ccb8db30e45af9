package com.belvivex.android.gravidanza.activities.birth;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * "Sono diventata mamma": the day of the birth and the name and sex of each child, recorded on the
 * current pregnancy through PregnancyWheel.birth.
 */
public class BirthActivity extends BaseActivity {

	EditText in_birthday_date;
	ListView childrenListView;
	List<PregnancyChildren> children;
	BirthActivity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_birth);
		setTitle(getResources().getString(R.string.birth_title));
		Analytics.logScreen("Nascita");

		// The day defaults to today; a later day cannot be picked.
		in_birthday_date = (EditText) findViewById(R.id.in_birthday_date);
		in_birthday_date.setText(DateHelper.date2TexualDate(new Date(), DateHelper.ITALIAN_DATEFORMAT));
		in_birthday_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = new GregorianCalendar();
				c.setTime(DateHelper.textualDate2Date(in_birthday_date.getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null));
				DatePickerDialog dpd = new DatePickerDialog(current, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
						in_birthday_date.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
				dpd.show();
			}
		});

		// The children already set up for the pregnancy, one row each, edited in place.
		children = PregnancyWheel.getChildren();
		childrenListView = (ListView) findViewById(R.id.children_detail_list);
		childrenListView.setAdapter(new WelcomeActivity.ChildElementAdapter(this, R.layout.item_list_settings_children, children));

		Button bt_save = (Button) findViewById(R.id.bt_birth_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBirth();
				finish();
			}
		});
	}

	/**
	 * The birth time is the chosen day at the current time of day.
	 */
	public void saveBirth() {
		Calendar now = new GregorianCalendar();
		Calendar c = new GregorianCalendar();
		c.setTime(DateHelper.textualDate2Date(in_birthday_date.getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null));
		c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
		Long birthTimestamp = DateHelper.date2TimeStamp(c.getTime());
		for (PregnancyChildren child : children) {
			child.setBirthdatetime(birthTimestamp);
		}
		// The sex of the children is set on the pregnancy before birth() saves it.
		new PregnancyWheel().getCumulate_sex();
		PregnancyWheel.birth(birthTimestamp, children, false);
		Analytics.logEvent(this, "NASCITA", "" + children.size(), PregnancyWheel.getCurrentPregnancy().getCumulateChildrenNames(), null);
	}
}
