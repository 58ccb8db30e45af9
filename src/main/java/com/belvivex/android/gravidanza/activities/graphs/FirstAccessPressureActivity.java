/*
 * Collects a first blood-pressure reading: a date plus a minimum and a maximum value, then stores
 * it as a PressureMeasurement when the user confirms. Each of the three text fields opens a picker
 * dialog from both its click listener and its focus listener, and the picked value is written back
 * into the field as text. The date picker cannot go past the end of the day on which the screen
 * was created. Choosing the done action reads the three fields back, logs them to analytics, saves
 * the record and closes the screen.
 */
package com.belvivex.android.gravidanza.activities.graphs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.db.vo.PressureMeasurement;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.UIUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FirstAccessPressureActivity extends BaseActivity {

	/**
	 * Holds the activity itself, so that the anonymous listeners can hand it to
	 * AlertDialog.Builder, where `this` would be the listener.
	 */
	FirstAccessPressureActivity current;

	EditText v_measurement_date;

	EditText v_measurement_max;
	EditText v_measurement_min;

	/**
	 * Same object as current, typed as Context; the listeners use it to inflate the picker layout
	 * and to read string resources.
	 */
	Context context;

	@Override
	protected void onResume() {

		super.onResume();

		// Moves focus onto this button each time the screen resumes. The three fields open a
		// dialog when they gain focus, so if one of them took the initial focus its picker would
		// pop up at once.
		final Button i_have_got_the_focus = (Button) findViewById(R.id.i_have_got_the_focus);
		i_have_got_the_focus.setFocusableInTouchMode(true);
		i_have_got_the_focus.requestFocusFromTouch();
		i_have_got_the_focus.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Upper bound for the date picker: today at 23:59:59. If it is now 10:15, the bound is
		// 23:59:59 of the same day, so any date up to and including today can be chosen. It is
		// computed once here and closed over by both date listeners.
		final GregorianCalendar c = new GregorianCalendar();
		c.setTime(new Date());
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		final Long todayMillisec = c.getTimeInMillis();

		super.onCreate(savedInstanceState);

		current = this;
		context = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_pressure_firstaccess);

		v_measurement_date = (EditText) this.findViewById(R.id.measurement_date);

		v_measurement_max = (EditText) this.findViewById(R.id.measurement_max);
		v_measurement_min = (EditText) this.findViewById(R.id.measurement_min);

		// Al click sull'edit-text apri un dialog con calendar
		v_measurement_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Seeds the picker with the date already in the field, parsed in the Italian
				// format, or with today when the field is empty.
				final GregorianCalendar c = new GregorianCalendar();

				String data = null;

				if (v_measurement_date.getText() != null) {
					data = v_measurement_date.getText().toString();
				}
				if ((data != null) && (data.length() > 0)) {
					c.setTime(DateHelper.textualDate2Date(data, DateHelper.ITALIAN_DATEFORMAT, null));
				} else {
					c.setTime(new Date());
				}

				final DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth1) {
								// Reuses the seeded calendar, so only year, month and day change.
								// monthOfYear is zero-based, like Calendar.MONTH, so no shift is
								// needed.
								c.set(year, monthOfYear, dayOfMonth1);

								v_measurement_date.setText(DateHelper.date2TexualDate(c.getTime(),
										DateHelper.ITALIAN_DATEFORMAT));

							}
						},

				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

				// The maximum date is applied before the dialog is shown.
				datePickerDialog.getDatePicker().setMaxDate(todayMillisec);
				datePickerDialog.show();

			}
		});

		// The first tap on an unfocused field only gives it focus and doesn't fire onClick. This
		// listener therefore opens the same picker on focus, and the click listener handles later
		// taps while the field is already focused.
		v_measurement_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					final GregorianCalendar c = new GregorianCalendar();

					String data = null;

					if (v_measurement_date.getText() != null) {
						data = v_measurement_date.getText().toString();
					}
					if ((data != null) && (data.length() > 0)) {
						c.setTime(DateHelper
								.textualDate2Date(data, DateHelper.ITALIAN_DATEFORMAT, null));
					} else {
						c.setTime(new Date());
					}

					final DatePickerDialog datePickerDialog = new DatePickerDialog(context,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
										int dayOfMonth1) {
									c.set(year, monthOfYear, dayOfMonth1);

									v_measurement_date.setText(DateHelper.date2TexualDate(c.getTime(),
											DateHelper.ITALIAN_DATEFORMAT));

								}
							},

					c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

					datePickerDialog.show();
					// Here the maximum date is set after show(), in the opposite order to the
					// click listener.
					datePickerDialog.getDatePicker().setMaxDate(todayMillisec);

				}

			}
		});

		v_measurement_min.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Default of 90 when the field is empty. A parse failure is swallowed, so
				// unreadable text also falls back to 90.
				Double valMin = 90.0;
				Integer currentUnityValue = 90;

				if ((v_measurement_min.getText() != null) && v_measurement_min.getText().length() > 0) {

					try {
						valMin = Double.parseDouble("" + v_measurement_min.getText().toString());

					} catch (Exception e) {
					}
				}

				// The picker works in whole units, so the text is floored. For example, "85.7"
				// becomes 85.
				currentUnityValue = (int) Math.floor(valMin);
				// A fresh picker view is inflated for every dialog, with no parent view.
				final View dialog_weight_picker = LayoutInflater.from(context).inflate(
						R.layout.dialog_pressure_picker, null);

				final NumberPicker unity = (NumberPicker) dialog_weight_picker
						.findViewById(R.id.pressure_unity);
				// The picker allows whole values from 50 to 200 inclusive.
				unity.setMinValue(50);
				unity.setMaxValue(200);

				unity.setValue(currentUnityValue);

				final AlertDialog.Builder db = new AlertDialog.Builder(current);
				db.setTitle(context.getResources().getString(R.string.pressure_dialog_min_title));
				db.setView(dialog_weight_picker);
				db.setPositiveButton(context.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Double valMin = 0.0;
								// Adding 0.0 turns the int into a double, so the field reads like
								// "85.0" rather than "85", matching the decimal text that the
								// parse above expects.
								valMin = unity.getValue() + 0.0;
								v_measurement_min.setText("" + valMin);
							}
						});
				db.setNegativeButton(context.getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling leaves the field text unchanged.
								dialog.cancel();
							}
						});

				db.show();
			}

		});

		// Focus counterpart of the click listener above. It opens the same minimum dialog when the
		// field gains focus and does nothing when the field loses it.
		v_measurement_min.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					Double valMin = 90.0;
					Integer currentUnityValue = 90;

					if ((v_measurement_min.getText() != null) && v_measurement_min.getText().length() > 0) {

						try {
							valMin = Double.parseDouble("" + v_measurement_min.getText().toString());

						} catch (Exception e) {
						}
					}

					currentUnityValue = (int) Math.floor(valMin);
					final View dialog_weight_picker = LayoutInflater
							.from(FirstAccessPressureActivity.this.context).inflate(
									R.layout.dialog_pressure_picker, null);

					final NumberPicker unity = (NumberPicker) dialog_weight_picker
							.findViewById(R.id.pressure_unity);
					unity.setMinValue(50);
					unity.setMaxValue(200);

					unity.setValue(currentUnityValue);

					final AlertDialog.Builder db = new AlertDialog.Builder(
							FirstAccessPressureActivity.this.current);
					db.setTitle(FirstAccessPressureActivity.this.context.getResources().getString(
							R.string.pressure_dialog_min_title));
					db.setView(dialog_weight_picker);
					db.setPositiveButton(FirstAccessPressureActivity.this.context.getResources()
							.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Double valMin = 0.0;
							valMin = unity.getValue() + 0.0;
							v_measurement_min.setText("" + valMin);
						}
					});
					db.setNegativeButton(
							FirstAccessPressureActivity.this.context.getResources().getString(
									R.string.button_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					db.show();
				}

			}

		});

		v_measurement_max.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Default of 120 when the field is empty or can't be parsed. The 90 below is
				// always overwritten by the floored value before use.
				Double valMax = 120.0;
				Integer currentUnityValue = 90;

				if ((v_measurement_max.getText() != null) && v_measurement_max.getText().length() > 0) {

					try {
						valMax = Double.parseDouble("" + v_measurement_max.getText().toString());

					} catch (Exception e) {
					}
				}

				currentUnityValue = (int) Math.floor(valMax);
				final View dialog_weight_picker = LayoutInflater.from(context).inflate(
						R.layout.dialog_pressure_picker, null);

				final NumberPicker unity = (NumberPicker) dialog_weight_picker
						.findViewById(R.id.pressure_unity);
				unity.setMinValue(50);
				unity.setMaxValue(200);

				// The value from the field, or the default 120, is floored to a whole number
				// before it is handed to the 50–200 picker.
				unity.setValue(currentUnityValue);
				final AlertDialog.Builder db = new AlertDialog.Builder(current);
				db.setTitle(context.getResources().getString(R.string.pressure_dialog_max_title));
				db.setView(dialog_weight_picker);
				db.setPositiveButton(context.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Double valMax = 0.0;
								valMax = unity.getValue() + 0.0;
								// Writes the picked value back as decimal text; for example, 130
								// becomes "130.0".
								v_measurement_max.setText("" + valMax);
							}
						});
				db.setNegativeButton(context.getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

				db.show();
			}

		});

		// Focus counterpart of the maximum click listener, with the same defaults, range and
		// write-back.
		v_measurement_max.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					Double valMax = 120.0;
					Integer currentUnityValue = 90;

					if ((v_measurement_max.getText() != null) && v_measurement_max.getText().length() > 0) {

						try {
							valMax = Double.parseDouble("" + v_measurement_max.getText().toString());

						} catch (Exception e) {
						}
					}

					currentUnityValue = (int) Math.floor(valMax);
					final View dialog_weight_picker = LayoutInflater
							.from(FirstAccessPressureActivity.this.context).inflate(
									R.layout.dialog_pressure_picker, null);

					final NumberPicker unity = (NumberPicker) dialog_weight_picker
							.findViewById(R.id.pressure_unity);
					unity.setMinValue(50);
					unity.setMaxValue(200);

					unity.setValue(currentUnityValue);
					final AlertDialog.Builder db = new AlertDialog.Builder(
							FirstAccessPressureActivity.this.current);
					db.setTitle(FirstAccessPressureActivity.this.context.getResources().getString(R.string.pressure_dialog_max_title));
					db.setView(dialog_weight_picker);
					db.setPositiveButton(FirstAccessPressureActivity.this.context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog1, int which) {
							Double valMax = 0.0;
							valMax = unity.getValue() + 0.0;
							v_measurement_max.setText("" + valMax);
						}
					});
					db.setNegativeButton(context.getResources().getString(R.string.button_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

					db.show();
				}

			}

		});

		setTitle(getTitle());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_first_access_pressure, menu);
		return true;
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Done saves first and then closes. The home arrow closes without saving. Both cases still
		// fall through to the superclass call below.
		if (id ==  R.id.action_done) {
			save();
			this.finish();
		}
		else if (id ==  android.R.id.home) {
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}
	

	public void save() {

		// The date is read back as a timestamp and both pressures as doubles from the text that
		// the pickers wrote.
		Long date = UIUtility.getTimestampValue(v_measurement_date);
		Double max = UIUtility.getDoubleValue(v_measurement_max);
		Double min = UIUtility.getDoubleValue(v_measurement_min);

		// The event label joins the timestamp, min and max into one string, for example "<millis>,
		// min=80.0,max=120.0".
		Analytics.logEvent(this, "PRESSIONE", "primo_accesso", date + ", min=" + min + ",max=" + max, null);

		PressureMeasurement p = new PressureMeasurement();
		p.setPressure_min(min);
		p.setPressure_max(max);
		p.setWhenDate(date);
		// The deleted flag is set to 0 before the record is saved.
		p.setDeleted(0);

		p.save();
	}
}
