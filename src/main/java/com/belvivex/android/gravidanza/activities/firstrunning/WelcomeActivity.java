/*
 * Collects the first pregnancy profile on first launch. A spinner switches between a date-based
 * block (last menstruation, conception, expected birth, cycle length) and an ultrasound block
 * (scan date plus gestational weeks and days). Every picker writes straight into the Pregnancy
 * held by the lazily built PregnancyWheel, then calls updateUI. updateUI asks
 * PregnancyHelper.calculateExpectedBirthDate to refill the conception and expected dates, and
 * shows the "done" menu item only when enough input exists. The static fieldsEdited map records
 * the inputs the user touched. On "done" the keys go to Analytics, every stored pregnancy row gets
 * current = 0, the computed pregnancy and its children are saved, a push is sent and MainActivity
 * replaces this screen.
 */
package com.belvivex.android.gravidanza.activities.firstrunning;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.db.dao.InformationBarElementDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Prima schermata in fase di creazione del profilo di utente
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Cached wheel built by getPregnancyWheel; null until the first call. Listeners such as the
     * cycle-length watcher read this field directly, which works because onCreate calls
     * getPregnancyWheel long before any listener can fire.
     */
    PregnancyWheel pregnancyWheel;
    /**
     * Shows the date-based input block and hides the ultrasound one; the two setters below always
     * leave exactly one of the two blocks visible.
     */
    public void setUiClassicMethod() {
        uiRedatingMethod.setVisibility(View.GONE);
        uiClassicMethod.setVisibility(View.VISIBLE);
    }

    public void setUiRedatingMethod() {
        uiRedatingMethod.setVisibility(View.VISIBLE);
        uiClassicMethod.setVisibility(View.GONE);
    }

    /**
     * Goes through PregnancyWheel's static setChildren, not through the cached instance.
     */
    public void setChildren(List<PregnancyChildren> _items) {
        PregnancyWheel.setChildren(_items);
    }



    /**
     * Builds the wheel on first use and returns the cached one afterwards. It reuses
     * PregnancyWheel's static current pregnancy when one exists, otherwise it wraps a new
     * Pregnancy. The pregnancy is saved straight away, so a row exists before the user enters
     * anything.
     */
    public PregnancyWheel getPregnancyWheel() {
        if (null != this.pregnancyWheel) {
            return this.pregnancyWheel;
        }
        this.pregnancyWheel = (PregnancyWheel.getCurrentPregnancy() != null) ? new PregnancyWheel(PregnancyWheel.getCurrentPregnancy()) : new PregnancyWheel(new Pregnancy());
        this.pregnancyWheel.getCurrentPregnancy().save();
        // A pregnancy with no valid child count is normalised to one child. Example: a fresh
        // Pregnancy with childNum null gets childNum 1 and a list holding one blank
        // PregnancyChildren, so the children list starts with a single row.
        if (
            (
                this.pregnancyWheel.getCurrentPregnancy().getChildNum() == null)
                ||
                (this.pregnancyWheel.getCurrentPregnancy().getChildNum() < 1
            )
        ) {

            this.pregnancyWheel.getCurrentPregnancy().setChildNum(1);

            List<PregnancyChildren> _kids = new ArrayList<PregnancyChildren>();
            _kids.add(new PregnancyChildren());

            this.pregnancyWheel.setChildren(_kids);
        }
        return this.pregnancyWheel;
    }


    /**
     * Goes through getPregnancyWheel, so calling this first also creates and saves the pregnancy.
     */
    public List<PregnancyChildren> getChildren() {
        return this.getPregnancyWheel().getChildren();
    }

    /**
     * Views bound in onCreate. Several listeners reach fields assigned further down onCreate (for
     * example uiMenstruationDate), which is fine because those listeners only run after onCreate
     * has bound them all.
     */
    LinearLayout uiClassicMethod;
    LinearLayout uiRedatingMethod;
    EditText uiCycleDuration;
    ListView uiChildrenListView;
    EditText uiChildNum;
    EditText uiEcographyDate;
    EditText uiGestationEpoc;
    EditText uiExpectedBirthDate;
    EditText uiMenstruationDate;
    EditText uiConceptionDate;
    Spinner uiSpinnerMethods;


    /**
     * The activity itself, kept so anonymous listeners can build dialogs and read resources.
     */
    Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Builds two picker bounds from the current time. yesterdayMillisec is 23:59:59 of the
        // previous day; adding one second then gives midnight at the start of today. Example: at
        // Tuesday 15:00, yesterdayMillisec is Monday 23:59:59 and todayMillisec is Tuesday
        // 00:00:00. The scan date is capped at today, the expected birth date starts at today, and
        // menstruation and conception dates are capped at yesterday.
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        final Long yesterdayMillisec = c.getTimeInMillis();
        c.add(Calendar.SECOND, 1);
        final Long todayMillisec = c.getTimeInMillis();

        super.onCreate(savedInstanceState);
        Analytics.logScreen("Benvenuta");

        // fieldsEdited is static and recreated here, so each visit to this screen starts with no
        // recorded edits.
        this.fieldsEdited = new ConcurrentHashMap<String, String>();

        // Resets the static timestamp to DateHelper.getStartingDay of the current time.
        // onOptionsItemSelected subtracts it from the time "done" is pressed and logs the
        // difference.
        this.timestamp = DateHelper.getStartingDay(DateHelper.date2TimeStamp(new Date()));

        this.context = this;
        setContentView(R.layout.activity_firstrunning_welcome);

        this.uiClassicMethod = (LinearLayout) findViewById(R.id.pregnancy_method_classic);
        this.uiRedatingMethod = (LinearLayout) findViewById(R.id.pregnancy_method_redating);
        // The ultrasound block starts hidden.
        this.uiRedatingMethod.setVisibility(View.GONE);
        this.uiSpinnerMethods = (Spinner) findViewById(R.id.spinner_method);
        // Spinner entries come from R.array.birthday_method. Position 0 is treated as the
        // date-based method here, in updateUI and in onOptionsItemSelected; any other position
        // means the ultrasound method.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.birthday_method, R.layout.item_list_firstrunning_spinner);
        adapter1.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
        this.uiSpinnerMethods.setAdapter(adapter1);

        // On each selection this records the method in fieldsEdited and toggles the input blocks.
        // It then stores the position as the pregnancy's BirthDateCalculationMethod and
        // recomputes, so the "done" item matches the chosen method.
        this.uiSpinnerMethods.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 0) {
                    fieldsEdited.put("preg_method", "classica");
                    setUiClassicMethod();
                } else {
                    fieldsEdited.put("preg_method", "classica");
                    setUiRedatingMethod();
                }
                getPregnancyWheel().getCurrentPregnancy().setBirthDateCalculationMethod(pos);
                updateUI();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the spinner from the stored calculation method; the stored value is used
        // directly as a spinner position.
        this.uiSpinnerMethods.setSelection(getPregnancyWheel().getCurrentPregnancy().getBirthDateCalculationMethod());


        if(this.getPregnancyWheel().getCurrentPregnancy().getBirthDateCalculationMethod() == PregnancyWheel.CLASSIC_METHOD ) {
            setUiClassicMethod();
        } else {
            setUiRedatingMethod();
        }
        // Whatever branch ran above, the classic block ends up visible and the stored method is
        // set to CLASSIC_METHOD.
        setUiClassicMethod();
        this.getPregnancyWheel().getCurrentPregnancy().setBirthDateCalculationMethod(PregnancyWheel.CLASSIC_METHOD);


        this.uiCycleDuration = (EditText) findViewById(R.id.in_cycle_duration);
        // A stored cycle length is shown only when positive; otherwise the field keeps its layout
        // default.
        if (this.getPregnancyWheel().getCurrentPregnancy().getCycleDuration() > 0
                && null != this.uiCycleDuration) {
            this.uiCycleDuration.setText(""+this.getPregnancyWheel().getCurrentPregnancy().getCycleDuration());
        }

        // The watcher is attached after the saved value is restored at 182, so restoring it does
        // not trigger the clearing below. Text that does not parse (empty, or not a number) stores
        // a null cycle duration and is logged as the string "null". The three date fields are then
        // blanked, so they must be picked again under the new cycle length; their stored values
        // are not touched here.
        this.uiCycleDuration.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Integer td = null;
                try {
                    td = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    td = null;
                }
                pregnancyWheel.getCurrentPregnancy().setCycleDuration(td);
                fieldsEdited.put("preg_menstrual_cycle_length ",""+td);
                uiMenstruationDate.setText("");
                uiConceptionDate.setText("");
                uiExpectedBirthDate.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The adapter is filled from the wheel's children, so each row edits a PregnancyChildren
        // object the wheel returned.
        this.uiChildrenListView = (ListView) findViewById(R.id.children_detail_list);
        this.uiChildrenListView.setAdapter(new ChildElementAdapter(this, R.layout.item_list_settings_children, this.getChildren()));
        // After 400 ms, once the rows have been laid out, the ListView height is set from its rows
        // so the whole list shows at once.
        uiChildrenListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtility.setListViewHeightBasedOnChildren(uiChildrenListView);
            }
        }, 400);


        // Uses the field directly; getPregnancyWheel has already filled it by this point.
        this.uiChildNum = (EditText) findViewById(R.id.in_child_num);
        if (this.pregnancyWheel.getCurrentPregnancy().getChildNum() != null) {
            this.uiChildNum.setText(""+this.pregnancyWheel.getCurrentPregnancy().getChildNum());
        }
        // Keeps the number of child rows equal to the typed count. On a parse failure, such as
        // empty text, nothing changes except the height recalculation at the end.
        this.uiChildNum.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String content = uiChildNum.getText().toString();
                try {
                    int value = Integer.parseInt(content);
                    fieldsEdited.put("children_count ", "" + value);
                    getPregnancyWheel().getCurrentPregnancy().setChildNum(value);

                    // Rows are trimmed from the end or blank ones appended. Example: with 3 rows,
                    // typing 1 removes the last row twice and keeps the first; then typing 4
                    // appends 3 blank PregnancyChildren. Typing 0 removes every row.
                    int totActualChild = ((ChildElementAdapter) uiChildrenListView.getAdapter()).getCount();
                    //Tolgo eventuali elementi in eccesso
                    if (totActualChild > value) {
                        for (int i = 0; i < (totActualChild - value); i++) {
                            PregnancyChildren _element2remove = ((ChildElementAdapter) uiChildrenListView.getAdapter()).getItem(((ChildElementAdapter) uiChildrenListView.getAdapter()).getCount() - 1);
                            ((ChildElementAdapter) uiChildrenListView.getAdapter()).remove(_element2remove);
                        }
                    }
                    //Aggiungo eventuali elementi mancanti
                    else if (totActualChild < value) {
                        for (int i = 0; i < (value - totActualChild); i++) {
                            ((ChildElementAdapter) uiChildrenListView.getAdapter()).add(new PregnancyChildren());
                        }
                    }
                    ((ChildElementAdapter) uiChildrenListView.getAdapter()).notifyDataSetChanged();

                    // Copies the adapter rows into a new list, in on-screen order, and hands it to
                    // PregnancyWheel's children.
                    List<PregnancyChildren> pregnancyChildrenElements = new ArrayList<PregnancyChildren>();
                    for (int i = 0; i < ((ChildElementAdapter) uiChildrenListView.getAdapter()).getCount(); i++) {
                        pregnancyChildrenElements.add(((ChildElementAdapter) uiChildrenListView.getAdapter()).getItem(i));
                    }
                    setChildren(pregnancyChildrenElements);

                } catch (Exception e) {
                }
                // Runs whether or not parsing succeeded, so the list height follows any row change
                // made above.
                UIUtility.setListViewHeightBasedOnChildren(uiChildrenListView);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A stored scan date is shown only when it is positive; every date field is displayed in
        // DateHelper.ITALIAN_DATEFORMAT.
        this.uiEcographyDate = (EditText) findViewById(R.id.in_ecography_date);
        if (this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate() > 0)
            this.uiEcographyDate.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate()), DateHelper.ITALIAN_DATEFORMAT));
        // Tapping opens a date picker seeded with the stored scan date, or with the start of
        // today. The picker cannot go past todayMillisec.
        this.uiEcographyDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateUI();
                Calendar c = new GregorianCalendar();
                if (getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate() > 0)
                    c.setTime(DateHelper.timestamp2Date(DateHelper.getStartingDay(getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate())));
                else
                    c.setTime(DateHelper.getStartingDay(new Date()));
                DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        // c keeps the time of day it was seeded with. getStartingDay strips it for
                        // the stored value, while fieldsEdited gets the raw timestamp of c.
                        c.set(year, monthOfYear, dayOfMonth);
                        getPregnancyWheel().getCurrentPregnancy().setLastEcographyDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                        uiEcographyDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        updateUI();
                        fieldsEdited.put("ultrasound_date", "" + DateHelper.date2TimeStamp(c.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dpd1.getDatePicker().setMaxDate(todayMillisec);
                dpd1.setTitle(getResources().getString(R.string.ecography_date));
                dpd1.show();
            }
        });
        // Gaining focus opens the same picker as a tap, so keyboard navigation into the field also
        // works. onResume moves focus elsewhere so this does not fire when the screen first
        // appears.
        this.uiEcographyDate.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    updateUI();
                    Calendar c = new GregorianCalendar();
                    if (getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate() > 0)
                        c.setTime(DateHelper.timestamp2Date(DateHelper.getStartingDay(getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate())));
                    else
                        c.setTime(new Date());
                    DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            getPregnancyWheel().getCurrentPregnancy().setLastEcographyDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                            uiEcographyDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            fieldsEdited.put("ultrasound_date", "" + DateHelper.date2TimeStamp(c.getTime()));
                            updateUI();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dpd1.getDatePicker().setMaxDate(todayMillisec);
                    dpd1.setTitle(getResources().getString(R.string.ecography_date));
                    dpd1.show();
                }
            }
        });


        // For the expected date, only stored values above 10 count as set, both here and when
        // seeding the picker.
        this.uiExpectedBirthDate = (EditText) findViewById(R.id.in_expected_date);
        if (this.getPregnancyWheel().getCurrentPregnancy().getExpectedDate() > 10)
            this.uiExpectedBirthDate.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(this.getPregnancyWheel().getCurrentPregnancy().getExpectedDate()), DateHelper.ITALIAN_DATEFORMAT));
        // Picking an expected birth date makes it the only date input. The stored menstruation and
        // conception dates are set to 0 and their fields blanked, and updateUI then fills
        // conception and expected dates from the calculation.
        this.uiExpectedBirthDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateUI();
                Calendar c = new GregorianCalendar();
                if (getPregnancyWheel().getCurrentPregnancy().getExpectedDate() > 10)
                    c.setTime(DateHelper.timestamp2Date(DateHelper.getStartingDay(getPregnancyWheel().getCurrentPregnancy().getExpectedDate())));
                else
                    c.setTime(DateHelper.getStartingDay(new Date()));
                DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        getPregnancyWheel().getCurrentPregnancy().setExpectedDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                        getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(0L);
                        getPregnancyWheel().getCurrentPregnancy().setStartPregnancyDate(0L);
                        uiExpectedBirthDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        uiMenstruationDate.setText("");
                        uiConceptionDate.setText("");

                        fieldsEdited.put("presumend_birthdate", "" + DateHelper.date2TimeStamp(c.getTime()));

                        updateUI();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


                // The expected birth date cannot be earlier than today, the reverse of the caps on
                // the other date pickers.
                dpd1.getDatePicker().setMinDate(todayMillisec);
                dpd1.setTitle(getResources().getString(R.string.firstrunning_expected_date));
                dpd1.show();
            }
        });
        // Focus variant of the expected-date picker; it writes the same values as the tap handler
        // above.
        this.uiExpectedBirthDate.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    updateUI();
                    Calendar c = new GregorianCalendar();
                    if (getPregnancyWheel().getCurrentPregnancy().getExpectedDate() > 10)
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getExpectedDate())));
                    else
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            getPregnancyWheel().getCurrentPregnancy().setExpectedDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                            getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(0L);
                            getPregnancyWheel().getCurrentPregnancy().setStartPregnancyDate(0L);
                            uiExpectedBirthDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            uiMenstruationDate.setText("");
                            uiConceptionDate.setText("");

                            fieldsEdited.put("presumend_birthdate", "" + DateHelper.date2TimeStamp(c.getTime()));

                            updateUI();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dpd1.getDatePicker().setMinDate(todayMillisec);
                    dpd1.setTitle(getResources().getString(R.string.firstrunning_expected_date));
                    dpd1.show();
                }
            }
        });

        // Restores the last menstruation date when it is positive.
        this.uiMenstruationDate = (EditText) findViewById(R.id.in_last_menstruation_date);
        if (this.getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate() > 0)
            this.uiMenstruationDate.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(this.getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate()), DateHelper.ITALIAN_DATEFORMAT));
        // Picking a menstruation date stores it at start of day and blanks the conception and
        // expected fields. updateUI then refills both from the new date; their stored values are
        // left to the calculation.
        this.uiMenstruationDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateUI();
                Calendar c = new GregorianCalendar();
                if (getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate() > 0)
                    c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate())));
                else
                    c.setTime(DateHelper.getStartingDay(new Date()));
                DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                        uiMenstruationDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        uiConceptionDate.setText("");
                        uiExpectedBirthDate.setText("");
                        updateUI();

                        fieldsEdited.put("last_menstrual_date", "" + DateHelper.date2TimeStamp(c.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // The last menstruation date can be at most yesterday.
                dpd1.getDatePicker().setMaxDate(yesterdayMillisec);
                dpd1.setTitle(getResources().getString(R.string.last_mestruation_date));
                dpd1.show();
            }
        });
        // Focus variant of the menstruation picker. The shown text is built from getStartingDay of
        // the chosen date, which gives the same day as the tap handler.
        this.uiMenstruationDate.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    updateUI();
                    Calendar c = new GregorianCalendar();
                    if (getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate() > 0)
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate())));
                    else
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                            uiMenstruationDate.setText(DateHelper.date2TexualDate(DateHelper.getStartingDay(c.getTime()), DateHelper.ITALIAN_DATEFORMAT));
                            uiConceptionDate.setText("");
                            uiExpectedBirthDate.setText("");

                            fieldsEdited.put("last_menstrual_date", "" + DateHelper.date2TimeStamp(c.getTime()));

                            updateUI();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    dpd1.getDatePicker().setMaxDate(yesterdayMillisec);
                    dpd1.setTitle(getResources().getString(R.string.last_mestruation_date));
                    dpd1.show();
                }
            }
        });

        // Restores the conception date, normalised to start of day, when it is positive.
        this.uiConceptionDate = (EditText) findViewById(R.id.in_conception_date);
        if (this.getPregnancyWheel().getCurrentPregnancy().getStartPregnancyDate() > 0)
            this.uiConceptionDate.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(DateHelper.getStartingDay(this.getPregnancyWheel().getCurrentPregnancy().getStartPregnancyDate())), DateHelper.ITALIAN_DATEFORMAT));
        // Picking a conception date stores it, sets the stored menstruation date to 0 and blanks
        // the menstruation and expected fields, so the conception date drives the next
        // calculation. Seeding needs a stored value above 10, otherwise the picker opens on the
        // current time.
        this.uiConceptionDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateUI();
                Calendar c = new GregorianCalendar();
                if (getPregnancyWheel().getCurrentPregnancy().getStartPregnancyDate() > 10)
                    c.setTime(DateHelper.timestamp2Date(DateHelper.getStartingDay(getPregnancyWheel().getCurrentPregnancy().getStartPregnancyDate())));
                else
                    c.setTime(new Date());
                DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        getPregnancyWheel().getCurrentPregnancy().setStartPregnancyDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                        getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(0L);
                        uiConceptionDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        uiMenstruationDate.setText("");
                        uiExpectedBirthDate.setText("");

                        fieldsEdited.put("presumed_conception_date", "" + DateHelper.date2TimeStamp(c.getTime()));

                        updateUI();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                // The conception date can be at most yesterday.
                dpd1.getDatePicker().setMaxDate(yesterdayMillisec);

                dpd1.setTitle(getResources().getString(R.string.data_concepimento));
                dpd1.show();
            }
        });
        // Focus variant of the conception picker; here updateUI runs before the edit is logged,
        // and the stored values are the same.
        this.uiConceptionDate.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    updateUI();
                    Calendar c = new GregorianCalendar();
                    if (getPregnancyWheel().getCurrentPregnancy().getStartPregnancyDate() > 10)
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getStartPregnancyDate())));
                    else
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    DatePickerDialog dpd1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            getPregnancyWheel().getCurrentPregnancy().setStartPregnancyDate(DateHelper.getStartingDay(DateHelper.date2TimeStamp(c.getTime())));
                            getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(0L);
                            uiConceptionDate.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            uiMenstruationDate.setText("");
                            uiExpectedBirthDate.setText("");

                            updateUI();

                            fieldsEdited.put("presumed_conception_date", "" + DateHelper.date2TimeStamp(c.getTime()));

                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    dpd1.getDatePicker().setMaxDate(yesterdayMillisec);
                    dpd1.setTitle(getResources().getString(R.string.data_concepimento));
                    dpd1.show();
                }
            }
        });

        // Opens a dialog with two NumberPickers for gestational age at the scan: the picker with
        // id unity holds days 0-6 and the one with id decimal holds weeks 0-40. Stored values
        // preselect them when not null.
        this.uiGestationEpoc = (EditText) findViewById(R.id.in_gestation_epoc);
        this.uiGestationEpoc.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final View dialog_gestationepoc = LayoutInflater.from(context).inflate(R.layout.dialog_gestationepoc_picker, null);
                final NumberPicker days = (NumberPicker) dialog_gestationepoc.findViewById(R.id.unity);
                final NumberPicker weeks = (NumberPicker) dialog_gestationepoc.findViewById(R.id.decimal);


                days.setMinValue(0);
                days.setMaxValue(6);
                if(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocDays() != null) days.setValue(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocDays());


                weeks.setMinValue(0);
                weeks.setMaxValue(40);
                if(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocWeeks() != null) weeks.setValue(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocWeeks());

                final AlertDialog.Builder db = new AlertDialog.Builder(context);
                db.setTitle(context.getResources().getString(R.string.epoc_dialog_title));
                db.setView(dialog_gestationepoc);
                // OK stores both numbers on the pregnancy, logs them, shows the pregnancy's
                // textual form in the field and recomputes. Cancel only dismisses the dialog,
                // leaving the stored values as they were.
                db.setPositiveButton(context.getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getPregnancyWheel().getCurrentPregnancy().setLastEcographyEpocDays(days.getValue());
                                getPregnancyWheel().getCurrentPregnancy().setLastEcographyEpocWeeks(weeks.getValue());
                                fieldsEdited.put("preg_presumed_days", ""+days.getValue());
                                fieldsEdited.put("preg_presumed_weeks", ""+weeks.getValue());
                                uiGestationEpoc.setText(getPregnancyWheel().getCurrentPregnancy().getTextualEpocEcography(context));
                                updateUI();
                            }
                        });
                db.setNegativeButton(context.getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                db.show();
            }
        });

        // Focus variant of the gestational-age dialog, identical to the tap handler.
        this.uiGestationEpoc.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    final View dialog_gestationepoc = LayoutInflater.from(context).inflate(R.layout.dialog_gestationepoc_picker, null);
                    final NumberPicker days = (NumberPicker) dialog_gestationepoc.findViewById(R.id.unity);
                    final NumberPicker weeks = (NumberPicker) dialog_gestationepoc.findViewById(R.id.decimal);


                    days.setMinValue(0);
                    days.setMaxValue(6);
                    if(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocDays() != null) days.setValue(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocDays());


                    weeks.setMinValue(0);
                    weeks.setMaxValue(40);
                    if(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocWeeks() != null) weeks.setValue(getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocWeeks());

                    final AlertDialog.Builder db = new AlertDialog.Builder(context);
                    db.setTitle(context.getResources().getString(R.string.epoc_dialog_title));
                    db.setView(dialog_gestationepoc);
                    db.setPositiveButton(context.getResources().getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getPregnancyWheel().getCurrentPregnancy().setLastEcographyEpocDays(days.getValue());
                                    getPregnancyWheel().getCurrentPregnancy().setLastEcographyEpocWeeks(weeks.getValue());
                                    fieldsEdited.put("preg_presumed_days", ""+days.getValue());
                                    fieldsEdited.put("preg_presumed_weeks", ""+weeks.getValue());
                                    uiGestationEpoc.setText(getPregnancyWheel().getCurrentPregnancy().getTextualEpocEcography(context));
                                    updateUI();
                                }
                            });
                    db.setNegativeButton(context.getResources().getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    db.show();
                }
            }
        });

        // Runs once with the restored values. The menu does not exist yet, so showOption and
        // hideOption have no effect until onCreateOptionsMenu calls this again.
        this.updateUI();
    }

    /**
     * Each time the screen resumes, focus moves to the button i_have_got_the_focus and the title
     * is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without this, a date or age field could take focus when the screen appears, and its
        // focus listener would open a dialog at once.
        Button b = (Button)findViewById(R.id.i_have_got_the_focus);
        b.setFocusableInTouchMode(true);
        b.requestFocusFromTouch();
        b.requestFocus();
        setTitle(getResources().getString(R.string.per_iniziare));
    }

    /**
     * Recomputes the derived dates and the visibility of the "done" item. It reads the fields'
     * text, not the stored values, for the date-based check.
     */
    public void updateUI() {
        try {
            if (this.uiSpinnerMethods.getSelectedItemPosition() == 0) {
                String menstruationDate = ((EditText) findViewById(R.id.in_last_menstruation_date)).getText().toString();
                String conceptionDate = ((EditText) findViewById(R.id.in_conception_date)).getText().toString();
                String expectedDate = ((EditText) findViewById(R.id.in_expected_date)).getText().toString();

                // Any non-empty date field is enough. Example: only the menstruation field filled
                // gives a length sum above 0, so "done" is shown, and conception and expected
                // dates are filled from calculateExpectedBirthDate.
                if (menstruationDate.length() + conceptionDate.length() + expectedDate.length() > 0) {
                    showOption(R.id.menu_firstrunning_done);
                    Pregnancy p = PregnancyHelper.calculateExpectedBirthDate(this.getPregnancyWheel().getCurrentPregnancy());
                    ((EditText) findViewById(R.id.in_conception_date)).setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(p.getStartPregnancyDate()), DateHelper.ITALIAN_DATEFORMAT));
                    ((EditText) findViewById(R.id.in_expected_date)).setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(p.getExpectedDate()), DateHelper.ITALIAN_DATEFORMAT));
                } else {
                    hideOption(R.id.menu_firstrunning_done);
                }

            } else {
                // The product is positive only when the scan date is positive and weeks plus days
                // is positive. Example: 0 weeks 0 days gives 0 and hides "done"; 12 weeks 3 days
                // with a scan date set shows it. If days or weeks are still null, unboxing throws
                // and the catch leaves the menu as it was.
                long ecographyDate = (this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocDays() +
                        this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocWeeks()) *
                        this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate();
                if (ecographyDate>0) {
                    showOption(R.id.menu_firstrunning_done);
                    Pregnancy p = PregnancyHelper.calculateExpectedBirthDate(this.getPregnancyWheel().getCurrentPregnancy());
                    ((EditText) findViewById(R.id.in_conception_date)).setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(p.getStartPregnancyDate()), DateHelper.ITALIAN_DATEFORMAT));
                    ((EditText) findViewById(R.id.in_expected_date)).setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(p.getExpectedDate()), DateHelper.ITALIAN_DATEFORMAT));
                } else {
                    hideOption(R.id.menu_firstrunning_done);
                }

            }
        } catch(Exception e) {
        }
    }

    /**
     * Null until onCreateOptionsMenu runs; hideOption and showOption rely on it.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.welcome, this.menu);

        // Now that the menu exists, this call sets the first real visibility of the "done" item.
        this.updateUI();
        return true;
    }


    /**
     * Static map from an analytics key to the last value entered. Values are always strings built
     * with "" +, so a null number arrives as "null".
     */
    public static Map<String, String> fieldsEdited;
    public static Long timestamp = DateHelper.date2TimeStamp(new Date());

    /**
     * On "done", the comma-joined keys of fieldsEdited go to Analytics with the time since
     * timestamp. Example: keys ultrasound_date and preg_presumed_days give
     * "ultrasound_date,preg_presumed_days"; the order follows the map's iteration order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menu_firstrunning_done) {
            String flatFieldsEdited = "";

            if (fieldsEdited != null && fieldsEdited.size() > 0) {
                for (Iterator<String> itr = fieldsEdited.keySet().iterator(); itr.hasNext(); ) {
                    if (flatFieldsEdited.length() > 0)
                        flatFieldsEdited += ",";
                    flatFieldsEdited += itr.next();
                }
            }
            Analytics.logEvent(this,"BENVENUTA",""+ (DateHelper.date2TimeStamp(new Date())-timestamp) ,flatFieldsEdited,fieldsEdited);

            // Sets current = 0 on every row of the Pregnancy table before the new pregnancy is
            // saved; a failure of this query is ignored.
            String rawSql = "update " + Pregnancy.getTableName(Pregnancy.class) + " SET current = 0";
            try {
                Pregnancy.executeQuery(rawSql);
            } catch (Exception e) {
            }
            //Se è stato usato il metodo classico
            if (this.uiSpinnerMethods.getSelectedItemPosition() == 0) {
                // Each date stays 0 when its field is empty, so the sum below is positive only if
                // at least one field holds a date.
                long menstruationDate = 0;
                long conceptionDate = 0;
                long expectedDate = 0;
                if(((EditText) findViewById(R.id.in_last_menstruation_date)).getText().length()>0)
                    menstruationDate = DateHelper.date2TimeStamp(DateHelper.textualDate2Date(((EditText) findViewById(R.id.in_last_menstruation_date)).getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null));
                if(((EditText) findViewById(R.id.in_conception_date)).getText().length()>0)
                    conceptionDate = DateHelper.date2TimeStamp(DateHelper.textualDate2Date(((EditText) findViewById(R.id.in_conception_date)).getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null));
                if(((EditText) findViewById(R.id.in_expected_date)).getText().length()>0)
                    expectedDate = DateHelper.date2TimeStamp(DateHelper.textualDate2Date(((EditText) findViewById(R.id.in_expected_date)).getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null));
                try {
                    if(((EditText) findViewById(R.id.in_cycle_duration)).getText().length()>=1)
                    {
                        Integer.parseInt(((EditText) findViewById(R.id.in_cycle_duration)).getText().toString());
                    }
                } catch(Exception e){
                }

                // Replaces the static current pregnancy with the calculated one and saves it. It
                // then resets InformationBarElementDao, stores the children, pushes through
                // ApiDispatcher, opens MainActivity and closes this screen.
                if (menstruationDate + conceptionDate + expectedDate > 0) {
                    PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(this.getPregnancyWheel().getCurrentPregnancy()));
                    PregnancyWheel.getCurrentPregnancy().save();
                    InformationBarElementDao.reset();
                    this.saveChildrend();
                    final Intent intent = new Intent(this, MainActivity.class);
                    (new ApiDispatcher()).push(getApplicationContext());
                    this.startActivity(intent);
                    this.finish();
                }
            } else {
                // Reads the scan date from the field's text, or 0 when empty. The screen is left
                // only when that date and weeks plus days are both positive.
                long ecographyDate = (((EditText) findViewById(R.id.in_ecography_date)).getText().length()>0) ? DateHelper.date2TimeStamp(DateHelper.textualDate2Date(((EditText) findViewById(R.id.in_ecography_date)).getText().toString(), DateHelper.ITALIAN_DATEFORMAT, null)) : 0;
                if (ecographyDate * (this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocDays() + this.getPregnancyWheel().getCurrentPregnancy().getLastEcographyEpocWeeks() )>0) {
                    PregnancyWheel.setCurrentPregnancy(PregnancyHelper.calculateExpectedBirthDate(this.getPregnancyWheel().getCurrentPregnancy()));
                    PregnancyWheel.getCurrentPregnancy().save();
                    this.saveChildrend();
                    InformationBarElementDao.reset();
                    final Intent intent = new Intent(this, MainActivity.class);
                    (new ApiDispatcher()).push(getApplicationContext());
                    this.startActivity(intent);
                    this.finish();
                }
            }
        }
        // Every item, "done" included, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the rows currently in the list into the wheel's children and stores them for the
     * current pregnancy; with no rows it stores an empty list.
     */
    public void saveChildrend() {
        List<PregnancyChildren> _children = new ArrayList<PregnancyChildren>();
        if (null != uiChildrenListView && ((ChildElementAdapter) uiChildrenListView.getAdapter()).getCount() > 0) {
            for (int i = 0; i < ((ChildElementAdapter) this.uiChildrenListView.getAdapter()).getCount(); i++) {
                _children.add(((ChildElementAdapter) this.uiChildrenListView.getAdapter()).getItem(i));
            }
        }
        this.getPregnancyWheel().setChildren(_children);
        // The cumulative names come from the return value of the static
        // PregnancyWheel.saveChildren and are stored on the current pregnancy before it is saved.
        PregnancyWheel.getCurrentPregnancy().setCumulateChildrenNames(PregnancyWheel.saveChildren());
        this.getPregnancyWheel().getCumulate_sex();
        PregnancyWheel.getCurrentPregnancy().save();
    }

    /**
     * Before onCreateOptionsMenu, menu is null and the exception is ignored; showOption below does
     * the same but logs it.
     */
    private void hideOption(final int id) {
        try {
            this.menu.findItem(id).setVisible(false);
        } catch (Exception e) {
        }
    }

    private void showOption(final int id) {
        try {
            this.menu.findItem(id).setVisible(true);
        } catch (Exception e) {
            Log.d("firstrunning", "menu item not found");
        }
    }

    /**
     * Shows one row per child: a 1-based number, a sex spinner and a name field. Both inputs write
     * straight into the row's PregnancyChildren, so saveChildrend reads the edits back from the
     * adapter's items.
     */
    public static class ChildElementAdapter extends ArrayAdapter<PregnancyChildren> {


        public ChildElementAdapter(Context context, int textViewResourceId, List<PregnancyChildren> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Clears the adapter and adds every element of newlist in order, notifying before and
         * after.
         */
        public void updateElementsList(List<PregnancyChildren> newlist) {
            this.clear();
            this.notifyDataSetChanged();

            for (PregnancyChildren _c : newlist) {
                this.add(_c);
            }

            this.notifyDataSetChanged();
        }


        /**
         * Inflates a new row on every call instead of reusing convertView, so each row's listeners
         * are bound only to its own child.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v;
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_list_settings_children, null);

            final TextView tv = (TextView) v.findViewById(R.id.drawerTitle);
            final PregnancyChildren pregnancyChildrenElement = this.getItem(position);

            final TextView tNum = (TextView) v.findViewById(R.id.child_number);
            // Row numbers start at 1: position 0 shows "1".
            String number = "" + (position + 1);
            tNum.setText(number);

            final Spinner spinnerSex = (Spinner) v.findViewById(R.id.in_sex);
            ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this.getContext(), R.array.sex_arrays, R.layout.item_list_settings_spinner);
            adapter1.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
            spinnerSex.setAdapter(adapter1);
            // Sex is stored as a position in R.array.sex_arrays, both when preselecting and when
            // saving.
            spinnerSex.setSelection(pregnancyChildrenElement.getSex());
            spinnerSex.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    pregnancyChildrenElement.setSex(pos);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            EditText et = (EditText) v.findViewById(R.id.in_child_name);
            et.setText(pregnancyChildrenElement.getName());
            // The name is written on every text change as well as after it, so the object always
            // matches what is typed.
            et.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    pregnancyChildrenElement.setName(s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    pregnancyChildrenElement.setName(s.toString());
                }
            });
            return v;
        }

    }

    /**
     * For request code 1001, shows a long toast with the access-token extra on RESULT_OK, or with
     * the error-message extra otherwise.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // See if the request code is ok.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Retrieve access token from data intent.
                String accessToken = data.getStringExtra("extra_facebook_access_token");
                Toast.makeText(this, "Access Token: " + accessToken, Toast.LENGTH_LONG).show();
            } else {
                // Result didn't go ok.
                String errorMessage = data.getStringExtra("extra_error_message");
                Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

}
