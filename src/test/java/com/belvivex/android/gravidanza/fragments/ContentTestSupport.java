package com.belvivex.android.gravidanza.fragments;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.TrackingTestSupport;
import com.belvivex.android.gravidanza.fragments.names.NamesAllFragment;

import org.junit.Before;

/**
 * The content screens as a user reaches them from MainActivity's drawer.
 */
abstract class ContentTestSupport extends TrackingTestSupport {

	/** A new process: the names screens show the girls first again. */
	@Before
	public void girlsFirst() {
		NamesAllFragment.selectedSex = 2;
	}

	/** The screen shown in MainActivity. */
	View content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	String week(int n) {
		return n + "° " + main.getString(R.string.week);
	}

	/** A finger moving across the view from one x to the other. */
	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
