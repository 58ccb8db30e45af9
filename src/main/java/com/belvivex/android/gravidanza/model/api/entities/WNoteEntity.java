/*
 * API element for a weight note: a Double weight and a Long when value, added to the shared
 * ApiElement fields and null until set.
 */
package com.belvivex.android.gravidanza.model.api.entities;

public class WNoteEntity extends ApiElement {
	Double weight;
	Long when;

	public Double getWeight() {
		return weight;
	}

	public void setWeight(final Double weight) {
		this.weight = weight;
	}

	public Long getWhen() {
		return when;
	}

	public void setWhen(final Long when) {
		this.when = when;
	}

}
