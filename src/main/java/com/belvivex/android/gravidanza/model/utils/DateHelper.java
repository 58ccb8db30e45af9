package com.belvivex.android.gravidanza.model.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. Timestamps are in seconds (the *Millis* variants excepted); days are
 * calendar days of the default time zone. Texts are in Italian. A null date or timestamp gives
 * null back.
 */
public class DateHelper {

    public static final String API_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String ITALIAN_DATEFORMAT = "dd/MM/yyyy";
    public static final String TIMEFORMAT = "HH:mm";

    private static final long DAY_SECONDS = 86400L;
    private static final long WEEK_SECONDS = 7L * DAY_SECONDS;
    /**
     * The mean Gregorian year.
     */
    private static final long YEAR_SECONDS = 31556952L;
    private static final String[] UNITS_ONE = {"settimana", "giorno", "ora", "minuto", "secondo"};
    private static final String[] UNITS_MANY = {"settimane", "giorni", "ore", "minuti", "secondi"};
    private static final String[] UNITS_SHORT = {"sett.", "gg", "h", "min", "sec"};
    /**
     * Largest unit first, index by index with the three name arrays; elapsedText relies on this
     * order.
     */
    private static final long[] UNITS_SECONDS = {WEEK_SECONDS, DAY_SECONDS, 3600L, 60L, 1L};
    private static final String CONJUNCTION = " e ";

    public static Long date2TimeStamp(Date date) {
        if (date == null)
            return null;
        // Integer division drops the milliseconds toward zero: 1500 ms gives 1, -1500 ms gives -1.
        return date.getTime() / 1000L;
    }

    public static Date timestamp2Date(Long timestamp) {
        if (timestamp == null)
            return null;
        return new Date(timestamp * 1000L);
    }

    public static long date2TimeStampMillis(Date date) {
        // Unlike the seconds variants, a null date throws NullPointerException here.
        return date.getTime();
    }

    public static Date timestampMillisec2Date(long millis) {
        return new Date(millis);
    }

    public static String date2TexualDate(Date date, String format) {
        if (date == null)
            return null;
        // A new formatter on each call, so threads never share one SimpleDateFormat.
        return new SimpleDateFormat(format, Locale.ITALIAN).format(date);
    }

    /**
     * Parses the text strictly with the format; text that is null or does not parse gives the
     * fallback.
     */
    public static Date textualDate2Date(String text, String format, Date fallback) {
        if (text == null)
            return fallback;
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ITALIAN);
        // Strict: day 31 in a 30-day month fails instead of rolling into the next month. Text left
        // over after a match is ignored by parse.
        sdf.setLenient(false);
        try {
            return sdf.parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static Calendar calendar(long timestamp) {
        Calendar c = new GregorianCalendar();
        // In the default time zone, like every day boundary here.
        c.setTimeInMillis(timestamp * 1000L);
        return c;
    }

    private static Calendar startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Milliseconds at 0, so the end is 23:59:59.000 and the seconds value is exact.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Midnight at the start of the day.
     */
    public static Long getStartingDay(Long timestamp) {
        if (timestamp == null)
            return null;
        return startOfDay(calendar(timestamp)).getTimeInMillis() / 1000L;
    }

    public static Date getStartingDay(Date date) {
        if (date == null)
            return null;
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return startOfDay(c).getTime();
    }

    /**
     * The last second of the day, 23:59:59.
     */
    public static Long getEndingDay(Long timestamp) {
        if (timestamp == null)
            return null;
        return endOfDay(calendar(timestamp)).getTimeInMillis() / 1000L;
    }

    /**
     * The day number since 1 January 1970 of the calendar day holding the timestamp.
     */
    private static long epochDay(long timestamp) {
        long millis = timestamp * 1000L;
        // The zone offset moves UTC into local time: with +1 h, 23:30 UTC falls on the next local
        // day. floorDiv keeps instants before 1970 on the right day.
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), DAY_SECONDS * 1000L);
    }

    /**
     * Calendar days from the day of "from" to the day of "to": positive when "to" is later. For
     * example 10 March 23:00 to 11 March 01:00 is 1. A null timestamp gives 0.
     */
    public static int getDaysDifference(Long to, Long from) {
        if (to == null || from == null)
            return 0;
        // Day numbers, so the hours within a day never count.
        return (int) (epochDay(to) - epochDay(from));
    }

    /**
     * Whole weeks in getDaysDifference, rounded down: 13 days give 1, -1 day gives -1.
     */
    public static int getWeeksDifference(Long to, Long from) {
        return Math.floorDiv(getDaysDifference(to, from), 7);
    }

    /**
     * Calendar months from the month of "from" to the month of "to": 31 January to 1 March is 2.
     */
    public static int getMonthsDifference(Long to, Long from) {
        if (to == null || from == null)
            return 0;
        Calendar cTo = calendar(to);
        Calendar cFrom = calendar(from);
        // Days of the month are ignored.
        return (cTo.get(Calendar.YEAR) - cFrom.get(Calendar.YEAR)) * 12
                + cTo.get(Calendar.MONTH) - cFrom.get(Calendar.MONTH);
    }

    /**
     * Whole years from "from" to "to", as an age: a year is complete on its anniversary day.
     */
    public static int getYearsDifference(Date to, Date from) {
        if (to == null || from == null)
            return 0;
        Calendar cTo = new GregorianCalendar();
        cTo.setTime(to);
        Calendar cFrom = new GregorianCalendar();
        cFrom.setTime(from);
        int years = cTo.get(Calendar.YEAR) - cFrom.get(Calendar.YEAR);
        // Born on day 15 of a month, on day 14 of that month a year is still missing.
        if (cTo.get(Calendar.MONTH) < cFrom.get(Calendar.MONTH)
                || (cTo.get(Calendar.MONTH) == cFrom.get(Calendar.MONTH)
                && cTo.get(Calendar.DAY_OF_MONTH) < cFrom.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    public static long seconds2Days(long seconds) {
        // Fixed 86400 s days, ignoring time zones; truncates toward zero, so -1 s gives 0.
        return seconds / DAY_SECONDS;
    }

    public static long seconds2Week(long seconds) {
        return seconds / WEEK_SECONDS;
    }

    public static int seconds2Years(long seconds) {
        // 946708560 s (30 mean years) gives 30.
        return (int) (seconds / YEAR_SECONDS);
    }

    public static boolean isSameDay(Long first, Long second) {
        if (first == null || second == null)
            return false;
        return epochDay(first) == epochDay(second);
    }

    public static boolean isToday(long timestamp) {
        return isSameDay(timestamp, date2TimeStamp(new Date()));
    }

    /**
     * The start of the latest day on or before the timestamp's day that falls on dayOfWeek (a
     * Calendar.SUNDAY..SATURDAY value).
     */
    public static Long getPrevDayOfWeek(Long timestamp, int dayOfWeek) {
        if (timestamp == null)
            return null;
        Calendar c = startOfDay(calendar(timestamp));
        // dayOfWeek must be 1 to 7: a valid value matches within six steps, any other keeps the
        // loop going forever.
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            // add carries across month and year boundaries.
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * A new calendar at the start of the first day of the week holding the given day, weeks
     * beginning on startDayOfWeek.
     */
    public static Calendar getWeekStart(Calendar day, Integer startDayOfWeek) {
        // Cloned, so the caller's calendar is untouched.
        Calendar c = startOfDay((Calendar) day.clone());
        // startDayOfWeek is unboxed here; null throws NullPointerException.
        while (c.get(Calendar.DAY_OF_WEEK) != startDayOfWeek) {
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        return c;
    }

    /**
     * A new calendar at the end of the last day of the week holding the given day, weeks beginning
     * on startDayOfWeek.
     */
    public static Calendar getWeekEnd(Calendar day, Integer startDayOfWeek) {
        Calendar c = getWeekStart(day, startDayOfWeek);
        // Six days after the start, then to 23:59:59.
        c.add(Calendar.DAY_OF_YEAR, 6);
        return endOfDay(c);
    }

    /**
     * A new calendar at the end of the last day of the given day's month.
     */
    public static Calendar getMonthEnd(Calendar day) {
        Calendar c = (Calendar) day.clone();
        // The month's real length: 28 or 29 for February.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return endOfDay(c);
    }

    /**
     * Whether the timestamp's day lies in this week, weeks beginning on startDayOfWeek.
     */
    public static boolean isCurrentWeek(long timestamp, Integer startDayOfWeek) {
        Calendar today = new GregorianCalendar();
        // "This week" is the one holding the current time.
        long first = epochDay(date2TimeStamp(getWeekStart(today, startDayOfWeek).getTime()));
        long day = epochDay(timestamp);
        return day >= first && day <= first + 6;
    }

    /**
     * Indexes (0 for Sunday) of the seven weekdays in display order, starting with dayOfWeek (a
     * Calendar.SUNDAY..SATURDAY value): MONDAY gives 1, 2, 3, 4, 5, 6, 0.
     */
    public static int[] getWeekDaysIndex(int dayOfWeek) {
        int[] index = new int[7];
        for (int i = 0; i < 7; i++) {
            // Calendar.SUNDAY (1) gives 0 through 6 unchanged.
            index[i] = (dayOfWeek - 1 + i) % 7;
        }
        return index;
    }

    /**
     * The value with the given number of decimals, rounded half up, with a dot as decimal
     * separator so that Float.parseFloat reads it back: (3.46, 1) gives "3.5".
     */
    public static String roundedNumber(double value, int decimals) {
        // Locale.US for the dot whatever the device language; 0 decimals gives "3" for 3.46.
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static String capitalize(String text) {
        if (text == null || text.length() < 1)
            return text;
        // Italian rules for the upper-case letter; the rest stays as it is.
        return text.substring(0, 1).toUpperCase(Locale.ITALIAN) + text.substring(1);
    }

    /**
     * A day given as a spreadsheet serial number (days from 30 December 1899) as day and month,
     * e.g. "42082" gives "19 marzo". Text that is not a number is returned as it is.
     */
    public static String excelDate2TextualDate(Context context, String serial) {
        int days;
        try {
            // A null serial is caught too and comes back as null.
            days = Integer.parseInt(serial.trim());
        } catch (Exception e) {
            return serial;
        }
        Calendar c = new GregorianCalendar(1899, Calendar.DECEMBER, 30);
        c.add(Calendar.DAY_OF_YEAR, days);
        // Only day and month are shown, so serials a year apart give the same text.
        return date2TexualDate(c.getTime(), "d MMMM");
    }

    /**
     * The date in words, e.g. "Venerdì 12 giugno 2015".
     */
    public static String _getTextualExtendedDate(Context context, Long timestamp) {
        if (timestamp == null)
            return null;
        // Italian weekday names come out in lower case, hence capitalize.
        return capitalize(date2TexualDate(timestamp2Date(timestamp), "EEEE d MMMM yyyy"));
    }

    public static String getTextualExtendedDate(Context context, Long timestamp) {
        return _getTextualExtendedDate(context, timestamp);
    }

    /**
     * A span of time in words with at most "parts" units, from the largest one it holds down;
     * units worth zero are left out and the last two are joined by the conjunction. For example
     * 12 weeks, 3 days and 5 hours in 2 parts give "12 settimane e 3 giorni". Units go from weeks
     * to seconds, or to days only; shortUnits gives abbreviations ("5 min e 30 sec").
     */
    private static String elapsedText(long seconds, int parts, String conjunction, boolean shortUnits, boolean onlyDays) {
        // Index 1 is days, the last unit for onlyDays.
        int lastUnit = onlyDays ? 1 : UNITS_SECONDS.length - 1;
        // A negative span reads as 0.
        long rest = Math.max(seconds, 0L);
        int first = 0;
        // Skips units larger than the span: 90 s starts at minutes, giving "1 minuto e 30
        // secondi".
        while (first < lastUnit && rest < UNITS_SECONDS[first]) {
            first++;
        }
        List<String> words = new ArrayList<>();
        // parts below 1 count as 1. The window counts zero units too: 1 week and 5 hours in 2
        // parts give "1 settimana", because days come second and are 0.
        for (int u = first; u <= lastUnit && u < first + Math.max(parts, 1); u++) {
            long n = rest / UNITS_SECONDS[u];
            rest -= n * UNITS_SECONDS[u];
            // Only a span shorter than the smallest unit gives a zero, e.g. "0 secondi".
            if (n > 0 || u == lastUnit && words.isEmpty()) {
                // Short forms are the same for one and many.
                words.add(n + " " + (shortUnits ? UNITS_SHORT[u] : (n == 1 ? UNITS_ONE[u] : UNITS_MANY[u])));
            }
        }
        // Never empty: the first unit tried is either non-zero or the last unit, which is added
        // anyway. With onlyDays, 5 hours give "0 giorni".
        StringBuilder sb = new StringBuilder(words.get(0));
        for (int i = 1; i < words.size(); i++) {
            // Commas in between, the conjunction before the last: 3 parts give "1 giorno, 2 ore e
            // 5 minuti".
            sb.append(i == words.size() - 1 ? conjunction : ", ").append(words.get(i));
        }
        return sb.toString();
    }

    public static String _timeElapsed2TextualTime(Context context, long seconds, int parts, String conjunction, boolean shortUnits) {
        return elapsedText(seconds, parts, conjunction, shortUnits, false);
    }

    public static String _timeElapsed2TextualTimeOnlyDays(Context context, long seconds, int parts, String conjunction, boolean shortUnits) {
        // Stops at days: 3 days and 5 hours give "3 giorni".
        return elapsedText(seconds, parts, conjunction, shortUnits, true);
    }

    public static String timeElapsed2TextualTime(Context context, long seconds, int parts, boolean shortUnits) {
        return elapsedText(seconds, parts, CONJUNCTION, shortUnits, false);
    }

    public static String timeElapsed2TextualTime(long seconds) {
        // Two parts with full unit names.
        return elapsedText(seconds, 2, CONJUNCTION, false, false);
    }
}
