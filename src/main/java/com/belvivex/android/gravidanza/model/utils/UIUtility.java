package com.belvivex.android.gravidanza.model.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Date;

/**
 * Helpers for the screens: dp to pixels, numbers and dates typed in fields, and lists sized to
 * their rows.
 */
public class UIUtility {

	public static int dp2Pixel(Context context, float dp) {
		// Rounds to the nearest pixel, e.g. 16 dp at density 1.5 gives 24 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	private static String text(EditText editText) {
		// Leading and trailing spaces are dropped; a null text reads as empty.
		return editText.getText() != null ? editText.getText().toString().trim() : "";
	}

	/**
	 * A decimal comma is read as a point, e.g. "3,5" gives 3.5; an empty or unreadable field gives
	 * null.
	 */
	public static Double getDoubleValue(EditText editText) {
		try {
			// Only commas are swapped, so "1.234,5" becomes "1.234.5", which does not parse and
			// gives null.
			String value = text(editText).replace(',', '.');
			return value.length() > 0 ? Double.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The field holds a date as DateHelper.ITALIAN_DATEFORMAT; gives its timestamp in seconds, or
	 * null when it does not parse.
	 */
	public static Long getTimestampValue(EditText editText) {
		Date date = DateHelper.textualDate2Date(text(editText), DateHelper.ITALIAN_DATEFORMAT, null);
		return DateHelper.date2TimeStamp(date);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView, 0);
	}

	/**
	 * Sets the list's height to that of all its rows, dividers and padding plus extraHeight pixels,
	 * so that it does not scroll on its own inside a scrolling screen.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extraHeight) {
		ListAdapter adapter = listView.getAdapter();
		// A list without an adapter keeps its height.
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before the list is laid out its width is 0, and the rows are then measured at their
		// natural width.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is made fresh, without a recycled view.
			row = adapter.getView(i, null, listView);
			if (row.getLayoutParams() == null) {
				// Gives a row with no layout params the width and height it would have inside the
				// list, so it can be measured.
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			row.measure(widthSpec, heightSpec);
			total += row.getMeasuredHeight();
		}
		// The list must already have layout params, i.e. sit inside a layout.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers go only between rows, e.g. 3 rows of 40 px with 2 px dividers give 124 px
		// before padding; an empty adapter gives padding plus extraHeight.
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom() + extraHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
