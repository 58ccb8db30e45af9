/*
 * Persisted single contraction with start and end timestamps, a group id and derived durations.
 * startContraction and endContraction stamp the current time, a running contraction has end 0, and
 * the getCurrent methods measure it against now. Differences are treated as seconds and split into
 * whole minutes and leftover seconds by the private delay helpers. getPrevious looks up the
 * nearest earlier contraction and caches it, and isInAlarm compares against it using the two
 * thresholds.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import android.util.Log;

import com.orm.dsl.Ignore;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;
import java.util.List;

public class Contractions extends DBElement<Contractions> {

    public long start;

    public long end;

    public long idgroup;

    /**
     * Largest start-to-start gap, 300 seconds, that still counts toward an alarm.
     */
    @Ignore
    public static final int MIN_CONTRACTION_OFFSET = 5 * 60;

    /**
     * A contraction must last longer than this many seconds to count toward an alarm.
     */
    @Ignore
    public static final int MAX_CONTRACTION_DURATION = 40;

    @Ignore
    Contractions previous;
    @Ignore
    Boolean isFirst;

    public void startContraction() {
        Date d = new Date();
        start = DateHelper.date2TimeStamp(d);
        end = 0;
    }

    @Override
    public String getType() {
        return "contraction";
    }


    private long getDelaySeconds(long t0) {
        if (start == 0 || t0 == 0) return 0;
        // Leftover seconds after whole minutes: start 1000 and t0 1130 give 130 - 2*60 = 10.
        return (t0 - start) - getDelayMinutes(t0) * 60l;
    }

    private long getDelayMinutes(long t0) {
        if (start == 0 || t0 == 0) return 0;
        // Both operands are long, so the division truncates; a zero start or t0 yields 0.
        return (long) Math.floor((t0 - start) / 60);
    }

    public long getDurationMinutes() {
        return getDelayMinutes(end);
    }

    public long getDurationSecond() {
        return getDelaySeconds(end);
    }

    public long getDurationTotSecond() {
        if (end > 0 && start > 0) {
            return (end - start);
        } else return 0;
    }


    public void endContraction() {
        Date d = new Date();
        end = DateHelper.date2TimeStamp(d);
    }

    public long getCurrentSeconds() {
        long now = DateHelper.date2TimeStamp(new Date());
        return getDelaySeconds(now);
    }

    public long getCurrentMinutes() {
        long now = DateHelper.date2TimeStamp(new Date());
        return getDelayMinutes(now);
    }

    public long getCurrentTotSeconds() {
        if (start != 0) {
            long now = DateHelper.date2TimeStamp(new Date());
            return now - start;
        } else return 0;

    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getIdgroup() {
        return idgroup;
    }

    public void setIdgroup(long group) {
        this.idgroup = group;
    }

    public void setPrevious(Contractions previous) {
        this.previous = previous;
    }

    public Contractions getPrevious() {
        if (previous == null) {
            isFirst = true;
            // Newest row from any group whose start is earlier than this one. An empty result
            // leaves previous null, so the query runs again on the next call.
            List<Contractions> contractions = find(Contractions.class, "start < ?", new String[]{getStart() + ""}, null, "start DESC", "1");
            if (contractions != null && contractions.size() > 0) {
                previous = contractions.get(0);
                isFirst = false;
            }
        }

        return previous;
    }

    public boolean isInAlarm() {
        Contractions prec = getPrevious();

        if (prec == null) {
            Log.d("sdf", "sdf");
        }
        // A missing previous or an unset start makes the gap Long.MAX_VALUE, and an unfinished
        // contraction gets Long.MIN_VALUE, so either one fails the test below.
        long timeOffset = (prec != null && getStart() >= 1) ? getStart() - prec.getStart() : Long.MAX_VALUE;
        long duration = getDurationTotSecond() < 1 ? Long.MIN_VALUE : getDurationTotSecond();

        // Example: previous start 1000, start 1200 and end 1250 give a gap of 200 and a duration
        // of 50, so the result is true.
        return (timeOffset < MIN_CONTRACTION_OFFSET && duration > MAX_CONTRACTION_DURATION);
    }
}
