/*
 * Persisted text entry keyed by an int day number, saved with the base-class bookkeeping and no
 * overrides.
 */
package com.belvivex.android.gravidanza.model.db.vo;

public class Notegiornata extends DBElement<Notegiornata> {

    int daynum;
    String text;

    public int getDaynum() {
        return daynum;
    }

    public void setDaynum(int daynum) {
        this.daynum = daynum;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
