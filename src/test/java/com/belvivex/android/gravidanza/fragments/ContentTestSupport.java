package com.belvivex.android.gravidanza.fragments;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvivex.android.gravidanza.MainScreenTestSupport;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.doubt.NewDoubtActivity;
import com.belvivex.android.gravidanza.fragments.names.NamesAllFragment;

import org.junit.Before;

/**
 * The content screens as a user reaches them from MainActivity's drawer.
 */
abstract class ContentTestSupport extends MainScreenTestSupport {

	/** A new process: the names screens show the girls first again. */
	@Before
	public void girlsFirst() {
		// selectedSex is static and keeps its value from earlier tests in the same process; 2 puts
		// the girls first, as a fresh start does.
		NamesAllFragment.selectedSex = 2;
	}

	/** The add item of MainActivity's action bar on my doubts: the form it opens. */
	NewDoubtActivity newDoubt() throws Exception {
		menu(main, R.id.menu_option_add_doubt);
		return next(NewDoubtActivity.class);
	}

	String week(int n) {
		// For example, week(5) is "5° " followed by the app's word for week.
		return n + "° " + main.getString(R.string.week);
	}

	/** A finger moving across the view from one x to the other. */
	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Only a down and an up event, 100 ms apart at the same height; the view sees no move
		// events between them.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
