/*
 * Shows one calendar week as a grid: a header row of weekday labels, then seven day cells, each an
 * ItemCalendar flagged for today, notes, current-week bounds, moon quarter and selection.
 * newInstance stores a position, and CalendarWeekActivity.getCalendarStart turns it into the
 * week's first day; the end is six days later. onCreateView records the inflater, grid and screen
 * width, then drawMonth builds the cells. The selected day lives in the static currentSelected,
 * shared by every instance, so a tap in one page is highlighted again in pages built afterwards.
 */
package com.belvivex.android.gravidanza.fragments.calendar;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarWeekActivity;
import com.belvivex.android.gravidanza.model.ItemCalendar;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.MoonPhases;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WeekFragment extends Fragment {
	private static final String KEY_POSITION = "position";
	/**
	 * Static, so one selected timestamp is shared by all WeekFragment instances; it stays null
	 * until getCurrentSelected or a tap sets it.
	 */
	public static Long currentSelected = null;
	/**
	 * Static as well: setTime on any instance replaces the value every instance and getTitle read.
	 */
	private static Time mTime = new Time(Time.getCurrentTimezone());
	Date mDate;
	private GridLayout gridLayoutCalendar;
	int position;
	public Calendar calendarStart = null;
	public Calendar calendarEnd = null;
	LayoutInflater inflater;
	int screenWidth;
	public ItemCalendar itemCalendarSelected = null;
	public ItemCalendar lastItemCalendar;

	/**
	 * Moves the isSelected flag from the previous item to _item; _item must not be null because
	 * its flag is written unconditionally.
	 */
	public void _setItemCalendarSelected(ItemCalendar _item) {

		if (itemCalendarSelected != null) {
			itemCalendarSelected.isSelected = false;
		}
		itemCalendarSelected = _item;
		itemCalendarSelected.isSelected = true;
	}

	public static WeekFragment newInstance(int position) {
		WeekFragment frag = new WeekFragment();
		Bundle args = new Bundle();
		// The position goes both into the field and into the arguments, so onCreate can restore it
		// when the framework recreates the fragment through its no-argument constructor.
		frag.position = position;
		args.putInt(KEY_POSITION, position);
		frag.setArguments(args);

		return (frag);
	}

	public Calendar getCalendarStart() {

		// Computed once and cached, so a later change to position does not move the start.
		if (calendarStart == null) {
			calendarStart = CalendarWeekActivity.getCalendarStart(position);
		}
		return calendarStart;
	}

	/**
	 * The end is inclusive and six days after a copy of the start, so a week beginning on Monday
	 * ends on Sunday without shifting the cached start.
	 */
	public Calendar getCalendarEnd() {
		Calendar c = new GregorianCalendar();
		c.setTime(getCalendarStart().getTime());
		c.add(Calendar.DAY_OF_YEAR, 6);
		return c;
	}

	public static String getTitle(Context ctxt, int position) {
		// Both parameters are ignored; the text always comes from the shared mTime.
		return (mTime.toString());

	}

	public static boolean isInIntervalDay(Long tStart, Long tToday, Long tEnd) {
		// Only the two bounds pass through DateHelper.getStartingDay; tToday is compared as given.
		return tToday >= DateHelper.getStartingDay(tStart)
				&& tToday <= DateHelper.getStartingDay(tEnd);

	}

	public static boolean isInInterval(Calendar cStart, Calendar cToday,
			Calendar cEnd) {
		Long tStart, tEnd, tToday;
		// Each Calendar is reduced to a timestamp and the test is delegated to isInIntervalDay.
		tStart = DateHelper.date2TimeStamp(cStart.getTime());
		tEnd = DateHelper.date2TimeStamp(cEnd.getTime());
		tToday = DateHelper.date2TimeStamp(cToday.getTime());
		return isInIntervalDay(tStart, tToday, tEnd);
	}

	Calendar today;

	public Long getCurrentSelected() {
		// With nothing selected yet, the default is this fragment's week start; because the field
		// is static, the first fragment to call this sets it for all.
		if (currentSelected == null) {
			currentSelected = DateHelper.date2TimeStamp(getCalendarStart()
					.getTime());
		}
		return currentSelected;
	}

	/**
	 * Relies on inflater, gridLayoutCalendar and screenWidth, which onCreateView assigns just
	 * before calling it.
	 */
	public void drawMonth() {
		today = Calendar.getInstance();
		today.setTime(new Date());

		((CalendarWeekActivity) getActivity())
				.selectDayNoFixed(currentSelected);

		// Each cell is a seventh of the screen width by 50 dp, e.g. 1080 px wide gives 1080 / 7 =
		// 154 px cells after integer division.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				(screenWidth / 7),  UIUtility.dp2Pixel(
						getActivity(), 50.0f));

		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(
				Locale.ITALIAN);
		String[] days = dateFormatSymbols.getShortWeekdays();
		// fill cells
		Calendar cal, _cStart, _cend;

		_cStart = getCalendarStart();

		_cend = new GregorianCalendar();
		_cend.setTime(_cStart.getTime());
		_cend.add(Calendar.DAY_OF_YEAR, 6);

		// The header labels come from week_days_alias, indexed by the array returned for the
		// start's DAY_OF_WEEK, and each entry adds one header cell ahead of the day cells.
		int[] weekDaysIndex = DateHelper.getWeekDaysIndex(_cStart
				.get(Calendar.DAY_OF_WEEK));
		String[] weekDayLabel = getActivity().getResources().getStringArray(
				R.array.week_days_alias);

		for (int i = 0; i < weekDaysIndex.length; i++) {
			ItemCalendar item = (ItemCalendar) inflater.inflate(
					R.layout.item_calendar, null);
			item.setLayoutParams(params);
			item.setPadding(0, 0, 0, 0);
			item.isDaysWeekName = true;
			item.textViewDay.setText(weekDayLabel[weekDaysIndex[i]]);
			item.init();
			gridLayoutCalendar.addView(item);
		}

		// one cell per day of the week
		if (_cStart != null) {

			cal = new GregorianCalendar();
			cal.setTime(_cStart.getTime());

			// One day past the inclusive end, so the loop's strict < test covers exactly the seven
			// days from start to end.
			Calendar _cEnd = new GregorianCalendar();
			_cEnd.setTime(getCalendarEnd().getTime());
			_cEnd.add(Calendar.DAY_OF_YEAR, 1);

			long maxDate = DateHelper.getStartingDay(DateHelper
					.date2TimeStamp(_cEnd.getTime()));
			long actualDate = DateHelper.getStartingDay(DateHelper
					.date2TimeStamp(cal.getTime()));

			// Each pass advances cal by one day and recomputes actualDate from it through
			// getStartingDay.
			while (actualDate < maxDate) {
				MoonPhases moonPhases = new MoonPhases(cal.getTime());
				ItemCalendar item = (ItemCalendar) inflater.inflate(
						R.layout.item_calendar, null);
				item.isToday = DateHelper.isToday(actualDate);
				item.isDaysWeekName = false;
				item.setLayoutParams(params);
				item.setPadding(0, 0, 0, 0);
				item.textViewDay.setText(getLabelDay(actualDate));
				// The view id is the day's offset from the current pregnancy's start date, so a
				// current pregnancy must exist.
				item.setId((int) (actualDate - PregnancyWheel
						.getCurrentPregnancy().getStartPregnancyDate()));

				item.timestamp = actualDate;
				// A day has an event when the notes map holds a key for its date formatted with
				// ITALIAN_DATEFORMAT.
				if (CalendarFragment.getNotes().containsKey(
						DateHelper.date2TexualDate(
								DateHelper.timestamp2Date(item.timestamp),
								DateHelper.ITALIAN_DATEFORMAT))) {
					item.hasEvent = true;
				} else {
					item.hasEvent = false;
				}

				Calendar today = new GregorianCalendar();
				today.setTime(new Date());

				// startWeek and endWeek compare only DAY_OF_YEAR with today's week start and end,
				// not the year.
				if (DateHelper.getWeekStart(today,
						CalendarFragment.getPStartDayOfWeek())
						.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR)) {
					item.startWeek = true;
				}

				if (DateHelper.getWeekEnd(today,
						CalendarFragment.getPStartDayOfWeek())
						.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR)) {
					item.endWeek = true;
				}

				// A tap stores the selection, clears the old highlight, highlights this cell,
				// tells the activity and sets the note timestamp; lastItemCalendar tracks the
				// highlighted cell.
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long timestamp = 0;
						try {
							timestamp = ((ItemCalendar) v).timestamp;
						} catch (Exception e) {
						}
						// A timestamp of 0 (cast failed or unset) does nothing.
						if (timestamp > 0) {
							currentSelected = item.timestamp;
							if (lastItemCalendar != null) {
								try {
									lastItemCalendar.isSelected2 = false;
									lastItemCalendar.init();
								} catch (Exception e) {
								}

							}
							item.isSelected2 = true;
							lastItemCalendar = item;
							item.init();
							((CalendarWeekActivity) getActivity())
									.selectDayNoFixed(timestamp);
							CalendarNewNoteActivity._timestamp = timestamp;
						}
					}
				});

				// Marks days inside the current week that are neither its first nor its last day.
				item.betweenWeek = (!item.startWeek && !item.endWeek && DateHelper
						.isCurrentWeek(actualDate,
								CalendarFragment.getPStartDayOfWeek()));

				item.moonIndex = -1;
				// A negative result means no quarter phase that day, and moonIndex stays -1.
				int actualMoonPhase = moonPhases.getQuarterPhase();
				if (actualMoonPhase > -1) {
					item.moonIndex = actualMoonPhase;
				} else
					item.moonIndex = -1;

				// Re-highlights the shared selection when this page is rebuilt.
				if (DateHelper.isSameDay(getCurrentSelected(), item.timestamp)) {
					item.isSelected2 = true;
					lastItemCalendar = item;
				} else {
					item.isSelected2 = false;
				}
				item.init();

				gridLayoutCalendar.addView(item);

				cal.add(Calendar.DAY_OF_YEAR, 1);

				actualDate = DateHelper.getStartingDay(DateHelper
						.date2TimeStamp(cal.getTime()));

			}

		}
	}

	/**
	 * Reports the shared selection to the activity again whenever the fragment returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((CalendarWeekActivity) getActivity()).selectDayNoFixed(getCurrentSelected());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt(KEY_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Each new view clears the note timestamp until a day is tapped.
		CalendarNewNoteActivity.setTimestamp(null);
		View view = inflater.inflate(R.layout.fragment_week, container, false);
		gridLayoutCalendar = (GridLayout) view
				.findViewById(R.id.gridLayoutCalendarWeek);

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		drawMonth();
		return view;
	}

	public static void clickDay(long timestamp) {

	}

	/**
	 * Replaces the shared mTime and derives mDate from it in milliseconds.
	 */
	public void setTime(Time time) {
		mTime = time;

		mDate = new Date();
		mDate.setTime(mTime.toMillis(true));
	}

	public void setTimeAndDraw(Time time) {
		setTime(time);
	}

	public Time getTime() {
		return mTime;
	}

	/**
	 * Calendar type 0 shows the day of the month; any other type shows PregnancyWheel's
	 * elapsed-day count, e.g. "14" for both a date's 14th and day 14.
	 */
	public String getLabelDay(Long day) {
		String _label;
		if (CalendarFragment.getCalendarType() == 0) {
			Calendar c = new GregorianCalendar();
			c.setTime(DateHelper.timestamp2Date(day));
			_label = "" + c.get(Calendar.DAY_OF_MONTH);
		} else {
			_label = ""
					+ PregnancyWheel.getElapsedDays(day);

		}
		return _label;
	}

}
