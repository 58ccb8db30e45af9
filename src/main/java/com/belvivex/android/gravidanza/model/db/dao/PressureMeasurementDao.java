/*
 * Reads and writes daily blood pressure measurements. Queries skip rows marked deleted, and a day
 * is the span from one midnight to the next, built with a Calendar. saveMeasurement keeps one live
 * measurement per day. getAll and getByDayNum take their dates from the current pregnancy in
 * PregnancyWheel, counting from its getDumRet value.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.api.entities.WNoteEntity;
import com.belvivex.android.gravidanza.model.db.vo.PressureMeasurement;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PressureMeasurementDao extends AbstractDao<PressureMeasurement, ApiElement,ConcreteAdapter<ApiElement,PressureMeasurement>> {


    public static void resetDao()
    {

    }

    /**
     * Returns the newest live measurement dated no later than the end of today, so future-dated
     * rows are ignored. With no rows it returns an unsaved default with min 90 and max 120.
     */
    public static PressureMeasurement getLastPressureMeasurement()
    {
        Class c = PressureMeasurement.class;


        Long currentTimeStamp = DateHelper.getEndingDay(DateHelper.date2TimeStamp(new Date()));


        List<PressureMeasurement> pressures = PressureMeasurement.find( c, "(deleted IS NULL OR deleted < 1) AND (when_date <=?)", new String[]{currentTimeStamp+""}, null, "when_date DESC", null);
        PressureMeasurement p = null;

        if (pressures!=null && pressures.size()>0)
            p = pressures.get(0);
        else
        {

            p = new PressureMeasurement();
            p.setPressure_min(90D);
            p.setPressure_max(120D);

        }


        return p;

    }

    /**
     * Uses the same query but takes the second row, the one before the latest; fewer than two rows
     * give the unsaved 90/120 default.
     */
    public static PressureMeasurement getPrevLastPressureMeasurement()
    {
        Class c = PressureMeasurement.class;


        Long currentTimeStamp = DateHelper.getEndingDay(DateHelper.date2TimeStamp(new Date()));


        List<PressureMeasurement> pressures = PressureMeasurement.find( c, "(deleted IS NULL OR deleted < 1) AND (when_date <=?)", new String[]{currentTimeStamp+""}, null, "when_date DESC", null);
        PressureMeasurement p = null;

        if (pressures!=null && pressures.size()>1)
            p = pressures.get(1);
        else
        {

            p = new PressureMeasurement();
            p.setPressure_min(90D);
            p.setPressure_max(120D);

        }


        return p;

    }

    @Override
    PressureMeasurement instantiateDbElement() {
        return new PressureMeasurement();
    }

    @Override
    ApiElement instantiateApiElement(String json) {

        Gson gson = new Gson();
         return  gson.fromJson(json,WNoteEntity.class);

    }


    public static PressureMeasurement saveMeasurement(PressureMeasurement b)
    {

        if (b!=null)
        {

            b.setDeleted(0);

            Long whenDate = b.getWhenDate();

            Calendar c = new GregorianCalendar();
            c.setTime(DateHelper.timestamp2Date(b.getWhenDate()));


            // Example: a whenDate at 15:30 gives a start at 00:00 that day and an end at 00:00 the
            // next; the range is half-open, so a row at exactly the next midnight belongs to the
            // next day.
            c.set(Calendar.HOUR_OF_DAY,0);
            c.set(Calendar.MINUTE,0);
            c.set(Calendar.SECOND,0);

            Long start = DateHelper.date2TimeStamp(c.getTime());

            c.add(Calendar.DAY_OF_YEAR,1);

            Class c1 = PressureMeasurement.class;

            Long end = DateHelper.date2TimeStamp(c.getTime());

            // one measurement per day: drop the ones already saved for that day
            List<PressureMeasurement> elements = PressureMeasurement.find( c1, "deleted<? AND when_date >= ? AND when_date < ?",  "1", ""+start,""+end);

            if (elements!=null && elements.size()>0)
                for (PressureMeasurement _b : elements)
                    _b.delete();

            // deleted was forced to 0 above, so the saved row counts as live in every query here.
            b.save();


        }



        return b;
    }


    /**
     * The range runs from getDumRet to the expected date and is stretched to now once the expected
     * date has passed, so later measurements still appear; the result is oldest first.
     */
    public static List<PressureMeasurement> getAll()
    {

        List<PressureMeasurement> measurements = new ArrayList<PressureMeasurement>();
        PressureMeasurement p = new PressureMeasurement();

        Long startDate = PregnancyWheel.getCurrentPregnancy().getDumRet();
        Long endDate = PregnancyWheel.getCurrentPregnancy().getExpectedDate();

        if (endDate < DateHelper.date2TimeStamp(new Date()))
            endDate = DateHelper.date2TimeStamp(new Date());


        measurements = PressureMeasurement.find( PressureMeasurement.class, "deleted < ? AND when_date >= ? AND when_date < ? ", new String[]{"1",startDate+"",endDate+""}, null, "when_date ASC", null);


        return  measurements;
    }




    /**
     * dataSetIndex counts days from getDumRet, so 0 is that day and 3 is three days later. Returns
     * the first live measurement in that day's window, or null when there is none.
     */
    public static PressureMeasurement getByDayNum(int dataSetIndex)
    {

        Calendar c = new GregorianCalendar();
        c.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
        c.add(Calendar.DAY_OF_YEAR,dataSetIndex);


        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);

        Long start = DateHelper.date2TimeStamp(c.getTime());

        c.add(Calendar.DAY_OF_YEAR,1);

        Class c1 = PressureMeasurement.class;

        Long end = DateHelper.date2TimeStamp(c.getTime());

        List<PressureMeasurement> measurements = PressureMeasurement.find( c1, "deleted < ? AND when_date >= ? AND when_date<?",  "1", ""+start,""+end);

        return (measurements!=null && measurements.size()>0) ? measurements.get(0) : null;

    }






}
