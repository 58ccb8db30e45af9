package com.belvivex.android.gravidanza.activities.graphs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.UIUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Adds a weight, or edits the one handed in through balanceMeasurement (the point selected in the
 * weight chart or the last weight on Home). One weight is kept per day.
 */
public class NewMeasurementBalanceActivity extends BaseActivity {
    /**
     * Shared by every instance: the measurement being edited, or null for a new one. The weight
     * screen clears it when it is shown again.
     */
    public static BalanceMeasurement balanceMeasurement = null;
    EditText v_measurement_date;
    EditText v_measurement_weight;
    RelativeLayout areaCancella;
    ImageView buttonCancella;
    NewMeasurementBalanceActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_balance_newmeasurement);
        setTitle(getResources().getString(R.string.menu_bilancia));
        Analytics.logScreen("Nuova pesata");

        v_measurement_date = (EditText) findViewById(R.id.measurement_date);
        v_measurement_weight = (EditText) findViewById(R.id.measurement_actual_weight);
        areaCancella = (RelativeLayout) findViewById(R.id.area_cancella);
        buttonCancella = (ImageView) findViewById(R.id.bt_cancella);

        // Today for a new weight, the measurement's own day and weight for an edit; only an edit
        // can be deleted.
        v_measurement_date.setText(DateHelper.date2TexualDate(new Date(), DateHelper.ITALIAN_DATEFORMAT));
        if (balanceMeasurement != null) {
            if (balanceMeasurement.getWhenDate() > 0) {
                v_measurement_date.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(balanceMeasurement.getWhenDate()), DateHelper.ITALIAN_DATEFORMAT));
            }
            if (balanceMeasurement.getWeight() != null && balanceMeasurement.getWeight() > 0) {
                v_measurement_weight.setText("" + balanceMeasurement.getWeight());
            }
        } else {
            areaCancella.setVisibility(View.GONE);
        }

        v_measurement_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        v_measurement_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });
        v_measurement_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightPicker();
            }
        });
        v_measurement_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showWeightPicker();
                }
            }
        });
        buttonCancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            cancelMeasurement();
                        }
                    }
                };
                new AlertDialog.Builder(current).setMessage(getResources().getString(R.string.balance_message_delete))
                        .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps focus off the fields, whose focus opens their pickers.
        Button i_have_got_the_focus = (Button) findViewById(R.id.i_have_got_the_focus);
        i_have_got_the_focus.setFocusableInTouchMode(true);
        i_have_got_the_focus.requestFocusFromTouch();
        i_have_got_the_focus.requestFocus();
    }

    /**
     * Up to the end of today, like the other measurement screens.
     */
    private void showDatePicker() {
        final Calendar c = new GregorianCalendar();
        c.setTime(DateHelper.textualDate2Date(v_measurement_date.getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null));
        DatePickerDialog datePickerDialog = new DatePickerDialog(current, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(year, monthOfYear, dayOfMonth);
                v_measurement_date.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(DateHelper.getEndingDay(DateHelper.date2TimeStamp(new Date())) * 1000L);
        datePickerDialog.show();
    }

    /**
     * The same whole-and-tenths picker as the first weight: 30.0 to 160.9, starting from the field,
     * else the last weight, else 50.0.
     */
    private void showWeightPicker() {
        Double currentValue = 50.0;
        Double lastWeight = BalanceMeasurementDao.getLastWeight();
        if (lastWeight != null && lastWeight >= 30) {
            currentValue = lastWeight;
        }
        if (v_measurement_weight.getText().length() > 0) {
            try {
                currentValue = Double.parseDouble(v_measurement_weight.getText().toString());
            } catch (Exception e) { /* Cannot applies */}
        }
        int currentUnityValue = (int) Math.floor(currentValue);
        int currentDecimalValue = (int) Math.round((currentValue - currentUnityValue) * 10) % 10;
        final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_weight_picker, null);
        final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
        unity.setMinValue(30);
        unity.setMaxValue(160);
        unity.setValue(currentUnityValue);
        final NumberPicker decimal = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_decimal);
        decimal.setMinValue(0);
        decimal.setMaxValue(9);
        decimal.setValue(currentDecimalValue);
        new AlertDialog.Builder(current)
                .setTitle(getResources().getString(R.string.weight_dialog_title))
                .setView(dialog_weight_picker)
                .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 72 and 5 give "72.5"
                        v_measurement_weight.setText("" + (unity.getValue() + decimal.getValue() / 10d));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_first_access_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (v_measurement_weight.getText().length() < 1) {
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.message_welcome_measurement_no_value_inserted))
                        .setTitle(getResources().getString(R.string.title_error_saving_measurement))
                        .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
            } else {
                saveMeasurement();
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An edit keeps the measurement's row (and its sync id); a new day replaces whatever weight
     * that day already had.
     */
    private void saveMeasurement() {
        boolean isNew = balanceMeasurement == null;
        if (isNew) {
            balanceMeasurement = new BalanceMeasurement();
        }
        balanceMeasurement.setWhenDate(UIUtility.getTimestampValue(v_measurement_date));
        balanceMeasurement.setWeight(UIUtility.getDoubleValue(v_measurement_weight));
        BalanceMeasurementDao.saveMeasurement(balanceMeasurement);
        if (isNew) {
            Analytics.logEvent("Inserimento Peso", "salva peso");
        }
        Analytics.logEvent(this, "BILANCIA", isNew ? "nuovo" : "modifica", balanceMeasurement.getWhenDate() + ", " + balanceMeasurement.getWeight() + " kg", null);
        balanceMeasurement = null;
    }

    /**
     * Marked deleted rather than removed, so the next push sends the deletion.
     */
    private void cancelMeasurement() {
        balanceMeasurement.setDeleted(1);
        balanceMeasurement.save();
        balanceMeasurement = null;
        finish();
    }
}
