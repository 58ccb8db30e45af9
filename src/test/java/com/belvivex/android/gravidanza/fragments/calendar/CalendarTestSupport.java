package com.belvivex.android.gravidanza.fragments.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvivex.android.gravidanza.DefaultTimeZone;
import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.calendar.CalendarWeekActivity;
import com.belvivex.android.gravidanza.model.ItemCalendar;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;

/**
 * The calendar's screens as a user reaches them from MainActivity. Days are counted in UTC, so no
 * summer time moves them.
 */
public abstract class CalendarTestSupport extends MainScreenTestSupport {

	/**
	 * Taken in UTC like seconds(), so both agree on which day is today.
	 */
	protected final LocalDate today = LocalDate.now(ZoneOffset.UTC);

	/**
	 * The default zone is UTC too, so the app's day boundaries match the test's.
	 */
	@Rule
	public final DefaultTimeZone zone = new DefaultTimeZone("UTC");

	/** A finger on the screen: only what is focusable in touch mode takes the focus. */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** The start of the day in UTC, in seconds. */
	protected static long seconds(LocalDate day) {
		// Midnight UTC of the day: 1970-01-02 gives 86400.
		return day.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	/** The day cells of a calendar grid, without the row of weekday initials. */
	protected static List<ItemCalendar> days(ViewGroup grid) {
		List<ItemCalendar> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			ItemCalendar cell = (ItemCalendar) grid.getChildAt(i);
			// Cells flagged isDaysWeekName are the weekday initials, not days.
			if (!cell.isDaysWeekName) {
				out.add(cell);
			}
		}
		return out;
	}

	/**
	 * The cell whose timestamp is that day's midnight UTC; the test fails if the grid has none.
	 */
	protected static ItemCalendar day(ViewGroup grid, LocalDate day) {
		for (ItemCalendar cell : days(grid)) {
			if (cell.timestamp == seconds(day)) {
				return cell;
			}
		}
		throw new AssertionError("no cell for " + day);
	}

	/** The week page the pager shows. */
	protected static ViewGroup shownWeek(CalendarWeekActivity week) {
		ViewPager pager = (ViewPager) week.findViewById(R.id.pager);
		for (Fragment f : week.getSupportFragmentManager().getFragments()) {
			// The fragment manager can hold more than one week page, so the one whose "position"
			// argument matches the pager's current item is taken.
			if (f instanceof WeekFragment && f.getArguments().getInt("position") == pager.getCurrentItem()) {
				return (ViewGroup) f.getView().findViewById(R.id.gridLayoutCalendarWeek);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}
}
