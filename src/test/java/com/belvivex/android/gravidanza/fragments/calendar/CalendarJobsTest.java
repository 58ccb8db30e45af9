/*
 * Robolectric tests that open the calendar from MainActivity's drawer for a user 98 days into her
 * pregnancy and check the month page, the week screen a day opens, and the legend. The helpers
 * calendar and title serve both tests, while the grid lookups and the UTC clock come from
 * CalendarTestSupport, so a cell's timestamp is a UTC midnight in seconds and compares directly
 * with seconds(today).
 */
package com.belvivex.android.gravidanza.fragments.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvivex.android.gravidanza.AppDriver;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.calendar.CalendarWeekActivity;
import com.belvivex.android.gravidanza.activities.calendar.LegendActivity;
import com.belvivex.android.gravidanza.model.ItemCalendar;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.Notegiornata;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar, from the app's launcher: the month page, a day's week and the legend. Days are
 * counted in UTC, so no summer time moves them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest extends CalendarTestSupport {

	/** A signed-in user 98 days into her pregnancy (a day with a text) starts the app and opens "Calendario". */
	void calendar(String email) throws Exception {
		startApp(email, 98);
		// drawer returns the fragment it showed; being resumed means the calendar is on screen.
		assertTrue(drawer(R.string.menu_calendario).isResumed());
	}

	static String title(Activity a) {
		// Title and subtitle joined with " / " so one string checks both, for example "98° Giorno
		// / 15° Settimana".
		return ((ActionBarActivity) a).getSupportActionBar().getTitle() + " / " + ((ActionBarActivity) a).getSupportActionBar().getSubtitle();
	}

	@Test
	public void theMonthPageShowsTheDayItsTextNotesAndMoons() throws Exception {
		Note note = new Note();
		// One hour after today's UTC midnight, so the note falls inside today and marks today's
		// cell.
		note.setNoteDate(seconds(today) + 3600);
		note.setMood(2);
		note.setNausea(1);
		note.setBack(1);
		note.setSleep(1);
		note.setNote("Stanca ma contenta");
		note.save();
		calendar("mese@mail.example");

		String[] months = main.getResources().getStringArray(R.array.months);
		assertEquals(months[today.getMonthValue() - 1] + " " + today.getYear(), text(main, R.id.textViewMonth));
		// Day 98 follows 14 full weeks, so it is in the 15th week; 98 + 182 = 280 days to the due
		// date.
		assertEquals("98° Giorno / 15° Settimana", title(main));
		assertEquals("- 182 giorni al parto", text(main, R.id.tv_remaining_title));
		// The day text is looked up by daynum, the same way for any day.
		Notegiornata day98 = Notegiornata.find(Notegiornata.class, "daynum = ?", "98").get(0);
		assertEquals(day98.getText(), text(main, R.id.tv_remaining_description));
		assertEquals("" + today.getDayOfMonth(), text(main, R.id.tv_current_left));

		// today's note, under the page and as a dot on its day
		assertEquals(View.VISIBLE, main.findViewById(R.id.area_nota).getVisibility());
		assertEquals("Stanca ma contenta", text(main, R.id.comment));
		assertEquals("\nMal di schiena\nDisturbi del sonno", text(main, R.id.others));
		// Mood 2 is drawn with the umore_2_light drawable.
		assertEquals(R.drawable.umore_2_light, shadowOf(((ImageView) main.findViewById(R.id.umore)).getDrawable()).getCreatedFromResId());
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.gridLayoutCalendar);
		ItemCalendar todayCell = day(grid, today);
		assertTrue(todayCell.isToday && todayCell.isSelected2 && todayCell.hasEvent);
		assertEquals(View.VISIBLE, todayCell.linearLayoutDot.getVisibility());
		// A neighbouring day, tomorrow when today is the 1st and yesterday otherwise, shows no
		// dot, since the only note is today's.
		assertEquals(View.INVISIBLE, day(grid, today.plusDays(today.getDayOfMonth() == 1 ? 1 : -1)).linearLayoutDot.getVisibility());

		// whole weeks from Monday, the moon's quarters on their days, one of each in turn
		List<ItemCalendar> cells = days(grid);
		assertEquals(0, cells.size() % 7);
		// Dividing a timestamp by 86400 gives the epoch day, whose weekday must be Monday.
		assertEquals(DayOfWeek.MONDAY, LocalDate.ofEpochDay(cells.get(0).timestamp / 86400).getDayOfWeek());
		int moons = 0, last = -1;
		for (ItemCalendar cell : cells) {
			assertEquals(cell.moonIndex >= 0 ? View.VISIBLE : View.GONE, cell.imageViewMoon.getVisibility());
			if (cell.moonIndex >= 0) {
				// Quarters come in turn, each index being the last one plus one modulo 4.
				assertTrue(last < 0 || cell.moonIndex == (last + 1) % 4);
				last = cell.moonIndex;
				moons++;
			}
		}
		// A quarter comes about every week, so a page of whole weeks covering a month shows at
		// least three.
		assertTrue(moons >= 3);

		// the legend
		main.findViewById(R.id.bt_legend).performClick();
		assertEquals(LegendActivity.class, app.next().getClass());
	}

	@Test
	public void aDayOpensItsWeekWhichPagesOn() throws Exception {
		calendar("settimana@mail.example");
		// Tapping today's cell opens CalendarWeekActivity.
		AppDriver.tap(day((ViewGroup) main.findViewById(R.id.gridLayoutCalendar), today));
		CalendarWeekActivity week = (CalendarWeekActivity) app.next();

		// weeks from the Monday on or before the last period
		LocalDate lastPeriod = today.minusDays(98);
		LocalDate monday = lastPeriod.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		int page = (int) (ChronoUnit.DAYS.between(monday, today) / 7);
		// For example, if the last period fell on a Monday, page is 98 / 7 = 14 and the week is
		// the 15th; if it fell on a Wednesday, the Monday is two days earlier, page is 100 / 7 =
		// 14 and the week is the 14th.
		int number = lastPeriod.getDayOfWeek() == DayOfWeek.MONDAY ? page + 1 : page;
		assertEquals(number + "° Settimana", text(week, R.id.textViewMonth));
		String[] months = week.getResources().getStringArray(R.array.months);
		assertEquals("98° Giorno / " + today.getDayOfMonth() + " " + months[today.getMonthValue() - 1] + " " + today.getYear(), title(week));
		assertEquals("- 182 giorni al parto", text(week, R.id.tv_remaining_title));
		ViewPager pager = (ViewPager) week.findViewById(R.id.pager);
		// The pager opens on the page that holds today.
		assertEquals(page, pager.getCurrentItem());
		LocalDate weekStart = monday.plusWeeks(page);
		List<ItemCalendar> cells = days(shownWeek(week));
		assertEquals(7, cells.size());
		assertEquals(seconds(weekStart), cells.get(0).timestamp);
		assertTrue(day(shownWeek(week), today).isSelected2);

		// the next week, and back
		week.findViewById(R.id.cal_next).performClick();
		// Idling the main looper lets the pager finish changing page before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page + 1, pager.getCurrentItem());
		assertEquals((number + 1) + "° Settimana", text(week, R.id.textViewMonth));
		assertEquals(seconds(weekStart.plusWeeks(1)), days(shownWeek(week)).get(0).timestamp);
		week.findViewById(R.id.cal_prev).performClick();
		// Two presses from page + 1 land on page - 1.
		week.findViewById(R.id.cal_prev).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page - 1, pager.getCurrentItem());
		assertEquals(seconds(weekStart.minusWeeks(1)), days(shownWeek(week)).get(0).timestamp);

		// another day of the shown week
		ItemCalendar other = days(shownWeek(week)).get(3);
		other.performClick();
		assertTrue(other.isSelected2);
		assertEquals(LocalDate.ofEpochDay(other.timestamp / 86400).getDayOfMonth() + "", text(week, R.id.tv_current_left));
		// The chosen day has no note, so the no-note area shows.
		assertEquals(View.VISIBLE, week.findViewById(R.id.no_nota).getVisibility());

		week.findViewById(R.id.bt_legend).performClick();
		assertEquals(LegendActivity.class, app.next().getClass());
		// back from the legend, on the week it left
		assertEquals(week, app.back());
		// Coming back from the legend keeps the page and the title it had.
		assertEquals(page - 1, pager.getCurrentItem());
		assertEquals(number - 1 + "° Settimana", text(week, R.id.textViewMonth));
	}
}
