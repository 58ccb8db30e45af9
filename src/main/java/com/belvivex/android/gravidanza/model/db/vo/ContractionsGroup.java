/*
 * Persisted group of contractions, stamped with its creation time and linked to its members
 * through Contractions.idgroup. isInAlarm loads the members and flags the group when the shortest
 * rest between one contraction's end and the next one's start, or the longest duration, crosses
 * the static thresholds. getTextualDate builds a display date from the format_date resource, and
 * getContractions returns the members newest first.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import android.content.Context;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ContractionsGroup extends DBElement<ContractionsGroup> {
    /**
     * These thresholds are static and mutable, so a change applies to every group. They are
     * compared in seconds against timestamp differences.
     */
    public static long offsetContractionBirth = 600;
    public static long durationContractionBirth = 40;
    long date;

    public ContractionsGroup() {
        date = DateHelper.date2TimeStamp(new Date());
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isInAlarm() {
        // The query has no ORDER BY, so gaps are measured in whatever order find returns the rows.
        List<Contractions> contractions = Contractions.find(Contractions.class, "idgroup=?", "" + getId());
        long timeoffset = Long.MAX_VALUE;
        long duration = 0;

        if (contractions.size() > 0) {

            if (contractions.get(0).getDurationTotSecond() > duration)
                duration = contractions.get(0).getDurationTotSecond();
            // Holds the previous contraction's end, not its start, so the gaps measured are rest
            // periods.
            long precStart = contractions.get(0).getEnd();
            if (contractions.size() > 1) {
                for (int i = 1; i < contractions.size(); i++) {
                    if (contractions.get(i).getDurationTotSecond() > duration)
                        duration = contractions.get(i).getDurationTotSecond();
                    if ((contractions.get(i).getStart() - precStart) < timeoffset) {
                        timeoffset = contractions.get(i).getStart() - precStart;
                    }
                    precStart = contractions.get(i).getEnd();
                }

            }
        }

        // Either condition is enough. With no members the result is false, and with one member
        // only the duration matters. Example: 1000-1030 and 1500-1550 give a gap of 470 and a
        // duration of 50, so the result is true.
        return (timeoffset <= offsetContractionBirth || duration > durationContractionBirth);
    }

    public String getTextualDate(Context context) {
        String output = "";
        if (date > 0) {
            try {
                String ff = context.getResources().getString(R.string.format_date);
                // Each slash-separated piece becomes one space-separated part. For a format such
                // as dd/MM/yyyy, the year piece is left out in the current year, which leaves a
                // trailing space.
                String[] ffsplit = ff.split("\\/");
                for (String v : ffsplit) {
                    if (output.length() > 0)
                        output += " ";

                    if (v.toLowerCase().contains("m")) {
                        Calendar c = new GregorianCalendar();
                        c.setTime(DateHelper.timestamp2Date(date));

                        // Calendar.MONTH is zero-based, so index 0 is the first entry of the
                        // months array.
                        output += context.getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)];
                    } else if (v.toLowerCase().contains("y")) {
                        Calendar c = new GregorianCalendar();
                        c.setTime(new Date());
                        int year = c.get(Calendar.YEAR);
                        c.setTime(DateHelper.timestamp2Date(date));
                        int cyear = c.get(Calendar.YEAR);
                        if (year != cyear)
                            output += cyear;
                    } else {
                        String s = DateHelper.date2TexualDate(DateHelper.timestamp2Date(date), v);
                        output += s;
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as a missing resource or a short months array, gives an empty
                // string.
                output = "";
            }
        }
        return output;
    }

    public List<Contractions> getContractions() {
        // An unsaved group has no id and gets an empty list instead of a query.
        if (getId() != null && getId() >= 1) {
            return Contractions.find(Contractions.class, " idgroup = ? ", new String[]{getId().toString()}, null, "start DESC", null);
        } else return new ArrayList<Contractions>();
    }

}
