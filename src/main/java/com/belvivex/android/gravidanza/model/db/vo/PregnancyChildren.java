/*
 * Holds one child linked to a pregnancy by that pregnancy's id, with a name, a sex code and a
 * birth time kept as a long timestamp, which it converts to and from text in
 * DateHelper.ITALIAN_DATEFORMAT.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.orm.dsl.Ignore;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

/**
 * A child of a pregnancy, with its name, sex and birth date time.
 */
public class PregnancyChildren extends DBElement<PregnancyChildren> {

    @Ignore
    public static final int SEX_UNKNOW = 0;
    @Ignore
    public static final int SEX_MALE = 1;
    @Ignore
    public static final int SEX_FEMALE = 2;
    @Ignore
    public static final int SEX_MIXED = 3;

    /**
     * Id of the owning pregnancy, a primitive long, so it is 0 until set and getIdPregnancy never
     * returns null.
     */
    private long pregnancy;
    private long birthdatetime;
    private String name;
    private Integer sex;

    public PregnancyChildren() {
    }

    public PregnancyChildren (long pregnancyId) {
        this.pregnancy = pregnancyId;
    }

    public Long getIdPregnancy() {
        return pregnancy;
    }

    public void setIdPregnancy(Long idPregnancy) {
        this.pregnancy = idPregnancy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        // A sex that was never set reads as SEX_UNKNOW, 0.
        if (sex == null) {
            return PregnancyChildren.SEX_UNKNOW;
        }
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public long getBirthdatetime() {
        return birthdatetime;
    }

    public String getBirthTextualDateTime() {
        return DateHelper.date2TexualDate(DateHelper.timestamp2Date(birthdatetime),DateHelper.ITALIAN_DATEFORMAT);
    }

    public void setBirthdatetime(long birthdatetime) {
        this.birthdatetime = birthdatetime;
    }

    public void setBirthTextualDateTime(String birthdatetime) {
        // Parses the text with ITALIAN_DATEFORMAT, passing null as the third argument, and stores
        // the resulting timestamp; getBirthTextualDateTime formats it back with the same pattern.
        this.birthdatetime = DateHelper.date2TimeStamp(DateHelper.textualDate2Date(birthdatetime,DateHelper.ITALIAN_DATEFORMAT,null));
    }
}
