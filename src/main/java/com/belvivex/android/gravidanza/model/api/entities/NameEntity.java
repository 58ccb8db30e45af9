package com.belvivex.android.gravidanza.model.api.entities;

/**
 * Favourite name. gender is "M", "F" or "X".
 */
public class NameEntity extends ApiElement {
	String name;
	/**
	 * Letters here, where Name stores sex as 1 or 2.
	 */
	String gender;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(final String gender) {
		this.gender = gender;
	}

}
