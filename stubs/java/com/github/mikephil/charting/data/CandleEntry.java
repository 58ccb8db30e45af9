// Stand-in for MPAndroidChart 1.x's CandleEntry (no served version has the old API the code uses):
// an entry with a high value; the app's markers show it when they are given one.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

	private final float high;

	public CandleEntry(float high, int xIndex) {
		super(high, xIndex);
		this.high = high;
	}

	public float getHigh() {
		return high;
	}
}
