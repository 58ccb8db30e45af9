package com.belvivex.android.gravidanza.model.utils;

import static org.junit.Assert.assertEquals;

import com.belvivex.android.gravidanza.DefaultTimeZone;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/**
 * The moon's quarters the calendar marks, against the published times of January 2024 (UTC):
 * last quarter on the 4th at 03:30, new moon on the 11th at 11:57, first quarter on the 18th at
 * 03:52, full moon on the 25th at 17:54.
 */
public class MoonPhasesTest {

	@Rule
	public final DefaultTimeZone zone = new DefaultTimeZone("UTC");

	@Test
	public void eachQuarterFallsOnItsDayAndNoOtherDayHasOne() {
		Map<Integer, Integer> marked = new LinkedHashMap<>();
		for (int day = 1; day <= 31; day++) {
			// Month 0 is January, and the time is midnight UTC because of the zone rule.
			Date midnight = new GregorianCalendar(2024, 0, day).getTime();
			// Sampled only at midnight, so a quarter later that day, such as 17:54 on the 25th,
			// must still mark that day.
			int phase = new MoonPhases(midnight).getQuarterPhase();
			// Only days with a quarter are stored, so any extra marked day fails the equality
			// below.
			if (phase != MoonPhases.QP_NULL_MOON) {
				marked.put(day, phase);
			}
		}
		Map<Integer, Integer> expected = new LinkedHashMap<>();
		expected.put(4, MoonPhases.QP_LAST_QUARTER);
		expected.put(11, MoonPhases.QP_NEW_MOON);
		expected.put(18, MoonPhases.QP_FIRST_QUARTER);
		expected.put(25, MoonPhases.QP_FULL_MOON);
		assertEquals(expected, marked);
	}
}
