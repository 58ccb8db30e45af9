/*
 * A calendar-cell FrameLayout: callers set its public flags and then call init(), which turns them
 * into visibility, colours and drawables on child views. onFinishInflate looks those children up
 * by id, hides most overlays, and calls init once. A cell is either a weekday-name header, which
 * is gray with no markers, or a day cell. A day cell can show a today ring, an event dot, a moon
 * phase, a birthday mark and week-band segments. After a flag changes, init must run again to
 * redraw. Clearing isSelected, isToday, hasEvent or a week flag does not re-hide what it showed,
 * because only onFinishInflate hides those views.
 */
package com.belvivex.android.gravidanza.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;

public class ItemCalendar extends FrameLayout {

    /**
     * When true, init paints the cell as a weekday-name header and skips every day marker.
     */
    public boolean isDaysWeekName = false;
    public ImageView imageViewCircle;
    public ImageView imageViewMoon;
    public TextView textViewDay;
    public TextView textViewDot;
    public TextView textViewSelected;
    public LinearLayout linearLayoutDot;
    public View backgroundLeft;
    public View backgroundRight;
    public View backgroundCircle;
    /**
     * isSelected2 switches imageViewCircleSelected between VISIBLE and GONE, while isSelected
     * below can only make textViewSelected visible.
     */
    public boolean isSelected2 = false;
    public ImageView imageViewCircleSelected;
    public boolean hasEvent = false;
    /**
     * -1 hides the moon. 0 to 3 pick the new, crescent, full and waning drawables. Any value above
     * 3 makes the moon visible but keeps whatever background it already had.
     */
    public int moonIndex = -1;
    /**
     * init checks startWeek, betweenWeek and endWeek in that order, so if several are true the
     * last true one decides the band visibilities.
     */
    public boolean startWeek = false;
    public boolean endWeek = false;
    public boolean betweenWeek = false;
    public boolean isOtherMonth = false;
    public boolean isToday = false;
    public boolean isSelected = false;
    public boolean isBirthDay = false;
    /**
     * 0 means the shown month, 1 comes from setFutureMonthDay and -1 from setPastMonthDay. Any
     * nonzero value grays the day number and the event dot.
     */
    private int monthDay = 0;
    View birthday;

    /**
     * Public and never read inside this class.
     */
    public long timestamp;

    public void setFutureMonthDay() {
        monthDay = 1;
    }

    public void setPastMonthDay() {
        monthDay = -1;
    }

    public ItemCalendar(Context context) {
        super(context);
    }

    public ItemCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children exist only after inflation, so the view lookups must happen here. Calling init
     * before this point would dereference null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        linearLayoutDot = (LinearLayout) findViewById(R.id.linearLayoutDot);
        textViewDay = (TextView) findViewById(R.id.textViewDay);
        textViewDot = (TextView) findViewById(R.id.textViewDot);
        imageViewCircle = (ImageView) findViewById(R.id.imageViewCircle);
        imageViewMoon = (ImageView) findViewById(R.id.imageViewMoon);
        backgroundLeft = findViewById(R.id.background_left);
        backgroundRight = findViewById(R.id.background_right);
        birthday = findViewById(R.id.birthday);
        imageViewCircleSelected = (ImageView) findViewById(R.id.imageViewCircleSelected);
        backgroundCircle = findViewById(R.id.background_circle);
        textViewSelected = (TextView) findViewById(R.id.textViewSelected);

        // INVISIBLE, unlike GONE, keeps each overlay's layout space, so showing one later does not
        // shift the day text.
        textViewDot.setVisibility(View.INVISIBLE);
        linearLayoutDot.setVisibility(View.INVISIBLE);
        imageViewMoon.setVisibility(View.INVISIBLE);
        imageViewCircle.setVisibility(View.INVISIBLE);
        backgroundLeft.setVisibility(View.INVISIBLE);
        backgroundRight.setVisibility(View.INVISIBLE);
        backgroundCircle.setVisibility(View.INVISIBLE);
        textViewSelected.setVisibility(View.INVISIBLE);

        init();
    }

    /**
     * Applies the current flags to the cached child views. It needs onFinishInflate to have run
     * first.
     */
    public void init() {
        if (isSelected2) {
            imageViewCircleSelected.setVisibility(View.VISIBLE);
        } else {
            imageViewCircleSelected.setVisibility(View.GONE);
        }
        if (isSelected) {
            textViewSelected.setVisibility(View.VISIBLE);
        }
        if (isBirthDay) {
            birthday.setVisibility(View.VISIBLE);
        } else {
            birthday.setVisibility(View.GONE);
        }
        if (isDaysWeekName) {
            // Header cells get their own gray background and text colour and hide every day
            // marker.
            setBackgroundColor(getResources().getColor(R.color.gray_week_days_background));
            textViewDay.setTextColor(getResources().getColor(R.color.gray_week_days));
            imageViewCircle.setVisibility(View.INVISIBLE);
            backgroundRight.setVisibility(View.INVISIBLE);
            backgroundLeft.setVisibility(View.INVISIBLE);
            backgroundCircle.setVisibility(View.INVISIBLE);
            textViewDot.setVisibility(View.INVISIBLE);
            imageViewMoon.setVisibility(View.GONE);
        } else {
            // The text colour is set first from monthDay and then overridden to gray by
            // isOtherMonth. For example, monthDay 0 with isOtherMonth true ends up gray, not
            // purple.
            if (isToday)
                imageViewCircle.setVisibility(View.VISIBLE);
            if (monthDay != 0)
                textViewDay.setTextColor(getResources().getColor(R.color.gray_other_month));
            else
                textViewDay.setTextColor(getResources().getColor(R.color.purple));
            // Resets the background on each call, which undoes a header colour if isDaysWeekName
            // was switched off.
            setBackgroundColor(getResources().getColor(R.color.gray_calendar_default));
            if (isOtherMonth)
                textViewDay.setTextColor(getResources().getColor(R.color.gray_other_month));

            if (hasEvent) {
                linearLayoutDot.setVisibility(View.VISIBLE);
                // The dot is purple only for the shown month (monthDay 0); past or future days get
                // the mouse-gray circle.
                if (monthDay == 0)
                    linearLayoutDot.setBackgroundResource(R.drawable.circle_purple);
                else linearLayoutDot.setBackgroundResource(R.drawable.circle_mousegray);

            }

            if (moonIndex >= 0) {
                imageViewMoon.setVisibility(View.VISIBLE);
                switch (moonIndex) {
                    case 0:
                        imageViewMoon.setBackgroundResource(R.drawable.moon_new);
                        break;
                    case 1:
                        imageViewMoon.setBackgroundResource(R.drawable.moon_crescent);
                        break;
                    case 2:
                        imageViewMoon.setBackgroundResource(R.drawable.moon_full);
                        break;
                    case 3:
                        imageViewMoon.setBackgroundResource(R.drawable.moon_waning);
                        break;
                }
            } else
                imageViewMoon.setVisibility(View.GONE);

            // A week band is drawn as edge halves plus a circle. The start shows the right half,
            // the end shows the left half, and days in between show both halves without the
            // circle.
            if (startWeek) {
                backgroundLeft.setVisibility(View.INVISIBLE);
                backgroundRight.setVisibility(View.VISIBLE);
                backgroundCircle.setVisibility(View.VISIBLE);
            }

            if (betweenWeek) {
                backgroundLeft.setVisibility(View.VISIBLE);
                backgroundRight.setVisibility(View.VISIBLE);
                backgroundCircle.setVisibility(View.INVISIBLE);
            }

            if (endWeek) {
                backgroundLeft.setVisibility(View.VISIBLE);
                backgroundRight.setVisibility(View.INVISIBLE);
                backgroundCircle.setVisibility(View.VISIBLE);
            }
        }
    }
}
