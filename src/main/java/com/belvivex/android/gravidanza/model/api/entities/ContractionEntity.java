/*
 * Carries one contraction to and from the server: start and end as text, and a frequency. The
 * frequency has only a setter, so nothing here reads it back.
 */
package com.belvivex.android.gravidanza.model.api.entities;

/**
 * Contraction record. Start and end travel as text in DateHelper.API_DATEFORMAT.
 */
public class ContractionEntity extends ApiElement {
	String start_datetime;
	String end_datetime;
	/**
	 * A boxed Integer, so null means no frequency was set.
	 */
	Integer frequency;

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

	public void setFrequency(final Integer frequency) {
		this.frequency = frequency;
	}

}
