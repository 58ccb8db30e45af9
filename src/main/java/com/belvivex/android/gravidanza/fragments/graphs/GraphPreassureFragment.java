/*
 * Shows the current pregnancy's blood pressure readings as two line series, maximum and minimum,
 * on a chart that scrolls sideways and has one x slot per day. The slots run from the date given
 * by getDumRet up to today, or up to the birth date when one is set. Readings are loaded lazily
 * from PressureMeasurementDao into a static list that all instances share, together with cached y
 * bounds. onResume discards that cache, refills the text views and redraws the chart. The chart
 * opens zoomed so about 15 days fill the screen, scrolled to the latest day, and dragged() turns
 * each scroll position back into a day index to update the month labels. Tapping a point stores
 * the matching reading in NewMeasurementPressureActivity's static field and switches the menu icon
 * between add and edit.
 */
package com.belvivex.android.gravidanza.fragments.graphs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.utils.XLabels;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessPressureActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementPressureActivity;
import com.belvivex.android.gravidanza.model.db.dao.PressureMeasurementDao;
import com.belvivex.android.gravidanza.model.db.vo.PressureMeasurement;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.view.MyMarkerView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GraphPreassureFragment extends Fragment implements BarLineChartTouchListener.dragListener {

    private static final String ARG_PARAM_TIPO = "paramTipo";
    public static final int TIPO_BILANCIA = 0;
    public static final int TIPO_PRESSIONE = 1;
    private String mParam2;
    private int mParamTIPO = TIPO_PRESSIONE;
    View v;
    /**
     * Cached y bounds shared by every instance. Null means "recompute from the list"; reset,
     * onResume and a list reload all set them back to null.
     */
    private static Float pressureMaxValue;
    private static Float pressureMinValue;
    /**
     * Shared cache of all readings. Null means not loaded yet, and getPressureMeasurementList
     * fills it from the DAO on first access.
     */
    public static List<PressureMeasurement> pressureMeasurementList;
    LineChart mChart;
    TextView no_dati_disponibili;
    TextView textViewMonth;
    TextView textViewMonth02;
    TextView v_preassure_comment;
    TextView v_tv_last_measure;
    TextView v_tv_optimal_pressure;
    /**
     * Visible plot width in pixels, set in drawGraphPressure and read by dragged to turn a
     * translation into a day index.
     */
    float chartWidht;
    /**
     * Negative x translation of the initial matrix: how far the zoomed content is shifted left so
     * the last page of days is visible.
     */
    float MAX_TRANS_X;
    LinearLayout other_area;

    /**
     * Days per visible page. drawGraphPressure and dragged write the value 15 directly instead of
     * reading this field.
     */
    final int PUNTI_PER_PAG = 15;
    /**
     * One day-of-month label per x slot, index-aligned with listDates. Both lists are rebuilt on
     * every drawGraphPressure call.
     */
    ArrayList<String> listXVals;
    ArrayList<Date> listDates;
    /**
     * Italian month names indexed by Calendar.MONTH, from 0 to 11.
     */
    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(new Locale("IT"));
    String[] monthNames = dateFormatSymbols.getMonths();

    /**
     * Clears the shared cache so the next getter call reloads from the DAO. Clearing the list also
     * empties it for any other holder of the same reference. Any exception is swallowed.
     */
    public static void reset() {
        try {
            pressureMinValue = null;
            pressureMaxValue = null;
            if (pressureMeasurementList != null) {
                pressureMeasurementList.clear();
                pressureMeasurementList = null;
            }
        } catch (Exception e) {
        }
    }

    public void setMenuIconAdd() {
        ((MainActivity) getActivity()).changeMenuIcon(R.id.menu_option_add_preassure, getResources().getDrawable(R.drawable.ic_button_add));
    }

    public void setMenuIconUpdate() {
        ((MainActivity) getActivity()).changeMenuIcon(R.id.menu_option_add_preassure, getResources().getDrawable(R.drawable.ic_edit));
    }

    /**
     * Lowest pressure_min over all readings, never above 70 because the search starts at 70. It is
     * rounded to one decimal through DateHelper.roundedNumber, then 10 is subtracted. For example,
     * minimums 75 and 64 give 54; if every minimum is above 70 the result is 60.
     */
    public Float getMinValue() {

        // A fresh load means any cached bound came from an older list, so it is cleared and
        // recomputed.
        if (pressureMeasurementList == null) {
            getPressureMeasurementList();
            pressureMinValue = null;
        }

        if (pressureMinValue == null) {
            pressureMinValue = 70F;
            Double pressureMinValueDouble = (double) 70F;
            for (PressureMeasurement p : getPressureMeasurementList()) {
                if (p.getPressure_min() != null) {
                    if (p.getPressure_min() < pressureMinValueDouble) {
                        pressureMinValueDouble = p.getPressure_min();
                    }
                }
            }
            // If parsing the rounded text fails, the value stays at the 70 floor.
            try {
                pressureMinValue = Float.parseFloat(DateHelper.roundedNumber(pressureMinValueDouble, 1));
            } catch (Exception e) {
            }
        }
        return pressureMinValue - 10;
    }

    /**
     * Highest pressure_max, never below 110, plus 10. For example, a peak of 125 gives 135, and
     * readings all under 110 give 120.
     */
    public Float getMaxValue() {

        if (pressureMeasurementList == null) {
            getPressureMeasurementList();
            pressureMaxValue = null;
        }

        if (pressureMaxValue == null) {
            pressureMaxValue = 110F;
            Double pressureMaxValueDouble = (double) 110F;
            for (PressureMeasurement p : getPressureMeasurementList()) {
                if (p.getPressure_max() != null) {
                    if (p.getPressure_max() > pressureMaxValueDouble) {
                        pressureMaxValueDouble = p.getPressure_max();
                    }
                }
            }
            try {
                pressureMaxValue = Float.parseFloat(DateHelper.roundedNumber(pressureMaxValueDouble, 1));
            } catch (Exception e) {
            }
        }
        return pressureMaxValue + 10;
    }

    /**
     * The DAO is queried only while the field is null. After that, every caller gets the same list
     * instance.
     */
    public static List<PressureMeasurement> getPressureMeasurementList() {
        if (pressureMeasurementList == null) {
            pressureMeasurementList = PressureMeasurementDao.getAll();
        }
        return pressureMeasurementList;
    }

    /**
     * Replaces the shared list but leaves the cached bounds alone, so they stay stale until reset
     * or onResume clears them.
     */
    public static void setPressureMeasurementList(List<PressureMeasurement> pressureMeasurementList) {
        GraphPreassureFragment.pressureMeasurementList = pressureMeasurementList;
    }

    public GraphPreassureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamTIPO = TIPO_PRESSIONE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_graph_pressure, container, false);
        // Clears any reading selected earlier so the screen starts in add mode.
        NewMeasurementPressureActivity.pressureMeasurement = null;
        loadMenu();
        // loadUi must run before drawGraphPressure because it binds mChart and the month labels.
        // no_dati_disponibili is bound before drawing because drawing toggles its visibility.
        loadUi();
        no_dati_disponibili = (TextView) v.findViewById(R.id.no_dati_disponibili);
        drawGraphPressure();

        // With no readings, the app moves on to the first-access screen for pressure.
        if (getPressureMeasurementList() == null || getPressureMeasurementList().size() < 1) {
            ((MainActivity) getActivity()).goTo(FirstAccessPressureActivity.class);
        }

        // onResume attaches a touch listener to this view, so it relies on onCreateView having
        // already bound it.
        other_area = (LinearLayout) v.findViewById(R.id.other_area);

        return v;
    }

    /**
     * Binds the views and fills the texts for the last reading, its comment and the change between
     * the last two readings. Called from both onCreateView and onResume.
     */
    public void loadUi() {

        mChart = (LineChart) v.findViewById(R.id.linearChart);
        textViewMonth = (TextView) v.findViewById(R.id.textViewMonth);
        textViewMonth02 = (TextView) v.findViewById(R.id.textViewMonth02);
        v_preassure_comment = (TextView) v.findViewById(R.id.preassure_comment);
        v_tv_last_measure = (TextView) v.findViewById(R.id.tv_last_measure);
        v_tv_optimal_pressure = (TextView) v.findViewById(R.id.tv_optimal_pressure);

        if (getPressureMeasurementList() != null && getPressureMeasurementList().size() > 0) {
            v_tv_last_measure.setText(visualizzaUltimaMisurazione());
            v_preassure_comment.setText(visualizzaUltimoCommento());
        }

        // Set even when there are no readings. In that case visualizzaPressioneOttimale returns an
        // empty string.
        v_tv_optimal_pressure.setText(visualizzaPressioneOttimale(PregnancyWheel.pregnancyElapsedDays()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen("Pressione");
        // Dropping the cached list forces a reload, so measurements added in another activity
        // appear when returning, and the cached bounds are recomputed from it.
        pressureMeasurementList = null;
        pressureMinValue = null;
        pressureMaxValue = null;
        mChart.invalidate();
        // loadUi reloads the list through the getters, then drawGraphPressure rebuilds the axis
        // and datasets from that fresh list.
        loadUi();
        drawGraphPressure();
        String title1 = getActivity().getResources().getString(R.string.menu_pressione);
        String title2 = "";

        // The month subtitle is shown only while the pregnancy has no end date (null or less than
        // 1). It counts months up to the birth date when one is set.
        if (PregnancyWheel.getCurrentPregnancy().getEndDate() == null || PregnancyWheel.getCurrentPregnancy().getEndDate() < 1) {

            if (PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() >= 1) {
                title2 = PregnancyWheel.pregnancyElapsedMonths(PregnancyWheel.getCurrentPregnancy().getBirthDate()) + "° " + getResources().getString(R.string.months_of_pregnancy);
            } else {
                title2 = PregnancyWheel.pregnancyElapsedMonths() + "° " + getResources().getString(R.string.months_of_pregnancy);
            }
        }


        ((MainActivity) getActivity()).setTitle(title1, title2);
        loadMenu();

        // Brings the icon in line with a selection that may have been set or cleared while the
        // fragment was away.
        if (NewMeasurementPressureActivity.pressureMeasurement == null) {
            setMenuIconAdd();
        } else {
            setMenuIconUpdate();
        }

        // A touch outside the chart clears the selection and restores the add icon. Returning true
        // consumes the event.
        other_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                NewMeasurementPressureActivity.pressureMeasurement = null;
                setMenuIconAdd();
                return true;
            }
        });
    }

    /**
     * Called by the chart's touch listener with the current transform. It maps the x translation
     * to the last visible day as prop = (|transX| + width) × days ÷ (|MAX_TRANS_X| + width). With
     * 150 days and a width of 1000: MAX_TRANS_X is −9000, transX −9000 gives 150 (index 149, the
     * last day), and transX 0 gives 15 (index 14).
     */
    @Override
    public void dragged(Matrix matrix) {

        float[] m = new float[9];
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        Log.d("PROP", "TransX=" + transX + "  Width=" + chartWidht + "  MAXTRANS=" + Math.abs(MAX_TRANS_X));
        float prop = ((Math.abs(transX) + chartWidht) * listXVals.size()) / (Math.abs(MAX_TRANS_X) + chartWidht);

        // Ceiling minus one gives a zero-based index, clamped to the last date when rounding
        // overshoots.
        int index = (int) Math.ceil(prop) - 1;
        if (index >= listDates.size()) {
            index = listDates.size() - 1;
        }
        try {
            Calendar calMonth = Calendar.getInstance();
            calMonth.setTime(listDates.get(index));

            Calendar calPrevMonth = Calendar.getInstance();
            // Fifteen days back from the right edge is roughly the left edge of the page, clamped
            // to the first day.
            int prevIndex = index - 15;
            if (prevIndex < 0) {
                prevIndex = 0;
            }
            calPrevMonth.setTime(listDates.get(prevIndex));

            // A page that spans two months shows both names; otherwise the second label is
            // blanked.
            if (calPrevMonth.get(Calendar.MONTH) != calMonth.get(Calendar.MONTH)) {
                textViewMonth.setText(monthNames[calPrevMonth.get(Calendar.MONTH)]);
                textViewMonth02.setText(monthNames[calMonth.get(Calendar.MONTH)]);
            } else {
                textViewMonth02.setText(" ");
                textViewMonth.setText(monthNames[calMonth.get(Calendar.MONTH)]);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the x axis, both datasets, the chart styling and the initial zoom and scroll from
     * the current list.
     */
    public void drawGraphPressure() {

        listXVals = new ArrayList<String>();
        listDates = new ArrayList<Date>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
        Date currentDate = new Date();
        Long currentTimeStamp = DateHelper.date2TimeStamp(currentDate);

        int totDays = 0;

        // Hides the chart and month labels and shows the no-data text when there are no readings,
        // and the reverse otherwise.
        if (getPressureMeasurementList() == null || getPressureMeasurementList().size() < 1) {
            textViewMonth.setVisibility(View.GONE);
            textViewMonth02.setVisibility(View.GONE);
            mChart.setVisibility(View.GONE);
            no_dati_disponibili.setVisibility(View.VISIBLE);
        } else {
            textViewMonth.setVisibility(View.VISIBLE);
            textViewMonth02.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.VISIBLE);
            no_dati_disponibili.setVisibility(View.GONE);
        }

        if (getPressureMeasurementList() != null && getPressureMeasurementList().size() > 0) {


            try {
                // The axis starts at the getDumRet date and ends today, or at the birth date when
                // that is positive.
                Date firstDate = DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet());
                Date lastDate = new Date();// Settiamo la data odierna come ultima data

                if (PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0) {
                    lastDate = DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                }

                Calendar calstart = Calendar.getInstance();
                calstart.setTime(firstDate);

                Calendar calend = Calendar.getInstance();
                calend.setTime(lastDate);
                // Moving the end forward two days makes the loop below still produce a slot for
                // lastDate.
                calend.add(Calendar.DAY_OF_YEAR, 2);
                Calendar start = Calendar.getInstance();
                start.setLenient(true);
                start.setTime(firstDate);

                // Slot i stands for firstDate plus i days. Its label is only the day of the month,
                // with the matching Date kept in listDates.
                while (start.before(calend)) {
                    totDays++;
                    listXVals.add(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
                    listDates.add(start.getTime());
                    start.add(Calendar.DATE, 1);
                }

                // Initial month labels cover the last 15 days, because the chart opens scrolled to
                // the end. This mirrors dragged, with the start clamped to firstDate.
                Calendar prevMonth = new GregorianCalendar();
                prevMonth.setTime(calend.getTime());
                prevMonth.add(Calendar.DAY_OF_YEAR, -15);

                Calendar firstDateCalendar = new GregorianCalendar();
                firstDateCalendar.setTime(firstDate);

                if (prevMonth.before(firstDateCalendar)) {
                    prevMonth.setTime(firstDate);
                }

                if (prevMonth.get(Calendar.MONTH) != calend.get(Calendar.MONTH)) {
                    textViewMonth.setText(monthNames[prevMonth.get(Calendar.MONTH)]);
                    textViewMonth02.setText(monthNames[calend.get(Calendar.MONTH)]);
                } else {
                    textViewMonth.setText(monthNames[calend.get(Calendar.MONTH)]);
                    textViewMonth02.setText("");
                }

            } catch (Exception e) {
                // If the dates fail, the error is logged and the chart is still drawn with
                // whatever slots were built.
                e.printStackTrace();
            }

            ArrayList<Entry> valsSerieMin = new ArrayList<Entry>();
            ArrayList<Entry> valsSerieMax = new ArrayList<Entry>();

            Long dumret = PregnancyWheel.getCurrentPregnancy().getDumRet();
            // Each reading's x index is DateHelper.getDaysDifference from the getDumRet timestamp.
            // Readings with a null date or value, or dated after now, are skipped.
            for (int i = 0; i < getPressureMeasurementList().size(); i++) {
                Long data = getPressureMeasurementList().get(i).getWhenDate();
                Double pressureMin = getPressureMeasurementList().get(i).getPressure_min();
                Double pressureMax = getPressureMeasurementList().get(i).getPressure_max();

                if (data != null && pressureMin != null && pressureMax != null) {

                    // Converts Double to Float through its string form.
                    Float fMin = Float.parseFloat(pressureMin + "");
                    Float fMax = Float.parseFloat(pressureMax + "");

                    if (data <= currentTimeStamp) {
                        valsSerieMin.add(new Entry(fMin, DateHelper.getDaysDifference(data, dumret)));
                        valsSerieMax.add(new Entry(fMax, DateHelper.getDaysDifference(data, dumret)));
                    }
                }
            }

            // create the min and max datasets
            LineDataSet setCompMin = new LineDataSet(valsSerieMin, "Pressione Minima");
            LineDataSet setCompMax = new LineDataSet(valsSerieMax, "Pressione Massima");

            setCompMin.setCubicIntensity(0.0f);
            setCompMin.setDrawCircles(true);
            setCompMin.setCircleSize(4f);
            setCompMin.setLineWidth(2f);
            setCompMin.setCircleColor(Color.WHITE);
            setCompMin.setColor(getResources().getColor(R.color.white));
            setCompMin.setDrawFilled(true);
            setCompMin.setFillColor(getResources().getColor(R.color.purple));
            setCompMax.setCubicIntensity(0.0f);
            setCompMax.setDrawCircles(true);
            setCompMax.setCircleSize(4f);
            setCompMax.setLineWidth(2f);
            setCompMax.setCircleColor(Color.WHITE);
            setCompMax.setColor(getResources().getColor(R.color.white));
            setCompMax.setDrawFilled(true);
            setCompMax.setFillColor(getResources().getColor(R.color.purple));

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            // Max is added first, so it is dataset index 0 and min is index 1.
            dataSets.add(setCompMax);
            dataSets.add(setCompMin);

            LineData data = new LineData(listXVals, dataSets);
            mChart.setData(data);

            // Custom markerView
            MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.marker);
            MyMarkerView mv2 = new MyMarkerView(getActivity(), R.layout.marker);
            // Centres the marker horizontally above the touched point, 24 px higher than its own
            // height.
            mv2.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight() - 24);
            mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight() - 24);
            // Set the marker to the chart
            mChart.setMarkerView(mv);

            mChart.setHighlightEnabled(true); // enable/disable highlight

            mChart.setHighlightIndicatorEnabled(false);
            mChart.setHighlightLineWidth(3f);

            mChart.setDrawVerticalGrid(false);
            mChart.setDrawHorizontalGrid(true);
            mChart.setGridColor(getResources().getColor(R.color.gray_diary));
            mChart.setGridWidth(1.5f);

            mChart.setDrawYLabels(true);

            mChart.setDrawYValues(false);

            mChart.getYLabels().setTextColor(Color.WHITE);

            // disable the legend
            mChart.setDrawLegend(false);
            mChart.setDescription("");
            mChart.setDrawGridBackground(false);
            mChart.setPinchZoom(false);
            mChart.setDoubleTapToZoomEnabled(false);
            // disable scaling, enable dragging
            mChart.setScaleEnabled(false);
            mChart.setLongClickable(false);

            mChart.setDragEnabled(true);

            XLabels xl = mChart.getXLabels();
            xl.setPosition(XLabels.XLabelPosition.TOP_INSIDE);
            xl.setTextSize(12f);
            xl.setTextColor(Color.WHITE);
            xl.setAdjustXLabels(false);

            // The visible plot width is taken as the screen width minus the chart's left and right
            // offsets.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            float offsetLEFT = mChart.getOffsetLeft();
            float offsetRIGHT = mChart.getOffsetRight();

            chartWidht = width - offsetLEFT - offsetRIGHT;

            // ZOOM = days ÷ 15 fits 15 days on screen. Shifting left by (ZOOM − 1) widths shows
            // the last page: for 150 days and a width of 1000, ZOOM is 10 and the translation is
            // −9000.
            float ZOOM = listXVals.size() / 15f;
            MAX_TRANS_X = (-1) * (ZOOM - 1) * chartWidht;
            Log.d("OFFSET ZOOM", ZOOM + "");
            Log.d("OFFSET TRANS", MAX_TRANS_X + "");

            // Scales and translates only along x; the y axis keeps scale 1 and no offset.
            Matrix matrix = new Matrix();
            matrix.setValues(new float[]{
                    ZOOM,
                    0,
                    MAX_TRANS_X,
                    0,
                    1,
                    0,
                    0,
                    0,
                    1
            });

            Log.d("MATRICE", matrix.toString());

            // The same matrix goes into both the listener and the chart, so dragging starts from
            // the zoomed, scrolled state. This cast requires the chart's listener to be a
            // BarLineChartTouchListener.
            BarLineChartTouchListener listener = (BarLineChartTouchListener) mChart.mListener;

            listener.mMatrix = matrix;
            mChart.mMatrixTouch = matrix;

            listener.setDragListener(this);

            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex) {

                    // Selection does nothing unless the current pregnancy has getCurrent() above
                    // 0.
                    if (PregnancyWheel.getCurrentPregnancy() == null || PregnancyWheel.getCurrentPregnancy().getCurrent() == null || PregnancyWheel.getCurrentPregnancy().getCurrent() <= 0)
                        return;

                    boolean toUpdate = false;

                    // The reading is looked up by the entry's x index, which is the day number
                    // used when the entries were built.
                    PressureMeasurement pressureMeasurement = PressureMeasurementDao.getByDayNum(e.getXIndex());
                    NewMeasurementPressureActivity.pressureMeasurement = pressureMeasurement;

                    if (e != null) {
                        if (NewMeasurementPressureActivity.pressureMeasurement != null) {
                            if (NewMeasurementPressureActivity.pressureMeasurement.getPressure_max() != null && NewMeasurementPressureActivity.pressureMeasurement.getPressure_min() != null) {

                                try {

                                    // The tapped value passes through its string form, so 120.0f
                                    // becomes 120.0 and equals a stored 120.0. Edit mode is
                                    // entered only when it matches the reading's max or min.
                                    Double dbVal = Double.parseDouble(e.getVal() + "");

                                    if (dbVal == null) {
                                        toUpdate = false;
                                    } else if (dbVal.equals(NewMeasurementPressureActivity.pressureMeasurement.getPressure_max())) {
                                        toUpdate = true;
                                    } else if (dbVal.equals(NewMeasurementPressureActivity.pressureMeasurement.getPressure_min())) {
                                        toUpdate = true;
                                    } else {
                                        toUpdate = false;
                                    }
                                } catch (Exception ee) {
                                }


                            }
                        }
                    }

                    if (toUpdate) {
                        setMenuIconUpdate();
                    } else {
                        // With no match, the selection is cleared so the add icon returns.
                        NewMeasurementPressureActivity.pressureMeasurement = null;
                        setMenuIconAdd();
                    }
                }

                @Override
                public void onNothingSelected() {
                    NewMeasurementPressureActivity.pressureMeasurement = null;
                    setMenuIconAdd();
                }

            });

            // Adds 20 more on each side, so the total margin is 30. Readings spanning 64 to 125
            // give a y range of 34 to 155.
            mChart.setYRange(getMinValue() - 20, getMaxValue() + 20, true);
        }

    }

    /**
     * Hides every menu item, then shows the add-pressure item only when the current pregnancy has
     * getCurrent() equal to 1.
     */
    public void loadMenu() {
        ((MainActivity) getActivity()).setMenuItemsNoVisibility();
        if (PregnancyWheel.getCurrentPregnancy().getCurrent() != null && PregnancyWheel.getCurrentPregnancy().getCurrent() == 1) {
            ((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_add_preassure);
        }
    }

    public String visualizzaUltimaMisurazione() {

        String result = "";

        if (getPressureMeasurementList() != null && getPressureMeasurementList().size() > 0) {
            // The last element of the list, in DAO order, is treated as the latest reading. It is
            // formatted as "max - min" with zero decimals.
            PressureMeasurement p = getPressureMeasurementList().get(getPressureMeasurementList().size() - 1);
            if (p.getPressure_max() != null && p.getPressure_min() != null) {
                result += DateHelper.roundedNumber(p.getPressure_max(), 0) + " - " + DateHelper.roundedNumber(p.getPressure_min(), 0);
            }
        }

        return result;

    }

    public String visualizzaUltimoCommento() {
        String result = "";

        if (getPressureMeasurementList() != null && getPressureMeasurementList().size() > 0) {
            PressureMeasurement p = getPressureMeasurementList().get(getPressureMeasurementList().size() - 1);
            // Skips a null comment and the literal text "null".
            if (p.getComment() != null && !p.getComment().equals("null")) {
                result += p.getComment();
            }
        }

        return result;
    }

    /**
     * Difference between the DAO's last and second-to-last readings, shown as "maxDelta ,
     * minDelta" with zero decimals. For example, 125/85 after 120/80 gives "5 , 5". It is empty
     * unless both readings have both values.
     */
    public String visualizzaPressioneOttimale(Integer dayNum) {
        PressureMeasurement p = PressureMeasurementDao.getLastPressureMeasurement();
        PressureMeasurement pOld = PressureMeasurementDao.getPrevLastPressureMeasurement();

        String s = "";
        if (p != null && p.getPressure_min() != null && p.getPressure_max() != null && pOld != null && pOld.getPressure_min() != null && pOld.getPressure_max() != null) {
            double deltaMin = p.getPressure_min() - pOld.getPressure_min();
            double deltaMax = p.getPressure_max() - pOld.getPressure_max();

            String output = DateHelper.roundedNumber(deltaMax, 0);
            output += " , ";
            output += DateHelper.roundedNumber(deltaMin, 0);

            s = output;
        } else {
            if (p != null && p.getPressure_min() != null && p.getPressure_max() != null) {
                s = "";
            } else {
                s = "";
            }
        }

        return s;
    }
}
