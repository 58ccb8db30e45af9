/*
 * Builds an editable settings screen for the current pregnancy held in PregnancyWheel's shared
 * state. Date fields open date pickers, weight, height and gestation-age fields open number-picker
 * dialogs, and spinners set calendar type, child count and birth-date calculation method. Most
 * edits write straight into PregnancyWheel.getCurrentPregnancy() and then call reload(), which
 * runs PregnancyHelper.calculateExpectedBirthDate and refreshes the conception, expected-birth and
 * last-menstruation fields from that same object. onCreateView must run before reload() or the
 * row-toggling methods, because it binds the view fields they use. The nested ChildElementAdapter
 * shows one editable row per child and writes sex and name changes into the PregnancyChildren
 * objects it holds, while onDetach clears the shared current pregnancy.
 */
package com.belvivex.android.gravidanza.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.birth.BirthActivity;
import com.belvivex.android.gravidanza.activities.contractions.AskForHelpActivity;
import com.belvivex.android.gravidanza.activities.firstrunning.WelcomeActivity;
import com.belvivex.android.gravidanza.fragments.home.HomeFragment;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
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
import java.util.List;

/**
 * Fragment whose lifecycle and button handlers cast getActivity() to BaseActivity or MainActivity,
 * so it has to be hosted by a MainActivity for the title, menu and navigation calls to work.
 */
public class SettingsFragment extends Fragment {

    /**
     * Selected calendar type, 0 or 1, kept in a static field and so shared by every instance of
     * this fragment. onCreateView seeds it from InternalSettingsDao and the calendar spinner
     * overwrites it with the chosen position; this class only reads it to set the spinner's
     * initial selection.
     */
    public static Integer calendarTypeSelected = 0;
    /* --------------- Model Class ------------- */
    private PregnancyWheel pregnancyWheel;
    /* --------------- User interface Class --------------- */

    private EditText conceptionDateEditText;
    private Spinner calendarType;
    private EditText expectedBirthDateEditText;
    /**
     * Spinner whose position plus one is the number of children; changing it grows or shrinks the
     * rows of childrenListView and pushes the resulting list to PregnancyWheel.
     */
    private Spinner childrenNumber;
    /**
     * Button that opens the birth screen for an active pregnancy, or resets to a new pregnancy and
     * restarts the welcome flow when the current one has ended or has a birth date.
     */
    private ImageButton sonoDiventataMamma;
    private TextView sono_diventata_mamma_text;
    private TextView sono_diventata_mamma_button_text;
    /**
     * Button that starts the two-step interrupt and erase confirmation; the visibility block at
     * the end of onCreateView hides it when there is no active pregnancy.
     */
    private ImageButton interrompiGravidanza;
    private TextView interrompi_gravidanza_text;
    /**
     * Shows the start weight and, on tap or focus, opens a whole-plus-tenths picker instead of
     * accepting typed text.
     */
    private EditText startWeight;
    private EditText startHeight;
    /**
     * Method spinner: position 0 shows the classic rows, any other position the redating rows, and
     * the position itself is stored as the pregnancy's birth-date calculation method.
     */
    private Spinner uiSpinnerMethods;
    /**
     * Layout rows switched on and off by setUiClassicMethod and setUiRedatingMethod; the
     * expected-birth row stays visible in both modes.
     */
    private RelativeLayout riga_dataecografia;
    private RelativeLayout riga_epocagestazionale;
    private LinearLayout riga_datamestruazione;
    private LinearLayout riga_datapresuntaparto;
    private RelativeLayout riga_durata_ciclo;
    private LinearLayout riga_dataconcepimento;
    /**
     * Cycle length in days; a text watcher writes it to the current pregnancy, falling back to 28,
     * and recalculates on each change.
     */
    private EditText in_cycle_duration;
    private EditText in_last_menstruation_date;
    private EditText in_ecography_date;
    private EditText in_gestation_epoc;
    private int dpListChildView = 40;

    /**
     * List backed by ChildElementAdapter; its height is set explicitly through UIUtility after
     * creation and after each child-count change rather than by the layout alone.
     */
    private ListView childrenListView;
    /**
     * Field used as a link: tapping it or giving it focus opens AskForHelpActivity.
     */
    EditText in_contatti;

    /**
     * Creates the PregnancyWheel on the first call and returns the same instance afterwards;
     * onCreateView stores the result back in the field before reading from it.
     */
    public PregnancyWheel getPregnancyWheel() {
        if (pregnancyWheel == null) {
            pregnancyWheel = new PregnancyWheel();
        }
        return pregnancyWheel;
    }

    /**
     * Returns the children list from PregnancyWheel's static getter; onCreateView passes this list
     * to ChildElementAdapter as the row data.
     */
    public List<PregnancyChildren> getChildren(long PregnancyId) {
        return PregnancyWheel.getChildren();
    }

    /**
     * Hands a list to PregnancyWheel's static setter; the child-count listener calls it with a
     * fresh copy of the adapter's items after resizing.
     */
    public void setChildren(List<PregnancyChildren> loadFromPregnancies) {
        PregnancyWheel.setChildren(loadFromPregnancies);
    }


    /**
     * Replaces the instance that getPregnancyWheel would otherwise create lazily on its first
     * call.
     */
    public void setPregnancyWheel(PregnancyWheel pregnancyWheel) {
        this.pregnancyWheel = pregnancyWheel;
    }

    /**
     * Runs the expected-date calculation on the current pregnancy and, only when it returns
     * non-null, rewrites the conception, expected-birth and last-menstruation fields. The texts
     * come from PregnancyWheel's current pregnancy, not from the returned p, which only decides
     * whether to refresh. Ecography and gestation fields are left alone. It needs onCreateView to
     * have bound the three EditTexts first, otherwise the setText calls fail on null fields.
     */
    public void reload() {
        Pregnancy p = PregnancyHelper.calculateExpectedBirthDate(PregnancyWheel.getCurrentPregnancy());
        if (p != null) {
            // Reading the values back from the shared pregnancy after the calculation picks up
            // anything the calculation stored on it; each timestamp is turned into a Date and
            // formatted with ITALIAN_DATEFORMAT.
            conceptionDateEditText.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate()), DateHelper.ITALIAN_DATEFORMAT));
            expectedBirthDateEditText.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getExpectedDate()), DateHelper.ITALIAN_DATEFORMAT));
            in_last_menstruation_date.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getLastMenstruationDate()), DateHelper.ITALIAN_DATEFORMAT));
        }
    }

    /**
     * Each resume sets the activity title and reapplies the options menu, so coming back from
     * another screen restores this fragment's toolbar state.
     */
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_impostazioni));
        loadMenu();
    }

    /**
     * Binds the views, computes two day bounds for the date pickers, fills each field from the
     * current pregnancy and attaches listeners; the last blocks set button visibility and the
     * calculation-method rows from the pregnancy's state. Most inputs get two listeners with the
     * same body, one for click and one for gaining focus.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the picker bounds from the local clock: yesterdayMillisec is 23:59:59 of the
        // previous day (the current milliseconds are kept) and todayMillisec one second later,
        // midnight today. Example on 15 March: the first bound falls on 14 March at 23:59:59, the
        // second on 15 March at 00:00:00.
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Latest date for the conception and last-menstruation pickers, so only days before today
        // can be chosen there.
        final Long yesterdayMillisec = c.getTimeInMillis();
        c.add(Calendar.SECOND, 1);
        // Earliest date for the expected-birth picker and latest date for the ecography picker.
        final Long todayMillisec = c.getTimeInMillis();

        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.fragment_settings, container, false);
        // Logs a screen view each time the view is created, including after returning to this
        // fragment when its view was destroyed.
        Analytics.logScreen("Impostazioni");
        in_cycle_duration = (EditText) view.findViewById(R.id.in_cycle_duration);
        in_last_menstruation_date = (EditText) view.findViewById(R.id.in_last_menstruation_date);
        in_ecography_date = (EditText) view.findViewById(R.id.in_ecography_date);
        in_gestation_epoc = (EditText) view.findViewById(R.id.in_gestation_epoc);
        riga_durata_ciclo = (RelativeLayout) view.findViewById(R.id.riga_durata_ciclo);
        riga_datamestruazione = (LinearLayout) view.findViewById(R.id.riga_datamestruazione);
        riga_dataconcepimento = (LinearLayout) view.findViewById(R.id.riga_dataconcepimento);
        riga_dataecografia = (RelativeLayout) view.findViewById(R.id.riga_dataecografia);
        riga_epocagestazionale = (RelativeLayout) view.findViewById(R.id.riga_epocagestazionale);
        riga_datapresuntaparto = (LinearLayout) view.findViewById(R.id.riga_datapresuntaparto);

        // Calendar type comes from stored settings: null settings, a null value or 0 select
        // position 0, and any other value selects 1, so a stored 2 also maps to position 1.
        InternalSettings calendarTypeSettings = InternalSettingsDao.getCalendarType();

        if (calendarTypeSettings == null || calendarTypeSettings.getIntValue() == null || calendarTypeSettings.getIntValue() == 0) {
            calendarTypeSelected = 0;
            calendarTypeSelected = 0;
        } else {
            calendarTypeSelected = 1;
        }

        // Bound here and bound again just before the adapter is attached; both lookups use the
        // same id and give the same ListView.
        childrenListView = (ListView) view.findViewById(R.id.children_detail_list);

        sono_diventata_mamma_button_text = (TextView) view.findViewById(R.id.sono_diventata_mamma_button_text);

        // Ensures the field holds an instance before the fill code below reads dates, weight and
        // height through it.
        pregnancyWheel = getPregnancyWheel();

        // =================== Calendar Type ======================
        calendarType = (Spinner) view.findViewById(R.id.spinner_calendar_type);
        // Entries come from R.array.calendar_types_arrays; the spinner then starts at the static
        // selection computed above.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.calendar_types_arrays,
                R.layout.item_list_settings_spinner);
        adapter.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
        calendarType.setAdapter(adapter);
        calendarType.setSelection(calendarTypeSelected);
        calendarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int id,
                                       long position) {

                // Stores the spinner position, which arrives as the int argument, in the static
                // field; this listener does not write it back through InternalSettingsDao.
                SettingsFragment.calendarTypeSelected = id;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        conceptionDateEditText = ((EditText) view.findViewById(R.id.in_data_concepimento));
        String conceptionDateText = "";
        // Shows the conception date only when the stored value is positive; 0 or less leaves the
        // field empty.
        if (pregnancyWheel.getStartPregnancyDate() > 0) {
            conceptionDateText = pregnancyWheel.getStartPregnancyTextualDate();
        }
        conceptionDateEditText.setText(conceptionDateText);
        // Opens a date picker that starts at the stored conception date, or at today when none is
        // stored, and caps the choice at yesterday.
        conceptionDateEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = new GregorianCalendar();
                if (PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate() > 0) {
                    c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate())));
                } else {
                    c.setTime(DateHelper.getStartingDay(new Date()));
                }
                DatePickerDialog datePickerConceptionDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // c keeps the time of day it already had; only year, month and day are
                        // replaced before the date is converted with date2TimeStamp and
                        // getStartingDay and stored.
                        c.set(year, monthOfYear, dayOfMonth);
                        PregnancyWheel.getCurrentPregnancy().setStartPregnancyDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                        conceptionDateEditText.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        // Choosing a conception date clears the expected and last-menstruation
                        // dates to 0, leaving conception as the only one of the three dates set
                        // when reload() runs the calculation.
                        PregnancyWheel.getCurrentPregnancy().setExpectedDate(0L);
                        PregnancyWheel.getCurrentPregnancy().setLastMenstruationDate(0L);
                        reload();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerConceptionDate.getDatePicker().setMaxDate(yesterdayMillisec);
                datePickerConceptionDate.setTitle(getActivity().getResources().getString(R.string.data_concepimento));
                datePickerConceptionDate.show();
            }
        });
        // A focusable EditText's first tap moves focus to it instead of firing onClick, so gaining
        // focus opens the same picker; keep this body and the click body in step when changing
        // either.
        conceptionDateEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Calendar c = new GregorianCalendar();
                    if (PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate() > 0) {
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getStartPregnancyDate())));
                    } else {
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    }
                    DatePickerDialog datePickerConceptionDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            PregnancyWheel.getCurrentPregnancy().setStartPregnancyDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                            conceptionDateEditText.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            PregnancyWheel.getCurrentPregnancy().setExpectedDate(0L);
                            PregnancyWheel.getCurrentPregnancy().setLastMenstruationDate(0L);
                            reload();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerConceptionDate.getDatePicker().setMaxDate(yesterdayMillisec);
                    datePickerConceptionDate.setTitle(getActivity().getResources().getString(R.string.data_concepimento));
                    datePickerConceptionDate.show();
                }
            }
        });
        expectedBirthDateEditText = ((EditText) view.findViewById(R.id.data_presunta_parto));
        String expectedDateText = "";
        // Shows the expected birth date only when the stored value is positive; otherwise the
        // field stays empty.
        if (pregnancyWheel.getExpectedDate() > 0) {
            expectedDateText = pregnancyWheel.getExpectedTextualDate();
        }
        expectedBirthDateEditText.setText(expectedDateText);

        expectedBirthDateEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens at the stored expected date, or at today when none is stored.
                final Calendar c = new GregorianCalendar();
                if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() > 0) {
                    c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getExpectedDate())));
                } else {
                    c.setTime(DateHelper.getStartingDay(new Date()));
                }
                DatePickerDialog datePickerExpectedBirthday = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Choosing an expected date clears the conception and last-menstruation
                        // dates to 0 before reload(), the mirror image of the conception picker.
                        c.set(year, monthOfYear, dayOfMonth);
                        PregnancyWheel.getCurrentPregnancy().setExpectedDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                        expectedBirthDateEditText.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        PregnancyWheel.getCurrentPregnancy().setStartPregnancyDate(0L);
                        PregnancyWheel.getCurrentPregnancy().setLastMenstruationDate(0L);
                        reload();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Earliest selectable expected date is today; past days are disabled in the
                // picker.
                datePickerExpectedBirthday.getDatePicker().setMinDate(todayMillisec);
                datePickerExpectedBirthday.setTitle(getActivity().getResources().getString(R.string.data_presunta_parto));
                datePickerExpectedBirthday.show();
            }
        });

        // Focus twin of the click listener above with the same picker, bound and date clearing.
        expectedBirthDateEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Calendar c = new GregorianCalendar();
                    if (PregnancyWheel.getCurrentPregnancy().getExpectedDate() > 0) {
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getExpectedDate())));
                    } else {
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    }
                    DatePickerDialog datePickerExpectedBirthday = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            PregnancyWheel.getCurrentPregnancy().setExpectedDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                            expectedBirthDateEditText.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            PregnancyWheel.getCurrentPregnancy().setStartPregnancyDate(0L);
                            PregnancyWheel.getCurrentPregnancy().setLastMenstruationDate(0L);
                            reload();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerExpectedBirthday.getDatePicker().setMinDate(todayMillisec);
                    datePickerExpectedBirthday.setTitle(getActivity().getResources().getString(R.string.data_presunta_parto));
                    datePickerExpectedBirthday.show();
                }
            }
        });

        // =================== Children Number ======================
        childrenNumber = (Spinner) view.findViewById(R.id.in_children_number);
        // Child counts come from R.array.child_num_arrays, where position 0 stands for one child.
        ArrayAdapter<CharSequence> adapterChildrenNumber = ArrayAdapter.createFromResource(getActivity(), R.array.child_num_arrays,
                R.layout.item_list_settings_spinner);
        adapterChildrenNumber.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
        childrenNumber.setAdapter(adapterChildrenNumber);
        // Selection index is the child count minus one, so childNum 2 selects position 1 and a
        // count below 1 falls back to 1 and position 0. When childNum is null no selection is made
        // and the spinner keeps its default position.
        int intValue = 1;// default
        if (pregnancyWheel.getCurrentPregnancy().getChildNum() != null) {
            intValue = (pregnancyWheel.getCurrentPregnancy() != null) && (pregnancyWheel.getCurrentPregnancy().getChildNum() != null) && (pregnancyWheel.getCurrentPregnancy().getChildNum() >= 1) ? pregnancyWheel.getCurrentPregnancy().getChildNum() : 1;
            childrenNumber.setSelection(intValue - 1);
        }
        childrenNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int sel,
                                       long id) {

                // Turns the position into a count, stores it, then resizes the adapter to match.
                // With 3 rows and childNum 1 the last row is removed twice; with 1 row and
                // childNum 3 two empty PregnancyChildren are appended.
                int childNum = sel + 1;
                pregnancyWheel.getCurrentPregnancy().setChildNum(childNum);
                int totActualChild = 0;
                PregnancyChildren childToRemove = null;
                // Any exception inside, such as a null adapter giving a NullPointerException on
                // getCount or an adapter of another class failing the cast, ends the resize
                // quietly and leaves the list as it was; the height update after the catch still
                // runs.
                try {
                    totActualChild = ((ChildElementAdapter) childrenListView.getAdapter()).getCount();
                    if (totActualChild > childNum) {
                        for (int i = 0; i < totActualChild - childNum; i++) {
                            // Takes the item at the current last position on each pass, so
                            // children are dropped from the end and the earlier rows keep their
                            // entered names and sexes.
                            childToRemove = ((ChildElementAdapter) childrenListView.getAdapter()).getItem(((ChildElementAdapter) childrenListView.getAdapter()).getCount() - 1);
                            ((ChildElementAdapter) childrenListView.getAdapter()).remove(childToRemove);
                        }
                    } else if (totActualChild < childNum) {
                        for (int i = 0; i < childNum - totActualChild; i++) {
                            ((ChildElementAdapter) childrenListView.getAdapter()).add(new PregnancyChildren());
                        }
                    }
                    ((ChildElementAdapter) childrenListView.getAdapter()).notifyDataSetChanged();
                    // Copies the adapter's items in order into a new list and hands it to
                    // PregnancyWheel, so the stored children match the spinner's count.
                    List<PregnancyChildren> pregnancyChildrenElements = new ArrayList<PregnancyChildren>();
                    for (int i = 0; i < ((ChildElementAdapter) childrenListView.getAdapter()).getCount(); i++) {
                        pregnancyChildrenElements.add(((ChildElementAdapter) childrenListView.getAdapter()).getItem(i));
                    }
                    setChildren(pregnancyChildrenElements);
                } catch (Exception e) {

                }
                // Resizes the list to fit its new number of rows after each count change.
                UIUtility.setListViewHeightBasedOnChildren(childrenListView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // ==============================================================
        interrompi_gravidanza_text = (TextView) view.findViewById(R.id.interrompi_gravidanza_text);

        // ==================== Start Weight ===================
        startWeight = (EditText) view.findViewById(R.id.in_peso_iniziale);
        // Start weight is shown only when set and above 10, formatted to one decimal by
        // DateHelper.roundedNumber; if formatting throws, the field is set to an empty string.
        if (pregnancyWheel.getCurrentPregnancy().getStartWeight() != null && (pregnancyWheel.getCurrentPregnancy().getStartWeight() > 10)) {
            String sWeight = "";
            try {
                sWeight = DateHelper.roundedNumber(pregnancyWheel.getCurrentPregnancy().getStartWeight(), 1);
            } catch (Exception e1) {
            }
            startWeight.setText(sWeight);

        }
        // Opens a two-wheel picker with whole kilos from 30 to 160 and tenths from 0 to 9,
        // prefilled from the field text, or from 50.0 when the text is empty or does not parse as
        // a number.
        startWeight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer unitySelected1 = 50;
                Integer decimalSelected1 = 0;
                Double currentValue = 50d;
                if (startWeight.getText() != null && startWeight.getText().length() > 0) {
                    try {
                        currentValue = Double.parseDouble("" + startWeight.getText().toString());
                    } catch (Exception e) {
                    }
                }
                // Splits the value through rounded tenths so the fraction lands on a whole digit:
                // 72.35 gives round(723.5) = 724, so 72 and 4; an empty field gives 500, so 50 and
                // 0.
                long currentTenths = Math.round(currentValue * 10);
                int currentUnityValue = (int) (currentTenths / 10);
                int currentDecimalValue = (int) (currentTenths % 10);

                // customize picker dialog
                LayoutInflater li = LayoutInflater.from(getActivity());
                View dialog_weight_picker = li.inflate(R.layout.dialog_weight_picker, null);
                NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
                unity.setMinValue(30);
                unity.setMaxValue(160);
                unity.setValue(currentUnityValue);
                NumberPicker decimal = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_decimal);
                decimal.setMinValue(0);
                decimal.setMaxValue(9);
                decimal.setValue(currentDecimalValue);
                // Build dialog
                AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                db.setTitle(getActivity().getResources().getString(R.string.weight_dialog_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Rebuilds the value as whole plus tenth divided by 10, so 72 and 4 give
                        // 72.4, writes the Double's text to the field and stores it on the current
                        // pregnancy.
                        Double currentValue = 0.;

                        currentValue += unity.getValue();
                        Double dbDecimal;
                        dbDecimal = decimal.getValue() + 0.;
                        dbDecimal = dbDecimal / 10.;
                        currentValue += dbDecimal;

                        startWeight.setText("" + currentValue);
                        PregnancyWheel.getCurrentPregnancy().setStartWeight(currentValue);

                    }
                });
                db.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                db.show();
            }
        });
        // Focus twin of the weight click listener, with the same prefill, ranges and result.
        startWeight.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Integer unitySelected1 = 50;
                    Integer decimalSelected1 = 0;
                    Double currentValue = 50d;
                    if (startWeight.getText() != null && startWeight.getText().length() > 0) {
                        try {
                            currentValue = Double.parseDouble("" + startWeight.getText().toString());
                        } catch (Exception e) {
                        }
                    }
                    long currentTenths = Math.round(currentValue * 10);
                    int currentUnityValue = (int) (currentTenths / 10);
                    int currentDecimalValue = (int) (currentTenths % 10);

                    // customize picker dialog
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View dialog_weight_picker = li.inflate(R.layout.dialog_weight_picker, null);
                    NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_unity);
                    unity.setMinValue(30);
                    unity.setMaxValue(160);
                    unity.setValue(currentUnityValue);
                    NumberPicker decimal = (NumberPicker) dialog_weight_picker.findViewById(R.id.weight_decimal);
                    decimal.setMinValue(0);
                    decimal.setMaxValue(9);
                    decimal.setValue(currentDecimalValue);
                    // Build dialog
                    AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                    db.setTitle(getActivity().getResources().getString(R.string.weight_dialog_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Double currentValue = 0.;

                            currentValue += unity.getValue();
                            Double dbDecimal;
                            dbDecimal = decimal.getValue() + 0.;
                            dbDecimal = dbDecimal / 10.;
                            currentValue += dbDecimal;

                            startWeight.setText("" + currentValue);
                            PregnancyWheel.getCurrentPregnancy().setStartWeight(currentValue);

                        }
                    });
                    db.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    db.show();
                }
            }
        });
        // ==================== Start Height ===================
        startHeight = (EditText) view.findViewById(R.id.in_altezza);
        // Height is shown only when set and above 10, rounded to no decimals by
        // DateHelper.roundedNumber.
        if (pregnancyWheel.getCurrentPregnancy().getStartHeight() != null && (pregnancyWheel.getCurrentPregnancy().getStartHeight() > 10)) {
            String sHeight = "";
            try {
                sHeight = DateHelper.roundedNumber(pregnancyWheel.getCurrentPregnancy().getStartHeight(), 0);
            } catch (Exception e) {
            }
            startHeight.setText(sHeight);
        }
        // Opens a single-wheel picker from 100 to 250 prefilled with the floor of the field value,
        // or 160 when the text is empty or not numeric; a field reading 172.8 starts the wheel at
        // 172.
        startHeight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer unitySelected = 160;
                Double currentValue = 160d;
                if (startHeight.getText() != null && startHeight.getText().length() > 0) {
                    try {
                        currentValue = Double.parseDouble("" + startHeight.getText().toString());
                    } catch (Exception e) {
                    }
                }
                int currentUnityValue = (int) Math.floor(currentValue);
                // customize picker dialog
                LayoutInflater li = LayoutInflater.from(getActivity());
                View dialog_weight_picker = li.inflate(R.layout.dialog_height_picker, null);
                NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.height_unity);
                unity.setMinValue(100);
                unity.setMaxValue(250);
                unity.setValue(currentUnityValue);

                // Build dialog
                AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                db.setTitle(getActivity().getResources().getString(R.string.height_dialog_title));
                db.setView(dialog_weight_picker);
                db.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Stores the whole picked number as a Double, so after OK the field reads
                        // 172.0 rather than the 172 produced by the rounding on load.
                        Double currentValue = 0.;
                        currentValue += unity.getValue();
                        startHeight.setText("" + currentValue);
                        PregnancyWheel.getCurrentPregnancy().setStartHeight(currentValue);
                    }
                });
                db.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                db.show();
            }
        });
        // Focus twin of the height click listener, with the same prefill and range.
        startHeight.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Integer unitySelected = 160;
                    Double currentValue = 160d;
                    if (startHeight.getText() != null && startHeight.getText().length() > 0) {
                        try {
                            currentValue = Double.parseDouble("" + startHeight.getText().toString());
                        } catch (Exception e) {
                        }
                    }
                    int currentUnityValue = (int) Math.floor(currentValue);
                    // customize picker dialog
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View dialog_weight_picker = li.inflate(R.layout.dialog_height_picker, null);
                    NumberPicker unity = (NumberPicker) dialog_weight_picker.findViewById(R.id.height_unity);
                    unity.setMinValue(100);
                    unity.setMaxValue(250);
                    unity.setValue(currentUnityValue);

                    // Build dialog
                    AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                    db.setTitle(getActivity().getResources().getString(R.string.height_dialog_title));
                    db.setView(dialog_weight_picker);
                    db.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Double currentValue = 0.;
                            currentValue += unity.getValue();
                            startHeight.setText("" + currentValue);
                            PregnancyWheel.getCurrentPregnancy().setStartHeight(currentValue);
                        }
                    });
                    db.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    db.show();
                }
            }
        });
        childrenListView = (ListView) view.findViewById(R.id.children_detail_list);
        // Attaches the adapter over the list returned by getChildren; the children-number listener
        // later resizes the rows through this adapter.
        childrenListView.setAdapter(new ChildElementAdapter(getActivity(), R.layout.item_list_settings_children, getChildren(PregnancyWheel.getCurrentPregnancy().getId())));
        // Sizes the list from its rows 400 ms after creation, giving the view time to be attached
        // and laid out before UIUtility measures it.
        childrenListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtility.setListViewHeightBasedOnChildren(childrenListView);
            }
        }, 400);

        sonoDiventataMamma = (ImageButton) view.findViewById(R.id.bt_sono_diventata_mamma);
        interrompiGravidanza = (ImageButton) view.findViewById(R.id.bt_interrompi_gravidanza);
        sonoDiventataMamma.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A pregnancy that has ended or already has a birth date cannot be continued. The
                // button instead resets to an empty Pregnancy, without the old children, and goes
                // back to the welcome flow to start a new one. Otherwise it opens the birth screen.
                if ((PregnancyWheel.getCurrentPregnancy().getEndDate() != null && PregnancyWheel.getCurrentPregnancy().getEndDate() > 0) || (PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0)) {
                    // The reset to an empty Pregnancy without children happens before navigation,
                    // so it stays in effect even if the navigation below throws.
                    PregnancyWheel.setChildren(null);
                    PregnancyWheel.setCurrentPregnancy(new Pregnancy());
                    try {
                        ((MainActivity) getActivity()).goTo(WelcomeActivity.class);
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                } else {
                    // If the cast to MainActivity or the navigation throws, the exception is
                    // swallowed and the tap has no visible effect.
                    try {

                        ((MainActivity) getActivity()).goTo(BirthActivity.class);
                    } catch (Exception e) {
                    }
                }
            }
        });

        interrompiGravidanza.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured before any dialog opens, so eraseData receives the id of the pregnancy
                // this screen showed, whatever PregnancyWheel.interrupt() does to the current
                // pregnancy in between.
                final Long currentPregnancyId = PregnancyWheel.getCurrentPregnancy().getId();
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // First dialog: Yes interrupts the pregnancy at once and then asks in a
                        // second dialog whether to erase its data; No closes without changing
                        // anything.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // interrupt() runs before the erase question is shown, so
                                // answering No to the second dialog still leaves the pregnancy
                                // interrupted.
                                PregnancyWheel.interrupt();
                                DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Erase first, then clear the current pregnancy and
                                                // its children. The check below reads the pregnancy
                                                // that PregnancyWheel provides after the reset.
                                                PregnancyWheel.eraseData(currentPregnancyId);
                                                PregnancyWheel.setCurrentPregnancy(null);
                                                PregnancyWheel.setChildren(null);
                                                // Goes to HomeFragment only when at least one
                                                // Pregnancy row has deleted below 1 and the
                                                // pregnancy PregnancyWheel now returns has its
                                                // current flag at 1 or more; otherwise the welcome
                                                // flow starts.
                                                if (Pregnancy.count(Pregnancy.class, "deleted < ?", new String[]{"1"}) >= 1 && PregnancyWheel.getCurrentPregnancy().getCurrent() != null && PregnancyWheel.getCurrentPregnancy().getCurrent() >= 1) {
                                                    ((MainActivity) getActivity()).goTo(new HomeFragment(), false);
                                                } else {
                                                    ((MainActivity) getActivity()).goTo(WelcomeActivity.class);
                                                }

                                                break;

                                            // No keeps the stored data but still clears the shared
                                            // current pregnancy; no navigation follows.
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                PregnancyWheel.setCurrentPregnancy(null);
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                builder2.setMessage(getActivity().getResources().getString(R.string.message_interrupt_pregnancy_dialog_erasedata)).setPositiveButton(getActivity().getResources().getString(R.string.yes), dialogClickListener2).setNegativeButton(getActivity().getResources().getString(R.string.no), dialogClickListener2).show();

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Both buttons of the first dialog share dialogClickListener, which tells them
                // apart by the which argument.
                builder.setMessage(getActivity().getResources().getString(R.string.message_interrupt_pregnancy_dialog)).setPositiveButton(getActivity().getResources().getString(R.string.yes), dialogClickListener).setNegativeButton(getActivity().getResources().getString(R.string.no), dialogClickListener).show();
            }
        });
        in_contatti = (EditText) view.findViewById(R.id.in_contatti);
        // Click and focus both open the help screen, so the field works as a link whichever way it
        // is reached.
        in_contatti.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).goTo(AskForHelpActivity.class);
            }
        });
        in_contatti.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ((MainActivity) getActivity()).goTo(AskForHelpActivity.class);
                }
            }
        });

        sono_diventata_mamma_text = (TextView) view.findViewById(R.id.sono_diventata_mamma_text);
        // With no current flag, a flag below 1, an end date or a birth date, the main button reads
        // as starting a new pregnancy, its caption text is hidden and the interrupt button and
        // text are hidden. An active pregnancy with neither date keeps the visibilities set in the
        // layout.
        if (PregnancyWheel.getCurrentPregnancy().getCurrent() == null || PregnancyWheel.getCurrentPregnancy().getCurrent() < 1) {
            sono_diventata_mamma_button_text.setText(getActivity().getResources().getString(R.string.inizia_nuova_gravidanza));
            sono_diventata_mamma_text.setVisibility(View.GONE);
            sonoDiventataMamma.setVisibility(View.VISIBLE);
            interrompiGravidanza.setVisibility(View.GONE);
            interrompi_gravidanza_text.setVisibility(View.GONE);
        } else {
            if ((PregnancyWheel.getCurrentPregnancy().getEndDate() != null && PregnancyWheel.getCurrentPregnancy().getEndDate() > 0)) {
                sono_diventata_mamma_button_text.setText(getActivity().getResources().getString(R.string.inizia_nuova_gravidanza));
                sono_diventata_mamma_text.setVisibility(View.GONE);
                sonoDiventataMamma.setVisibility(View.VISIBLE);
                interrompiGravidanza.setVisibility(View.GONE);
                interrompi_gravidanza_text.setVisibility(View.GONE);

            } else if (PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0) {
                sono_diventata_mamma_button_text.setText(getActivity().getResources().getString(R.string.inizia_nuova_gravidanza));
                sono_diventata_mamma_text.setVisibility(View.GONE);
                sonoDiventataMamma.setVisibility(View.VISIBLE);
                interrompiGravidanza.setVisibility(View.GONE);
                interrompi_gravidanza_text.setVisibility(View.GONE);
            }
        }

        uiSpinnerMethods = (Spinner) view.findViewById(R.id.spinner_method);
        // The closed spinner uses the first-running item layout while the drop-down uses the
        // settings checked layout.
        ArrayAdapter<CharSequence> adapterSpinnerMethod = ArrayAdapter.createFromResource(getActivity(), R.array.birthday_method, R.layout.item_list_firstrunning_spinner);
        adapterSpinnerMethod.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
        uiSpinnerMethods.setAdapter(adapterSpinnerMethod);
        uiSpinnerMethods.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {

                // Position 0 is the classic method and every other position uses the redating
                // rows; the position itself is stored, so the stored method equals the spinner
                // index.
                if (position == 0) {
                    setUiClassicMethod();
                } else {
                    setUiRedatingMethod();
                }
                getPregnancyWheel().getCurrentPregnancy().setBirthDateCalculationMethod(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Restores the spinner from the stored method and applies the matching rows straight away
        // instead of waiting for the spinner's callback.
        uiSpinnerMethods.setSelection(getPregnancyWheel().getCurrentPregnancy().getBirthDateCalculationMethod());
        if (getPregnancyWheel().getCurrentPregnancy().getBirthDateCalculationMethod() == PregnancyWheel.CLASSIC_METHOD) {
            setUiClassicMethod();
        } else {
            setUiRedatingMethod();
        }
        // Writes the cycle length on every edit and recalculates. Empty text stores 28, and text
        // that does not parse as an integer also stores 28, so 3a stores 28 while 30 stores 30.
        in_cycle_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Integer cycleDuration_i = 28;
                String cycleDuration_s = "28";
                if (editable != null && editable.length() >= 1) {
                    cycleDuration_s = editable.toString();
                }
                try {
                    cycleDuration_i = Integer.parseInt(cycleDuration_s);
                } catch (Exception e) {

                }
                PregnancyWheel.getCurrentPregnancy().setCycleDuration(cycleDuration_i);
                reload();
            }
        });

        // The watcher is already attached, so putting the stored cycle length in the field here
        // also stores it again and runs reload() once during view creation.
        if (PregnancyWheel.getCurrentPregnancy().getCycleDuration() != null && PregnancyWheel.getCurrentPregnancy().getCycleDuration() > 0) {
            in_cycle_duration.setText("" + PregnancyWheel.getCurrentPregnancy().getCycleDuration());
        }
        // Puts the raw timestamp digits in the field; when the value is positive, the formatted
        // date set further down replaces this text.
        if (PregnancyWheel.getCurrentPregnancy().getLastMenstruationDate() != null && PregnancyWheel.getCurrentPregnancy().getLastMenstruationDate() > 0) {
            in_last_menstruation_date.setText("" + PregnancyWheel.getCurrentPregnancy().getLastMenstruationDate());
        }
        if (PregnancyWheel.getCurrentPregnancy().getLastEcographyDate() != null && PregnancyWheel.getCurrentPregnancy().getLastEcographyDate() > 0) {
            in_ecography_date.setText("" + PregnancyWheel.getCurrentPregnancy().getLastEcographyDate());
        }
        // Shows the gestation-age text when the stored days are non-null and the ecography date is
        // positive.
        if (PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocDays() != null && PregnancyWheel.getCurrentPregnancy().getLastEcographyDate() > 0) {
            in_gestation_epoc.setText(PregnancyWheel.getCurrentPregnancy().getTextualEpocEcography(getActivity()));
        }
        // Dialog with a days wheel from 0 to 6 (the picker with id unity) and a weeks wheel from 0
        // to 40 (id decimal), each prefilled only when the stored value is non-null.
        in_gestation_epoc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // customize picker dialog
                LayoutInflater li = LayoutInflater.from(getActivity());
                View dialog_gestationepoc = li.inflate(R.layout.dialog_gestationepoc_picker, null);
                final NumberPicker days = (NumberPicker) dialog_gestationepoc.findViewById(R.id.unity);
                final NumberPicker weeks = (NumberPicker) dialog_gestationepoc.findViewById(R.id.decimal);

                days.setMinValue(0);
                days.setMaxValue(6);
                if (PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocDays() != null) {
                    days.setValue(PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocDays());
                }

                weeks.setMinValue(0);
                weeks.setMaxValue(40);
                if (PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocWeeks() != null) {
                    weeks.setValue(PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocWeeks());
                }
                // Build dialog
                AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                db.setTitle(getActivity().getResources().getString(R.string.epoc_dialog_title));
                db.setView(dialog_gestationepoc);
                db.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Stores days and weeks, calls save() on the pregnancy, refreshes the text
                        // and recalculates; the gestation-age dialog is the only editor in this
                        // class that calls save(), the other fields change only the in-memory
                        // pregnancy.
                        PregnancyWheel.getCurrentPregnancy().setLastEcographyEpocDays(days.getValue());
                        PregnancyWheel.getCurrentPregnancy().setLastEcographyEpocWeeks(weeks.getValue());
                        PregnancyWheel.getCurrentPregnancy().save();
                        in_gestation_epoc.setText(PregnancyWheel.getCurrentPregnancy().getTextualEpocEcography(getActivity()));
                        reload();
                    }
                });
                db.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                db.show();
            }
        });
        // Focus twin of the gestation-age dialog; it updates the text before saving instead of
        // after, with the same end state.
        in_gestation_epoc.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // customize picker dialog
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View dialog_gestationepoc = li.inflate(R.layout.dialog_gestationepoc_picker, null);
                    final NumberPicker days = (NumberPicker) dialog_gestationepoc.findViewById(R.id.unity);
                    final NumberPicker weeks = (NumberPicker) dialog_gestationepoc.findViewById(R.id.decimal);

                    days.setMinValue(0);
                    days.setMaxValue(6);
                    if (PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocDays() != null) {
                        days.setValue(PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocDays());
                    }

                    weeks.setMinValue(0);
                    weeks.setMaxValue(40);
                    if (PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocWeeks() != null) {
                        weeks.setValue(PregnancyWheel.getCurrentPregnancy().getLastEcographyEpocWeeks());
                    }
                    // Build dialog
                    AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                    db.setTitle(getActivity().getResources().getString(R.string.epoc_dialog_title));
                    db.setView(dialog_gestationepoc);
                    db.setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            PregnancyWheel.getCurrentPregnancy().setLastEcographyEpocDays(days.getValue());
                            PregnancyWheel.getCurrentPregnancy().setLastEcographyEpocWeeks(weeks.getValue());
                            in_gestation_epoc.setText(PregnancyWheel.getCurrentPregnancy().getTextualEpocEcography(getActivity()));
                            PregnancyWheel.getCurrentPregnancy().save();
                            reload();
                        }
                    });
                    db.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    db.show();
                }
            }
        });
        // Replaces the raw timestamp text set earlier with the formatted last-menstruation date.
        if (getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate() > 0) {
            in_last_menstruation_date.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate()), DateHelper.ITALIAN_DATEFORMAT));
        }

        // Last-menstruation picker opening at the stored date or today, with yesterday as the
        // latest choice.
        in_last_menstruation_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar c = new GregorianCalendar();
                if (getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate() > 0) {
                    c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate())));
                } else {
                    c.setTime(DateHelper.getStartingDay(new Date()));
                }
                DatePickerDialog datePickerLastMenstruationDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Unlike the conception and expected-date pickers, this one leaves the
                        // other two dates as they are before reload() runs.
                        c.set(year, monthOfYear, dayOfMonth);
                        getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                        in_last_menstruation_date.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        reload();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerLastMenstruationDate.getDatePicker().setMaxDate(yesterdayMillisec);
                datePickerLastMenstruationDate.setTitle(getActivity().getResources().getString(R.string.last_mestruation_date));
                datePickerLastMenstruationDate.show();
            }
        });
        in_last_menstruation_date.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    final Calendar c = new GregorianCalendar();
                    if (getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate() > 0) {
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastMenstruationDate())));
                    } else {
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    }
                    DatePickerDialog datePickerLastMenstruationDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            getPregnancyWheel().getCurrentPregnancy().setLastMenstruationDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                            in_last_menstruation_date.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            reload();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerLastMenstruationDate.getDatePicker().setMaxDate(yesterdayMillisec);
                    datePickerLastMenstruationDate.setTitle(getActivity().getResources().getString(R.string.last_mestruation_date));
                    datePickerLastMenstruationDate.show();
                }
            }
        });

        // Replaces the raw timestamp text set earlier with the formatted ecography date.
        if (getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate() > 0) {
            in_ecography_date.setText(DateHelper.date2TexualDate(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate()), DateHelper.ITALIAN_DATEFORMAT));
        }
        // Ecography date picker opening at the stored date or today; like the menstruation picker
        // it clears no other date before reload().
        in_ecography_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar c = new GregorianCalendar();
                if (getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate() > 0) {
                    c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate())));
                } else {
                    c.setTime(DateHelper.getStartingDay(new Date()));
                }
                DatePickerDialog datePickerEcographyDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        getPregnancyWheel().getCurrentPregnancy().setLastEcographyDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                        in_ecography_date.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                        reload();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Latest selectable ecography date is today.
                datePickerEcographyDate.getDatePicker().setMaxDate(todayMillisec);
                datePickerEcographyDate.setTitle(getActivity().getResources().getString(R.string.ecography_date));
                datePickerEcographyDate.show();
            }
        });
        in_ecography_date.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    final Calendar c = new GregorianCalendar();
                    if (getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate() > 0) {
                        c.setTime(DateHelper.getStartingDay(DateHelper.timestamp2Date(getPregnancyWheel().getCurrentPregnancy().getLastEcographyDate())));
                    } else {
                        c.setTime(DateHelper.getStartingDay(new Date()));
                    }
                    DatePickerDialog datePickerEcographyDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            c.set(year, monthOfYear, dayOfMonth);
                            getPregnancyWheel().getCurrentPregnancy().setLastEcographyDate(DateHelper.getStartingDay(Long.valueOf(DateHelper.date2TimeStamp(c.getTime()))));
                            in_ecography_date.setText(DateHelper.date2TexualDate(c.getTime(), DateHelper.ITALIAN_DATEFORMAT));
                            reload();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerEcographyDate.getDatePicker().setMaxDate(todayMillisec);
                    datePickerEcographyDate.setTitle(getActivity().getResources().getString(R.string.ecography_date));
                    datePickerEcographyDate.show();
                }
            }
        });
        return view;
    }

    /**
     * Classic method shows cycle length, last menstruation, conception and expected birth and
     * hides the ecography and gestation rows; it needs the row fields bound by onCreateView.
     */
    public void setUiClassicMethod() {
        riga_durata_ciclo.setVisibility(View.VISIBLE);
        riga_datamestruazione.setVisibility(View.VISIBLE);
        riga_dataconcepimento.setVisibility(View.VISIBLE);
        riga_dataecografia.setVisibility(View.GONE);
        riga_epocagestazionale.setVisibility(View.GONE);
        riga_datapresuntaparto.setVisibility(View.VISIBLE);
    }

    /**
     * Redating is the complement of the classic layout: ecography date and gestation age appear,
     * the cycle, menstruation and conception rows go, and expected birth stays.
     */
    public void setUiRedatingMethod() {
        riga_durata_ciclo.setVisibility(View.GONE);
        riga_datamestruazione.setVisibility(View.GONE);
        riga_dataconcepimento.setVisibility(View.GONE);
        riga_dataecografia.setVisibility(View.VISIBLE);
        riga_epocagestazionale.setVisibility(View.VISIBLE);
        riga_datapresuntaparto.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {

        // Drops PregnancyWheel's shared current pregnancy when the fragment leaves its activity,
        // before the superclass call.
        PregnancyWheel.setCurrentPregnancy(null);
        super.onDetach();
    }

    /**
     * Hides every menu item through MainActivity and then shows only the settings save item;
     * requires the host activity to be a MainActivity.
     */
    public void loadMenu() {
        ((MainActivity) getActivity()).setMenuItemsNoVisibility();
        ((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_settings_save);
    }

    /**
     * ArrayAdapter over PregnancyChildren where each row edits its child object in place, so sex
     * and name changes reach any list holding those same objects without calling setChildren.
     */
    class ChildElementAdapter extends ArrayAdapter<PregnancyChildren> {

        public List<PregnancyChildren> children = null;

        public ChildElementAdapter(Context context, int textViewResourceId, List<PregnancyChildren> objects) {
            super(context, textViewResourceId, objects);
            children = objects;
        }

        /**
         * Replaces all items with those of newlist, in order; newlist must not be null, since the
         * for-each loop would then throw a NullPointerException after the adapter was already
         * cleared.
         */
        public void updateElementsList(List<PregnancyChildren> newlist) {
            clear();
            notifyDataSetChanged();
            for (PregnancyChildren child : newlist) {
                add(child);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_list_settings_children, null);
            TextView titleView = (TextView) rowView.findViewById(R.id.drawerTitle);
            final PregnancyChildren pregnancyChildrenElement = getItem(position);

            TextView childNumber = (TextView) rowView.findViewById(R.id.child_number);
            // Numeric addition happens before the string concatenation, so position 2 becomes 3
            // and then the text 3.
            String number = position + 1 + "";
            childNumber.setText(number);
            // =================== Children Sex ======================
            Spinner spinnerSex = (Spinner) rowView.findViewById(R.id.in_sex);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sex_arrays,
                    R.layout.item_list_settings_spinner);
            adapter.setDropDownViewResource(R.layout.item_list_settings_checked_spinner);
            spinnerSex.setAdapter(adapter);
            // Preselects the stored sex as a position in R.array.sex_arrays; the listener below
            // stores the chosen position back on the same child.
            spinnerSex.setSelection(pregnancyChildrenElement.getSex());

            spinnerSex.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int id,
                                           long arg3) {
                    // The int argument is the selected position, stored as the child's sex value.
                    pregnancyChildrenElement.setSex(id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // =================== Children Name ======================

            EditText childName = (EditText) rowView.findViewById(R.id.in_child_name);
            // The stored name is set before the watcher is attached, so filling the row does not
            // trigger a write back.
            childName.setText(pregnancyChildrenElement.getName());
            childName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Both this callback and afterTextChanged store the full current text, so the
                    // child's name matches the field after each edit.
                    pregnancyChildrenElement.setName(charSequence.toString());

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    pregnancyChildrenElement.setName(editable.toString());
                }
            });

            return rowView;
        }
    }
}
