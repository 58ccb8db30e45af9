// Stand-in for MPAndroidChart 1.x's LineDataSet (no served version has the old API the code uses):
// one line of entries and how it is to be drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class LineDataSet {

	private final ArrayList<Entry> entries;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;
	private boolean drawCircles = true;
	private int circleColor = Color.rgb(140, 234, 255);
	private float circleSize = 4f;
	private float cubicIntensity = 0.2f;
	private boolean drawFilled;
	private int fillColor = Color.rgb(140, 234, 255);
	private LineDataSet fillUntil;

	/**
	 * Unlike the library's data set, which also works out the entries' minimum, maximum and sum,
	 * this one keeps only the list, with an empty list in place of null.
	 */
	public LineDataSet(ArrayList<Entry> entries, String label) {
		this.entries = entries != null ? entries : new ArrayList<Entry>();
		this.label = label;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawCircles(boolean draw) {
		this.drawCircles = draw;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setCircleSize(float size) {
		this.circleSize = size;
	}

	public void setCubicIntensity(float intensity) {
		this.cubicIntensity = intensity;
	}

	public void setDrawFilled(boolean filled) {
		this.drawFilled = filled;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public void setFillUntilDataset(LineDataSet other) {
		this.fillUntil = other;
	}
}
