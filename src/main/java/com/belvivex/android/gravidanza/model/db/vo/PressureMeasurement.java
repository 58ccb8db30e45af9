/*
 * Stores one blood pressure reading, as a minimum, a maximum and a comment, keyed by day. The
 * timestamp is cut to the start of its day in the setter and again in the getter. Each save
 * overload first deletes the stored rows whose when_date lies between that day's start and end,
 * then delegates to DBElement.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.belvivex.android.gravidanza.model.utils.DateHelper;

/**
 * A blood pressure measurement; at most one is kept per day.
 */
public class PressureMeasurement extends DBElement<PressureMeasurement> {

    Long whenDate;
    Double pressure_min;
    Double pressure_max;
    String comment;

    public PressureMeasurement() {

    }

    @Override
    public String getType() {
        return "pnote";
    }

    public Long getWhenDate() {
        // A null date reads as 0L, which the save overloads take as no date, and so they skip the
        // delete.
        if (whenDate == null) return 0L;
        return DateHelper.getStartingDay(whenDate);
    }

    public void setWhenDate(Long when_date) {
        // A null argument is ignored, so the previous date stays in place rather than being
        // cleared.
        if (when_date != null) {
            this.whenDate = DateHelper.getStartingDay(when_date);

        }
    }

    public Double getPressure_min() {
        return pressure_min;
    }

    public void setPressure_min(Double pressure_min) {
        this.pressure_min = pressure_min;
    }

    public Double getPressure_max() {
        return pressure_max;
    }

    public void setPressure_max(Double pressure_max) {
        this.pressure_max = pressure_max;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public void save() {
        // replace any measurement already stored for the same day
        if (getWhenDate() != null && getWhenDate() > 0) {
            // An exception from the day bounds or from the delete is caught and dropped, so the
            // save below still runs when the delete fails.
            try {
                Long whenDateStart = DateHelper.getStartingDay(getWhenDate());
                Long whenDateEnd = DateHelper.getEndingDay(getWhenDate());
                // The bounds are passed as strings; for a reading at 15:30 the delete covers the
                // rows from 00:00 of that day up to the end returned by DateHelper.getEndingDay.
                deleteAll(PressureMeasurement.class, "when_date>=? AND when_date <=?", ""+whenDateStart,""+whenDateEnd);
            } catch (Exception e) {
            }
        }
        super.save();
    }

    @Override
    public void save(boolean savedInCloud) {
        // Same delete-then-save steps as save(), repeated in each overload.
        if (getWhenDate() != null && getWhenDate() > 0) {
            try {
                Long whenDateStart = DateHelper.getStartingDay(getWhenDate());
                Long whenDateEnd = DateHelper.getEndingDay(getWhenDate());
                deleteAll(PressureMeasurement.class, "when_date>=? AND when_date <=?", ""+whenDateStart,""+whenDateEnd);
            } catch (Exception e) {
            }
        }
        super.save(savedInCloud);
    }

    @Override
    public void save(boolean savedInCloud, Long updatedValue) {
        if (getWhenDate() != null && getWhenDate() > 0) {
            try {
                Long whenDateStart = DateHelper.getStartingDay(getWhenDate());
                Long whenDateEnd = DateHelper.getEndingDay(getWhenDate());
                deleteAll(PressureMeasurement.class, "when_date>=? AND when_date <=?", ""+whenDateStart,""+whenDateEnd);
            } catch (Exception e) {
            }
        }
        super.save(savedInCloud, updatedValue);
    }
}
