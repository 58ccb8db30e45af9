/*
 * Draws one page of a month-style calendar for the current pregnancy as a grid of day cells, and
 * shows the countdown, daily text and saved note for the selected day. Pages follow calendar
 * months or pregnancy months, depending on the stored calendar type. onResume runs the setup in
 * order: menu and title, current page, view lookup, listeners, screen width, clearing the cached
 * page bounds, then drawMonth. Most state is held in static fields shared by every instance: the
 * page index, calendar type, week start day, note map and selected date. Prev/next buttons and
 * horizontal swipes on cells change the page and redraw it. A tap on a cell passes its timestamp
 * to the week screen through static fields before opening that screen.
 */
package com.belvivex.android.gravidanza.fragments.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.text.format.Time;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarNewNoteActivity;
import com.belvivex.android.gravidanza.activities.calendar.CalendarWeekActivity;
import com.belvivex.android.gravidanza.activities.calendar.LegendActivity;
import com.belvivex.android.gravidanza.model.ItemCalendar;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.dao.NotegiornataDao;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.MoonPhases;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The page index, calendar type, week layout caches and note map are static, so they outlive a
 * single fragment instance. Per-instance state is limited to view references and the cached bounds
 * of the page now shown.
 */
public class CalendarFragment extends Fragment {

    /**
     * In CTYPE_CALENDAR mode a page begins on the first day of a calendar month counted from the
     * dumRet month. In CTYPE_PREGNANCY mode it begins where PregnancyWheel.pregnancyStartingMonth
     * says that pregnancy month starts.
     */
    public static final int CTYPE_CALENDAR = 0;
    public static final int CTYPE_PREGNANCY = 1;

    /**
     * Loaded lazily by getCalendarType. setCalendarType overwrites it and also clears the week
     * caches built from it.
     */
    private static Integer calendarType;


    private GridLayout gridLayoutCalendar;
    /**
     * Horizontal distance in pixels, since it is compared with MotionEvent.getX, that a finger
     * must travel from ACTION_DOWN before a move turns the page or an up stops counting as a tap.
     */
    int swipe_offset = 60;
    /**
     * X position of the last ACTION_DOWN on any day cell. All cells share this field.
     */
    float lastGridLayoutX;
    RelativeLayout grid_layout_container;
    ImageView place_holder;
    ScrollView scroll_view;
    LinearLayout scroll_view_children;

    //utilita
    ProgressDialog progress;
    public CharSequence mTitle;
    public CharSequence mDrawerTitle;


    /**
     * The start, middle and end of the displayed page are built lazily from position. Every page
     * change nulls all three so they are rebuilt before drawMonth.
     */
    private Calendar calendarStart;
    private Calendar calendarMiddle;
    private Calendar calendarEnd;

    /**
     * Fixed at 10 pages the first time it is read, so the highest page index is 9.
     */
    private static Integer totPages;
    /**
     * Zero-based page index. Calendar mode also allows -1. The calendar offset used for drawing is
     * always currentPage + 1, stored in position.
     */
    private static Integer currentPage;
    /**
     * A Calendar day constant from 1 to 7: Monday in calendar mode, or the weekday of dumRet in
     * pregnancy mode.
     */
    private static Integer startDayOfWeek;
    private static Time mTime = new Time(Time.getCurrentTimezone());
    /**
     * Notes keyed by their day written in DateHelper.ITALIAN_DATEFORMAT, so there is at most one
     * note per day key. The map is null until getNotes loads it.
     */
    public static Map<String, Note> notes;
    /**
     * Both week caches are cleared by setCalendarType because their order depends on the week
     * start day.
     */
    public static List<String> weekDaysInitial;
    public static List<Integer> weekDayPosition;
    private static List<String> pageNames;
    /**
     * Set when a day cell is tapped, and reset to now by reset().
     */
    public static Date selectedDate = new Date();
    /**
     * Offset passed to the static getCalendarStart and getCalendarEnd. It is kept equal to
     * currentPage + 1 by every path that changes the page.
     */
    int position;
    Context context;
    LayoutInflater inflater;
    Date mDate;
    Calendar today;
    /**
     * Display width in pixels, read in onResume. drawMonth divides it by 7 to size each cell.
     */
    int screenWidth;

    View view;

    /**
     * The context and position arguments are not read. The result is just the text form of the
     * shared mTime.
     */
    public static String getTitle(Context ctxt, int position) {
        return (mTime.toString());
    }

    /**
     * Clearing notes makes the next getNotes call reload from NoteDao. The page index and calendar
     * type are not touched. Any exception is swallowed.
     */
    public static void reset() {
        try {
            notes = null;
            mTime = new Time(Time.getCurrentTimezone());
            selectedDate = new Date();
        } catch (Exception e) {

        }

    }

    /**
     * The result is WeekFragment.currentSelected when one is set, otherwise the current time as a
     * timestamp. The start and end lookups before it also fill this instance's cached page bounds
     * if they are empty.
     */
    public Long getCurrentSelected() {
        Long s = DateHelper.date2TimeStamp(new Date());

        Long startingDay = DateHelper.getStartingDay(DateHelper.date2TimeStamp(getCalendarStart().getTime()));
        Long endingDay = DateHelper.getEndingDay(DateHelper.date2TimeStamp(getCalendarEnd().getTime()));

        if (WeekFragment.currentSelected != null) {
            return WeekFragment.currentSelected;
        } else {
            return DateHelper.date2TimeStamp(new Date());
        }
    }



    /**
     * Inflates the layout and keeps references to the grid and its scroll containers. Views used
     * by the page controls are looked up later, in loadUI.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Clears any timestamp left over for the new-note screen, so it does not start on a
        // previously chosen day.
        CalendarNewNoteActivity._timestamp = null;

        context = getActivity();

        gridLayoutCalendar = (GridLayout) view.findViewById(R.id.gridLayoutCalendar);

        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
        scroll_view_children = (LinearLayout) view.findViewById(R.id.scroll_view_children);
        grid_layout_container = (RelativeLayout) view.findViewById(R.id.grid_layout_container);

        place_holder = (ImageView) view.findViewById(R.id.place_holder);

        // Forces getCurrentPage to recompute the page from the pregnancy dates on the next
        // onResume, instead of reusing the page left by an earlier instance.
        currentPage = null;

        return view;

    }

    /**
     * Builds two title parts, such as "45° " plus the day word and "6° " plus the week word. When
     * the pregnancy has an end date of 1 or more, both parts stay empty strings.
     */
    public void setActionBarTitle() {

        Long currentDate = DateHelper.date2TimeStamp(new Date());
        String s = "";
        String s_suffix = "";
        // A null end date, or one below 1, counts as an ongoing pregnancy.
        if ((PregnancyWheel.getCurrentPregnancy().getEndDate() == null) || (PregnancyWheel.getCurrentPregnancy().getEndDate() < 1)) {



            // With a birth date set, the day and week counts are computed against that birth date.
            // Otherwise the no-argument PregnancyWheel variants are used.
            if ((PregnancyWheel.getCurrentPregnancy().getBirthDate() != null) && (PregnancyWheel.getCurrentPregnancy().getBirthDate() >= 1)) {
                int daysNum = PregnancyWheel.pregnancyElapsedDays(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                s = daysNum + "° " + getResources().getString(R.string.day);

                daysNum = PregnancyWheel.pregnancyWeekNum(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                s_suffix = daysNum + "° " + getResources().getString(R.string.week);
            } else {
                int daysNum = PregnancyWheel.pregnancyElapsedDays();
                s = daysNum + "° " + getResources().getString(R.string.day);

                daysNum = PregnancyWheel.pregnancyWeekNum();
                s_suffix = daysNum + "° " + getResources().getString(R.string.week);
            }
        }
        ((MainActivity) getActivity()).setTitle(s, s_suffix);
    }

    @Override
    public void onResume() {
        // Order matters here. The page index must exist before position is derived, loadUI must
        // run before addListener uses the buttons, and screenWidth must be read before drawMonth
        // sizes the cells.
        super.onResume();
        // CALENDAR
        Analytics.logScreen("Calendario");

        loadMenu();
        setActionBarTitle();
        getCurrentPage();
        loadUI();
        addListener();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;


        // Nulls the cached bounds so getCalendarStart and getCalendarEnd rebuild them from the new
        // position.
        calendarStart = null;
        calendarMiddle = null;
        calendarEnd = null;
        // Example: page 2 gives position 3, so the page starts three months after the dumRet month
        // in calendar mode.
        position = getCurrentPage() + 1;


        drawMonth();



        // Asks the ancestors of these containers not to intercept touch events, so the horizontal
        // swipe handled by each day cell is not taken by the scroll view.
        scroll_view.requestDisallowInterceptTouchEvent(true);
        scroll_view_children.requestDisallowInterceptTouchEvent(true);
        grid_layout_container.requestDisallowInterceptTouchEvent(true);
        grid_layout_container.requestDisallowInterceptTouchEvent(true);
        // loadMenu runs again here, after drawing, and the activity is then asked to redraw its
        // menu.
        loadMenu();
        ((MainActivity) getActivity()).redrawMenu();

    }

    /**
     * Hides every menu item, then shows the add-calendar item only when the pregnancy's current
     * flag equals 1.
     */
    public void loadMenu() {
        ((MainActivity) getActivity()).setMenuItemsNoVisibility();
        if ((PregnancyWheel.getCurrentPregnancy().getCurrent() != null) && (PregnancyWheel.getCurrentPregnancy().getCurrent() == 1)) {
            ((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_add_calendar);
        }

    }

    /**
     * Applies the same rules as setActionBarTitle: empty parts once an end date is set, and
     * birth-date-based counts when a birth date exists.
     */
    public void setTitle() {
        String s = "";
        String s_suffix = "";
        if ((PregnancyWheel.getCurrentPregnancy().getEndDate() == null) || (PregnancyWheel.getCurrentPregnancy().getEndDate() < 1)) {



            if ((PregnancyWheel.getCurrentPregnancy().getBirthDate() != null) && (PregnancyWheel.getCurrentPregnancy().getBirthDate() >= 1)) {
                int daysNum = PregnancyWheel.pregnancyElapsedDays(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                s = daysNum + "° " + getResources().getString(R.string.day);

                daysNum = PregnancyWheel.pregnancyWeekNum(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                s_suffix = daysNum + "° " + getResources().getString(R.string.week);
            } else {
                int daysNum = PregnancyWheel.pregnancyElapsedDays();
                s = daysNum + "° " + getResources().getString(R.string.day);

                daysNum = PregnancyWheel.pregnancyWeekNum();
                s_suffix = daysNum + "° " + getResources().getString(R.string.week);
            }
        }
        ((MainActivity) getActivity()).setTitle(s, s_suffix);
    }

    /**
     * A null note is ignored. The key is the note's day in the same text format that drawMonth
     * uses to look notes up.
     */
    public static void addNote(Note n) {
        if (n != null) {
            Map<String, Note> nToList = getNotes();
            String k = DateHelper.date2TexualDate(DateHelper.timestamp2Date(n.getNoteDate()), DateHelper.ITALIAN_DATEFORMAT);
            if (nToList.containsKey(k)) {
                nToList.remove(nToList.get(k));
            }
            // put replaces any entry already stored under this day key, so the map keeps one note
            // per day.
            nToList.put(k, n);
        }
    }

    /**
     * Loads once, from dumRet up to an end point. With a birth date set and current below 1, the
     * end is the birth date. With a birth date and any other current value, including null, the
     * end is now. Without a birth date, the end is the later of now and the expected date.
     */
    public static Map<String, Note> getNotes() {
        if (CalendarFragment.notes == null) {
            long timeStart = PregnancyWheel.getCurrentPregnancy().getDumRet();
            long timeEnd = DateHelper.date2TimeStamp(new Date());
            Pregnancy p = PregnancyWheel.getCurrentPregnancy();
            if ((p.getBirthDate() != null) && (p.getBirthDate() > 0)) {
                if ((p.getCurrent() != null) && (p.getCurrent() < 1)) {
                    timeEnd = p.getBirthDate();
                }
            } else {
                if (p.getExpectedDate() > timeEnd) {
                    timeEnd = p.getExpectedDate();
                }
            }
            // Both bounds are widened by one, so notes stamped exactly on a bound are still
            // included even under a strict comparison.
            CalendarFragment.notes = NoteDao.getAllInMap((timeStart - 1), (timeEnd + 1));
        }
        return notes;
    }

    public static void setNotes(Map<String, Note> n) {
        CalendarFragment.notes = n;
    }

    /**
     * A missing setting, a null value or an int value of 0 selects CTYPE_CALENDAR. Any other value
     * selects CTYPE_PREGNANCY. The result is cached until setCalendarType.
     */
    public static Integer getCalendarType() {
        if (calendarType == null) {
            InternalSettings settingsCalendarType = InternalSettingsDao.getCalendarType();
            if ((settingsCalendarType == null) || (settingsCalendarType.getSettingValue() == null) || (settingsCalendarType.getIntValue() == 0)) {
                calendarType = CTYPE_CALENDAR;
            } else {
                calendarType = CTYPE_PREGNANCY;
            }
        }
        return calendarType;
    }

    /**
     * Clears the week caches because the week start day differs between modes. currentPage is left
     * as it is.
     */
    public static void setCalendarType(Integer cType) {
        calendarType = cType;
        weekDaysInitial = null;
        startDayOfWeek = null;
        weekDayPosition = null;
    }

    /**
     * n is the zero-based page and is turned into the position offset. Only the local copy
     * changes. Example: page 2 in calendar mode shows the month three after dumRet, with its name
     * taken from the months array by Calendar.MONTH (0 to 11), plus the year. In pregnancy mode it
     * shows "3° " plus the month word.
     */
    public static String getPageName(Integer n, Context context) {
        n++;
        String m = "";
        if (getCalendarType() == CTYPE_CALENDAR) {
            Calendar c = CalendarFragment.getCalendarStart(n);
            String s[] = context.getResources().getStringArray(R.array.months);
            m = s[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
        } else {
            m = n + "° " + context.getResources().getString(R.string.month);
        }
        return m;
    }

    /**
     * Ten pages, which caps currentPage at 9.
     */
    public Integer getTotPages() {
        if (totPages == null) {
            totPages = 10;
        }
        return totPages;
    }

    /**
     * Counts from the birth date when it is above 0, otherwise from now. Example: a months
     * difference of 3 gives page 2, so position 3 and a page starting three months after the
     * dumRet month. Results above 9 are capped to the last page.
     */
    public Integer getCurrentPage() {
        if (currentPage == null) {
            if (PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0) {
                if (getCalendarType() == CTYPE_CALENDAR) {
                    currentPage = DateHelper.getMonthsDifference(PregnancyWheel.getCurrentPregnancy().getBirthDate(), PregnancyWheel.getCurrentPregnancy().getDumRet());
                    currentPage--;
                } else {
                    currentPage = PregnancyWheel.pregnancyElapsedMonths(PregnancyWheel.getCurrentPregnancy().getBirthDate());
                    currentPage--;
                }
            } else {
                if (getCalendarType() == CTYPE_CALENDAR) {
                    currentPage = DateHelper.getMonthsDifference(DateHelper.date2TimeStamp(new Date()), PregnancyWheel.getCurrentPregnancy().getDumRet());
                    currentPage--;
                } else {
                    currentPage = PregnancyWheel.pregnancyElapsedMonths();
                    currentPage--;
                }
            }
            // Caps the page at totPages - 1, so a pregnancy past the tenth page opens on the last
            // one.
            if (currentPage > 9) {
                currentPage = 9;
            }
        }
        return currentPage;
    }

    public void setCurrentPage(Integer c) {
        CalendarFragment.currentPage = c;
    }

    /**
     * Calendar mode: the dumRet date is moved to day 1 of its month, then calendarPosition months
     * are added, so position 0 is the dumRet month itself. Pregnancy mode: the start comes
     * straight from pregnancyStartingMonth.
     */
    public static Calendar getCalendarStart(Integer calendarPosition) {
        Calendar c = new GregorianCalendar();
        if (getCalendarType() == CTYPE_CALENDAR) {
            c.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, calendarPosition);
        } else {
            c.setTime(DateHelper.timestamp2Date(PregnancyWheel.pregnancyStartingMonth(calendarPosition)));
        }
        return c;
    }

    /**
     * Calendar mode: the last day of the start month, pushed forward to the end of its week so the
     * last grid row is complete. Pregnancy mode: the day before the next pregnancy month starts,
     * pushed to the end of a week that begins on the dumRet weekday.
     */
    public static Calendar getCalendarEnd(Integer calendarPosition) {
        Calendar end = new GregorianCalendar();

        if (getCalendarType() == CTYPE_CALENDAR) {
            end = DateHelper.getWeekEnd(DateHelper.getMonthEnd(getCalendarStart(calendarPosition)), getStartDayOfWeek());
        } else {
            Calendar cP = new GregorianCalendar();
            cP.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
            end.setTime(DateHelper.timestamp2Date(PregnancyWheel.pregnancyStartingMonth(calendarPosition + 1)));
            end.add(Calendar.DAY_OF_YEAR, -1);
            end = DateHelper.getWeekEnd(end, cP.get(Calendar.DAY_OF_WEEK));
        }
        return end;
    }

    /**
     * References to the page controls and the note area, filled by loadUI. They must be set before
     * addListener, drawUiScroller or drawNote use them.
     */
    ImageButton uiPrev;
    ImageButton uiNext;
    TextView uiCurrent;
    TextView uiTvRemainingTitle;
    TextView uiTvRemainigDescription;
    ImageButton uiBtLegend;
    TextView uiTvCurrentLeft;
    LinearLayout nota;
    RelativeLayout noNota;
    TextView comment;
    TextView no_nota_text;

    /**
     * Looks up the views of the calendar page.
     */
    private void loadUI() {
        uiCurrent = (TextView) view.findViewById(R.id.textViewMonth);

        uiPrev = (ImageButton) view.findViewById(R.id.cal_prev);
        uiNext = (ImageButton) view.findViewById(R.id.cal_next);


        comment = (TextView) view.findViewById(R.id.comment);
        no_nota_text = (TextView) view.findViewById(R.id.no_nota_text);
        uiTvRemainingTitle = (TextView) view.findViewById(R.id.tv_remaining_title);
        uiTvRemainigDescription = (TextView) view.findViewById(R.id.tv_remaining_description);
        uiBtLegend = (ImageButton) view.findViewById(R.id.bt_legend);
        uiTvCurrentLeft = (TextView) view.findViewById(R.id.tv_current_left);

        Calendar today = new GregorianCalendar();
        today.setTime(new Date());

        nota = (LinearLayout) view.findViewById(R.id.area_nota);
        noNota = (RelativeLayout) view.findViewById(R.id.no_nota);

        if (getCalendarType() != CTYPE_CALENDAR) {

        }
    }

    /**
     * Fills the countdown line, the daily text, the day number and the note panel for the selected
     * day. The note is read directly from NoteDao, not from the cached map.
     */
    private void writeDaylyDescription() {
        Long selectedDay = getCurrentSelected();
        Calendar cSelectedDay = new GregorianCalendar();
        cSelectedDay.setTime(DateHelper.timestamp2Date(selectedDay));
        // Counts down against 280 days. Example: 270 elapsed days leave 10, shown as "- 10 " plus
        // the plural label.
        int daysRemaining = 280 - PregnancyWheel.getElapsedDays(selectedDay);

            // On the expected date itself the title shows 0 remaining, before any other case is
            // checked.
            if (DateHelper.isSameDay(PregnancyWheel.getCurrentPregnancy().getExpectedDate(), selectedDay)) {
                uiTvRemainingTitle.setText(0 + " " + getResources().getString(R.string.day_remaining_title));
            } else {
                // The singular label is used only when exactly one day remains.
                if ((daysRemaining >= 0) && (PregnancyWheel.getCurrentPregnancy().getExpectedDate() > selectedDay)) {
                    if (daysRemaining == 1) {
                        uiTvRemainingTitle.setText("- " + daysRemaining + " " + getResources().getString(R.string.oneday_remaining_title));
                    } else {
                        uiTvRemainingTitle.setText("- " + daysRemaining + " " + getResources().getString(R.string.day_remaining_title));
                    }
                } else {
                    // Once past the expected date, or when the count drops below zero, the title
                    // shows the day difference from the expected date with the overdue label
                    // instead.
                    daysRemaining = DateHelper.getDaysDifference(selectedDay, PregnancyWheel.getCurrentPregnancy().getExpectedDate());
                    if (daysRemaining == 1) {
                        uiTvRemainingTitle.setText(daysRemaining + " " + getResources().getString(R.string.giorno_oltretermine));
                    } else {
                        uiTvRemainingTitle.setText(daysRemaining + " " + getResources().getString(R.string.giorni_oltretermine));
                    }
                }
            }

        // The daily text is shown only while the pregnancy has no end date, or one below 1.
        if ((PregnancyWheel.getCurrentPregnancy().getEndDate() == null) || (PregnancyWheel.getCurrentPregnancy().getEndDate() < 1)) {
            uiTvRemainigDescription.setText(NotegiornataDao.getByTimestamp(PregnancyWheel.getCurrentPregnancy(), selectedDay));
        } else {
            uiTvRemainigDescription.setText("");
        }

        uiTvCurrentLeft.setText("" + cSelectedDay.get(Calendar.DAY_OF_MONTH));
        Note n = NoteDao.getFromDay(selectedDay);

        drawNote(n);

    }

    /**
     * A null note shows the empty panel and the add icon. Otherwise the panel is filled and the
     * menu button switches to the edit icon. Any exception while setting the icon is swallowed, so
     * the panel still updates.
     */
    public void drawNote(Note n) {
        if (n == null) {
            nota.setVisibility(RelativeLayout.GONE);
            noNota.setVisibility(RelativeLayout.VISIBLE);
            no_nota_text.setVisibility(TextView.VISIBLE);
            try {
                ((MainActivity) getActivity()).buttonMenu.setIcon(R.drawable.ic_button_add);
            } catch(Exception e){}
        } else {
            nota.setVisibility(RelativeLayout.VISIBLE);
            noNota.setVisibility(RelativeLayout.GONE);
            no_nota_text.setVisibility(TextView.GONE);

            try {
                ((MainActivity) getActivity()).buttonMenu.setIcon(R.drawable.ic_edit);
            } catch(Exception e){}

            noNota.setVisibility(RelativeLayout.GONE);
            nota.setVisibility(LinearLayout.VISIBLE);

            TextView nauseeLabel = (TextView) view.findViewById(R.id.nauseeLabel);
            TextView umoreLabel = (TextView) view.findViewById(R.id.umoreLabel);

            ImageView nauseeImage = (ImageView) view.findViewById(R.id.nauseeImage);
            // Nausea values 0 to 2 pick an image. With a null value, the image and its label are
            // hidden.
            if (n.getNausea() != null) {
                nauseeImage.setVisibility(ImageView.VISIBLE);
                nauseeLabel.setVisibility(TextView.VISIBLE);
                switch (n.getNausea()) {
                    case 0:
                        nauseeImage.setImageResource(R.drawable.nausee_0_light);
                        break;
                    case 1:
                        nauseeImage.setImageResource(R.drawable.nausee_1_light);
                        break;
                    case 2:
                        nauseeImage.setImageResource(R.drawable.nausee_2_light);
                        break;
                }
            } else {
                nauseeImage.setVisibility(ImageView.GONE);
                nauseeLabel.setVisibility(TextView.GONE);
            }

            ImageView umore = (ImageView) view.findViewById(R.id.umore);
            // Mood values 0 to 5 pick an image. With a null value, the image and its label are
            // hidden.
            if (n.getMood() != null) {
                umore.setVisibility(ImageView.VISIBLE);
                umoreLabel.setVisibility(TextView.VISIBLE);
                switch (n.getMood()) {
                    case 0:
                        umore.setImageResource(R.drawable.umore_0_light);
                        break;
                    case 1:
                        umore.setImageResource(R.drawable.umore_1_light);
                        break;
                    case 2:
                        umore.setImageResource(R.drawable.umore_2_light);
                        break;
                    case 3:
                        umore.setImageResource(R.drawable.umore_3_light);
                        break;
                    case 4:
                        umore.setImageResource(R.drawable.umore_4_light);
                        break;
                    case 5:
                        umore.setImageResource(R.drawable.umore_5_light);
                        break;
                }
            } else {
                umore.setVisibility(ImageView.GONE);
                umoreLabel.setVisibility(TextView.GONE);
            }

            TextView others = (TextView) view.findViewById(R.id.others);
            // Each flag above 0 appends "<br />" and its label, in this fixed order. Example: back
            // and sleep set gives "<br />" + back label + "<br />" + sleep label, which renders as
            // two lines after a leading break.
            String text = "";

            if ((n.getUrination() != null) && (n.getUrination() > 0)) {
                text += "<br />" + getResources().getString(R.string.calendar_state_3);
            }

            if ((n.getBack() != null) && (n.getBack() > 0)) {
                text += "<br />" + getResources().getString(R.string.calendar_state_2);
            }

            if ((n.getConstipation() != null) && (n.getConstipation() > 0)) {
                text += "<br />" + getResources().getString(R.string.calendar_state_0);
            }

            if ((n.getCraving() != null) && (n.getCraving() > 0)) {
                text += "<br />" + getResources().getString(R.string.calendar_state_5);
            }

            if ((n.getHearthburn() != null) && (n.getHearthburn() > 0)) {
                text += "<br />" + getResources().getString(R.string.calendar_state_1);
            }

            if ((n.getSleep() != null) && (n.getSleep() > 0)) {
                text += "<br />" + getResources().getString(R.string.calendar_state_4);
            }


            others.setText(Html.fromHtml(text));
            // Falls back to the note text when the comment is null or empty.
            if ((n.getComment() == null) || (n.getComment().length() < 1)) {
                comment.setText(n.getNote());
            } else {
                comment.setText(n.getComment());
            }
        }
    }

    /**
     * The lowest page is -1 in calendar mode, which is position 0 and the dumRet month, and 0 in
     * pregnancy mode. These bounds match where drawUiScroller hides the prev button. The page is
     * changed before drawUiScroller reads it, and the caches are cleared before drawMonth rebuilds
     * the bounds.
     */
    public void scrollCalendarToPrev() {
        if (getCalendarType() == CTYPE_CALENDAR) {
            if (getCurrentPage() > -1) {
                setCurrentPage(getCurrentPage() - 1);
                drawUiScroller(uiPrev, uiNext, uiCurrent);
                position = getCurrentPage() + 1;
                calendarStart = null;
                calendarEnd = null;
                calendarMiddle = null;
                drawMonth();
            }
        } else {
            if (getCurrentPage() > 0) {
                setCurrentPage(getCurrentPage() - 1);
                drawUiScroller(uiPrev, uiNext, uiCurrent);
                position = getCurrentPage() + 1;
                calendarStart = null;
                calendarEnd = null;
                calendarMiddle = null;
                drawMonth();
            }
        }
    }

    /**
     * Moves forward only while the new page stays below totPages, so 9 is the last page.
     */
    public void scrollCalendarToNext() {
        if (getCurrentPage() + 1 < getTotPages()) {
            setCurrentPage(getCurrentPage() + 1);
            drawUiScroller(uiPrev, uiNext, uiCurrent);
            position = getCurrentPage() + 1;
            calendarStart = null;
            calendarEnd = null;
            calendarMiddle = null;
            drawMonth();
        }
    }

    /**
     * Wires the prev, next and legend buttons, then sets the arrows and page name for the current
     * page. It also hides the progress dialog if one exists, swallowing any error from that.
     */
    private void addListener() {
        uiPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollCalendarToPrev();
            }
        });

        uiNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollCalendarToNext();
            }
        });

        drawUiScroller(uiPrev, uiNext, uiCurrent);

        uiBtLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).goTo(LegendActivity.class, true);
            }
        });

        try {
            if (progress != null) {
                progress.hide();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Prev is hidden below page 0 in calendar mode and below page 1 in pregnancy mode. Next is
     * hidden once the page is the last. INVISIBLE keeps each button's space, so the header layout
     * does not shift.
     */
    private void drawUiScroller(View prevView, View nextView, TextView viewCurrentPage, String aliasPage, String actionBarTitle) {
        if (getCalendarType() == CTYPE_CALENDAR) {
            if (getCurrentPage() < 0) {
                prevView.setVisibility(View.INVISIBLE);
            } else {
                prevView.setVisibility(View.VISIBLE);
            }

            if (getCurrentPage() + 1 >= getTotPages()) {
                nextView.setVisibility(View.INVISIBLE);
            } else {
                nextView.setVisibility(View.VISIBLE);
            }

            if (viewCurrentPage != null) {
                viewCurrentPage.setText(aliasPage);
            }

            if ((actionBarTitle != null) && (actionBarTitle.length() > 0)) {
            }

        } else {
            if (getCurrentPage() < 1) {
                prevView.setVisibility(View.INVISIBLE);
            } else {
                prevView.setVisibility(View.VISIBLE);
            }

            if (getCurrentPage() + 1 >= getTotPages()) {
                nextView.setVisibility(View.INVISIBLE);
            } else {
                nextView.setVisibility(View.VISIBLE);
            }

            if (viewCurrentPage != null) {
                viewCurrentPage.setText(aliasPage);
            }


            if ((actionBarTitle != null) && (actionBarTitle.length() > 0)) {
            }
        }
    }

    /**
     * Uses the page name of the current page as the header text.
     */
    private void drawUiScroller(View prevView, View nextView, TextView viewCurrentPage) {
        drawUiScroller(prevView, nextView, viewCurrentPage, getPageName(getCurrentPage(), context), null);
    }


    /**
     * Lists the seven Calendar day constants starting from the week start and wrapping from 7 to
     * 1. Example: Monday (2) gives 2, 3, 4, 5, 6, 7, 1. The loop stops when it returns to the
     * start, after seven entries.
     */
    public static List<Integer> getWeekDayPosition() {
        if (weekDayPosition == null) {
            weekDayPosition = new ArrayList<Integer>();

            Integer startWeekDay = getStartDayOfWeek();
            Integer actualWeekDay = getStartDayOfWeek();
            do {
                weekDayPosition.add(actualWeekDay);
                actualWeekDay++;

                if (actualWeekDay > 7) {
                    actualWeekDay = 1;
                }

            } while (!actualWeekDay.equals(startWeekDay));
        }
        return weekDayPosition;
    }

    /**
     * getShortWeekdays is indexed by the Calendar day constants, so each position from
     * getWeekDayPosition maps straight to a name. Its first letter, uppercased, is kept, so "Mon"
     * becomes "M". The list is rebuilt only when it is null or empty.
     */
    public static List<String> getWeekDaysInitial(Context context) {
        if ((weekDaysInitial == null) || (weekDaysInitial.size() < 1)) {
            weekDaysInitial = new ArrayList<String>();
            Locale current = context.getResources().getConfiguration().locale;

            DateFormatSymbols dfs = new DateFormatSymbols(current);
            String weeksDays[] = dfs.getShortWeekdays();

            for (Integer pos : getWeekDayPosition()) {
                weekDaysInitial.add(weeksDays[pos].toUpperCase().charAt(0) + "");
            }
        }
        return weekDaysInitial;
    }

    /**
     * Calendar mode always uses Monday. Pregnancy mode uses the weekday of dumRet, so each grid
     * row lines up with a pregnancy week. The value is cached until setCalendarType or
     * setStartDayOfWeek replaces it.
     */
    public static Integer getStartDayOfWeek() {
        if (startDayOfWeek == null) {
            if (getCalendarType() == CTYPE_CALENDAR) {
                if (startDayOfWeek == null) {
                    startDayOfWeek = Calendar.MONDAY;
                }
                return startDayOfWeek;
            } else {
                Calendar cp = new GregorianCalendar();
                cp.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
                startDayOfWeek = cp.get(Calendar.DAY_OF_WEEK);
            }
        }
        return startDayOfWeek;
    }

    /**
     * Not cached, and independent of the calendar type. drawMonth uses it to mark the current
     * pregnancy week in either mode.
     */
    public static Integer getPStartDayOfWeek() {
        Calendar cp = new GregorianCalendar();
        cp.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
        return cp.get(Calendar.DAY_OF_WEEK);
    }

    public static void setStartDayOfWeek(Integer startDayOfWeek) {
        CalendarFragment.startDayOfWeek = startDayOfWeek;
    }

    public void drawCalendarPage() {
    }

    /**
     * Start plus 14 days. It falls inside the month the page belongs to even when the first grid
     * cells come from the previous month. It reads the calendarStart field directly, so
     * getCalendarStart must have filled it first, as drawMonth does.
     */
    public Calendar getCalendarMiddle() {
        if (calendarMiddle != null) {
            return calendarMiddle;
        } else {
            calendarMiddle = new GregorianCalendar();
            calendarMiddle.setTime(calendarStart.getTime());
            calendarMiddle.add(Calendar.DAY_OF_YEAR, 14);
            return calendarMiddle;
        }
    }

    /**
     * Instance-level cache over the static builder, keyed by the current position.
     */
    public Calendar getCalendarStart() {
        if (calendarStart == null) {
            calendarStart = CalendarFragment.getCalendarStart(this.position);
        }
        return calendarStart;
    }

    public Calendar getCalendarEnd() {
        if (calendarEnd == null) {
            calendarEnd = CalendarFragment.getCalendarEnd(this.position);
        }
        return calendarEnd;
    }

    /**
     * Rebuilds the whole grid. It draws a header row of weekday initials, then one cell per day,
     * from the week start of the page start through its end day. Each cell gets its flags, label,
     * id and listeners before init and addView.
     */
    public void drawMonth() {
        today = Calendar.getInstance();
        today.setTime(new Date());

        gridLayoutCalendar.removeAllViews();
        writeDaylyDescription();

        Calendar start = getCalendarStart();

        Calendar end = new GregorianCalendar();
        end.setTime(getCalendarEnd().getTime());

        Long timestamp2Select = getCurrentSelected();

        // Cell width is one seventh of the screen, so seven cells fill a row. Example: 1080 px
        // gives 154 px by integer division. Height is 50 dp.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((screenWidth / 7), UIUtility.dp2Pixel(getActivity(), 50));

        Double totDays = 0.0;

        // header row with the initials of the week days
        for (int i = 0; i < getWeekDaysInitial(getActivity()).size(); i++) {
            ItemCalendar item_day = (ItemCalendar) inflater.inflate(R.layout.item_calendar, null);

            item_day.setLayoutParams(params);

            item_day.setPadding(0, 0, 0, 0);
            item_day.isDaysWeekName = true;

            item_day.textViewDay.setText(getWeekDaysInitial(getActivity()).get(i));
            // Header cells take ids 0 to 6.
            item_day.setId(i);
            item_day.init();
            gridLayoutCalendar.addView(item_day);
        }

        if (start != null) {
            // Steps back to the first day of the week containing the page start, so the first row
            // may begin in the previous month.
            Calendar cal = DateHelper.getWeekStart(start, getStartDayOfWeek());
            Calendar startPregnancy = new GregorianCalendar();
            startPregnancy.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));

            // Moving end forward one day and comparing start-of-day timestamps makes the loop
            // include the end day itself.
            end.add(Calendar.DAY_OF_YEAR, 1);
            long maxDate = DateHelper.getStartingDay(DateHelper.date2TimeStamp(end.getTime()));
            long actualDate = DateHelper.getStartingDay(DateHelper.date2TimeStamp(cal.getTime()));

            Calendar actualC = new GregorianCalendar();
            long dumretStarting = PregnancyWheel.getCurrentPregnancy().getDumRet();

            while (actualDate < maxDate) {
                totDays++;
                actualC.setTime(DateHelper.timestamp2Date(actualDate));
                // The moon phase is computed from the cell's date held in cal.
                MoonPhases moonPhases = new MoonPhases(cal.getTime());

                ItemCalendar item_day = (ItemCalendar) inflater.inflate(R.layout.item_calendar, null);
                item_day.timestamp = actualDate;


                // Days outside the start's month are marked as past or future depending on which
                // side of the start they fall.
                if (start.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
                    if (cal.getTimeInMillis() < start.getTimeInMillis()) {
                        item_day.setPastMonthDay();
                    } else {
                        item_day.setFutureMonthDay();
                    }
                }

                // Uses the same day-key format as addNote, so a saved note marks its cell.
                if (getNotes().containsKey(DateHelper.date2TexualDate(DateHelper.timestamp2Date(item_day.timestamp), DateHelper.ITALIAN_DATEFORMAT))) {
                    item_day.hasEvent = true;
                } else {
                    item_day.hasEvent = false;
                }

                item_day.isToday = DateHelper.isToday(actualDate);

                item_day.isBirthDay = false;

                // A birthday is marked only when a birth date is set and the pregnancy has no end
                // date.
                if ((PregnancyWheel.getCurrentPregnancy().getBirthDate() != null) && (PregnancyWheel.getCurrentPregnancy().getBirthDate() > 0) && ((PregnancyWheel.getCurrentPregnancy().getEndDate() == null) || (PregnancyWheel.getCurrentPregnancy().getEndDate() < 1))) {
                    if (DateHelper.getStartingDay(PregnancyWheel.getCurrentPregnancy().getBirthDate()) == DateHelper.getStartingDay(actualDate)) {
                        item_day.isBirthDay = true;
                    }
                }


                item_day.isDaysWeekName = false;

                item_day.setLayoutParams(params);

                item_day.setPadding(0, 0, 0, 0);

                item_day.requestDisallowInterceptTouchEvent(true);



                // Converts elapsed pregnancy days into a week page for CalendarWeekActivity,
                // clamped to 0 to 41. Example: 45 days gives 6. It stores the timestamp as the
                // week screen's selection before navigating.
                item_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long timestamp = 0;
                        try {
                            timestamp = ((ItemCalendar) view).timestamp;
                        } catch (Exception e) {

                        }

                        if (timestamp > 0) {
                            int days = PregnancyWheel.getElapsedDays(timestamp);
                            int weeks = (int) Math.floor(days / 7);
                            if (weeks < 0) {
                                weeks = 0;
                            } else if (weeks > 41) {
                                weeks = 41;
                            }

                            CalendarWeekActivity.setCurrentPage(weeks);
                            WeekFragment.currentSelected = timestamp;
                            CalendarNewNoteActivity._timestamp = null;
                            ((MainActivity) getActivity()).goTo(CalendarWeekActivity.class);
                        }
                    }
                });

                item_day.textViewDay.setText(getLabelDay(actualDate));


                // The id is the cell's timestamp offset from dumRet, cast to int.
                item_day.setId((int) (actualDate - PregnancyWheel.getCurrentPregnancy().getDumRet()));

                Calendar today = new GregorianCalendar();
                today.setTime(new Date());


                // startWeek and endWeek mark the first and last day of the current pregnancy week.
                // The comparison is on day of year only.
                if (DateHelper.getWeekStart(today, getPStartDayOfWeek()).get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    item_day.startWeek = true;

                }

                if (DateHelper.getWeekEnd(today, getPStartDayOfWeek()).get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    item_day.endWeek = true;
                }

                // Days strictly inside the current week get betweenWeek, so each day of that week
                // carries exactly one of the three flags.
                item_day.betweenWeek = (!item_day.startWeek && !item_day.endWeek && DateHelper.isCurrentWeek(actualDate, getPStartDayOfWeek()));

                item_day.moonIndex = -1;

                item_day.timestamp = actualDate;

                item_day.isSelected2 = false;
                // A quarter phase of -1 or below means no phase is shown, so moonIndex becomes -1.
                int actualMoonPhase = moonPhases.getQuarterPhase();
                if (actualMoonPhase > -1) {
                    item_day.moonIndex = actualMoonPhase;
                } else {
                    item_day.moonIndex = -1;
                }

                // Uses the page middle, not the page start, to judge which month the page belongs
                // to.
                item_day.isOtherMonth = isOtherMonth(actualC);


                // The cell matching getCurrentSelected is highlighted. Without a week selection,
                // this is today.
                if (DateHelper.isSameDay(item_day.timestamp, timestamp2Select)) {
                    item_day.isSelected2 = true;
                } else {
                    item_day.isSelected2 = false;
                }


                // init is called only after every flag and label of the cell is set.
                item_day.init();

                // ACTION_DOWN records x. A move more than swipe_offset to the left turns to the
                // next page, and more than swipe_offset to the right turns to the previous page.
                // Example: down at 300 and move to 230 gives a delta of 70, so the page goes
                // forward. An ACTION_UP within the offset is treated as a tap on the cell.
                item_day.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        final int action = MotionEventCompat.getActionMasked(event);

                        switch (action) {
                            case MotionEvent.ACTION_MOVE: {
                                float delta = lastGridLayoutX - event.getX();

                                if (delta > swipe_offset) {
                                    scrollCalendarToNext();
                                } else if (delta < (swipe_offset * -1)) {
                                    scrollCalendarToPrev();
                                }

                                break;
                            }
                            case MotionEvent.ACTION_DOWN: {
                                lastGridLayoutX = event.getX();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                float delta = lastGridLayoutX - event.getX();

                                if ((delta < swipe_offset) && (delta > (swipe_offset * -1))) {
                                    long timestamp = 0;
                                    try {
                                        timestamp = ((ItemCalendar) view).timestamp;
                                    } catch (Exception e) {

                                    }
                                    if (timestamp > 0) {
                                        // Pregnancy mode counts the week page from dumRet.
                                        // Calendar mode counts it from the result of
                                        // getPrevDayOfWeek for dumRet and Monday. Both are clamped
                                        // at 0 before the timestamp is shared with the week and
                                        // note screens.
                                        if (getCalendarType() == CTYPE_PREGNANCY) {
                                            int cPage = DateHelper.getWeeksDifference(timestamp, PregnancyWheel.getCurrentPregnancy().getDumRet());
                                            if (cPage < 0) {
                                                cPage = 0;
                                            }
                                            CalendarWeekActivity.setCurrentPage(cPage);
                                            selectedDate = DateHelper.timestamp2Date(timestamp);
                                            CalendarNewNoteActivity.setTimestamp(timestamp);
                                            WeekFragment.currentSelected = timestamp;

                                            ((MainActivity) getActivity()).goTo(CalendarWeekActivity.class);
                                        } else {
                                            Long dumret2 = DateHelper.getPrevDayOfWeek(PregnancyWheel.getCurrentPregnancy().getDumRet(), Calendar.MONDAY);
                                            int cPage = DateHelper.getWeeksDifference(timestamp, dumret2);
                                            if (cPage < 0) {
                                                cPage = 0;
                                            }
                                            CalendarWeekActivity.setCurrentPage(cPage);
                                            selectedDate = DateHelper.timestamp2Date(timestamp);
                                            CalendarNewNoteActivity.setTimestamp(timestamp);
                                            WeekFragment.currentSelected = timestamp;

                                            ((MainActivity) getActivity()).goTo(CalendarWeekActivity.class);
                                        }


                                    }
                                }
                                break;
                            }
                        }


                        // Returns true for every event, so this listener consumes the cell's
                        // touches.
                        return true;
                    }
                });

                gridLayoutCalendar.addView(item_day);

                //aggiungo un giorno al calendario
                cal.add(Calendar.DAY_OF_YEAR, 1);
                // Recomputed from cal as a start-of-day timestamp, so the loop compares day
                // boundaries with maxDate.
                actualDate = DateHelper.getStartingDay(DateHelper.date2TimeStamp(cal.getTime()));
            }
        }


        gridLayoutCalendar.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * A null day counts as another month. Calendar mode compares calendar months with the page
     * middle. Pregnancy mode compares elapsed pregnancy months.
     */
    public boolean isOtherMonth(Calendar actualDay) {
        boolean output = false;
        if ((actualDay == null) || (getCalendarMiddle() == null)) {
            output = true;
        } else if (getCalendarType() == null || (getCalendarType() == CTYPE_CALENDAR)) {
            if (actualDay.get(Calendar.MONTH) != getCalendarMiddle().get(Calendar.MONTH)) {
                output = true;
            }
        } else {
            int monthNum = PregnancyWheel.pregnancyElapsedMonths(DateHelper.date2TimeStamp(actualDay.getTime()));
            int monthNum2 = PregnancyWheel.pregnancyElapsedMonths(DateHelper.date2TimeStamp(getCalendarMiddle().getTime()));

            if (monthNum != monthNum2) {
                output = true;
            }
        }

        return output;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Stores the time shared by all instances and keeps a Date of it for this instance.
     * toMillis(true) ignores the isDst field of Time.
     */
    public void setTime(Time time) {
        mTime = time;
        mDate = new Date();
        mDate.setTime(mTime.toMillis(true));
    }

    /**
     * Only stores the time. No redraw is triggered here.
     */
    public void setTimeAndDraw(Time time) {
        setTime(time);
    }

    public Time getTime() {
        return mTime;
    }

    /**
     * Calendar mode labels a cell with its day of month, such as "14". Pregnancy mode labels it
     * with elapsed pregnancy days, such as "45".
     */
    public String getLabelDay(Long day) {
        String s;
        if (getCalendarType() == CTYPE_CALENDAR) {
            Calendar c = new GregorianCalendar();
            c.setTime(DateHelper.timestamp2Date(day));
            s = c.get(Calendar.DAY_OF_MONTH) + "";
        } else {
            Integer totDays = PregnancyWheel.getElapsedDays(day);
            s = totDays + "";
        }

        return s;
    }
}
