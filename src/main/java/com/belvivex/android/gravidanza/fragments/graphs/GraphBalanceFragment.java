/*
 * Draws a line chart of the current pregnancy's weight measurements over a shaded per-day band of
 * lower and upper weight bounds, and fills four text fields from the same bounds. The measurement
 * list and the y-axis extremes are cached in static fields; they load lazily on first use and are
 * cleared by reset and by onResume, so later reads reload them. onResume clears the cache, refills
 * the text fields and redraws the chart. drawGraphBalance builds one x label per day, zooms so
 * PUNTI_PER_PAG days fill the screen, starts on the last page and routes drags to dragged, which
 * updates the month labels. Tapping a plotted measurement stores it in
 * NewMeasurementBalanceActivity.balanceMeasurement and switches the menu icon between add and
 * edit.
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
import com.belvivex.android.gravidanza.activities.graphs.FirstAccessBalanceActivity;
import com.belvivex.android.gravidanza.activities.graphs.NewMeasurementBalanceActivity;
import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;
import com.belvivex.android.gravidanza.view.MyMarkerViewDouble;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the chart touch listener's dragListener so that each drag reports the current
 * transform matrix to dragged.
 */
public class GraphBalanceFragment extends Fragment implements BarLineChartTouchListener.dragListener {

    private static final String ARG_PARAM_TIPO = "paramTipo";

    public float lastX;
    public float lastY;

    /**
     * Cached y-axis extremes filled by getMinValue and getMaxValue. A null value means
     * "recompute". They are static, so every instance shares them, and reset and onResume clear
     * them.
     */
    private static Float balanceMaxValue;
    private static Float balanceMinValue;

    /**
     * Static cache of all measurements, loaded lazily through getBalanceMeasurementList. Null
     * means not yet loaded.
     */
    public static List<BalanceMeasurement> balanceMeasurementList;


    /**
     * Chooses the layout in onCreateView. The constructor sets it to TIPO_BILANCIA, and so does
     * onCreate.
     */
    private int mParamTIPO;
    private String mParam2;

    public static final int TIPO_BILANCIA = 0;
    public static final int TIPO_PRESSIONE = 1;

    /**
     * Both icon helpers cast the host activity to MainActivity, so this fragment only works when
     * hosted there.
     */
    public void setMenuIconAdd(){
        ((MainActivity)getActivity()).changeMenuIcon(R.id.menu_option_add_weight ,getResources().getDrawable(R.drawable.ic_button_add));
    }
    public void setMenuIconUpdate(){
        ((MainActivity)getActivity()).changeMenuIcon(R.id.menu_option_add_weight ,getResources().getDrawable(R.drawable.ic_edit));
    }

    LineChart mChart;

    TextView no_dati_disponibili;

    // getters & setters
    public Float getMinValue() {
        // When the list has not been loaded yet, loading it also forces the cached minimum to be
        // recomputed so that it matches the fresh data.
        if(balanceMeasurementList==null) {
            getBalanceMeasurementList();
            balanceMinValue = null;
        }
        // Seed value is the lower bound at week 1, which is the unchanged start weight, or 50 if
        // that is not above 1. Any lower measured weight then replaces it. Example: start 62.0
        // with measurements 60.4 and 63.0 gives 60.4, and the method returns 59.4.
        if (balanceMinValue == null) {
            balanceMinValue = (float) (calcolaEstremoInferiorePeso(1) > 1 ? calcolaEstremoInferiorePeso(1) : 50.00);
            Double minValueDouble = 50.00;
            // Rounds the seed to one decimal through the string from DateHelper.roundedNumber. If
            // parsing fails, the comparison starts from 50.00 instead.
            try{minValueDouble= Double. parseDouble(DateHelper.roundedNumber(balanceMinValue, 1)); }catch(Exception ex){}
            for (BalanceMeasurement measurement : getBalanceMeasurementList()) {
                if (measurement.getWeight() != null &&
                        measurement.getWeight() < minValueDouble)
                    minValueDouble = measurement.getWeight();
            }
            // If this parse fails, balanceMinValue keeps the seed assigned above.
            try{balanceMinValue= Float.parseFloat(DateHelper.roundedNumber(minValueDouble, 1)); }catch(Exception ex){}

        }
        // fa un po di margine
        return balanceMinValue - 1;
    }

    /**
     * Mirrors getMinValue. The seed is the upper bound at week 41, which is the start weight plus
     * deltaMaxFineGravidanza, or 60 if that is not above 1. Any higher measured weight replaces
     * it, and the result gains 1 of margin. Example: start 60 kg and height 165 give a ratio near
     * 22.04 and a delta of 16, so the seed is 76.0. A measurement of 78 raises it to 78, and the
     * method returns 79.
     */
    public Float getMaxValue() {
        if(balanceMeasurementList==null){
            getBalanceMeasurementList();
            balanceMaxValue = null;
        }
        if (balanceMaxValue == null) {
            balanceMaxValue = (float) (calcolaEstremoSuperiorePeso(41) > 1 ? calcolaEstremoSuperiorePeso(41) : 60.00);
            Double maxValueDouble = 60.00;
            try{maxValueDouble= Double. parseDouble(DateHelper.roundedNumber(balanceMaxValue, 1)); }catch(Exception ex){}
            for (BalanceMeasurement measurement : getBalanceMeasurementList()) {
                if (measurement.getWeight() != null &&
                        measurement.getWeight() > maxValueDouble)
                    maxValueDouble = measurement.getWeight();
            }
            try{balanceMaxValue= Float.parseFloat(DateHelper.roundedNumber(maxValueDouble, 1)); }catch(Exception ex){}
        }
        // fa un po di margine
        return balanceMaxValue + 1;
    }

    /**
     * Loads from BalanceMeasurementDao.getAll only while the cache is null. After that the same
     * list is returned until something sets the field back to null.
     */
    public static List<BalanceMeasurement> getBalanceMeasurementList() {
        if (balanceMeasurementList == null) {
            balanceMeasurementList = BalanceMeasurementDao.getAll();
        }
        return balanceMeasurementList;
    }

    /**
     * Clears the list in place before dropping it, so any other holder of the same list object
     * also sees it empty. If clear throws, the catch leaves the reference set, but the bounds are
     * already nulled.
     */
    public static void reset(){
        try {
            balanceMinValue = null;
            balanceMaxValue = null;
            if (balanceMeasurementList != null){
                balanceMeasurementList.clear();
                balanceMeasurementList = null;
            }
        }catch(Exception ex){}
    }

    /**
     * Replaces the cached list without clearing balanceMinValue or balanceMaxValue. Those keep
     * their old values until reset or onResume.
     */
    public static void setBalanceMeasurementList(List<BalanceMeasurement> balanceMeasurementList) {
        GraphBalanceFragment.balanceMeasurementList = balanceMeasurementList;
    }

    /**
     * Month names come from the Italian DateFormatSymbols and are indexed by Calendar.MONTH (0 to
     * 11) in dragged and drawGraphBalance.
     */
    public GraphBalanceFragment() {
        mParamTIPO = TIPO_BILANCIA;
        dateFormatSymbols = new DateFormatSymbols(Locale.ITALIAN);
        monthNames= dateFormatSymbols.getMonths();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamTIPO = TIPO_BILANCIA;

        }
    }

    View rootView;
    TextView textViewMonth,textViewMonth02;
    /**
     * Parallel per-day lists with the same size. Entry i is the i-th day counted from the
     * pregnancy's first date, used as the chart's x index and read by dragged.
     */
    ArrayList<Date> listDates;
    ArrayList<String> listXVals;

    MyMarkerViewDouble mv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With the type fixed to TIPO_BILANCIA, the balance layout is inflated.
        rootView = mParamTIPO==TIPO_BILANCIA ?
                        inflater.inflate(R.layout.fragment_graph_balance, container, false) :
                        inflater.inflate(R.layout.fragment_graph_pressure, container, false);

        mChart = (LineChart) rootView.findViewById(R.id.linearChart);
        // Clears any measurement selected for editing, so the menu starts in add mode.
        NewMeasurementBalanceActivity.balanceMeasurement = null;
        
        textViewMonth = (TextView) rootView.findViewById(R.id.textViewMonth);
        textViewMonth02 = (TextView) rootView.findViewById(R.id.textViewMonth02);

        loadMenu();

        // inizializza i dati dei pesi
        loadUi();

        // Must be bound before drawGraphBalance, which toggles its visibility together with mChart
        // and the two month views bound above.
        no_dati_disponibili = (TextView) rootView.findViewById(R.id.no_dati_disponibili);
        drawGraphBalance();

        // Sends the user to the first-access screen when there are no measurements, or when the
        // start weight or start height is missing or below 10.
        if(getBalanceMeasurementList() == null || getBalanceMeasurementList().size() < 1 ||
                PregnancyWheel.getCurrentPregnancy().getStartWeight() == null || PregnancyWheel.getCurrentPregnancy().getStartWeight() < 10d
                || PregnancyWheel.getCurrentPregnancy().getStartHeight() == null || PregnancyWheel.getCurrentPregnancy().getStartHeight() < 10d){
            ((MainActivity)getActivity()).goTo(FirstAccessBalanceActivity.class);
        }

        // Bound here, but its touch listener is attached in onResume, which runs after
        // onCreateView.
        other_area =(LinearLayout) rootView.findViewById(R.id.other_area);

        return rootView;
    }


    TextView ui_tv_peso_finale;
    TextView ui_tv_peso_iniziale;
    TextView ui_tv_peso_ottimale;
    TextView ui_tv_variazione;
    /**
     * Binds the four value fields and fills them. Each helper returns an empty string when there
     * are no measurements.
     */
    public void loadUi(){
        ui_tv_peso_finale = (TextView) rootView.findViewById(R.id.tv_peso_finale);
        ui_tv_peso_iniziale = (TextView) rootView.findViewById(R.id.tv_peso_iniziale);
        ui_tv_peso_ottimale = (TextView) rootView.findViewById(R.id.tv_peso_ottimale);
        ui_tv_variazione = (TextView) rootView.findViewById(R.id.tv_variazione);


        Double startWeight = PregnancyWheel.getCurrentPregnancy().getStartWeight();
        Double startHeight = PregnancyWheel.getCurrentPregnancy().getStartHeight();

        Float fStartWeight = 0f;
        Float fStartHeight = 0f;

        // Concatenating a null Double yields "null", which fails to parse, so the value stays 0f.
        try{fStartWeight= Float.parseFloat(""+startWeight);}catch(Exception ex){}
        try{fStartHeight= Float.parseFloat(""+startHeight);}catch(Exception ex){}

        ui_tv_peso_ottimale.setText(calcolaPesoOttimale(PregnancyWheel.pregnancyElapsedDays()));

        ui_tv_variazione.setText(calcolaVariazione(PregnancyWheel.pregnancyElapsedDays()));

        ui_tv_peso_iniziale.setText(pesoIniziale());

        ui_tv_peso_finale.setText(pesoFinale(fStartWeight, fStartHeight));

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen("Bilancia");

        // Drops the static cache without clearing it, so loadUi and drawGraphBalance below reload
        // measurements added in another screen and recompute the y extremes.
        balanceMeasurementList = null;
        balanceMinValue = null;
        balanceMaxValue = null;

        mChart.invalidate();

        loadUi();

        drawGraphBalance();

        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_bilancia));

        String title1 = getActivity().getResources().getString(R.string.menu_bilancia);
        String title2 = "";
        // The subtitle shows the pregnancy month only while the pregnancy has no end date (null or
        // below 1). Months are counted from the birth date when one is set; otherwise the default
        // count is used.
        if (PregnancyWheel.getCurrentPregnancy().getEndDate() == null || PregnancyWheel.getCurrentPregnancy().getEndDate() < 1l) {
            if (PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() >= 1l) {
                title2 = PregnancyWheel.pregnancyElapsedMonths(PregnancyWheel.getCurrentPregnancy().getBirthDate()) + "° " + getResources().getString(R.string.months_of_pregnancy);
            } else {
                title2 = PregnancyWheel.pregnancyElapsedMonths() + "° " + getResources().getString(R.string.months_of_pregnancy);
            }
        }
        ((MainActivity) getActivity()).setTitle(title1, title2);
        
        loadMenu();

        // Touching outside the chart cancels any edit selection and returns true, which consumes
        // the event.
        other_area.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                NewMeasurementBalanceActivity.balanceMeasurement = null;
                setMenuIconAdd();
                return true;
            }
        });

        // The icon follows the selection that may have survived from a chart tap before the
        // fragment paused.
        if(NewMeasurementBalanceActivity.balanceMeasurement == null)
            setMenuIconAdd();
        else
            setMenuIconUpdate();


    }

    LinearLayout other_area;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();


    }

    /**
     * Number of days visible per screen. It sets the zoom factor and how far back dragged looks
     * for the left-hand month label.
     */
    final int PUNTI_PER_PAG=15;
    float MAX_TRANS_X, MAX_TRANS_Y;

    /**
     * Screen width minus the chart's left and right offsets, computed in drawGraphBalance and used
     * to map a drag offset to a day index.
     */
    float chartWidht;
    float chartHeight;

    // aggiorna i nomi dei mesi visibili in base allo scorrimento del grafico
    @Override
    public void dragged(Matrix m) {
        // Matrix values are row-major, and MTRANS_X holds the horizontal translation, which is
        // zero or negative when scrolled.
        float[] values = new float[9];
        m.getValues(values);

        float transX = values[Matrix.MTRANS_X];

        Log.d("PROP", "TransX="+transX+"  Width="+chartWidht+"  MAXTRANS="+Math.abs(MAX_TRANS_X) +"  max Height =  TransY="+values[Matrix.MTRANS_Y]+" -> "+MAX_TRANS_Y  );


        Integer end = listXVals.size() ;

        // The right edge of the view sits at |transX| + width, out of a total content width of
        // |MAX_TRANS_X| + width, so prop is the number of days up to the right edge. Example: 60
        // days and width 1000 give MAX_TRANS_X -3000. At transX -1500, prop is 2500*60/4000 =
        // 37.5, so index 37. At transX 0, prop is 15, so index 14.
        float prop = ((Math.abs(transX) + chartWidht) * end ) / (Math.abs(MAX_TRANS_X) + chartWidht);

        int index = (int) Math.ceil(prop)-1;


        // Keeps the index inside listDates when rounding overshoots the last day.
        if (index >= listDates.size()) {
            index = listDates.size()-1;
        }

        try {
            Calendar calMonth = Calendar.getInstance();
            if (index <0)
                index =0;
            calMonth.setTime(listDates.get(index));

            Calendar calPrevMonth = Calendar.getInstance();

            // The left-most visible day is PUNTI_PER_PAG days before the right-most, clamped at
            // day 0. Two labels are shown only when those days fall in different months.
            index=index-PUNTI_PER_PAG;
            if (index <0)
                index =0;
            calPrevMonth.setTime(listDates.get(index));

            if (calPrevMonth.get(Calendar.MONTH) != calMonth.get(Calendar.MONTH)) {
                textViewMonth.setText(monthNames[calPrevMonth.get(Calendar.MONTH)]);
                textViewMonth02.setText(monthNames[calMonth.get(Calendar.MONTH)]);
            }else{
                textViewMonth02.setText(" ");
                textViewMonth.setText(monthNames[calMonth.get(Calendar.MONTH)]);
            }
        }catch (Exception ex){}



    }

    DateFormatSymbols dateFormatSymbols;
    String[] monthNames ;

    /**
     * Toggles the chart or the "no data" message, then, when there are measurements, builds the
     * per-day x labels, the user series and the two band series, and styles the chart. It then
     * sets a transform that shows the last PUNTI_PER_PAG days, with the y range taken from
     * getMinValue and getMaxValue.
     */
    public void drawGraphBalance(){

        Long currentTimeStamp = DateHelper.date2TimeStamp(new Date());

        int totDays = 0;

        if (getBalanceMeasurementList() == null || getBalanceMeasurementList().size() < 1) {
            // nn visualizza il grafico ma il messaggio
            textViewMonth.setVisibility(View.GONE);
            textViewMonth02.setVisibility(View.GONE);
            mChart.setVisibility(View.GONE);
            no_dati_disponibili.setVisibility(View.VISIBLE);
        }else{
            textViewMonth.setVisibility(View.VISIBLE);
            textViewMonth02.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.VISIBLE);
            no_dati_disponibili.setVisibility(View.GONE);
        }

        if (getBalanceMeasurementList() != null && getBalanceMeasurementList().size() > 0) {
            listXVals = new ArrayList<String>();
            listDates = new ArrayList<Date>();
            Date firstDate;
            Date lastDate;
            try {
                // The pregnancy's getDumRet date is day index 0 for both the labels and the band
                // series.
                firstDate = DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()); // primo giorno

                lastDate = new Date();
                // The axis ends at the birth date when one is set, otherwise today.
                if (PregnancyWheel.getCurrentPregnancy().getBirthDate() != null && PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0l) {
                    lastDate = DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                    // non devo considerare il today ma solo il giorno della nascita
                }

                Calendar firstCal = Calendar.getInstance();
                firstCal.setTime(firstDate);

                Calendar lastCal = Calendar.getInstance();
                lastCal.setTime(lastDate);

                // The loop adds one day per pass while the running date is before lastDate plus 2
                // days. Example: a first date at midnight on the 1st and a last date on the 10th
                // at noon label days 1 to 12, so totDays is 12.
                lastCal.add(Calendar.DAY_OF_YEAR, 2);

                Calendar tmpCal = Calendar.getInstance();
                tmpCal.setLenient(true);
                tmpCal.setTime(firstDate);

                while (tmpCal.before(lastCal)) {
                    totDays++;
                    listXVals.add(String.valueOf(tmpCal.get(Calendar.DAY_OF_MONTH))); // mette il numero del giorno del mese

                    listDates.add(tmpCal.getTime());

                    tmpCal.add(Calendar.DAY_OF_YEAR, 1);
                }

                // The initial month labels describe the last page, from PUNTI_PER_PAG days before
                // the end of the axis (never before the first date) to the end.
                Calendar prevMonth=new GregorianCalendar();
                prevMonth.setTime(lastCal.getTime());
                prevMonth.add(Calendar.DAY_OF_YEAR, -PUNTI_PER_PAG);

                Calendar firstDateCalendar=new GregorianCalendar();
                firstDateCalendar.setTime(firstDate);
                if (prevMonth.before(firstDateCalendar)){
                    prevMonth.setTime(firstDate);
                }


                if (prevMonth.get(Calendar.MONTH) != lastCal.get(Calendar.MONTH)) {
                    textViewMonth.setText(monthNames[prevMonth.get(Calendar.MONTH)]);
                    textViewMonth02.setText(monthNames[lastCal.get(Calendar.MONTH)]);
                } else {
                    textViewMonth.setText(monthNames[lastCal.get(Calendar.MONTH)]);
                    textViewMonth02.setText("");
                }

            } catch (Exception e) {
                // On failure the stack trace is printed and drawing continues with whatever days
                // were already added.
                e.printStackTrace();
            }


            // creo le tre serie
            ArrayList<Entry> valsSerieBilancia = new ArrayList<Entry>();
            ArrayList<Entry> valsSerieMediaSup = new ArrayList<Entry>();
            ArrayList<Entry> valsSerieMediaInf = new ArrayList<Entry>();

            Long dumret = PregnancyWheel.getCurrentPregnancy().getDumRet();

            // loop delle misure
            for (int i = 0; i < getBalanceMeasurementList().size(); i++) {
                Long when = getBalanceMeasurementList().get(i).getWhenDate();
                Double weight = getBalanceMeasurementList().get(i).getWeight();

                if (weight != null && when <= DateHelper.getEndingDay(currentTimeStamp)) {
                    Float weightValue = Float.parseFloat(weight + "");
                    valsSerieBilancia.add(new Entry(weightValue, DateHelper.getDaysDifference(when, dumret)));
                }
            }

            Double startWeight = PregnancyWheel.getCurrentPregnancy().getStartWeight();

            // One upper and one lower bound per day on the axis, each using that day's pregnancy
            // week number.
            for (int i = 0; i < totDays; i++) {
                valsSerieMediaSup.add(new Entry(calcolaEstremoSuperiorePeso(PregnancyWheel.pregnancyWeekNum(i)),i));
                valsSerieMediaInf.add(new Entry(calcolaEstremoInferiorePeso(PregnancyWheel.pregnancyWeekNum(i)),i));
            }


            LineDataSet setCompBilancia = new LineDataSet(valsSerieBilancia, "Valori");
            LineDataSet setCompMediaSup = new LineDataSet(valsSerieMediaSup, "Limite sup media");
            LineDataSet setCompMediaInf = new LineDataSet(valsSerieMediaInf, "Limite inf media");


            // Filling from the upper series down to the lower one shades the band between them.
            setCompMediaSup.setFillUntilDataset(setCompMediaInf);

            // indicano come vanno disegnati
            setCompBilancia.setCubicIntensity(0.0f);
            setCompBilancia.setDrawCircles(true);
            setCompBilancia.setCircleSize(4f);
            setCompBilancia.setLineWidth(2f);
            setCompBilancia.setCircleColor(Color.WHITE);
            setCompBilancia.setColor(getResources().getColor(R.color.white));
            setCompBilancia.setDrawFilled(true);
            setCompBilancia.setFillColor(getResources().getColor(R.color.purple));

            setCompMediaSup.setDrawFilled(true);
            setCompMediaSup.setFillColor(getResources().getColor(R.color.green_media));
            setCompMediaSup.setLineWidth(0f);
            setCompMediaSup.setCircleColor(getResources().getColor(R.color.transparent));
            setCompMediaSup.setDrawCircles(false);
            setCompMediaSup.setCircleSize(0f);

            setCompMediaInf.setColor(getResources().getColor(R.color.green_media));
            setCompMediaInf.setCircleColor(getResources().getColor(R.color.transparent));
            setCompMediaInf.setDrawCircles(false);
            setCompMediaInf.setCircleSize(0f);


            // creo l'elenco delle serie
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

            // il dataset sopra e sotto allineati per la media

            // aggiungo nell'ordine Sup, Inf
            dataSets.add(setCompMediaSup);
            dataSets.add(setCompMediaInf);
            // aggiunge la serie utente
            dataSets.add(setCompBilancia);


            // One label per day, so every entry's x index refers to a position in listXVals.
            LineData data = new LineData(listXVals, dataSets);

            mChart.setData(data);


            // imposta i marcatori personalizzati
            mv = new MyMarkerViewDouble(getActivity(), R.layout.marker);
            // Centres the marker horizontally on the point and lifts it 24 pixels above the
            // marker's own height.
            mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight() - 24);
            mChart.setMarkerView(mv);

            // imposta la linea del marcatore e l'evento utente
            mChart.setHighlightEnabled(true);
            mChart.setHighlightIndicatorEnabled(false);

            mChart.setHighlightLineWidth(3f);


            mChart.setDragEnabled(true);

            mChart.setDrawVerticalGrid(false);
            mChart.setDrawHorizontalGrid(true);
            mChart.setGridColor(getResources().getColor(R.color.gray_diary));
            mChart.setGridWidth(1.5f);

            mChart.setDrawYLabels(true);
            mChart.setDrawYValues(false);

            mChart.getYLabels().setTextColor(Color.WHITE);

            mChart.setDrawLegend(false);
            mChart.setDescription("");
            mChart.setDrawGridBackground(false); // nessun colore dello SFONDO

            mChart.setPinchZoom(false);
            mChart.setDoubleTapToZoomEnabled(false);

            mChart.setScaleEnabled(false);
            mChart.setLongClickable(false);

            // Edit mode is entered only for a current pregnancy, when the measurement stored for
            // the tapped day has the same weight as the tapped value. Tapping a band point
            // therefore falls back to add mode and hides the marker. Example: the float 62.3f
            // prints as "62.3", which parses to a double equal to a stored 62.3.
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex) {

                    boolean toUpdate = false;

                    if (PregnancyWheel.getCurrentPregnancy().getCurrent() != null && PregnancyWheel.getCurrentPregnancy().getCurrent() > 0) {
                        NewMeasurementBalanceActivity.balanceMeasurement =   BalanceMeasurementDao.getByDayNum(e.getXIndex());
                        if (e != null && NewMeasurementBalanceActivity.balanceMeasurement != null && NewMeasurementBalanceActivity.balanceMeasurement.getWeight() != null) {
                            try {
                                Double dbVal = Double.parseDouble(""+e.getVal());

                                if (dbVal != null && dbVal.equals(NewMeasurementBalanceActivity.balanceMeasurement.getWeight())) {
                                    toUpdate = true;
                                }
                            }catch(Exception ex){}
                        }
                    }
                    if(toUpdate){
                        setMenuIconUpdate();
                        mChart.setMarkerView(mv);
                    }else{

                        NewMeasurementBalanceActivity.balanceMeasurement = null;
                        setMenuIconAdd();

                        // Repeats the reset done in onNothingSelected: the selection is cleared
                        // and the add icon restored.
                        this.onNothingSelected();

                        mChart.setMarkerView(null);
                        mChart.setHighlightIndicatorEnabled(false);
                    }

                }

                @Override
                public void onNothingSelected() {
                    NewMeasurementBalanceActivity.balanceMeasurement = null;
                    setMenuIconAdd();
                }
            });


            XLabels xl = mChart.getXLabels();
            xl.setPosition(XLabels.XLabelPosition.TOP_INSIDE);
            xl.setTextSize(12f);
            xl.setTextColor(Color.WHITE);




            xl.setAdjustXLabels(false);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            float offsetLEFT =  mChart.getOffsetLeft();
            float offsetRIGHT = mChart.getOffsetRight();

            float offsetTOP =   mChart.getOffsetLeft();
            float offsetBOTTOM = mChart.getOffsetRight();

            // Approximates the plot width from the full screen width, since the chart is laid out
            // across it.
            chartWidht = width-offsetLEFT-offsetRIGHT;
            chartHeight = height-offsetTOP-offsetBOTTOM;


            // Zooming by days per page makes PUNTI_PER_PAG days fill the width. Example: 60 days
            // give a zoom of 4 and MAX_TRANS_X of -3 widths, which is the last page.
            float ZOOM = (float) listXVals.size() / (float) PUNTI_PER_PAG;
            MAX_TRANS_X = (ZOOM - 1) * chartWidht * -1;

            Log.d("OFFSET ZOOM", ZOOM+"");

            Matrix m5 = new Matrix();

            // scala X = ZOOM e traslazione X = MAX_TRANS_X: mostra l'ultima pagina di PUNTI_PER_PAG giorni
            m5.setValues(new float[] { ZOOM, 0f, MAX_TRANS_X, 0f, 1f, 0, 0, 0, 1 });


            Float minBilancia;


            if (startWeight == null || startWeight < 1d) {
                minBilancia = 35f;
            }else {
                minBilancia = Float.parseFloat(startWeight + "");
            }

            Log.d("MATRICE", m5.toString());

            // The new listener, its mMatrix field and the chart's mMatrixTouch are all pointed at
            // m5, so the chart and the listener start from the same transform object.
            mChart.setOnTouchListener(new BarLineChartTouchListener(mChart, m5));
            BarLineChartTouchListener blcListener = (BarLineChartTouchListener) mChart.mListener;
            blcListener.mMatrix = m5;
            mChart.mMatrixTouch = m5;

            // getMinValue and getMaxValue already include 1 of margin, so the axis spans 6 below
            // the lowest value and 6 above the highest.
            mChart.setYRange(getMinValue() - 5f, getMaxValue() + 5f, true);
            blcListener.setDragListener(this);

        }
    }


    /**
     * Divides the start weight by the square of the start height. Heights above 5 are treated as
     * centimetres and converted to metres. Example: 60 and 165 give about 22.04. The result is
     * never null: a missing weight or height gives 0, which falls into the first bracket (below
     * 18.5) of the delta methods.
     */
    private static  Double calcolaIMC(){
        Double result= Double.valueOf(0);

        Double initialWeight = PregnancyWheel.getCurrentPregnancy().getStartWeight();


        Double height = PregnancyWheel.getCurrentPregnancy().getStartHeight();


        if (initialWeight!= null && height!= null && height!=0d) {
            if (height>5d){
                // lo riporta all'altezza  in metri
                height = height/100d;
            }
            result = initialWeight /(height*height);
        }
            return result;

    }

    /**
     * Per-week gain used for the lower bound, chosen by the ratio from calcolaIMC at cut points
     * 18.5, 25 and 30.
     */
    private static Double deltaMin() {
        Double result = null;
        Double imc = calcolaIMC();
        if (imc == null) {
            result = Double.valueOf(0);
        } else if (imc < 18.5d) {
            result = Double.valueOf(0.44);
        } else if (imc < 25d) {
            result = Double.valueOf(0.35);
        } else if (imc < 30d) {
            result = Double.valueOf(0.23);
        } else {
            result = Double.valueOf(0.17);
        }
        return result;

    }

    /**
     * Per-week gain used for the upper bound, using the same brackets as deltaMin.
     */
    private static Double deltaMax() {
        Double result = null;

        Double imc = calcolaIMC();

        if (imc == null) {
            result = Double.valueOf(0);
        } else if (imc < 18.5d) {
            result = Double.valueOf(0.58);
        } else if (imc < 25d) {
            result = Double.valueOf(0.5);
        } else if (imc < 30d) {
            result = Double.valueOf(0.33);
        } else {
            result = Double.valueOf(0.27);
        }

        return result;
    }

    /**
     * The upper bound is the start weight plus 2 up to week 13, plus 2 plus delta per week after
     * 13 through week 40, and plus deltaMaxFineGravidanza after week 40. Example: start 60 with
     * delta 0.5 gives 65.5 at week 20 and 76.0 at week 41.
     */
    private static float calcolaEstremoSuperiorePeso(int weekNum) {

        Double delta = deltaMax();

        Double weight = PregnancyWheel.getCurrentPregnancy().getStartWeight();
        if (weight == null) {
            weight = Double.valueOf(0);
        }

        if (weekNum <= 13.0) {
            weight+=2.0D;
        } else if (weekNum > 40) {
            weight+=deltaMaxFineGravidanza();
        } else {
            weight = weight + 2 + delta * (weekNum - 13);
        }

        Float fWeight = 0f;
        // Converts through the string form; a failed parse would leave 0f.
        try{fWeight = Float.parseFloat(weight+"");}catch(Exception ex){}

        return fWeight;

    }

    /**
     * The lower bound keeps the start weight unchanged before week 13, adds 0.5 at week 13, adds
     * 0.5 plus delta per week after 13 through week 40, and adds deltaMinFineGravidanza after week
     * 40. Example: start 60 with delta 0.35 gives 62.95 at week 20 and 71.5 at week 41.
     */
    private static float calcolaEstremoInferiorePeso(int weekNum) {

        Double delta = deltaMin();

        Double weight = PregnancyWheel.getCurrentPregnancy().getStartWeight();
        if (weight == null) {
            weight = Double.valueOf(0);
        }
        if (weekNum == 13) {
            weight+=0.5d;
        } else if (weekNum > 13 && weekNum <= 40) {
            weight = weight + 0.5 + delta * (weekNum - 13);
        } else if (weekNum > 40) {
            weight +=deltaMinFineGravidanza();
        }


        Float fWeight = 0f;
        try{fWeight = Float.parseFloat(weight+"");}catch(Exception ex){}

        return fWeight;

    }

    /**
     * Formats the band for the given day as "min - max Kg". Values above 99.9 are rounded to whole
     * numbers, others to one decimal. The result is empty when there are no measurements.
     */
    private String calcolaPesoOttimale(Integer day){

        String s = "";
        if(getBalanceMeasurementList() == null || getBalanceMeasurementList().size() < 1 ){
            s = "";
        }else {
            if (day == null)
                day = PregnancyWheel.pregnancyElapsedDays();

            Float max = calcolaEstremoSuperiorePeso(PregnancyWheel.pregnancyWeekNum(day));
            Float min = calcolaEstremoInferiorePeso(PregnancyWheel.pregnancyWeekNum(day));

            String lMin = "";
            if (min > 99.9f)
                lMin = DateHelper.roundedNumber(min, 0);
            else
                lMin = DateHelper.roundedNumber(min, 1);


            s = lMin + " - " +
                    (max > 99.9f ? DateHelper.roundedNumber(max, 0) : DateHelper.roundedNumber(max, 1)) + " Kg";


        }
        return s;
    }

    /**
     * Reports how far the latest weight is outside today's band: negative below the minimum,
     * positive above the maximum, zero inside. Example: with a band of 62.95 to 65.5, a last
     * weight of 61.0 gives -1.95, shown with one decimal. Only deltas above 99.9 lose the decimal.
     */
    public String calcolaVariazione(Integer day) {

        String s = "";
        if(getBalanceMeasurementList() == null || getBalanceMeasurementList().size() < 1 ){
            s = "";
        }else {
            if (day == null)
                day = PregnancyWheel.pregnancyElapsedDays();

            Float max = calcolaEstremoSuperiorePeso(PregnancyWheel.pregnancyWeekNum(day));
            Float min = calcolaEstremoInferiorePeso(PregnancyWheel.pregnancyWeekNum(day));

            Double lastWeight = BalanceMeasurementDao.getLastWeight();

            if (lastWeight != null) {

                double delta = 0d;
                if (lastWeight < min) {
                    delta = lastWeight - min;
                } else if (lastWeight > max) {
                    delta = lastWeight - max;
                }

                s = ( delta >99.9f ? DateHelper.roundedNumber(delta, 0) : DateHelper.roundedNumber(delta, 1)) + " Kg";
            }else{
                 s = "0 Kg";
            }
        }
        return s;
    }

    /**
     * Unboxes the start weight, so it must not be null whenever measurements exist.
     */
    public String pesoIniziale() {
        String s = "";
        if (getBalanceMeasurementList() == null || getBalanceMeasurementList().size() < 1) {
            s = "";
        } else {

            Double startWeight = PregnancyWheel.getCurrentPregnancy().getStartWeight();

            s = startWeight > 99.9d ? DateHelper.roundedNumber(startWeight, 0)+" Kg" : DateHelper.roundedNumber(startWeight, 1)+" Kg";
        }
        return s;
    }

    /**
     * Formats the week-41 band, which is the start weight plus the end-of-pregnancy deltas.
     * Example: start 60 in the 18.5 to 25 bracket gives 71.5 to 76.0. The unit here is joined
     * without a space.
     */
    public String pesoFinale(Float weight, Float height) {

        String s = "";
        if (getBalanceMeasurementList() == null || getBalanceMeasurementList().size() < 1) {
            s = "";
        } else {
            Double startWeight = PregnancyWheel.getCurrentPregnancy().getStartWeight();


            Float max = calcolaEstremoSuperiorePeso(41);
            Float min = calcolaEstremoInferiorePeso(41);

            String lMin = "";

            if (min > 99.9f)
                lMin = DateHelper.roundedNumber(min, 0);
            else
                lMin = DateHelper.roundedNumber(min, 1);

            s = lMin + " - " +
                    (max > 99.9f ? DateHelper.roundedNumber(max, 0) : DateHelper.roundedNumber(max, 1)) + "Kg";
        }

        return s;
    }

    /**
     * Hides every menu item and shows the add item only when the pregnancy's getCurrent is 1, then
     * asks the activity to redraw the menu.
     */
    public void loadMenu(){
        ((MainActivity)getActivity()).setMenuItemsNoVisibility();

        if(PregnancyWheel.getCurrentPregnancy().getCurrent() != null && PregnancyWheel.getCurrentPregnancy().getCurrent() == 1)
            ((MainActivity)getActivity()).setMenuItemVisibility(R.id.menu_option_add_weight);


        ((MainActivity)getActivity()).redrawMenu();
    }


    /**
     * Total gain added to the start weight after week 40 for the upper bound, using the same
     * brackets as deltaMax.
     */
    public static Double deltaMaxFineGravidanza() {
        Double result = null;
        Double imc = calcolaIMC();
        if (imc == null) {
            result = Double.valueOf(0);
        } else if (imc < 18.5d) {
            result = Double.valueOf(18);
        } else if (imc < 25d) {
            result = Double.valueOf(16);
        } else if (imc < 30d) {
            result = Double.valueOf(11.5);
        } else {
            result = Double.valueOf(9);
        }

        return result;
    }

    /**
     * Total gain added to the start weight after week 40 for the lower bound, using the same
     * brackets as deltaMin.
     */
    public static Double deltaMinFineGravidanza() {
        Double result = null;
        Double imc = calcolaIMC();

        if (imc == null) {
            result = Double.valueOf(0);
        } else if (imc < 18.5d) {
            result = Double.valueOf(12.5);
        } else if (imc < 25d) {
            result = Double.valueOf(11.5);
        } else if (imc < 30d) {
            result = Double.valueOf(7);
        } else {
            result = Double.valueOf(5);
        }
        return result;
    }

}
