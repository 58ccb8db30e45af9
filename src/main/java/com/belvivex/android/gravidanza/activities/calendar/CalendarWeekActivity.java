/*
 * Drives a week-by-week pregnancy calendar screen. A ViewPager pages through weekly WeekFragment
 * pages, and arrow buttons flip between them; the view caption and title are recomputed from the
 * pregnancy's last-menstruation timestamp (getDumRet) on each move. When a day is picked,
 * selectDayNoFixed fills the remaining/overdue-days header, the day's description and the saved
 * Note for that day. Static fields cache the current page, the page count and the weekday ordering
 * and initials across instances. The views must be bound in onCreate before onResume wires
 * listeners and the adapter, and buttonMenu only exists once onCreateOptionsMenu has run.
 */
package com.belvivex.android.gravidanza.activities.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.fragments.calendar.CalendarFragment;
import com.belvivex.android.gravidanza.fragments.calendar.WeekFragment;
import com.belvivex.android.gravidanza.model.db.dao.NoteDao;
import com.belvivex.android.gravidanza.model.db.dao.NotegiornataDao;
import com.belvivex.android.gravidanza.model.db.vo.Note;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Weeks map to pager positions 0..42, and both the page caption and the week's first day are
 * derived from that position together with the calendar type reported by CalendarFragment.
 */
public class CalendarWeekActivity extends BaseActivity {

    /**
     * Static, so the chosen week survives this activity being recreated; it is lazily computed
     * from today by getCurrentPage and updated on each pager scroll-state change.
     */
    private static Integer currentPage;
    /**
     * Static page count, filled lazily by getTotPages and also read by the pager adapter's
     * getCount.
     */
    private static Integer totPages;
    // titolo dell'activity
    public CharSequence mTitle;
    // titolo del drawer
    public CharSequence mDrawerTitle;
    /**
     * Static reference to the latest instance, set in onCreate before super.onCreate so it is
     * already assigned while the base class initializes.
     */
    public static CalendarWeekActivity activity;
    ViewPager mPager;
    // adapter che mi permette di scrollare fra i layout
    ScreenSlidePagerAdapter mPagerAdapter;
    // text view per la pagina corrente
    TextView uiCurrent;
    // button per scrollare alla pagina precedente
    ImageButton uiPrev;
    // button per scrollare alla pagina successiva
    ImageButton uiNext;
    LinearLayout nota;
    RelativeLayout noNota;
    TextView no_nota_text;
    TextView comment;
    /**
     * Static cache of one-letter weekday labels; both getWeekDaysInitial overloads fill it only
     * when it is null or empty.
     */
    public static List<String> weekDaysInitial;
    /**
     * Static cache of Calendar.DAY_OF_WEEK values in display order, built once on first call and
     * reused afterwards.
     */
    public static List<Integer> weekDayPosition;
    /**
     * Assigned only in onCreateOptionsMenu, so it can still be null when drawNote runs.
     */
    public MenuItem buttonMenu;
    ImageButton uiBtLegend;
    TextView uiTvCurrentLeft;
    TextView uiTvRemainingTitle;
    TextView uiTvRemainigDescription;

    /**
     * Builds the "N° week" caption for a pager position. For calendar type 1 the position is
     * shifted by one (position 4 gives "5°"); otherwise the shift happens only when the last
     * menstruation fell on a Monday, so position 4 gives "5°" for a Monday and "4°" for any other
     * weekday.
     */
    public static String getPageName(Integer weekNum, Context context) {
        String pageName = null;
        if (CalendarFragment.getCalendarType() == 1) {
            pageName = (weekNum + 1) + "° " + context.getResources().getString(R.string.week);
        } else {
            Long dumRet = PregnancyWheel.getCurrentPregnancy().getDumRet();
            Calendar c = new GregorianCalendar();
            // ottengo il timestamp della ultima mestruazione
            c.setTime(DateHelper.timestamp2Date(dumRet));
            // se ultima mestruazione è di lunedì allora devo aumentare l'indice
            // della settimana
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                pageName = (weekNum + 1) + "° " + context.getResources().getString(R.string.week);
            } else {
                pageName = weekNum + "° " + context.getResources().getString(R.string.week);
            }
        }

        return pageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs both helpers, so listeners and a new pager adapter are set up again on
        // every return to this screen.
        loadUI();
        addListener();
    }

    /**
     * Shows either the empty-state panel (null note) or the note panel. With a note, the mood and
     * nausea images appear only when their values are non-null, the other symptoms become an HTML
     * list, and the menu icon switches between add and edit.
     */
    public void drawNote(Note nota) {
        if (nota == null) {
            // buttonMenu is null until the options menu is created, and any exception here is
            // swallowed so the panels still switch.
            try {
                this.buttonMenu.setIcon(R.drawable.ic_button_add);

            } catch (Exception e) {

            }
            // Null hides every note widget, including the mood and nausea rows, so stale values
            // from a previous day do not stay on screen.
            this.noNota.setVisibility(View.VISIBLE);
            this.nota.setVisibility(View.GONE);
            ImageView umore = (ImageView) findViewById(R.id.umore);
            TextView others = (TextView) findViewById(R.id.others);
            ImageView nauseeImage = (ImageView) findViewById(R.id.nauseeImage);
            umore.setVisibility(View.GONE);
            others.setVisibility(View.GONE);
            nauseeImage.setVisibility(View.GONE);
            TextView nauseeLabel = (TextView) findViewById(R.id.nauseeLabel);
            nauseeLabel.setVisibility(View.GONE);
            TextView umoreLabel = (TextView) findViewById(R.id.umoreLabel);
            umoreLabel.setVisibility(View.GONE);

        } else {
            try {
                this.buttonMenu.setIcon(R.drawable.ic_edit);

            } catch (Exception e) {

            }
            this.noNota.setVisibility(View.GONE);
            this.nota.setVisibility(View.VISIBLE);
            ImageView umore = (ImageView) findViewById(R.id.umore);
            TextView others = (TextView) findViewById(R.id.others);
            ImageView nauseeImage = (ImageView) findViewById(R.id.nauseeImage);
            umore.setVisibility(View.VISIBLE);
            others.setVisibility(View.VISIBLE);
            nauseeImage.setVisibility(View.VISIBLE);
            TextView nauseeLabel = (TextView) findViewById(R.id.nauseeLabel);
            nauseeLabel.setVisibility(View.VISIBLE);
            TextView umoreLabel = (TextView) findViewById(R.id.umoreLabel);
            umoreLabel.setVisibility(View.VISIBLE);
            // Nausea maps 0, 1 or 2 to its image; any other value leaves the previous image while
            // the row stays visible.
            if (nota.getNausea() != null) {

                nauseeImage.setVisibility(View.VISIBLE);
                nauseeLabel.setVisibility(View.VISIBLE);
                switch (nota.getNausea()) {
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
                nauseeLabel.setVisibility(View.GONE);
                nauseeImage.setVisibility(View.GONE);

            }
            if (nota.getMood() != null) {
                umore.setVisibility(View.VISIBLE);
                umoreLabel.setVisibility(View.VISIBLE);

                // Mood accepts values 0 to 5; any other value keeps whatever image the view
                // already had.
                switch (nota.getMood()) {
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
                umore.setVisibility(View.GONE);
                umoreLabel.setVisibility(View.GONE);

            }
            // Each symptom counts only when it is non-null and above 0, and each prepends a "<br
            // />", so for back pain plus sleep the text is "<br />state_2<br />state_4" and starts
            // with a line break.
            String text = "";
            if (nota.getUrination() != null && nota.getUrination() > 0) {
                text = text + "<br />" + getResources().getString(R.string.calendar_state_3);

            }
            if (nota.getBack() != null && nota.getBack() > 0) {
                text = text + "<br />" + getResources().getString(R.string.calendar_state_2);

            }
            if (nota.getConstipation() != null && nota.getConstipation() > 0) {
                text = text + "<br />" + getResources().getString(R.string.calendar_state_0);

            }
            if (nota.getCraving() != null && nota.getCraving() > 0) {
                text = text + "<br />" + getResources().getString(R.string.calendar_state_5);

            }
            if (nota.getHearthburn() != null && nota.getHearthburn() > 0) {
                text = text + "<br />" + getResources().getString(R.string.calendar_state_1);

            }
            if (nota.getSleep() != null && nota.getSleep() > 0) {
                text = text + "<br />" + getResources().getString(R.string.calendar_state_4);

            }
            // Html.fromHtml turns the "<br />" separators into line breaks; an empty string leaves
            // the view blank.
            others.setText(Html.fromHtml(text));
            // The comment field wins when it has at least one character; otherwise the note text
            // is shown, even if it is null.
            if (nota.getComment() != null && nota.getComment().length() >= 1) {
                this.comment.setText(nota.getComment());
            } else {
                this.comment.setText(nota.getNote());
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The count is lazily fixed at 43 and cached; the arrow buttons, drawUiScroller and the
     * adapter all rely on it to bound positions 0..42.
     */
    public Integer getTotPages() {
        if (totPages == null) {
            /**
             * Il minimo della settimana è 0 come indice invece il massimo
             * è 42. Questo signifa che la totalità delle pagine è 43
             * (0,1,2,3,4,5,6,7......,41,42). 1 serve per tenere conto del
             * primo elemento (lo 0)
             */
            totPages = 43;

        }
        return totPages;
    }

    /**
     * Converts today into a page index: the week number from PregnancyWheel minus one, clamped to
     * 0..42. Week 1 gives page 0, week 0 gives -1 clamped to 0, and week 50 gives 49 clamped to
     * 42. Only computed while the cached value is null.
     */
    public static Integer getCurrentPage() {

        if (currentPage == null) {
            /*
			 * ottengo la settimana di oggi
			 */
            currentPage = PregnancyWheel.getCurrentPregnancy().getCurrentWeekNum(
                    Long.valueOf(DateHelper.date2TimeStamp(new Date())));
			/*
			 * mi sposto indietro di uno per iniziare dalla settimana 0
			 */
            currentPage--;
			/*
			 * Mantengo la pagina fra 0 e 42.
			 */
            if (currentPage < 0) {
                currentPage = 0;

            } else if (currentPage.intValue() > 42) {
                currentPage = 42;
            }

        }
        return currentPage;
    }

    public static void setCurrentPage(Integer currentPage) {
        CalendarWeekActivity.currentPage = currentPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_week);

        mTitle = mDrawerTitle = getTitle();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.uiCurrent = (TextView) findViewById(R.id.textViewMonth);
        this.uiPrev = (ImageButton) findViewById(R.id.cal_prev);
        this.uiNext = (ImageButton) findViewById(R.id.cal_next);
        this.mPager = (ViewPager) findViewById(R.id.pager);
        this.comment = (TextView) findViewById(R.id.comment);
        this.no_nota_text = (TextView) findViewById(R.id.no_nota_text);
        this.nota = (LinearLayout) findViewById(R.id.area_nota);
        this.noNota = (RelativeLayout) findViewById(R.id.no_nota);
        this.uiBtLegend = (ImageButton) findViewById(R.id.bt_legend);
        this.uiTvCurrentLeft = (TextView) findViewById(R.id.tv_current_left);
        this.uiTvRemainingTitle = (TextView) findViewById(R.id.tv_remaining_title);
        this.uiTvRemainigDescription = (TextView) findViewById(R.id.tv_remaining_description);

    }

    /**
     * Refreshes the header, description and note panel for the day held in
     * WeekFragment.currentSelected. Any exception along the way is caught and only logged, so
     * later steps such as the note and the day number are skipped once an earlier one throws.
     */
    public void selectDayNoFixed(Long date) {


        Long timestamp = WeekFragment.currentSelected;
        try {

            // Days between the expected date and the selected day; it is first shown as "- N" and
            // overwritten below unless the pregnancy has an end date.
            int dayLefts = DateHelper.getDaysDifference(PregnancyWheel
                    .getCurrentPregnancy().getExpectedDate(), timestamp);
            this.uiTvRemainingTitle.setText("- "
                    + dayLefts + " " + this.getResources() .getString(R.string.day_remaining_title));
            // An end date of at least 1 keeps the plain "- N" title and clears the description
            // instead of looking up the day's text.
            if (PregnancyWheel.getCurrentPregnancy().getEndDate() != null
                    && PregnancyWheel.getCurrentPregnancy().getEndDate() >= 1
                    ) {
                this.uiTvRemainigDescription.setText("");

            } else {
                // On the expected day itself the countdown reads "0".
                if (DateHelper.isSameDay(PregnancyWheel.getCurrentPregnancy()
                        .getExpectedDate(), timestamp)) {
                    this.uiTvRemainingTitle.setText("0"
                            + " " + this.getResources().getString(R.string.day_remaining_title));

                } else if ( dayLefts >= 0 && PregnancyWheel.getCurrentPregnancy().getExpectedDate() > timestamp) {
                    // Before the expected date the count is 280 minus the elapsed days for the
                    // selected day; for example, 100 elapsed days gives "- 180", and exactly 1
                    // uses the singular string.
                    int daysRemaining = 280 - PregnancyWheel.getElapsedDays(timestamp);

                    if (daysRemaining == 1) {
                        this.uiTvRemainingTitle.setText("- "
                                + daysRemaining + " " + this.getResources().getString(R.string.oneday_remaining_title));
                    } else {
                        this.uiTvRemainingTitle.setText("- "
                                + daysRemaining + " " + this.getResources().getString(R.string.day_remaining_title));
                    }


                } else {
                    // Past the expected date the difference is taken in the opposite order so the
                    // overdue count is shown without a minus sign, with the singular string for 1.
                    int daysRemaining = DateHelper.getDaysDifference(timestamp, PregnancyWheel.getCurrentPregnancy()
                            .getExpectedDate());

                    if (daysRemaining == 1) {
                        this.uiTvRemainingTitle.setText(
                                daysRemaining + " " + this.getResources().getString(R.string.giorno_oltretermine));
                    } else {
                        this.uiTvRemainingTitle.setText(
                                daysRemaining + " " + this.getResources().getString(R.string.giorni_oltretermine));
                    }

                }
                // The day's description comes from NotegiornataDao for the current pregnancy and
                // timestamp.
                this.uiTvRemainigDescription.setText(NotegiornataDao
                        .getByTimestamp(PregnancyWheel.getCurrentPregnancy(), timestamp));
            }

            // Loads the saved note for the day; null makes drawNote show the empty state.
            Note dayNote = NoteDao.getFromDay(timestamp);
            this.drawNote(dayNote);

            // Titles the screen with the selected day rather than the week's first day that
            // setTitle() uses.
            this.setTitle(timestamp);
            Calendar daySelected = new GregorianCalendar();
            daySelected.setTime(DateHelper.timestamp2Date(timestamp));
            this.uiTvCurrentLeft.setText(daySelected.get(Calendar.DAY_OF_MONTH)+"");
        }catch(Exception e){
            Log.d("eccezione", "eccezione");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_calendar_week, menu);
        // Keeps the add/edit item so drawNote can swap its icon later.
        this.buttonMenu = menu.findItem(R.id.menu_option_add_calendar);
        return true;
    }


    /**
     * For calendar type 0 the week begins at the timestamp DateHelper.getPrevDayOfWeek returns for
     * the last menstruation and Monday; otherwise it begins at the last menstruation itself.
     * Either way position N adds N*7 days, so position 3 starts 21 days after that base.
     */
    public static Calendar getCalendarStart(Integer weekNum) {
        Calendar c = null;
        if (CalendarFragment.getCalendarType() == 0) {
            Long prevDayOfWeek = DateHelper.getPrevDayOfWeek(PregnancyWheel.getCurrentPregnancy().getDumRet()
                    , Calendar.MONDAY);

            c = new GregorianCalendar();

            c.setTime(DateHelper.timestamp2Date(prevDayOfWeek));
            c.add(Calendar.DAY_OF_YEAR, weekNum * 7);
        } else {
            c = new GregorianCalendar();
            c.setTime(
                    DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet())
            );
            c.add(Calendar.DAY_OF_YEAR, weekNum * 7);
        }
        return c;
    }

    /**
     * Adds 6 days to the start, so a week covers seven days counted inclusively; a start on the
     * 1st ends on the 7th.
     */
    public static Calendar getCalendarEnd(Integer weekNum) {
        Calendar end = new GregorianCalendar();
        end.setTime(getCalendarStart(weekNum).getTime());
        end.add(Calendar.DAY_OF_YEAR, 6);
        return end;
    }

    /**
     * Titles the screen with the first day of the week on the current page: its elapsed-day number
     * plus its day, month name and year. On any exception both strings stay empty and the title is
     * set with blanks.
     */
    @SuppressLint("NewApi")
    public void setTitle() {
        String d = "", m = "";
        try {
            Calendar c = getCalendarStart(mPager.getCurrentItem());
            int dayNum = PregnancyWheel.getElapsedDays(Long.valueOf(DateHelper.date2TimeStamp(c.getTime())));
            d = dayNum + "° " + this.getResources().getString(R.string.day);
            // The months array is indexed by Calendar.MONTH, which counts from 0, so the array
            // must list January first.
            m = c.get(Calendar.DAY_OF_MONTH) + " "
                    +
                    this.getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)] + " " +
                    c.get(Calendar.YEAR);

        } catch (Exception e) {

        }
        this.setTitle(d, m);

    }

    @SuppressLint("NewApi")
    public void setTitle(Long timestamp) {
        String d = "", m = "";
        try {
            Calendar c = new GregorianCalendar();
            c.setTime(DateHelper.timestamp2Date(timestamp));
            int dayNum = PregnancyWheel.getElapsedDays(Long.valueOf(DateHelper.date2TimeStamp(c.getTime())));
            d = dayNum + "° " + this.getResources().getString(R.string.day);
            m = c.get(Calendar.DAY_OF_MONTH) + " "
                    +
                    this.getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)] + " " +
                    c.get(Calendar.YEAR);

        } catch (Exception e) {

        }
        this.setTitle(d, m);

    }

    private void loadUI() {


    }


    private void addListener() {

        // Both arrows check bounds before arrowScroll, then redraw the arrows and caption and
        // clear the note panel, because no day of the new week is selected yet.
        this.uiPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPager.getCurrentItem() > 0) {
                    mPager.arrowScroll(View.FOCUS_LEFT);
                    drawUiScroller(uiPrev, uiNext, uiCurrent);
                    drawNote(null);
                }

            }
        });

        this.uiNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Position 42 plus 1 equals the total of 43, so the next arrow stops at the last
                // week.
                if (mPager.getCurrentItem() + 1 < getTotPages()) {
                    mPager.arrowScroll(View.FOCUS_RIGHT);
                    drawUiScroller(uiPrev, uiNext, uiCurrent);
                    drawNote(null);
                }
            }
        });
        // A new adapter is created on each onResume; FragmentPagerAdapter asks getItem for a fresh
        // WeekFragment only for positions its FragmentManager does not already hold.
        this.mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        this.mPager.setAdapter(this.mPagerAdapter);
        this.mPager.setPageTransformer(true, new DepthPageTransformer());
        this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {
                // This callback also fires on every drag.
                setCurrentPage(mPager.getCurrentItem());
                // Moving to another week clears the note panel and redraws the arrows, caption and
                // title.
                drawNote(null);
                drawUiScroller(uiPrev, uiNext, uiCurrent);
            }
        });

        // Opens on the cached or today-derived week, then draws the arrows and caption for that
        // position once, since setting the page here need not trigger the scroll-state callback.
        this.mPager.setCurrentItem(CalendarWeekActivity.getCurrentPage());
        drawUiScroller(uiPrev, uiNext, uiCurrent);

        this.uiBtLegend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                goTo(LegendActivity.class, true);
            }
        });

    }

    /**
     * metodo che permette di gestire la possibilta di uscire dalla pagina
     * successiva/precendente quindi nasconde il button nel caso in cui non
     * serva
     *
     * @param prevView
     * @param nextView
     * @param viewCurrentPage
     */
    private void drawUiScroller(View prevView, View nextView, TextView viewCurrentPage, String aliasPage,
                                String actionBarTitle) {
		/* rendo invisibile il button se sono alla prima pagina */

        if (mPager.getCurrentItem() < 1)
            prevView.setVisibility(View.INVISIBLE);
            /* altrimenti rendo visibile il button */
        else
            prevView.setVisibility(View.VISIBLE);

        // Hides rather than removes each arrow (INVISIBLE), so the layout around the caption keeps
        // its spacing on the first and last pages.
        if (mPager.getCurrentItem() + 1 >= getTotPages()) {

            nextView.setVisibility(View.INVISIBLE);
        } else
            nextView.setVisibility(View.VISIBLE);

        if (viewCurrentPage != null)
            viewCurrentPage.setText(aliasPage);
    }

    /**
     * Convenience form that captions the current position with getPageName and then retitles the
     * screen with that week's first day.
     */
    private void drawUiScroller(View prevView, View nextView, TextView viewCurrentPage) {

        drawUiScroller(prevView, nextView, viewCurrentPage,
                getPageName(mPager.getCurrentItem(), this),
                null
        );
        setTitle();
    }

    /**
     * Starts the given activity; with saveCurrentActivity false this activity also finishes, so
     * Back will not return to it.
     */
    public void goTo(Class activity, boolean saveCurrentActivity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        if (!saveCurrentActivity)
            finish();

    }

    /**
     * Home closes the screen. The add item hands the selected day to CalendarNewNoteActivity
     * through its static setter before starting it, so that value must be set before the new
     * activity reads it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_option_add_calendar) {
            CalendarNewNoteActivity.setTimestamp(WeekFragment.currentSelected);
            goTo(CalendarNewNoteActivity.class, true);
        }
        return false;
    }

    /**
     * Lists the seven Calendar.DAY_OF_WEEK values starting at CalendarFragment's start day and
     * wrapping from SATURDAY (7) to SUNDAY (1); a Wednesday start (4) gives 4, 5, 6, 7, 1, 2, 3.
     */
    public static List<Integer> getWeekDayPosition() {
        if (weekDayPosition == null) {
            weekDayPosition = new ArrayList<Integer>();

            Integer startWeekDay = CalendarFragment.getStartDayOfWeek();
            Integer actualWeekDay = CalendarFragment.getStartDayOfWeek();

            // The do-while adds the start day before its exit test, and the loop ends on returning
            // to it, so exactly seven entries are added for any start value from 1 to 7.
            do {
                weekDayPosition.add(actualWeekDay);
                actualWeekDay++;

                if (actualWeekDay > Calendar.SATURDAY) {
			/*
			 * riporto di nuovo all'indice del ciclo della settimana che è a
			 * partire dalla domenica
			 */
                    actualWeekDay = Calendar.SUNDAY;
                }
            } while (!actualWeekDay.equals(startWeekDay));

        }
        return weekDayPosition;

    }

    /**
     * Turns getWeekDayPosition's order into upper-cased first letters of the locale's short
     * weekday names. getShortWeekdays is indexed by Calendar.DAY_OF_WEEK, from 1 to 7, which
     * matches the positions list.
     */
    public static List<String> getWeekDaysInitial(Context context) {
        if (weekDaysInitial == null || weekDaysInitial.size() < 1) {
            weekDaysInitial = new ArrayList<String>();
            Locale current = context.getResources().getConfiguration().locale;
            DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(current);

            String[] weeksDays = dateFormatSymbols.getShortWeekdays();
            /**
             * i am sure thinking in a different way... De facto i am
             * generating the sequence of indexes that i must use to get the
             * proper day. In this way i can order as i want the calendar
             */
            for (Integer pos : getWeekDayPosition()) {
                // Only the first character is kept, so weekdays whose short names share an initial
                // produce the same label.
                weekDaysInitial.add(weeksDays[pos].toUpperCase().charAt(0) + "");

            }
        }
        return weekDaysInitial;

    }

    /**
     * Same as the overload above with a caller-given position order, but the cached list from
     * whichever overload ran first is returned unchanged, so the positions only apply when the
     * cache is empty.
     */
    public static List<String> getWeekDaysInitial(Context context, int[] positions) {
        if (weekDaysInitial == null || weekDaysInitial.size() < 1) {
            weekDaysInitial = new ArrayList<String>();
            Locale current = context.getResources().getConfiguration().locale;
            DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(current);

            String[] weeksDays = dateFormatSymbols.getShortWeekdays();
            /**
             * i am sure thinking in a different way... De facto i am
             * generating the sequence of indexes that i must use to get the
             * proper day. In this way i can order as i want the calendar
             */
            for (Integer pos : positions) {
                weekDaysInitial.add(weeksDays[pos].toUpperCase().charAt(0) + "");

            }
        }
        return weekDaysInitial;

    }

    /**
     * Weekday of the last-menstruation date as a Calendar.DAY_OF_WEEK value, from SUNDAY=1 to
     * SATURDAY=7.
     */
    public static Integer getStartDayOfWeek() {

        Calendar c = new GregorianCalendar();
        c.setTime(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getDumRet()));
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Delegates to CalendarFragment; the cached weekDayPosition and weekDaysInitial lists are not
     * rebuilt here.
     */
    public static void setStartDayOfWeek(Integer startDayOfWeek) {
        CalendarFragment.setStartDayOfWeek(startDayOfWeek);
    }

    /**
     * Supplies one WeekFragment per position, with the page count taken from getTotPages.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The pager position is passed straight through, so the fragment receives the same
            // 0..42 index that getCalendarStart and getPageName use.
            WeekFragment weekFragment = WeekFragment.newInstance((position));
            return weekFragment;
        }

        @Override
        public int getCount() {

            return getTotPages();
        }
    }

    /**
     * Gives a depth effect: the page leaving to the left slides normally, while the page coming in
     * from the right stays in place, fades in and grows.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @SuppressLint("NewApi")
        @Override
        public void transformPage(View view, float position) {
            // ViewPager gives position as the page's offset from the center in page widths: 0 is
            // fully shown, -1 is one page left, 1 is one page right.
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity, -1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Values are reset on this branch because views are reused, and a page last drawn
                // in the right-hand branch would otherwise keep its shrink and fade.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Scale runs linearly from MIN_SCALE at position 1 to 1 at position 0; at 0.5 it
                // is 0.75 + 0.25 × 0.5 = 0.875, with alpha 0.5 and a shift of half a page width to
                // the left.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
