package com.belvivex.android.gravidanza.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers of the legacy support models.
 */
public class GravidanzaUtils {

	/**
	 * The date in the given SimpleDateFormat pattern; an empty string for a null date.
	 */
	public static String getFormattedDate(String format, Date date) {
		if (date == null)
			return "";
		// Formats with the default locale and the default time zone.
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * The current time shifted by the local offset, so that formatting it in the local time zone
	 * gives the UTC wall-clock time.
	 */
	public static Date getUTCTime() {
		long now = System.currentTimeMillis();
		// The offset includes daylight time, e.g. at UTC+2 the result is two hours before the
		// current instant.
		return new Date(now - TimeZone.getDefault().getOffset(now));
	}
}
