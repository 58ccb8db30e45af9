/*
 * A reminder as exchanged with the server: a name, a start and end, three counts and the start of
 * a pack. All are plain fields with getters and setters.
 */
package com.belvivex.android.gravidanza.model.api.entities;

/**
 * Reminder record. The date fields travel as text in DateHelper.API_DATEFORMAT.
 */
public class ReminderEntity extends ApiElement {
	String name;
	String start_datetime;
	String end_datetime;
	/**
	 * The three counts are boxed Integers, so null stands for a value that was never set. A caller
	 * unboxing them into an int must check for null first, or it gets a NullPointerException.
	 */
	Integer caps_number;
	Integer caps_number_to_pick;
	Integer pack_caps_number;
	String pack_start_datetime;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getStart_datetime() {
		return start_datetime;
	}

	public void setStart_datetime(final String start_datetime) {
		this.start_datetime = start_datetime;
	}

	public String getEnd_datetime() {
		return end_datetime;
	}

	public void setEnd_datetime(final String end_datetime) {
		this.end_datetime = end_datetime;
	}

	public Integer getCaps_number() {
		return caps_number;
	}

	public void setCaps_number(final Integer caps_number) {
		this.caps_number = caps_number;
	}

	public Integer getCaps_number_to_pick() {
		return caps_number_to_pick;
	}

	public void setCaps_number_to_pick(final Integer caps_number_to_pick) {
		this.caps_number_to_pick = caps_number_to_pick;
	}

	public Integer getPack_caps_number() {
		return pack_caps_number;
	}

	public void setPack_caps_number(final Integer pack_caps_number) {
		this.pack_caps_number = pack_caps_number;
	}

	public String getPack_start_datetime() {
		return pack_start_datetime;
	}

	public void setPack_start_datetime(final String pack_start_datetime) {
		this.pack_start_datetime = pack_start_datetime;
	}

}
