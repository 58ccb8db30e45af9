package com.belvivex.android.gravidanza.model.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/**
 * The pregnancy date rules of PregnancyHelper and PregnancyWheel against dates worked out by hand
 * (local times in Rome; summer time starts on 29 March 2015).
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyWheelTest {

    @Rule
    public final DefaultTimeZone zone = new DefaultTimeZone("Europe/Rome");

    @After
    public void resetStaticState() {
        // Both hold static state; clearing it keeps this test's pregnancy from reaching the next
        // one.
        PregnancyDao.resetDao();
        PregnancyWheel.reset();
    }

    private static Long ts(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTimeInMillis() / 1000L;
    }

    /**
     * WelcomeActivity's "done": the dates typed in, then calculateExpectedBirthDate, which saves;
     * the wheel then reads the current pregnancy back from the database.
     */
    private static Pregnancy setUp(Pregnancy p) {
        // Also fills in the derived dates before the pregnancy is read back.
        PregnancyHelper.calculateExpectedBirthDate(p);
        // Reset so the wheel reads the pregnancy back from the database, and a field that was not
        // saved fails.
        PregnancyWheel.reset();
        return PregnancyWheel.getCurrentPregnancy();
    }

    /** calculateExpectedBirthDate leaves the pregnancy without dates. */
    private static void assertWithoutDates(Pregnancy p) {
        PregnancyHelper.calculateExpectedBirthDate(p);
        assertNull(p.dumRet);
        // The expected date is 0, not null, while the last period is null.
        assertEquals(Long.valueOf(0L), p.getExpectedDate());
    }

    @Test
    public void expectedDateWeekMonthAndDaysLeft() {
        // Classic method: last period on 1 March 2015 (typed at 10:00), 28-day cycle.
        Pregnancy p = new Pregnancy();
        p.setBirthDateCalculationMethod(PregnancyWheel.CLASSIC_METHOD);
        p.setLastMenstruationDate(ts(2015, 3, 1, 10));
        p.setCycleDuration(28);
        p = setUp(p);
        // The 10:00 typed in is cut back to midnight.
        assertEquals(ts(2015, 3, 1, 0), p.getDumRet());
        // 280 days later: 30 days left in March, then April to November (244), then 6 days.
        assertEquals(ts(2015, 12, 6, 0), p.getExpectedDate());
        // 14 days after the corrected last period, for a 28-day cycle.
        assertEquals(ts(2015, 3, 15, 0), p.getStartPregnancyDate());
        // A new wheel reads the same saved date.
        assertEquals(ts(2015, 12, 6, 0).longValue(), new PregnancyWheel().getExpectedDate());

        // On 1 June 2015 at noon: 31 + 30 + 31 = 92 days, in week 14 (13 weeks and 1 day done),
        // month 3 (days 62 to 92), with 188 days left.
        Long june1 = ts(2015, 6, 1, 12);
        // 92 calendar days, although summer time makes the span one hour short of 92 × 24 hours.
        assertEquals(92, PregnancyWheel.pregnancyElapsedDays(june1));
        // 92 / 7 = 13 whole weeks, plus 1 gives week 14.
        assertEquals(14, PregnancyWheel.pregnancyWeekNum(june1));
        assertEquals(3, PregnancyWheel.pregnancyElapsedMonths(june1));
        // 280 - 92 = 188.
        assertEquals(188, 280 - PregnancyWheel.getElapsedDays(june1));
        assertEquals(188, DateHelper.getDaysDifference(p.getExpectedDate(), june1));

        // Redating method: scan on 20 April 2015 at 8 weeks and 3 days (59 days).
        PregnancyDao.resetDao();
        Pregnancy r = new Pregnancy();
        r.setBirthDateCalculationMethod(PregnancyWheel.REDATING_METHOD);
        r.setLastEcographyDate(ts(2015, 4, 20, 9));
        r.setLastEcographyEpocWeeks(8);
        r.setLastEcographyEpocDays(3);
        r = setUp(r);
        // 59 days before 20 April: 31 back to 20 March, then 28 back to 20 February.
        assertEquals(ts(2015, 2, 20, 0), r.getDumRet());
        // 20 February + 280 days = 27 November.
        assertEquals(ts(2015, 11, 27, 0), r.getExpectedDate());
        // 20 February + 14 days = 6 March.
        assertEquals(ts(2015, 3, 6, 0), r.getStartPregnancyDate());
        assertEquals(59, PregnancyWheel.pregnancyElapsedDays(ts(2015, 4, 20, 9)));
        // 59 / 7 = 8 whole weeks, plus 1 gives week 9.
        assertEquals(9, PregnancyWheel.pregnancyWeekNum(ts(2015, 4, 20, 9)));
        // 280 - 59 = 221.
        assertEquals(221, 280 - PregnancyWheel.getElapsedDays(ts(2015, 4, 20, 9)));
    }

    @Test
    public void classicMethodStartsFromWhicheverDateIsKnown() {
        // A 32-day cycle moves the corrected last period 4 days later; no cycle counts as 28.
        Pregnancy longCycle = new Pregnancy();
        longCycle.setLastMenstruationDate(ts(2015, 3, 1, 0));
        longCycle.setCycleDuration(32);
        PregnancyHelper.calculateExpectedBirthDate(longCycle);
        // 32 - 28 = 4, so 1 March becomes 5 March.
        assertEquals(ts(2015, 3, 5, 0), longCycle.getDumRet());
        // 5 March + 280 days = 10 December.
        assertEquals(ts(2015, 12, 10, 0), longCycle.getExpectedDate());
        Pregnancy noCycle = new Pregnancy();
        noCycle.setLastMenstruationDate(ts(2015, 3, 1, 0));
        PregnancyHelper.calculateExpectedBirthDate(noCycle);
        // The missing cycle is filled in as 28.
        assertEquals(Integer.valueOf(28), noCycle.getCycleDuration());
        assertEquals(ts(2015, 12, 6, 0), noCycle.getExpectedDate());

        // From the conception date: 14 days back, and the last period undoes a 30-day cycle.
        Pregnancy fromConception = new Pregnancy();
        fromConception.setStartPregnancyDate(ts(2015, 3, 15, 0));
        fromConception.setCycleDuration(30);
        PregnancyHelper.calculateExpectedBirthDate(fromConception);
        // 15 March - 14 days = 1 March.
        assertEquals(ts(2015, 3, 1, 0), fromConception.getDumRet());
        assertEquals(ts(2015, 12, 6, 0), fromConception.getExpectedDate());
        // 1 March moved back by 30 - 28 = 2 days gives 27 February.
        assertEquals(ts(2015, 2, 27, 0), fromConception.getLastMenstruationDate());

        // From the expected date alone: 280 days back.
        Pregnancy fromExpected = new Pregnancy();
        fromExpected.setExpectedDate(ts(2015, 12, 6, 0));
        PregnancyHelper.calculateExpectedBirthDate(fromExpected);
        assertEquals(ts(2015, 3, 1, 0), fromExpected.getDumRet());
        // 1 March + 14 days = 15 March.
        assertEquals(ts(2015, 3, 15, 0), fromExpected.getStartPregnancyDate());

        // No date at all leaves the pregnancy without dates.
        assertWithoutDates(new Pregnancy());
    }

    @Test
    public void redatingNeedsAScanAndAnAge() {
        Pregnancy noAge = new Pregnancy();
        noAge.setBirthDateCalculationMethod(PregnancyWheel.REDATING_METHOD);
        noAge.setLastEcographyDate(ts(2015, 4, 20, 9));
        // A scan date alone, without weeks and days, is not enough.
        assertWithoutDates(noAge);
    }

    @Test
    public void weeksAndMonthsHaveFixedBoundsAndCountsStopAtBirth() {
        Pregnancy p = new Pregnancy();
        p.setLastMenstruationDate(ts(2015, 3, 1, 0));
        setUp(p);
        // Days 0 to 6 are week 1, day 7 starts week 2.
        assertEquals(1, PregnancyWheel.pregnancyWeekNum(ts(2015, 3, 7, 12)));
        assertEquals(2, PregnancyWheel.pregnancyWeekNum(ts(2015, 3, 8, 12)));
        // Month bounds: day 31 is month 1, 32 month 2, 280 month 9, 281 month 10, 312 month 11.
        assertEquals(1, PregnancyWheel.pregnancyElapsedMonths(ts(2015, 4, 1, 12)));
        assertEquals(2, PregnancyWheel.pregnancyElapsedMonths(ts(2015, 4, 2, 12)));
        assertEquals(9, PregnancyWheel.pregnancyElapsedMonths(ts(2015, 12, 6, 12)));
        assertEquals(10, PregnancyWheel.pregnancyElapsedMonths(ts(2015, 12, 7, 12)));
        // 6 January is day 311, still month 10; month 10 covers days 281 to 311.
        assertEquals(10, PregnancyWheel.pregnancyElapsedMonths(ts(2016, 1, 6, 12)));
        assertEquals(11, PregnancyWheel.pregnancyElapsedMonths(ts(2016, 1, 7, 12)));

        // A birth on 30 November 2015 at 8:00 (day 274) freezes the count after it.
        PregnancyWheel.getCurrentPregnancy().setBirthDate(ts(2015, 11, 30, 8));
        assertEquals(274, PregnancyWheel.pregnancyElapsedDays(ts(2016, 1, 10, 12)));
        // 274 / 7 = 39 whole weeks, plus 1 gives week 40.
        assertEquals(40, PregnancyWheel.pregnancyWeekNum(ts(2016, 1, 10, 12)));
        // Before the birth the count runs as usual: 2 June is day 93.
        assertEquals(93, PregnancyWheel.pregnancyElapsedDays(ts(2015, 6, 2, 12)));
    }
}
