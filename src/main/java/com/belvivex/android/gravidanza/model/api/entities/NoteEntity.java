/*
 * API element for a note: a note text, a note date kept as a string, and eight further string
 * fields, all added to the shared ApiElement fields and set only through plain setters.
 */
package com.belvivex.android.gravidanza.model.api.entities;

public class NoteEntity extends ApiElement {
	String note;
	/**
	 * The date is text, not a Long like the inherited timestamps, so its format is whatever the
	 * sender put in.
	 */
	String note_date;
	/**
	 * These fields hold raw strings with no parsing or checks here; a numeric reading stays text
	 * until a caller converts it, for instance with the inherited string2Integer.
	 */
	String urination;
	String hearthburn;
	String back;

	String sleep;
	String constipation;
	String craving;
	String mood;
	String nausea;

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public String getNote_date() {
		return note_date;
	}

	public void setNote_date(final String note_date) {
		this.note_date = note_date;
	}

	public String getUrination() {
		return urination;
	}

	public void setUrination(final String urination) {
		this.urination = urination;
	}

	public String getHearthburn() {
		return hearthburn;
	}

	public void setHearthburn(final String hearthburn) {
		this.hearthburn = hearthburn;
	}

	public String getBack() {
		return back;
	}

	public void setBack(final String back) {
		this.back = back;
	}

	public String getSleep() {
		return sleep;
	}

	public void setSleep(final String sleep) {
		this.sleep = sleep;
	}

	public String getConstipation() {
		return constipation;
	}

	public void setConstipation(final String constipation) {
		this.constipation = constipation;
	}

	public String getCraving() {
		return craving;
	}

	public void setCraving(final String craving) {
		this.craving = craving;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(final String mood) {
		this.mood = mood;
	}

	public String getNausea() {
		return nausea;
	}

	public void setNausea(final String nausea) {
		this.nausea = nausea;
	}

}
