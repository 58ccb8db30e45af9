/*
 * Persisted name/value setting stored as text, with creation and modification stamps and a hidden
 * flag; the typed readers parse the text on demand.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;

public class InternalSettings extends DBElement<InternalSettings> {
    public String settingName;
    public String settingValue;
    /**
     * Both stamps take the time of construction unless they are set later.
     */
    public long cdate = DateHelper.date2TimeStamp(new Date());
    public long mdate = DateHelper.date2TimeStamp(new Date());
    public int hidden = 0;

    public InternalSettings() {
        hidden = 0;
    }

    public long getCdate() {
        return cdate;
    }

    public void setCdate(long cdate) {
        this.cdate = cdate;
    }

    public long getMdate() {
        return mdate;
    }

    public void setMdate(int mdate) {
        this.mdate = mdate;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String value) {
        settingValue = value;
    }

    public Integer getIntValue() {
        // Null, or the text "null" in any case, gives null; other non-numeric text throws
        // NumberFormatException.
        return getSettingValue() != null && !getSettingValue().equalsIgnoreCase("null") ? Integer.parseInt(getSettingValue()) : null;
    }

    public Long getLongValue() {
        return getSettingValue() != null && !getSettingValue().equalsIgnoreCase("null") ? Long.parseLong(getSettingValue()) : null;
    }

    public Double getDoubleValue() {
        // Unlike the int and long readers, this has no null check, so a null value throws.
        return Double.parseDouble(getSettingValue());
    }

    public Boolean getBooleanValue() {
        try {
            // Boolean.parseBoolean gives true only for "true" ignoring case, so "1" and null both
            // give false.
            return Boolean.parseBoolean(getSettingValue());
        } catch (Exception ex) {
            return getIntValue() > 0;
        }
    }
}
