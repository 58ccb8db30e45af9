/*
 * Runs a screen for entering or editing one pressure reading made of a date, a maximum value, a
 * minimum value and a comment, and for saving or deleting it. onCreate only sets the layout, and
 * the widgets are looked up and wired later in onCreateOptionsMenu through loadUI and then
 * addListener, so the save handler and every listener depend on that call having happened. The two
 * static fields carry state into the screen: pressureMeasurement prefills the fields and makes the
 * delete area visible, and date prefills the date when there is no measurement. Value fields are
 * filled through number-picker dialogs limited to 50–200, and saving writes a new
 * PressureMeasurement built from the field texts.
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
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.db.dao.PressureMeasurementDao;
import com.belvivex.android.gravidanza.model.db.vo.PressureMeasurement;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.UIUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NewMeasurementPressureActivity extends BaseActivity {
    /**
     * Static, so it outlives any one instance of the screen. loadUI reads it to prefill the fields
     * and show the delete area, the date picker creates it when it is null, saveMeasurement
     * replaces it, and cancelMeasurement deletes what it holds.
     */
    public static PressureMeasurement pressureMeasurement = null;
    /**
     * Date text already in the ITALIAN_DATEFORMAT layout. loadUI uses it only when
     * pressureMeasurement has no positive date, and it is shown as given without parsing.
     */
    public static String date = null;
    EditText 				v_pressure_data;
    EditText 				v_measurement_max;
    EditText 				v_measurement_min;
    EditText 				v_measurement_comment;
    /**
     * Same object as this, kept so anonymous listeners can pass the activity to
     * AlertDialog.Builder.
     */
    NewMeasurementPressureActivity             current;
    Context                     context;
    RelativeLayout              areaCancella;
    ImageView                   buttonCancella;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.context = this;
        setContentView(R.layout.activity_pressure_newmeasurement);
        setTitle(getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus onto this button each time the screen resumes. The date and value fields
        // open a dialog as soon as they gain focus, so focus is kept off them until the user picks
        // one.
        final Button i_have_got_the_focus = (Button) findViewById(R.id.i_have_got_the_focus);
        i_have_got_the_focus.setFocusableInTouchMode(true);
        i_have_got_the_focus.requestFocusFromTouch();
        i_have_got_the_focus.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_measurement_pressure, menu);
        // The fields are looked up and filled only here, after the menu is inflated, and then the
        // listeners are attached to them. Each time this method runs, the fields are refilled from
        // the static state and their listeners are replaced.
        loadUI();
        addListener();
        return true;
    }

    private void loadUI() {
        v_pressure_data = (EditText) findViewById(R.id.pressure_data);
        // Today's date is the default. The branches below may overwrite it, first with the stored
        // measurement's date when it is positive, and otherwise with the static date text when it
        // is non-empty.
        v_pressure_data.setText(DateHelper.date2TexualDate(new Date(), DateHelper.ITALIAN_DATEFORMAT));
        if (pressureMeasurement != null && pressureMeasurement.getWhenDate() != null && pressureMeasurement.getWhenDate() > 0) {
            v_pressure_data.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(pressureMeasurement.getWhenDate()), DateHelper.ITALIAN_DATEFORMAT));
        } else if (date != null && date.length() > 0) {
            v_pressure_data.setText(date);
        }

        v_measurement_max = (EditText) findViewById(R.id.measurement_max);
        if (pressureMeasurement != null && pressureMeasurement.getPressure_max() != null && pressureMeasurement.getPressure_max() > 0) {
            // The stored value is written with 0 decimals through roundedNumber. It is shown only
            // when it is positive, so a stored 0 or null leaves the field empty.
            v_measurement_max.setText(DateHelper.roundedNumber(pressureMeasurement.getPressure_max(), 0));
        }
        v_measurement_min = (EditText) findViewById(R.id.measurement_min);
        if (pressureMeasurement != null && pressureMeasurement.getPressure_min() != null && pressureMeasurement.getPressure_min() > 0) {
            v_measurement_min.setText(DateHelper.roundedNumber(pressureMeasurement.getPressure_min(), 0));
        }
        v_measurement_comment = (EditText) findViewById(R.id.measurement_comment);
        if (pressureMeasurement != null && pressureMeasurement.getComment() != null && pressureMeasurement.getComment().length() > 0) {
            v_measurement_comment.setText(pressureMeasurement.getComment());
        }

        buttonCancella = (ImageView) findViewById(R.id.bt_cancella);
        areaCancella = (RelativeLayout) findViewById(R.id.area_cancella);
        // The delete area stays visible only when a measurement was handed in. This check happens
        // only here, so a measurement created later by the date picker does not show it.
        if (pressureMeasurement == null) {
            areaCancella.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        // Builds the latest date the pickers accept: today at 23:59:59, keeping the current
        // millisecond. For a call at 10:15 the cap is 23:59:59 of the same day, so today can be
        // chosen and tomorrow cannot.
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        final Long currentMillis = c.getTimeInMillis();
        v_pressure_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = new GregorianCalendar();
                String data = null;
                if (v_pressure_data.getText() != null) {
                    data = v_pressure_data.getText().toString();
                }
                // The picker starts from the date currently shown, parsed with the same
                // ITALIAN_DATEFORMAT used to write it, or from today when the field is empty.
                if (data != null && data.length() > 0) {
                    final Date tempDate2 = DateHelper.textualDate2Date(data, DateHelper.ITALIAN_DATEFORMAT, null);
                    c.setTime(tempDate2);
                } else {
                    c.setTime(new Date());
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar's, so they pass straight
                        // through. Only the year, month and day change, and the time of day comes
                        // from the parsed or current date.
                        c.set(year, monthOfYear, dayOfMonth);
                        // When there is no measurement yet, picking a date creates an empty one so
                        // the timestamp has somewhere to go. saveMeasurement still reads the date
                        // back from the text field rather than from this object.
                        if (pressureMeasurement == null) {
                            pressureMeasurement = new PressureMeasurement();
                        }
                        pressureMeasurement.setWhenDate(DateHelper.date2TimeStamp(c.getTime()));
                        v_pressure_data.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Stops the picker at the end of today, so future dates cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(currentMillis);
                datePickerDialog.show();
            }
        });
        // Same dialog as the click handler, so the picker also opens when the field gains focus
        // rather than being clicked.
        v_pressure_data.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Calendar c = new GregorianCalendar();
                    String data = null;
                    if (v_pressure_data.getText() != null) {
                        data = v_pressure_data.getText().toString();
                    }
                    if (data != null && data.length() > 0) {
                        final Date tempDate2 = DateHelper.textualDate2Date(data, DateHelper.ITALIAN_DATEFORMAT, null);
                        c.setTime(tempDate2);
                    } else {
                        c.setTime(new Date());
                    }
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            if (pressureMeasurement == null) {
                                pressureMeasurement = new PressureMeasurement();
                            }
                            pressureMeasurement.setWhenDate(DateHelper.date2TimeStamp(c.getTime()));
                            v_pressure_data.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMaxDate(currentMillis);
                    datePickerDialog.show();
                }
            }
        });
        // Asks for confirmation before deleting. Only the positive button acts, and the negative
        // button just closes the dialog.
        buttonCancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancella item
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Deletes the measurement held in the static field, if any, and
                                // closes the screen.
                                cancelMeasurement();
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(current);
                builder.setMessage(getResources().getString(R.string.message_delete_pressure_measurement)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
            }
        });

        v_measurement_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 90 is the starting value when the field is empty. If the text fails to parse as
                // a number, the exception is swallowed and 90 is kept. floor then drops any
                // fraction, so a field showing "85.0" starts at 85.
                Double valMin = 90d;
                Integer currentUnityValueMin = 90;
                if (v_measurement_min.getText() != null && v_measurement_min.getText().length() > 0) {
                    try {
                        valMin = (Double.parseDouble("" + v_measurement_min.getText().toString()));
                    } catch (Exception e) {
                    }
                }
                currentUnityValueMin = (int) Math.floor(valMin);
                final Integer currentUnityValue = currentUnityValueMin;

                LayoutInflater factory = LayoutInflater.from(context);
                final View dialog_weight_picker = factory.inflate(R.layout.dialog_pressure_picker, null);

                final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.pressure_unity);
                // Latest stored measurement, used only by the branch below. When one exists with a
                // minimum and the field already has text, the picker starts at the floor of that
                // stored minimum instead of the field's value, so with a field of "85.0" and a
                // stored 78.4 it opens at 78. When the field is empty or nothing is stored, it
                // uses the value computed above.
                PressureMeasurement p = PressureMeasurementDao.getLastPressureMeasurement();
                // The picker covers 50 to 200 inclusive. The range is set before the value, so
                // the starting value below is not clamped by NumberPicker's default range.
                unity.setMinValue(50);
                unity.setMaxValue(200);
                if (p != null && p.getPressure_min() != null && v_measurement_min.getText() != null && v_measurement_min.getText().length() >= 1) {
                    unity.setValue((int) Math.floor(p.getPressure_min()));
                } else {
                    unity.setValue(currentUnityValue);
                }

                AlertDialog.Builder db = new AlertDialog.Builder(current);
                db.setTitle(context.getResources().getString(R.string.pressure_dialog_min_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(context.getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Double valUnity = 0d;
                                // The picker's int is turned into a Double by adding 0.0, so the
                                // field is written as text such as "85.0". saveMeasurement later
                                // reads it back as a Double.
                                Double val = unity.getValue() + valUnity;
                                v_measurement_min.setText("" + val);
                            }
                        });
                db.setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the field text as it was.
                        dialog.cancel();
                    }
                });
                db.show();
            }
        });
        // Same picker as the click handler, opened on focus. Here the starting value before
        // parsing comes from the latest stored minimum when a stored measurement exists, and from
        // 90 otherwise. Text in the field then overrides it.
        v_measurement_min.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PressureMeasurement p = PressureMeasurementDao.getLastPressureMeasurement();
                    Double valMin = 90d;
                    if (p != null) {
                        valMin = p.getPressure_min().doubleValue();
                    }
                    Integer currentUnityValueMin = 90;
                    if (v_measurement_min.getText() != null && v_measurement_min.getText().length() > 0) {
                        try {
                            valMin = (Double.parseDouble("" + v_measurement_min.getText().toString()));
                        } catch (Exception e) {
                        }
                    }
                    currentUnityValueMin = (int) Math.floor(valMin);
                    final Integer currentUnityValue = currentUnityValueMin;

                    LayoutInflater factory = LayoutInflater.from(context);
                    final View dialog_weight_picker = factory.inflate(R.layout.dialog_pressure_picker, null);

                    final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.pressure_unity);
                    unity.setMinValue(50);
                    unity.setMaxValue(200);
                    // Fetched again for the start-value choice. As in the click handler, a stored
                    // minimum wins over the field's text whenever the field is non-empty.
                    p = PressureMeasurementDao.getLastPressureMeasurement();
                    if (p != null && p.getPressure_min() != null && v_measurement_min.getText() != null && v_measurement_min.getText().length() >= 1) {
                        unity.setValue((int) Math.floor(p.getPressure_min()));
                    } else {
                        unity.setValue(currentUnityValue);
                    }

                    AlertDialog.Builder db = new AlertDialog.Builder(current);
                    db.setTitle(context.getResources().getString(R.string.pressure_dialog_min_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(context.getResources().getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Double valUnity = 0d;
                                    Double val = unity.getValue() + valUnity;
                                    v_measurement_min.setText("" + val);
                                }
                            });
                    db.setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    db.show();
                }
            }
        });

        // Picker for the maximum field. It works like the minimum one, but its fallback is 120,
        // replaced by the latest stored maximum when one exists, and then by the field's parsed
        // text.
        v_measurement_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PressureMeasurement p = PressureMeasurementDao.getLastPressureMeasurement();
                Double valMax = 120d;
                if (p != null) {
                    valMax = p.getPressure_max().doubleValue();
                }
                Integer currentUnityValueMax = 90;
                if (v_measurement_max.getText() != null && v_measurement_max.getText().length() > 0) {
                    try {
                        valMax = (Double.parseDouble("" + v_measurement_max.getText().toString()));
                    } catch (Exception e) {
                    }
                }
                // This always overwrites the 90 set above, so the maximum dialog never starts from
                // that 90. Text "130.0" gives 130.
                currentUnityValueMax = (int) Math.floor(valMax);
                final Integer currentUnityValue = currentUnityValueMax;

                LayoutInflater factory = LayoutInflater.from(context);
                final View dialog_weight_picker = factory.inflate(R.layout.dialog_pressure_picker, null);

                final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.pressure_unity);
                unity.setMinValue(50);
                unity.setMaxValue(200);
                p = PressureMeasurementDao.getLastPressureMeasurement();
                // length() on the EditText is the length of its text. As for the minimum, a stored
                // maximum is preferred whenever the field already has text.
                if (p != null && p.getPressure_max() != null && v_measurement_max != null && v_measurement_max.length() >= 1) {
                    unity.setValue((int) Math.floor(p.getPressure_max()));
                } else {
                    unity.setValue(currentUnityValue);
                }

                AlertDialog.Builder db = new AlertDialog.Builder(current);
                db.setTitle(context.getResources().getString(R.string.pressure_dialog_max_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(context.getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Double valUnity = 0d;
                                Double val = unity.getValue() + valUnity;
                                v_measurement_max.setText("" + val);
                            }
                        });
                db.setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                db.show();
            }
        });
        // Focus-triggered copy of the maximum picker, with the same start-value rules as the click
        // handler above.
        v_measurement_max.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PressureMeasurement p = PressureMeasurementDao.getLastPressureMeasurement();
                    Double valMax = 120d;
                    if (p != null) {
                        valMax = p.getPressure_max().doubleValue();
                    }
                    Integer currentUnityValueMax = 90;
                    if (v_measurement_max.getText() != null && v_measurement_max.getText().length() > 0) {
                        try {
                            valMax = (Double.parseDouble("" + v_measurement_max.getText().toString()));
                        } catch (Exception e) {
                        }
                    }
                    currentUnityValueMax = (int) Math.floor(valMax);
                    final Integer currentUnityValue = currentUnityValueMax;

                    LayoutInflater factory = LayoutInflater.from(context);
                    final View dialog_weight_picker = factory.inflate(R.layout.dialog_pressure_picker, null);

                    final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.pressure_unity);
                    unity.setMinValue(50);
                    unity.setMaxValue(200);
                    p = PressureMeasurementDao.getLastPressureMeasurement();
                    if (p != null && p.getPressure_max() != null && v_measurement_max != null && v_measurement_max.length() >= 1) {
                        unity.setValue((int) Math.floor(p.getPressure_max()));
                    } else {
                        unity.setValue(currentUnityValue);
                    }

                    AlertDialog.Builder db = new AlertDialog.Builder(current);
                    db.setTitle(context.getResources().getString(R.string.pressure_dialog_max_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(context.getResources().getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Double valUnity = 0d;
                                    Double val = unity.getValue() + valUnity;
                                    v_measurement_max.setText("" + val);
                                }
                            });
                    db.setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    db.show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Saving needs text in all three fields. Only length is checked here, and the numbers
            // and date are interpreted later by saveMeasurement.
            if (v_measurement_min.getText().length() >= 1 && v_measurement_max.getText().length() >= 1 && v_pressure_data.getText().length() >= 1) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Saves only after the user confirms, then closes the screen. The
                                // negative button leaves everything unchanged.
                                saveMeasurement();
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_save_pressure_measurement)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

            } else {
                // Error dialog with a single OK button that only dismisses it. The screen stays
                // open so the missing fields can be filled.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_save_pressure_measurement_no_value_inserted))
                        .setTitle(getResources().getString(R.string.title_error_saving_measurement))
                        .setPositiveButton(getResources().getString(R.string.button_ok), dialogClickListener)
                        .show();
            }
        } else if (id == android.R.id.home) {
            // The up arrow in the action bar closes the screen without saving.
            finish();
        }

        // Handled items also fall through to the superclass, and its return value is what this
        // method returns.
        return super.onOptionsItemSelected(item);
    }

    private void saveMeasurement() {
        // Values are read back from the field texts written by the pickers or loadUI, for example
        // "120.0" and "80.0".
        Double max = UIUtility.getDoubleValue(v_measurement_max);
        Double min = UIUtility.getDoubleValue(v_measurement_min);
        // Now is the fallback timestamp. The field's text replaces it when non-empty, which the
        // save check above already requires.
        Long measurement_date = DateHelper.date2TimeStamp(new Date());
        if (v_pressure_data.getText().toString() != null && v_pressure_data.getText().toString().length() > 0) {
            measurement_date = UIUtility.getTimestampValue(v_pressure_data);
        }
        // A new object replaces the static field, so the saved record takes its values only from
        // the fields and no earlier object is reused. The new object stays in the static field
        // after the screen closes.
        pressureMeasurement = new PressureMeasurement();
        pressureMeasurement.setWhenDate(measurement_date);
        pressureMeasurement.setPressure_max(max);
        pressureMeasurement.setPressure_min(min);
        String comment = v_measurement_comment.getText().toString();
        pressureMeasurement.setComment(comment);
        pressureMeasurement.save();

        // The delete area is hidden only when loadUI found no measurement, so this event is logged
        // just for entries that started empty.
        if (areaCancella.getVisibility() != View.VISIBLE) {
            Analytics.logEvent("Inserimento Pressione", "salva pressione");
        }
        // Logged on every save, with a label of the form "<timestamp>, min=80.0, max=120.0" built
        // from the saved values.
        Analytics.logEvent(this, "PRESSIONE", "nuovo", pressureMeasurement.getWhenDate() + ", min=" + pressureMeasurement.getPressure_min() + ", max=" + pressureMeasurement.getPressure_max(), null);
    }

    private void cancelMeasurement() {
        // Deletes whatever the static field holds. That can be the measurement handed to the
        // screen, or one created by the date picker. Nothing is deleted when the field is null,
        // and the screen still closes.
        if (pressureMeasurement != null) {
            pressureMeasurement.delete();
        }
        finish();
    }
}
