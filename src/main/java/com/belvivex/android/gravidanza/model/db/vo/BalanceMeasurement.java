/*
 * Persisted weight reading tied to a day. Its date goes in and out through
 * DateHelper.getStartingDay, and each save path also updates the last measurement cached by
 * BalanceMeasurementDao.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.belvivex.android.gravidanza.model.db.dao.BalanceMeasurementDao;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

public class BalanceMeasurement extends DBElement<BalanceMeasurement> {
    Long whenDate;

    Double weight;

    public Long getWhenDate() {
        // An unset date reads as 0 rather than null.
        return whenDate == null ? 0 : DateHelper.getStartingDay(whenDate);
    }

    public void setWhenDate(Long whenDate) {
        // A null argument is ignored, so the earlier date is kept.
        if (whenDate != null)
            this.whenDate = DateHelper.getStartingDay(whenDate);
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    @Override
    public String getType() {
        return "wnote";
    }

    @Override
    public void save() {
        super.save();
        // Runs after the whole chain: DBElement.save() reaches the two overrides below, which
        // store this object, and then this line clears the cache again.
        BalanceMeasurementDao.setLastMeasurement(null);
    }

    @Override
    public void save(boolean toMerge) {
        super.save(toMerge);
        BalanceMeasurementDao.setLastMeasurement(this);
    }

    @Override
    public void save(boolean toMerge, Long internalupdatedvalue) {
        super.save(toMerge, internalupdatedvalue);
        BalanceMeasurementDao.setLastMeasurement(this);
    }

    public void saveGuid(){
        // Saves only when a non-empty guid is set; super.save() still dispatches to save(boolean)
        // here, so the cache ends up holding this object.
        if(getGuid()!=null && getGuid().length()>0)
            super.save();
    }
}
