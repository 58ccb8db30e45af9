/*
 * Settings record for the API, built from a JSONObject by createFromJSONObject or filled through
 * setters. The factory reads each key in its own try block, so a key that is missing or unreadable
 * as the wanted type leaves only that field null and the rest still load. Dates are kept as
 * strings, counts as Integer and measurements as Double; the boxed types let an absent value stay
 * null instead of becoming 0.
 */
package com.belvivex.android.gravidanza.model.api.entities;

import org.json.JSONObject;

public class SettingsEntity extends ApiElement {
	String presumed_conception_date;
	String presumed_birthdate;
	String last_menstrual_date;
	String ultrasound_date;
	String preg_method;
	Integer preg_presumed_days;
	Integer preg_presumed_weeks;
	Integer preg_menstrual_cycle_length;

	String gender;
	Double height_before;
	Double weight_before;
	String preg_birthdate;

	String mother_name;
	String mother_surname;
	String father_name;
	String father_surname;
	String baby_name;

	/**
	 * Example: {"guid":"g1","preg_presumed_weeks":12} gives guid "g1", preg_presumed_weeks 12,
	 * type "settings" and every other field null. The result is never null, even for a null
	 * argument.
	 */
	public static SettingsEntity createFromJSONObject(final JSONObject jsonObject) {
		final SettingsEntity s = new SettingsEntity();
		// A null argument skips all reads, so the returned entity has every field null, type
		// included.
		if (jsonObject != null) {
			try {
				s.presumed_conception_date = jsonObject
						.getString("presumed_conception_date");
			} catch (final Exception e) {
			}

			try {
				// The type is not read from the JSON but fixed to the same text as
				// ApiElementTypes.SETTINGS, so any type value in the input is ignored.
				s.type = "settings";
			} catch (final Exception e) {
			}
			try {
				s.guid = jsonObject.getString("guid");
			} catch (final Exception e) {
			}
			try {
				// getLong throws when the key is absent or its value can't be read as a number;
				// the catch leaves created_at null, and the same holds for update_at below.
				s.created_at = jsonObject.getLong("created_at");
			} catch (final Exception e) {
			}
			try {
				s.update_at = jsonObject.getLong("update_at");
			} catch (final Exception e) {
			}
			try {
				// deleted stays null, not false, when the key is absent or not a boolean, so
				// callers must check for null before unboxing.
				s.deleted = jsonObject.getBoolean("deleted");
			} catch (final Exception e) {
			}
			try {
				s.luid = jsonObject.getString("luid");
			} catch (final Exception e) {
			}

			try {
				s.presumed_conception_date = jsonObject
						.getString("presumed_conception_date");
			} catch (final Exception e) {
			}
			try {
				s.presumed_birthdate = jsonObject
						.getString("presumed_birthdate");
			} catch (final Exception e) {
			}
			try {
				s.last_menstrual_date = jsonObject
						.getString("last_menstrual_date");
			} catch (final Exception e) {
			}
			try {
				s.ultrasound_date = jsonObject.getString("ultrasound_date");
			} catch (final Exception e) {
			}
			try {
				s.preg_method = jsonObject.getString("preg_method");
			} catch (final Exception e) {
			}
			try {
				// getInt's primitive result is boxed into the Integer field; a failed read skips
				// the assignment, so the field keeps its default of null rather than 0.
				s.preg_presumed_days = jsonObject.getInt("preg_presumed_days");
			} catch (final Exception e) {
			}
			try {
				s.preg_presumed_weeks = jsonObject
						.getInt("preg_presumed_weeks");
			} catch (final Exception e) {
			}
			try {
				s.preg_menstrual_cycle_length = jsonObject
						.getInt("preg_menstrual_cycle_length");
			} catch (final Exception e) {
			}
			try {
				s.gender = jsonObject.getString("gender");
			} catch (final Exception e) {
			}
			try {
				// Height and weight go through getDouble, so a missing value stays null; nothing
				// here converts units.
				s.height_before = jsonObject.getDouble("height_before");
			} catch (final Exception e) {
			}
			try {
				s.weight_before = jsonObject.getDouble("weight_before");
			} catch (final Exception e) {
			}
			try {
				s.preg_birthdate = jsonObject.getString("preg_birthdate");
			} catch (final Exception e) {
			}
			try {
				// The five name fields are read with getString; a missing one stays null and does
				// not affect the others.
				s.mother_name = jsonObject.getString("mother_name");
			} catch (final Exception e) {
			}
			try {
				s.mother_surname = jsonObject.getString("mother_surname");
			} catch (final Exception e) {
			}
			try {
				s.father_name = jsonObject.getString("father_name");
			} catch (final Exception e) {
			}
			try {
				s.father_surname = jsonObject.getString("father_surname");
			} catch (final Exception e) {
			}
			try {
				s.baby_name = jsonObject.getString("baby_name");
			} catch (final Exception e) {
			}
		}
		// Returned even when every read failed, so a caller can't tell an empty JSON object from
		// one whose keys all held unreadable values.
		return s;
	}

	public String getPresumed_conception_date() {
		return presumed_conception_date;
	}

	public void setPresumed_conception_date(
			final String presumed_conception_date) {
		this.presumed_conception_date = presumed_conception_date;
	}

	public String getPresumed_birthdate() {
		return presumed_birthdate;
	}

	public void setPresumed_birthdate(final String presumed_birthdate) {
		this.presumed_birthdate = presumed_birthdate;
	}

	public String getLast_menstrual_date() {
		return last_menstrual_date;
	}

	public void setLast_menstrual_date(final String last_menstrual_date) {
		this.last_menstrual_date = last_menstrual_date;
	}

	public String getUltrasound_date() {
		return ultrasound_date;
	}

	public void setUltrasound_date(final String ultrasound_date) {
		this.ultrasound_date = ultrasound_date;
	}

	public String getPreg_method() {
		return preg_method;
	}

	public void setPreg_method(final String preg_method) {
		this.preg_method = preg_method;
	}

	/**
	 * Null means the value was never set or could not be read; unboxing it without a check throws,
	 * and the same applies to the other Integer and Double getters.
	 */
	public Integer getPreg_presumed_days() {
		return preg_presumed_days;
	}

	public void setPreg_presumed_days(final Integer preg_presumed_days) {
		this.preg_presumed_days = preg_presumed_days;
	}

	public Integer getPreg_presumed_weeks() {
		return preg_presumed_weeks;
	}

	public void setPreg_presumed_weeks(final Integer preg_presumed_weeks) {
		this.preg_presumed_weeks = preg_presumed_weeks;
	}

	public Integer getPreg_menstrual_cycle_length() {
		return preg_menstrual_cycle_length;
	}

	public void setPreg_menstrual_cycle_length(
			final Integer preg_menstrual_cycle_length) {
		this.preg_menstrual_cycle_length = preg_menstrual_cycle_length;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(final String gender) {
		this.gender = gender;
	}

	public Double getHeight_before() {
		return height_before;
	}

	public void setHeight_before(final Double height_before) {
		this.height_before = height_before;
	}

	public Double getWeight_before() {
		return weight_before;
	}

	public void setWeight_before(final Double weight_before) {
		this.weight_before = weight_before;
	}

	public String getPreg_birthdate() {
		return preg_birthdate;
	}

	public void setPreg_birthdate(final String preg_birthdate) {
		this.preg_birthdate = preg_birthdate;
	}

	public String getMother_name() {
		return mother_name;
	}

	public void setMother_name(final String mother_name) {
		this.mother_name = mother_name;
	}

	public String getMother_surname() {
		return mother_surname;
	}

	public void setMother_surname(final String mother_surname) {
		this.mother_surname = mother_surname;
	}

	public String getFather_name() {
		return father_name;
	}

	public void setFather_name(final String father_name) {
		this.father_name = father_name;
	}

	public String getFather_surname() {
		return father_surname;
	}

	public void setFather_surname(final String father_surname) {
		this.father_surname = father_surname;
	}

	public String getBaby_name() {
		return baby_name;
	}

	public void setBaby_name(final String baby_name) {
		this.baby_name = baby_name;
	}

}
