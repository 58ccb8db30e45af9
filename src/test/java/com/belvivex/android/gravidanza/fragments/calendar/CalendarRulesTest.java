package com.belvivex.android.gravidanza.fragments.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.calendar.CalendarWeekActivity;
import com.belvivex.android.gravidanza.model.ItemCalendar;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar's pages and day texts: pregnancy months when the settings ask for them, how far
 * the arrows go, and the count to the due date around it. The calendar is shown in MainActivity
 * as the drawer shows it. Days in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest extends CalendarTestSupport {

	/**
	 * Timestamps here are epoch seconds, so a day is 86400 of them, not milliseconds.
	 */
	static final long DAY = 24 * 3600;

	/** A signed-in user 100 days into her pregnancy, on the calendar. */
	void calendar(String email) throws Exception {
		// 100 days in, so the last period began on today.minusDays(100).
		openMain(email, 100);
		main.goTo(new CalendarFragment(), false);
		idle();
	}

	/** Presses the arrow as long as it shows; the page names met on the way. */
	static String pressWhileShown(View screen, int arrow) {
		String last = null;
		// Twenty presses at most, so an arrow that never hides cannot loop the test forever; if it
		// is hidden from the start, null comes back.
		for (int i = 0; i < 20 && screen.findViewById(arrow).getVisibility() == View.VISIBLE; i++) {
			screen.findViewById(arrow).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			last = text(screen, R.id.textViewMonth);
		}
		return last;
	}

	@Test
	public void pregnancyMonthsWhenTheSettingsSaySo() throws Exception {
		// Set before the calendar opens, so the fragment finds pregnancy months when it builds its
		// page.
		InternalSettingsDao.setCalendarType(CalendarFragment.CTYPE_PREGNANCY);
		calendar("mesi@mail.example");
		View page = main.findViewById(R.id.content_frame);

		// day 100 is in the fourth month (days 93 to 123), weeks start on the last period's weekday
		assertEquals("4° Mese", text(page, R.id.textViewMonth));
		ViewGroup grid = (ViewGroup) page.findViewById(R.id.gridLayoutCalendar);
		// Index 7 skips the first row, the seven weekday initials.
		ItemCalendar first = (ItemCalendar) grid.getChildAt(7);
		assertEquals(today.minusDays(100).getDayOfWeek(), LocalDate.ofEpochDay(first.timestamp / DAY).getDayOfWeek());
		// A day's text is its distance from the last period in whole days: a cell 98 days after it
		// reads "98".
		assertEquals("" + (first.timestamp - seconds(today.minusDays(100))) / DAY, first.textViewDay.getText().toString());
		for (int i = 7; i < grid.getChildCount(); i++) {
			ItemCalendar cell = (ItemCalendar) grid.getChildAt(i);
			// Today lies 100 days after the last period, so its cell reads "100".
			if (cell.timestamp == seconds(today)) {
				assertEquals("100", cell.textViewDay.getText().toString());
			}
		}
		// Back reaches the first month and forward the tenth, then each arrow hides.
		assertEquals("1° Mese", pressWhileShown(page, R.id.cal_prev));
		assertEquals("10° Mese", pressWhileShown(page, R.id.cal_next));

		// its week view counts weeks from the last period itself
		assertEquals("15° Settimana", CalendarWeekActivity.getPageName(14, main));
		// Week pages are counted from 0: page 14 is named the 15th week and starts 14 weeks after
		// the last period; milliseconds are divided down to seconds to compare.
		assertEquals(seconds(today.minusDays(100).plusWeeks(14)), CalendarWeekActivity.getCalendarStart(14).getTimeInMillis() / 1000);
	}

	@Test
	public void monthPagesGoFromTheLastPeriodsMonthToTenMonthsAfterIt() throws Exception {
		calendar("mesi-solari@mail.example");
		View page = main.findViewById(R.id.content_frame);
		String[] months = main.getResources().getStringArray(R.array.months);
		LocalDate lastPeriod = today.minusDays(100);
		// The months array runs from 0 for January, hence getMonthValue() - 1.
		assertEquals(months[lastPeriod.getMonthValue() - 1] + " " + lastPeriod.getYear(), pressWhileShown(page, R.id.cal_prev));
		LocalDate last = lastPeriod.plusMonths(10);
		assertEquals(months[last.getMonthValue() - 1] + " " + last.getYear(), pressWhileShown(page, R.id.cal_next));
	}

	@Test
	public void theDayCountsToTheDueDateAndThenPastIt() throws Exception {
		calendar("termine@mail.example");
		Pregnancy p = PregnancyWheel.getCurrentPregnancy();
		String[] expected = { "- 1 giorno al parto", "0 giorni al parto", "1 giorno oltre il termine", "5 giorni oltre il termine" };
		long[] days = { -DAY, 0, DAY, 5 * DAY };
		for (int i = 0; i < days.length; i++) {
			// An hour past the due moment, moved by 1 day back, 0, 1 or 5 days on: -DAY reads "- 1
			// giorno al parto", 5 * DAY reads "5 giorni oltre il termine".
			WeekFragment.currentSelected = p.getExpectedDate() + days[i] + 3600;
			// A new fragment each time, so the static selection is read again.
			main.goTo(new CalendarFragment(), false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i], text(main.findViewById(R.id.content_frame), R.id.tv_remaining_title));
		}

		// an ended pregnancy: no day text and no count in the title
		p.setEndDate(p.getExpectedDate());
		// With an end date set, even today shows no remaining days and the action bar title is
		// empty.
		WeekFragment.currentSelected = seconds(today);
		main.goTo(new CalendarFragment(), false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(main.findViewById(R.id.content_frame), R.id.tv_remaining_description));
		assertEquals("", main.getSupportActionBar().getTitle().toString());
	}
}
