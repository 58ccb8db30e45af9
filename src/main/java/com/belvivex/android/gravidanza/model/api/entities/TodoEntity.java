/*
 * Wire form of a to-do: a text, plus a start and an end that are not checked against each other.
 */
package com.belvivex.android.gravidanza.model.api.entities;

/**
 * To-do record. start and end are timestamps.
 */
public class TodoEntity extends ApiElement {
	String what;
	/**
	 * Boxed Longs, so null marks an unset time.
	 */
	Long start;
	Long end;

	public String getWhat() {
		return what;
	}

	public void setWhat(final String what) {
		this.what = what;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(final Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(final Long end) {
		this.end = end;
	}

}
