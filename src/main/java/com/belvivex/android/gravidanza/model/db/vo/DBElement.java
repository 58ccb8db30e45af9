/*
 * Base record that adds sync bookkeeping to its subclasses: creation and update stamps, an
 * internal update stamp, a deleted flag, a luid and a guid. The three save overloads funnel into
 * save(boolean, Long), which fills in defaults before the database write. Because they call
 * through this, an override of save(boolean, Long) runs on every path. saveMultiValues applies
 * similar stamping to a list and writes the list in one transaction.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.orm.SugarRecord;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;
import java.util.List;

public class DBElement<T extends SugarRecord<T>> extends SugarRecord<T> {

    String type;
    /**
     * Starts empty rather than null.
     */
    String guid = "";
    Long createdAt;
    Long updateAt;
    Long internalupdated;
    Integer deleted;
    String luid;
    Integer tosync;


    public Long getInternalupdated() {
        return internalupdated;
    }

    public void setInternalupdated(Long internalupdated) {
        this.internalupdated = internalupdated;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long created_at) {
        createdAt = created_at;
    }

    public Long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Long update_at) {
        updateAt = update_at;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public Integer getTosync() {
        return tosync;
    }

    public void setTosync(Integer tosync) {
        this.tosync = tosync;
    }

    @Override
    public void save() {
        // Plain saves are merge saves, so internalupdated becomes the current time.
        this.save(true);
    }

    public void save(boolean toMerge) {
        // The fallback value only matters when toMerge is false: with updateAt null and createdAt
        // 500, the value stored is 500.
        this.save(toMerge, updateAt == null ? createdAt : updateAt);
    }

    public void save(boolean toMerge, Long internalupdatedvalue) {
        // createdAt is set once, on the first save or whenever it is below 1; updateAt is
        // refreshed on every save.
        if (createdAt == null || createdAt < 1)
            createdAt = DateHelper.date2TimeStamp(new Date());
        updateAt = DateHelper.date2TimeStamp(new Date());
        if (toMerge)
            internalupdated = DateHelper.date2TimeStamp(new Date());
        else {
            // A null value is stored as -1.
            Long insupdated = internalupdatedvalue == null ? -1 : internalupdatedvalue;
            internalupdated = insupdated;
        }
        // Defaults luid to "1" and deleted to 0 when they are unset.
        if (luid == null || luid.length() < 1)
            luid = "1";
        if (deleted == null)
            deleted = 0;
        super.save();
    }

    public static <U extends DBElement<?>> void saveMultiValues(List<U> values, boolean toMerge, Long internalupdatedvalue) {
        for (U val : values) {

            // In the merge branch only internalupdated is stamped; createdAt, luid and updateAt
            // stay as they are.
            if (toMerge) {
                val.setInternalupdated(DateHelper.date2TimeStamp(new Date()));
            } else {
                Long insupdated = internalupdatedvalue == null ? -1 : internalupdatedvalue;
                val.setInternalupdated(insupdated);
                if (val.getCreatedAt() == null || val.getCreatedAt() < 1)
                    val.setCreatedAt(DateHelper.date2TimeStamp(new Date()));
                if (val.getLuid() == null || val.getLuid().length() < 1)
                    val.setLuid("1");
                val.setUpdateAt(DateHelper.date2TimeStamp(new Date()));
            }
            if (val.getDeleted() == null)
                val.setDeleted(0);
        }
        // Writes the whole list in one transaction.
        SugarRecord.saveInTx(values);
    }

    public static <U extends DBElement<?>> void saveMultiValues(List<U> values, boolean toMerge) {
        saveMultiValues(values, toMerge, null);
    }

    public static <U extends DBElement<?>> void saveMultiValues(List<U> values) {
        saveMultiValues(values, true, null);
    }
}
