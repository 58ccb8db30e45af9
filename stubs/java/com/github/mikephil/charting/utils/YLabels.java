// Stand-in for MPAndroidChart 1.x's YLabels (no served version has the old API the code uses): how
// the y labels of a chart are to be shown.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class YLabels {

	private int textColor = Color.BLACK;

	public void setTextColor(int color) {
		this.textColor = color;
	}
}
