/*
 * Runs the first-access body measurement screen, where the user sets a starting weight, a current
 * weight and a height through number-picker dialogs rather than by typing. Each of the three
 * fields opens its dialog both when it gains focus and when it is clicked, and OK writes the
 * chosen number back into the field; for starting weight and height it also writes it onto the
 * pregnancy returned by PregnancyWheel.getCurrentPregnancy(). The done menu item will not go on
 * until all three fields hold text. Then save() stores the current weight as a timestamped
 * BalanceMeasurement, writes starting weight and height onto the pregnancy and saves it, logs an
 * analytics event and builds an add-or-update API request from the pregnancy's JSON.
 */
package com.belvivex.android.gravidanza.activities.graphs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiJsonResponseListener;
import com.belvivex.android.gravidanza.model.api.adapters.PregnancyAdapter;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationRequest;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for API responses and errors through the two interfaces; both callbacks at the end of
 * the class only write to the debug log.
 */
public class FirstAccessBalanceActivity extends BaseActivity implements ApiJsonResponseListener, ApiErrorListener {
    EditText v_measurement_initial_weight;
    EditText v_measurement_actual_weight;
    EditText v_measurement_height;
    /**
     * Holds this activity so the anonymous listeners can pass it as the Context for inflating
     * dialog layouts and building AlertDialogs. It is set first thing in onCreate, before any
     * listener can run.
     */
    FirstAccessBalanceActivity current;

    @Override
    protected void onResume() {
        super.onResume();
        // Focus moves to this button every time the screen resumes, so none of the three fields
        // holds focus then. A field that gains focus opens its picker dialog, so a field left
        // focused could pop a dialog up unasked.
        Button i_have_got_the_focus = (Button) findViewById(R.id.i_have_got_the_focus);
        i_have_got_the_focus.setFocusableInTouchMode(true);
        i_have_got_the_focus.requestFocusFromTouch();
        i_have_got_the_focus.requestFocus();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_balance_firstaccess);

        v_measurement_initial_weight = (EditText) findViewById(R.id.measurement_initial_weight);
        v_measurement_actual_weight = (EditText) findViewById(R.id.measurement_actual_weight);
        v_measurement_height = (EditText) findViewById(R.id.measurement_height);



        setTitle(getTitle());

        // Both a click listener and a focus listener open the same dialog. The first tap on an
        // unfocused field gives it focus and goes through the focus listener; further taps on the
        // field once it is focused arrive here as clicks.
        v_measurement_initial_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These defaults are used when the field is empty or its text does not parse as a
                // number, so the pickers then open at 50 and 0.
                Double currentValue = 50.0;
                Integer currentUnityValue = 50;
                Integer currentDecimalValue = 0;
                if(v_measurement_initial_weight.getText() != null && v_measurement_initial_weight.getText().length() > 0) {
                    try {
                        // Any parse failure is swallowed, which leaves currentValue at 50.0.
                        currentValue = Double.parseDouble("" + v_measurement_initial_weight.getText().toString());
                    } catch (Exception e) { /* Cannot applies */}
                }
                currentUnityValue = (int) Math.floor(currentValue);
                // Splits the value into whole units and a single tenth digit. For example, 72.5
                // gives a whole part of 72 and a tenth digit of round(0.5 * 10) = 5.
                currentDecimalValue = (int) Math.round((currentValue - Double.valueOf(currentUnityValue)) * 10) % 10;
                final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_weight_picker, null);
                final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
                // The whole-number picker runs from 30 to 160 and the tenth picker from 0 to 9, so
                // this dialog can only produce weights from 30.0 to 160.9. A value outside the
                // range is passed to setValue as it is, and NumberPicker's own rules decide what
                // is shown.
                unity.setMinValue(30);
                unity.setMaxValue(160);
                unity.setValue(currentUnityValue);
                final NumberPicker decimal = (NumberPicker ) dialog_weight_picker.findViewById(R.id.weight_decimal);
                decimal.setMinValue(0);
                decimal.setMaxValue(9);
                decimal.setValue(currentDecimalValue);
                AlertDialog.Builder db = new AlertDialog.Builder(current);
                db.setTitle(current.getResources().getString(R.string.weight_dialog_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(current.getResources().getString(R.string.button_ok),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Double value = (Double.valueOf(0d));
                        // Rebuilds the weight from the two pickers. A whole part of 65 and a tenth
                        // digit of 3 give 65 + 3/10 = 65.3, and the field shows "65.3"; a tenth
                        // digit of 0 shows as "65.0".
                        value+= unity.getValue();
                        Double dbDecimal = decimal.getValue() + 0d;
                        dbDecimal = dbDecimal/10d;
                        value+=dbDecimal;
                        v_measurement_initial_weight.setText("" + value);
                        // Sets the starting weight on the in-memory pregnancy at once. On this
                        // screen it is persisted only when save() calls save() on the pregnancy,
                        // so leaving through the home button keeps the value in memory but does
                        // not save it here.
                        PregnancyWheel.getCurrentPregnancy().setStartWeight(value);
                    }
                });
                db.setNegativeButton(current.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();

            }
        });
        // Does the same as the click listener above, but only when the field gains focus; losing
        // focus does nothing.
        v_measurement_initial_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Double currentValue = 50.0;
                    Integer currentUnityValue = 50;
                    Integer currentDecimalValue = 0;
                    if(v_measurement_initial_weight.getText() != null && v_measurement_initial_weight.getText().length() > 0) {
                        try {
                            currentValue = Double.parseDouble("" + v_measurement_initial_weight.getText().toString());
                        } catch (Exception e) { /* Cannot applies */}
                    }
                    currentUnityValue = (int) Math.floor(currentValue);
                    // The % 10 handles a fraction that rounds up to a full unit. For 72.96, floor
                    // gives 72 and round(0.96 * 10) = 10, and 10 % 10 = 0, so the pickers show 72
                    // and 0, not 73 and 0.
                    currentDecimalValue = (int) Math.round((currentValue - Double.valueOf(currentUnityValue)) * 10) % 10;
                    final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_weight_picker, null);
                    final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
                    unity.setMinValue(30);
                    unity.setMaxValue(160);
                    unity.setValue(currentUnityValue);
                    final NumberPicker decimal = (NumberPicker ) dialog_weight_picker.findViewById(R.id.weight_decimal);
                    decimal.setMinValue(0);
                    decimal.setMaxValue(9);
                    decimal.setValue(currentDecimalValue);
                    AlertDialog.Builder db = new AlertDialog.Builder(current);
                    db.setTitle(current.getResources().getString(R.string.weight_dialog_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(current.getResources().getString(R.string.button_ok),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Double value = (Double.valueOf(0d));
                            value+= unity.getValue();
                            Double dbDecimal = decimal.getValue() + 0d;
                            dbDecimal = dbDecimal/10d;
                            value+=dbDecimal;
                            v_measurement_initial_weight.setText("" + value);
                            PregnancyWheel.getCurrentPregnancy().setStartWeight(value);
                        }
                    });
                    db.setNegativeButton(current.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });
        // Current-weight field, with the same defaults, ranges and decimal split as the starting
        // weight. The result stays in the field until save() reads it.
        v_measurement_actual_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double currentValue = 50.0;
                Integer currentUnityValue = 50;
                Integer currentDecimalValue = 0;
                if(v_measurement_actual_weight.getText() != null && v_measurement_actual_weight.getText().length() > 0) {
                    try {
                        currentValue = Double.parseDouble("" + v_measurement_actual_weight.getText().toString());
                    } catch (Exception e) { /* Cannot applies */}
                }
                currentUnityValue = (int) Math.floor(currentValue);
                currentDecimalValue = (int) Math.round((currentValue - Double.valueOf(currentUnityValue)) * 10) % 10;
                final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_weight_picker, null);
                final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
                unity.setMinValue(30);
                unity.setMaxValue(160);
                unity.setValue(currentUnityValue);
                final NumberPicker decimal = (NumberPicker ) dialog_weight_picker.findViewById(R.id.weight_decimal);
                decimal.setMinValue(0);
                decimal.setMaxValue(9);
                decimal.setValue(currentDecimalValue);
                AlertDialog.Builder db = new AlertDialog.Builder(current);
                db.setTitle(current.getResources().getString(R.string.weight_dialog_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(current.getResources().getString(R.string.button_ok),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Double value = (Double.valueOf(0d));
                        value+= unity.getValue();
                        Double dbDecimal = decimal.getValue() + 0d;
                        dbDecimal = dbDecimal/10d;
                        value+=dbDecimal;
                        v_measurement_actual_weight.setText("" + value);
                        // The current weight goes only into this field. save() stores it as a
                        // BalanceMeasurement; the pregnancy's starting weight is left as it is.
                    }
                });
                db.setNegativeButton(current.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });
        // Focus version of the current-weight dialog; it sets only the field text, like the click
        // version.
        v_measurement_actual_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Double currentValue = 50.0;
                    Integer currentUnityValue = 50;
                    Integer currentDecimalValue = 0;
                    if(v_measurement_actual_weight.getText() != null && v_measurement_actual_weight.getText().length() > 0) {
                        try {
                            currentValue = Double.parseDouble("" + v_measurement_actual_weight.getText().toString());
                        } catch (Exception e) { /* Cannot applies */}
                    }
                    currentUnityValue = (int) Math.floor(currentValue);
                    currentDecimalValue = (int) Math.round((currentValue - Double.valueOf(currentUnityValue)) * 10) % 10;
                    final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_weight_picker, null);
                    final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
                    unity.setMinValue(30);
                    unity.setMaxValue(160);
                    unity.setValue(currentUnityValue);
                    final NumberPicker decimal = (NumberPicker ) dialog_weight_picker.findViewById(R.id.weight_decimal);
                    decimal.setMinValue(0);
                    decimal.setMaxValue(9);
                    decimal.setValue(currentDecimalValue);
                    AlertDialog.Builder db = new AlertDialog.Builder(current);
                    db.setTitle(current.getResources().getString(R.string.weight_dialog_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(current.getResources().getString(R.string.button_ok),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Double value = (Double.valueOf(0d));
                            value+= unity.getValue();
                            Double dbDecimal = decimal.getValue() + 0d;
                            dbDecimal = dbDecimal/10d;
                            value+=dbDecimal;
                            v_measurement_actual_weight.setText("" + value);
                        }
                    });
                    db.setNegativeButton(current.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });
        v_measurement_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height uses whole units only and opens at 160 when the field is empty or does
                // not parse.
                Double currentValue = 160.0;
                Integer currentUnityValue = 160;
                if(v_measurement_height.getText() != null && v_measurement_height.getText().length() > 0) {
                    try {
                        currentValue = Double.parseDouble("" + v_measurement_height.getText().toString());
                    } catch (Exception e) { /* Cannot applies */}
                }
                // floor drops any fraction, so a stored 172.8 opens the picker at 172.
                currentUnityValue = (int) Math.floor(currentValue);
                final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_height_picker, null);
                final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.height_unity);
                // Heights are limited to 100 through 250. The dialog layout and picker ids differ
                // from the weight dialogs, but the local variable keeps the weight name.
                unity.setMinValue(100);
                unity.setMaxValue(250);
                unity.setValue(currentUnityValue);
                AlertDialog.Builder db = new AlertDialog.Builder(current);
                db.setTitle(current.getResources().getString(R.string.height_dialog_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(current.getResources().getString(R.string.button_ok),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Double value = (Double.valueOf(0d));
                        value+= unity.getValue();
                        // "" + value gives Double's text form, so 170 becomes "170.0". Reopening
                        // the dialog parses that back to 170.0 and floors it to 170.
                        v_measurement_height.setText("" + value);
                        // The chosen height goes onto the in-memory pregnancy at once, just as the
                        // starting weight does in its dialog.
                        PregnancyWheel.getCurrentPregnancy().setStartHeight(value);
                    }
                });
                db.setNegativeButton(current.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });
        // Focus version of the height dialog, with the same default, range and write-back as the
        // click version.
        v_measurement_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Double currentValue = 160.0;
                    Integer currentUnityValue = 160;

                    if(v_measurement_height.getText() != null && v_measurement_height.getText().length() > 0) {
                        try {
                            currentValue = Double.parseDouble("" + v_measurement_height.getText().toString());
                        } catch (Exception e) { /* Cannot applies */}
                    }
                    currentUnityValue = (int) Math.floor(currentValue);

                    final View dialog_weight_picker = LayoutInflater.from(current).inflate(R.layout.dialog_height_picker, null);
                    final NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.height_unity);
                    unity.setMinValue(100);
                    unity.setMaxValue(250);
                    unity.setValue(currentUnityValue);
                    AlertDialog.Builder db = new AlertDialog.Builder(current);
                    db.setTitle(current.getResources().getString(R.string.height_dialog_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(current.getResources().getString(R.string.button_ok),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Double value = (Double.valueOf(0d));
                            value+= unity.getValue();
                            v_measurement_height.setText("" + value);
                            PregnancyWheel.getCurrentPregnancy().setStartHeight(value);
                        }
                    });
                    db.setNegativeButton(current.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });



        // Prefills the starting weight only when a current pregnancy exists and its start weight
        // is above 1. A null or near-zero value leaves the field empty, which keeps the done check
        // from passing until the user picks a value.
        if (PregnancyWheel.getCurrentPregnancy() != null && PregnancyWheel.getCurrentPregnancy().startWeight != null && PregnancyWheel.getCurrentPregnancy().startWeight > 1) {
            // The stored weight is passed through DateHelper.roundedNumber with 0 as the second
            // argument before it is shown.
            v_measurement_initial_weight.setText(DateHelper.roundedNumber(PregnancyWheel.getCurrentPregnancy().startWeight, 0));
        }

        // Same rule for height: prefilled only when present and above 1. The current-weight field
        // is never prefilled, so the user must always pick it here.
        if (PregnancyWheel.getCurrentPregnancy() != null && PregnancyWheel.getCurrentPregnancy().startHeight != null &&  PregnancyWheel.getCurrentPregnancy().startHeight > 1) {
            v_measurement_height.setText(DateHelper.roundedNumber(PregnancyWheel.getCurrentPregnancy().startHeight, 0));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first_access_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done saves and closes. Home closes without calling save(), though any values already
        // confirmed in the starting-weight or height dialogs remain set on the pregnancy object.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            // all three fields must be filled in before saving
            if((v_measurement_initial_weight.getText().length()* v_measurement_height.getText().length()* v_measurement_actual_weight.getText().length())<1){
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
                // The error dialog only offers OK, which dismisses it and leaves the user on this
                // screen with the entered values intact.
                builder.setMessage(this.getResources().getString(R.string.message_welcome_measurement_no_value_inserted)).setTitle(this.getResources().getString(R.string.title_error_saving_measurement)).setPositiveButton(this.getResources().getString(R.string.button_ok), dialogClickListener).show();
            }
            else
            {
                // save() runs before finish(), so everything is written to the local store before
                // the activity closes.
                save();
                this.finish();
            }
        }
        else if (id == android.R.id.home) {
            this.finish();
        }
        // The superclass handler still runs for every item, even after finish() has been
        // requested.
        return super.onOptionsItemSelected(item);
    }

    public void save(){
        // Reads back the text that the picker dialogs or the prefill wrote into the three fields,
        // as Doubles through UIUtility.getDoubleValue.
        Double initialWeight = UIUtility.getDoubleValue(v_measurement_initial_weight);
        Double actualWeight = UIUtility.getDoubleValue(v_measurement_actual_weight);
        Double height = UIUtility.getDoubleValue(v_measurement_height);
        // One timestamp taken at save time becomes the date of the new measurement.
        Long currentTime = DateHelper.date2TimeStamp(new Date());

        // Only the current weight becomes a BalanceMeasurement; the starting weight and height are
        // stored on the pregnancy below.
        BalanceMeasurement b = new BalanceMeasurement();
        b.setWeight(actualWeight);
        b.setWhenDate(currentTime);
        BalanceMeasurementDao.saveMeasurement(b);

        // Overwrites the pregnancy's starting weight and height with the field values before
        // saving, so prefilled values that the user never changed are written back unchanged.
        PregnancyWheel.getCurrentPregnancy().setStartWeight(initialWeight);
        PregnancyWheel.getCurrentPregnancy().setStart_height(height);
        PregnancyWheel.getCurrentPregnancy().save();
        // The analytics label joins the saved starting weight and height with kg and cm units, for
        // example "65.3 kg, 170.0 cm".
        Analytics.logEvent(this, "BILANCIA", "primo_accesso", PregnancyWheel.getCurrentPregnancy().getStartWeight() + " kg, " + PregnancyWheel.getCurrentPregnancy().getStartHeight() + " cm", null);
        // build the api operations for the pregnancy and the measurement
        PregnancyAdapter pregnancyAdapter = new PregnancyAdapter();
        ApiOperationRequest apiOperation = new ApiOperationRequest();
        // A pregnancy that already has a non-empty guid is sent as an "update"; a null or empty
        // guid makes it an "add".
        if (PregnancyWheel.getCurrentPregnancy().getGuid() != null && PregnancyWheel.getCurrentPregnancy().getGuid().length() > 0) {
            apiOperation.setOp("update");
        } else {
            apiOperation.setOp("add");
        }
        Gson gson = new Gson();
        // The adapter's JSONObject is turned into a string and then parsed by Gson into a Map for
        // setData. If toJSON returns null, the operation carries the empty HashMap made just
        // before.
        JSONObject jsonObject = pregnancyAdapter.toJSON(PregnancyWheel.getCurrentPregnancy());
        String json = null;
        if (jsonObject != null) {
            json = jsonObject.toString();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        if (json != null) {
            // Gson parses into a raw map type here, so JSON numbers in the pregnancy data come
            // back as Double values.
            map = gson.fromJson(json, map.getClass());
        }
        apiOperation.setData(map);


        // The pregnancy operation is collected into a list of operations for the API request.
        List<ApiOperationRequest> apiOperations = new ArrayList<ApiOperationRequest>();
        apiOperations.add(apiOperation);


        // A second operation is started for the new measurement, and it uses the same guid rule:
        // "update" if b has a non-empty guid after saveMeasurement, otherwise "add".
        apiOperation = new ApiOperationRequest();
        if (b.getGuid() != null && b.getGuid().length() > 0) {
            apiOperation.setOp("update");
        } else {
            apiOperation.setOp("add");
        }
    }

    /**
     * Volley error callback; it only writes a debug log entry under the "Api response" tag.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Api response", "error :(");
        Log.d("Api response", "error :(");
    }

    /**
     * Volley success callback; the response body is not read, and a debug log entry is the only
     * effect.
     */
    @Override
    public void onResponse(JSONObject response) {
        Log.d("Api response", "success :)");
        Log.d("Api response", "success :)");
    }
}
