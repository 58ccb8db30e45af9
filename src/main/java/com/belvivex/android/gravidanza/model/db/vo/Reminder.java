/*
 * Persists a reminder made of a name, start and end timestamps, the caps_number,
 * caps_number_to_pick and pack_caps_number counts, and a pack start timestamp; getType tags the
 * record as "reminder".
 */
package com.belvivex.android.gravidanza.model.db.vo;

/**
 * DB element storing a generic reminder
 */
public class Reminder extends DBElement<Reminder> {

    /**
     * No field has a default, and each getter returns its field unchanged, so any value that was
     * never set reads as null.
     */
    String name;
    /**
     * The start and end values are only stored and returned; nothing in this class compares them
     * or checks that the end comes after the start.
     */
    Long start_datetime;
    Long end_datetime;
    /**
     * The three counts are plain Integers with no range check, so zero, negative or null values
     * pass through the setters unchanged.
     */
    Integer caps_number;
    Integer caps_number_to_pick;
    Integer pack_caps_number;
    Long pack_start_datetime;

    public Reminder() {
    }

    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return "reminder";
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStart_datetime() {
        return start_datetime;
    }

    public void setStart_datetime(Long start_datetime) {
        this.start_datetime = start_datetime;
    }

    public Long getEnd_datetime() {
        return end_datetime;
    }

    public void setEnd_datetime(Long end_datetime) {
        this.end_datetime = end_datetime;
    }

    public Integer getCaps_number() {
        return caps_number;
    }

    public void setCaps_number(Integer caps_number) {
        this.caps_number = caps_number;
    }

    public Integer getCaps_number_to_pick() {
        return caps_number_to_pick;
    }

    public void setCaps_number_to_pick(Integer caps_number_to_pick) {
        this.caps_number_to_pick = caps_number_to_pick;
    }

    public Integer getPack_caps_number() {
        return pack_caps_number;
    }

    public void setPack_caps_number(Integer pack_caps_number) {
        this.pack_caps_number = pack_caps_number;
    }

    public Long getPack_start_datetime() {
        return pack_start_datetime;
    }

    public void setPack_start_datetime(Long pack_start_datetime) {
        this.pack_start_datetime = pack_start_datetime;
    }
}
