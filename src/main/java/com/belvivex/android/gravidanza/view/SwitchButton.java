/*
 * Turns a SeekBar with range 0 to 100 into an on/off switch whose state is read from its progress,
 * where on means above 50. A tap shorter than 300 ms flips the state seen at touch-down. A drag is
 * left to the SeekBar and snapped to 0 or the maximum when released. setStatus, toggle and the
 * snap after a user drag each notify the OnSwitchListener when one is set.
 */
package com.belvivex.android.gravidanza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belvivex.android.gravidanza.R;

public class SwitchButton extends SeekBar {

	private OnSwitchListener mSwitchListener;

	/**
	 * originalStatus and timer are captured on ACTION_DOWN and read on ACTION_UP to decide whether
	 * the touch was a tap.
	 */
	boolean originalStatus;
	int originalProgress;

	private long timer = 0;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setMax(100);

		// A quick tap toggles the switch; only the up event of a tap is consumed
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventConsumed = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					timer = System.currentTimeMillis();
					originalStatus = isOn();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					// An up event within 300 ms of the down is a tap and is consumed, so the
					// SeekBar does not also handle it; a longer press returns false and lets the
					// SeekBar finish the drag.
					if (System.currentTimeMillis() - timer < 300) {
						setStatus(originalStatus ? false : true);
					} else {
						eventConsumed = false;
					}
				}

				else {
					// All other events, including ACTION_DOWN and moves, go on to the SeekBar so
					// that dragging still works.
					eventConsumed = false;
				}

				return eventConsumed;
			}
		});

		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Holds the fromUser flag of the latest progress change, so snapping only follows a
			// drag made by the user.
			private boolean fromUser = false;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (fromUser) {

					// A release at exactly 50 snaps to the maximum, so progress becomes 100 and
					// isOn then reports true.
					if (getProgress() < 50) {
						setProgress(0);
					} else {
						setProgress(getMax());
					}

					if (mSwitchListener != null) {
						mSwitchListener.onSwitch(isOn());
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				this.fromUser = fromUser;
			}
		});

		int pixelHeight = (int) getContext().getResources().getDimension(
				R.dimen.switch_h);

		setMinimumHeight(pixelHeight);
		setBackgroundResource(R.drawable.seekbar_bar);
		setThumb(getContext().getResources().getDrawable(R.drawable.thumb));
		setThumbOffset(0);
		setPadding(0, 0, 0, 0);
		setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress));

	}

	/**
	 * Return if the switch is on
	 */
	public boolean isOn() {
		// Progress of exactly 50 counts as off here.
		return getProgress() > 50 ? true : false;
	}

	/**
	 * Set the status of the switch
	 */
	public void setStatus(boolean on) {
		setProgress(on ? 100 : 0);

		if (mSwitchListener != null) {
			mSwitchListener.onSwitch(isOn());
		}
	}

	/**
	 * Set the listener
	 */
	public void setOnSwitchListener(OnSwitchListener listener) {
		mSwitchListener = listener;
	}

	/**
	 * Simply toggle the switch from one status to another
	 */
	public void toggle() {
		if (isOn()) {
			setProgress(0);
		} else {
			setProgress(getMax());
		}

		if (mSwitchListener != null) {
			mSwitchListener.onSwitch(isOn());
		}
	}

	/**
	 * Listener to catch switch events
	 */
	public static abstract class OnSwitchListener {
		public abstract void onSwitch(boolean status);
	}
}
