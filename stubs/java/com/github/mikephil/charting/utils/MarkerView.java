// Stand-in for MPAndroidChart 1.x's MarkerView with its local changes (no served version has them):
// the view a chart draws over the selected value, made from a layout and refreshed with the entry.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	private float xOffset;
	private float yOffset;

	/** Inflates the layout into the marker and measures it, so its size is known right away. */
	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		measureAndLayout();
	}

	public void measureAndLayout() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Where the marker is drawn, relative to the selected value's point. */
	public void setOffsets(float x, float y) {
		this.xOffset = x;
		this.yOffset = y;
	}

	public float getXOffset() {
		return xOffset;
	}

	public float getYOffset() {
		return yOffset;
	}

	public abstract void refreshContent(Entry e, int dataSetIndex);
}
