/*
 * Common base for the API entity classes. It holds the fields every subclass inherits (type, guid,
 * timestamps, deleted flag, luid) with getters and setters. It also has static helpers that turn a
 * string into a boxed number, returning null instead of throwing.
 */
package com.belvivex.android.gravidanza.model.api.entities;

public class ApiElement {
	String type;
	String guid;
	Long created_at;
	Long update_at;
	Boolean deleted;
	String luid;

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(final String guid) {
		this.guid = guid;
	}

	public Long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(final Long created_at) {
		this.created_at = created_at;
	}

	public Long getUpdate_at() {
		return update_at;
	}

	public void setUpdate_at(final Long update_at) {
		this.update_at = update_at;
	}

	/**
	 * Returns the boxed flag, which is null until set, so unboxing it in a condition throws a
	 * NullPointerException.
	 */
	public Boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(final Boolean deleted) {
		this.deleted = deleted;
	}

	public String getLuid() {
		return luid;
	}

	public void setLuid(final String luid) {
		this.luid = luid;
	}

	/**
	 * Returns null for "false" in any case, for text that does not parse, and for a null argument,
	 * since the NullPointerException from equalsIgnoreCase is caught too. For example, "42" gives
	 * 42 and "4.2" gives null.
	 */
	public static Integer string2Integer(final String number) {
		Integer integer = null;
		try {
			if (!number.equalsIgnoreCase("false")) {
				integer = Integer.parseInt(number);
			}
		} catch (Exception e) {
		}
		return integer;
	}

	public static Double string2Double(final String number) {
		Double d = null;
		try {
			if (!number.equalsIgnoreCase("false")) {
				d = Double.parseDouble(number);
			}
		} catch (Exception e) {
		}
		return d;
	}

	public static Float string2Float(final String number) {
		Float f = null;
		try {
			if (!number.equalsIgnoreCase("false")) {
				f = Float.parseFloat(number);
			}
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * Same rules as string2Integer but with the long range, so "9999999999" gives 9999999999 here,
	 * while string2Integer returns null for it.
	 */
	public static Long string2Long(final String number) {
		Long l = null;
		try {
			if (!number.equalsIgnoreCase("false")) {
				l = Long.parseLong(number);
			}
		} catch (Exception e) {
		}
		return l;
	}

}
