/*
 * Wire form of a diary entry, with plain accessors and no logic. The local Diary keeps the same
 * data with tags joined into one string and the date as a Long.
 */
package com.belvivex.android.gravidanza.model.api.entities;

/**
 * Diary record. when is text in DateHelper.API_DATEFORMAT; tags are held as given.
 */
public class DiaryEntity extends ApiElement {
	String title;
	String text;
	/**
	 * The array is stored and returned by reference, so changing it after setTags also changes
	 * this entity.
	 */
	String[] tags;
	String subtype;
	/**
	 * Text here, where Diary keeps the same moment as a Long.
	 */
	String when;
	String note;

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(final String[] tags) {
		this.tags = tags;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(final String subtype) {
		this.subtype = subtype;
	}

	public String getWhen() {
		return when;
	}

	public void setWhen(final String when) {
		this.when = when;
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

}
