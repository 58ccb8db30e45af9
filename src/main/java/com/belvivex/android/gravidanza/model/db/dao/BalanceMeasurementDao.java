/*
 * Reads and writes weight measurements for the current pregnancy and keeps a static cache of the
 * most recent one. Most queries bound dates using PregnancyWheel's current pregnancy, from
 * getDumRet up to the expected date, or up to the present if that date has passed. They also skip
 * rows whose deleted flag is 1 or more. Both save methods first delete rows dated the same
 * calendar day, so each day ends up with one reading. Server replies reach resync, which matches
 * the local row by luid and then either stores the server guid or deletes the row.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.entities.WNoteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.WNoteEntity;
import com.belvivex.android.gravidanza.model.api.messages.ApiOperationResponse;
import com.belvivex.android.gravidanza.model.db.vo.BalanceMeasurement;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BalanceMeasurementDao extends AbstractDao<BalanceMeasurement, WNoteEntity, WNoteAdapter>{

    /**
     * Cached newest measurement shared by all callers; null means not loaded yet or nothing found,
     * so getLastMeasurement queries again.
     */
    private static BalanceMeasurement lastMeasurement = null;

    /**
     * Drops the cached measurement so the next getLastMeasurement reads the database again.
     */
    public static void resetDao(){
        try{ lastMeasurement = null; }catch(Exception ex){}
    }

    /**
     * Fills the cache lazily through loadLastMeasurement; when that query finds no row the result
     * stays null and the next call queries again.
     */
    public static BalanceMeasurement getLastMeasurement() {
        if( lastMeasurement == null ){
            loadLastMeasurement();
        }
        return lastMeasurement;
    }

    /**
     * Replaces the cache only with a non-null measurement that is at least as recent. A cached row
     * without a date is replaced, and a new row without a date never displaces a dated one.
     * Example: with cached date 100, a new date of 90 keeps 100, while a new date of 100 replaces
     * it, so ties go to the latest call.
     */
    public static void setLastMeasurement(BalanceMeasurement last_measurement) {
        if( last_measurement != null ) {
            if (lastMeasurement == null) {
                lastMeasurement = last_measurement;
            } else {
                Long currentTimeStamp = lastMeasurement.getWhenDate();
                Long actualTimeStamp = last_measurement.getWhenDate();
                if (currentTimeStamp == null) {
                    lastMeasurement = last_measurement;
                } else {
                    if (actualTimeStamp != null) {
                        if (currentTimeStamp <= actualTimeStamp) {
                            lastMeasurement = last_measurement;
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the weight of the newest live row dated no later than the end of today, ignoring
     * pregnancy bounds, or null if there is none; here rows with a NULL deleted flag count as
     * live.
     */
    public static Double getLastWeight(){
        Long currentTimeStamp = DateHelper.getEndingDay(DateHelper.date2TimeStamp(new Date()));
        List<BalanceMeasurement> values = BalanceMeasurement.find(BalanceMeasurement.class,
                "(deleted IS NULL OR deleted < 1) AND (when_date <= ?)",
                new String[]{""+currentTimeStamp}, null, "when_date DESC", null);
        if(values != null){
            if(values.size()>=1){
                return values.get(0).getWeight();
            }
        }
        return null;
    }

    /**
     * Loads the single newest live row in the current pregnancy's window into the cache, leaving
     * the cache unchanged when the query finds nothing.
     */
    private static void loadLastMeasurement(){
        Long startDate = PregnancyWheel.getCurrentPregnancy().getDumRet();
        Long endDate =  PregnancyWheel.getCurrentPregnancy().getExpectedDate();
        // Once the expected date has passed, the window is stretched to now so later readings are
        // still found.
        if(endDate<DateHelper.date2TimeStamp(new Date())){
            endDate = DateHelper.date2TimeStamp(new Date());
        }
        List<BalanceMeasurement> measurements = BalanceMeasurement.find(BalanceMeasurement.class,
                "deleted < ? AND when_date >= ? AND when_date<?", new String[]{"1", ""+startDate, ""+endDate},
                null, "when_date DESC", "1");
        if(measurements != null) {
            if (measurements.size() > 0) {
                lastMeasurement = measurements.get(0);
            }
        }
    }


    @Override
    BalanceMeasurement instantiateDbElement() {
        return new BalanceMeasurement();
    };

    @Override
    WNoteEntity instantiateApiElement(String apiObjectString) {
        Gson gson = new Gson();
        return  gson.fromJson(apiObjectString, WNoteEntity.class);
    };


    /**
     * Keeps at most one measurement per calendar day: every other row already dated that day is
     * removed before this one is saved; an edited measurement keeps its own row.
     */
    public static BalanceMeasurement saveMeasurement(BalanceMeasurement b){
        // A null argument is returned untouched; otherwise the row is revived by clearing deleted
        // before anything is stored.
        if( b != null ){
            b.setDeleted(0);
            Long date = null;
            if(b.getWhenDate() != null)date = b.getWhenDate().longValue();
            // Without a date the row is saved with no removal of same-day rows.
            if( date != null ){
                // The day window runs from local midnight to 23:59:59 on the measurement's date,
                // in GregorianCalendar's default time zone.
                Calendar c = new GregorianCalendar();
                c.setTime(DateHelper.timestamp2Date(date));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                Long start = DateHelper.date2TimeStamp(c.getTime());
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                Long end = DateHelper.date2TimeStamp(c.getTime());
                List<BalanceMeasurement> elements = BalanceMeasurement.find(BalanceMeasurement.class,
                        "when_date >= ? AND when_date < ?", new String[]{"" + start, "" + end});
                if (elements != null) {
                    if (elements.size() > 0) {
                        for (BalanceMeasurement _b : elements) {
                            // For a new measurement getId() is null, so equals never matches and
                            // every row of that day is deleted; for an edit, its own row survives
                            // and is overwritten by save.
                            if (!_b.getId().equals(b.getId()))
                                _b.delete();
                        }
                    }
                }
            }
            b.save();
        }
        return b;
    }

    /**
     * Uses the same day window as the single-argument version, but deletes every row of that day,
     * including one carrying b's id, then saves with toMerge passed through to save.
     */
    public static BalanceMeasurement saveMeasurement(BalanceMeasurement b, boolean toMerge){
        if( b != null ){
            b.setDeleted(0);
            Long date = null;
            if(b.getWhenDate() != null)date = b.getWhenDate().longValue();
            if( date != null ){
                Calendar c = new GregorianCalendar();
                c.setTime(DateHelper.timestamp2Date(date));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                Long start = DateHelper.date2TimeStamp(c.getTime());
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                Long end = DateHelper.date2TimeStamp(c.getTime());
                List<BalanceMeasurement> elements = BalanceMeasurement.find(BalanceMeasurement.class,
                        "when_date >= ? AND when_date < ?", new String[]{"" + start, "" + end});
                if (elements != null) {
                    if (elements.size() > 0) {
                        for (BalanceMeasurement _b : elements) {
                            _b.delete();
                        }
                    }
                }
            }
            b.save(toMerge);
        }
        return b;
    }

    /**
     * Returns live measurements with weight above 1 in the current pregnancy window, oldest first.
     */
    public static List<BalanceMeasurement> getAll(){
        List<BalanceMeasurement> output = new ArrayList<BalanceMeasurement>();
        BalanceMeasurement user = new BalanceMeasurement();
        Long startDate = PregnancyWheel.getCurrentPregnancy().getDumRet();
        Long endDate =  PregnancyWheel.getCurrentPregnancy().getExpectedDate();
        // If the expected date is past, the upper bound becomes this time tomorrow so that
        // readings taken today fall before the exclusive end.
        if(endDate<DateHelper.date2TimeStamp(new Date())){
            Calendar c = new GregorianCalendar();
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_YEAR, 1);
            endDate = DateHelper.date2TimeStamp(c.getTime());
        }
        if(PregnancyWheel.getCurrentPregnancy().getStartWeight() != null && PregnancyWheel.getCurrentPregnancy().getStartWeight()>5){
            if(PregnancyWheel.getCurrentPregnancy().getStartHeight() != null && PregnancyWheel.getCurrentPregnancy().getStartHeight()>40){
                //è possibile inserire il punto 0
            }
        }
        return  BalanceMeasurement.find(BalanceMeasurement.class,
                "deleted < ? AND when_date >= ? AND when_date < ? AND weight > ?", new String[]{"1", ""+startDate, ""+endDate, "1"},
                null, "when_date ASC", null);
    }

    /**
     * Looks up the day lying dataSetIndex days after getDumRet, e.g. 0 is that day itself and 7 a
     * week later; returns the first live row in that midnight-to-midnight span, or null.
     */
    public static BalanceMeasurement getByDayNum(int dataSetIndex){
        Calendar c = new GregorianCalendar();
        c.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
        c.add(Calendar.DAY_OF_YEAR, dataSetIndex);
        // HOUR_OF_DAY, as used in saveMeasurement.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Long start = DateHelper.date2TimeStamp(c.getTime());
        // Adding a whole day gives the next midnight as the exclusive end, so the span covers the
        // full day.
        c.add(Calendar.DAY_OF_YEAR, 1);
        Long end = DateHelper.date2TimeStamp(c.getTime());
        List<BalanceMeasurement> measurements = BalanceMeasurement.find(BalanceMeasurement.class,
                "deleted < ? AND when_date >= ? AND when_date<?", "1", ""+start, ""+end);
        if(measurements!= null){
            if(measurements.size()>0){
                return measurements.get(0);
            }
        }
        return null;
    }


    @Override
    public void sync(ApiOperationResponse apiOperationRequest, WNoteAdapter adapter) {
        resync(apiOperationRequest, adapter);
    }

    @Override
    public void resync(ApiOperationResponse apiOperationRequest, WNoteAdapter adapter) {
        // Replies without data or without an operation name are ignored.
        if( apiOperationRequest != null && apiOperationRequest.getData() != null && apiOperationRequest.getOp() != null ){
            Gson gson = new Gson();
            // The data object is turned back into JSON and parsed again so it arrives as a typed
            // WNoteEntity.
            WNoteEntity apiElement = instantiateApiElement( gson.toJson(apiOperationRequest.getData()) );
            BalanceMeasurement dbElement = null;
            try{
                // The luid carries the local row id; parse or lookup failures are swallowed and
                // leave dbElement null.
                dbElement = BalanceMeasurement.findById(BalanceMeasurement.class, Long.parseLong(""+apiElement.getLuid()));
            }catch(Exception ex){ }

            if(dbElement==null){
                // Second attempt for a luid rendered with a fraction: "12.0" fails Long.parseLong
                // but floors to 12 here.
                try {
                    dbElement = BalanceMeasurement.findById(BalanceMeasurement.class,
                            (long) Math.floor(Double.parseDouble("" + apiElement.getLuid())));
                }catch(Exception ex){}
            }

            // Nothing happens unless a local row was found and the server supplied a guid.
            if( dbElement != null && apiElement!=null && apiElement.getGuid()!=null) {

                if (apiOperationRequest.getOp().equals("add") ) {
                    //aggiorno il guid all'oggetto interno
                    dbElement.setGuid(apiElement.getGuid());

                    // The guid is persisted with saveGuid only when the row has a positive date
                    // and weight; otherwise it is set in memory only. The add and update branches
                    // act the same.
                    if( dbElement.getWhenDate()!=null && dbElement.getWhenDate()>0 && dbElement.getWeight()!=null && dbElement.getWeight()>0 ) {
                        dbElement.setGuid(apiElement.getGuid());
                        dbElement.saveGuid();
                    }
                }else if (apiOperationRequest.getOp().equals("update")) {

                    //aggiorno il guid all'oggetto interno
                    dbElement.setGuid(apiElement.getGuid());

                    if( dbElement.getWhenDate()!=null && dbElement.getWhenDate()>0 && dbElement.getWeight()!=null && dbElement.getWeight()>0 ) {
                        dbElement.setGuid(apiElement.getGuid());
                        dbElement.saveGuid();
                    }

                }else if(apiOperationRequest.getOp().equals("delete")) {
                    // A server delete removes the matching local row.
                    dbElement.delete();
                }
            }
        }
    }

}
