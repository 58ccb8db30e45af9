package com.belvivex.android.gravidanza.model.db.vo;

/**
 * Advice text for one pregnancy week and one of its five sections (0 to 4).
 */
public class Advice extends DBElement<Advice> {

    Integer week;
    /**
     * Integer, so a row without a section reads as null.
     */
    Integer section;
    String text;

    public void setWeek(Integer week) {
        this.week = week;
    }

    public String getText() {
        return text;
    }
}
