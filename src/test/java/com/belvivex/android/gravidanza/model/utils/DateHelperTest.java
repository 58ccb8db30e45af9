package com.belvivex.android.gravidanza.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvivex.android.gravidanza.DefaultTimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The date rules that the pregnancy counts, the calendar pages and the age checks rest on. Dates
 * are local times in Rome, where the app is used, so daylight saving time is crossed on purpose.
 */
@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Rule
    public final DefaultTimeZone zone = new DefaultTimeZone("Europe/Rome");

    /**
     * The month is 1-based here and the calendar's is 0-based; the time is local to the zone rule.
     */
    private static Long ts(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis() / 1000L;
    }

    @Test
    public void differencesCountCalendarDaysWeeksAndMonths() {
        // 28 March 2015 to 30 March 2015 spans the change to summer time: 47 hours, 2 days.
        assertEquals(2, DateHelper.getDaysDifference(ts(2015, 3, 30, 0, 0), ts(2015, 3, 28, 0, 0)));
        // Two hours across midnight are one day; the order of the arguments gives the sign.
        assertEquals(1, DateHelper.getDaysDifference(ts(2015, 3, 11, 1, 0), ts(2015, 3, 10, 23, 0)));
        // Swapping the arguments gives -1: the first argument minus the second.
        assertEquals(-1, DateHelper.getDaysDifference(ts(2015, 3, 10, 23, 0), ts(2015, 3, 11, 1, 0)));
        // Weeks are whole weeks rounded down, also before the start.
        assertEquals(1, DateHelper.getWeeksDifference(ts(2015, 3, 14, 9, 0), ts(2015, 3, 1, 0, 0)));
        // Exactly 14 days is 2 weeks.
        assertEquals(2, DateHelper.getWeeksDifference(ts(2015, 3, 15, 0, 0), ts(2015, 3, 1, 0, 0)));
        // One day before the start rounds down to -1, not toward zero.
        assertEquals(-1, DateHelper.getWeeksDifference(ts(2015, 2, 28, 0, 0), ts(2015, 3, 1, 0, 0)));
        // Months are calendar months: 31 January to 1 March is the second month after.
        assertEquals(2, DateHelper.getMonthsDifference(ts(2015, 3, 1, 0, 0), ts(2015, 1, 31, 0, 0)));
        // January 2015 to February 2016 is 13 calendar months; the day of the month is ignored.
        assertEquals(13, DateHelper.getMonthsDifference(ts(2016, 2, 1, 0, 0), ts(2015, 1, 31, 0, 0)));
    }

    @Test
    public void dayBounds() {
        Long noon = ts(2015, 3, 29, 12, 0);
        assertEquals(ts(2015, 3, 29, 0, 0), DateHelper.getStartingDay(noon));
        // The end of the day is 23:59:59, not the next midnight.
        assertEquals(Long.valueOf(ts(2015, 3, 29, 23, 59) + 59), DateHelper.getEndingDay(noon));
        assertTrue(DateHelper.isSameDay(ts(2015, 3, 29, 0, 0), ts(2015, 3, 29, 23, 59)));
        assertFalse(DateHelper.isSameDay(ts(2015, 3, 29, 23, 59), ts(2015, 3, 30, 0, 0)));
        // A null date compares as a different day rather than throwing.
        assertFalse(DateHelper.isSameDay(null, noon));
    }

    @Test
    public void ageAndDateText() {
        // An age is complete on the anniversary.
        Date birthday = new GregorianCalendar(1990, Calendar.JUNE, 6).getTime();
        // On the day before the anniversary the age is still 24.
        assertEquals(24, DateHelper.getYearsDifference(new GregorianCalendar(2015, Calendar.JUNE, 5).getTime(), birthday));
        assertEquals(25, DateHelper.getYearsDifference(new GregorianCalendar(2015, Calendar.JUNE, 6).getTime(), birthday));
        // Dates typed as text parse strictly; what does not parse gives the fallback, here null.
        assertEquals(ts(2015, 3, 19, 0, 0), DateHelper.date2TimeStamp(DateHelper.textualDate2Date("19/03/2015", DateHelper.ITALIAN_DATEFORMAT, null)));
        // Strict parsing: 31 February gives null instead of rolling over to 3 March.
        assertNull(DateHelper.textualDate2Date("31/02/2015", DateHelper.ITALIAN_DATEFORMAT, null));
        // Empty text gives a null date, and a null date gives a null timestamp.
        assertNull(DateHelper.date2TimeStamp(DateHelper.textualDate2Date("", DateHelper.ITALIAN_DATEFORMAT, null)));
        // The time of day is dropped from the text.
        assertEquals("19/03/2015", DateHelper.date2TexualDate(DateHelper.timestamp2Date(ts(2015, 3, 19, 10, 0)), DateHelper.ITALIAN_DATEFORMAT));
    }
}
