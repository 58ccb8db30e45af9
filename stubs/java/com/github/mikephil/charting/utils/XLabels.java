// Stand-in for MPAndroidChart 1.x's XLabels (no served version has the old API the code uses): how
// the x labels of a chart are to be shown.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {

	public enum XLabelPosition {
		/**
		 * The only position used here; the library has more.
		 */
		TOP_INSIDE
	}

	private XLabelPosition position;
	private float textSize = 10f;
	private int textColor = Color.BLACK;
	private boolean adjustXLabels = true;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setAdjustXLabels(boolean adjust) {
		this.adjustXLabels = adjust;
	}
}
