// Stand-in for MPAndroidChart 1.x's LineChart with its local changes (public mListener and
// mMatrixTouch; no served version has them): a plain View that keeps the data, labels, settings and
// listeners it is given, draws the lines through its touch matrix, selects the value under a tap
// and draws the marker view over it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;

public class LineChart extends View {

	/** The touch listener; setOnTouchListener replaces it. */
	public View.OnTouchListener mListener;
	/** Zoom and translation of the content, shared with the touch listener. */
	public Matrix mMatrixTouch = new Matrix();

	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float offset;

	private LineData data;
	private MarkerView markerView;
	private OnChartValueSelectedListener selectionListener;
	private String description = "";
	private boolean highlightEnabled = true;
	private boolean highlightIndicatorEnabled = true;
	private float highlightLineWidth = 1f;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private boolean doubleTapToZoom = true;
	private boolean drawGridBackground = true;
	private boolean drawHorizontalGrid = true;
	private boolean drawVerticalGrid = true;
	private boolean drawLegend = true;
	private boolean drawYLabels = true;
	private boolean drawYValues = true;
	private int gridColor;
	private float gridWidth = 1f;
	private boolean yRangeSet;
	private float yMin;
	private float yMax;
	private Entry selected;
	private int selectedSet;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		offset = 15f * getResources().getDisplayMetrics().density;
		mListener = new BarLineChartTouchListener(this, mMatrixTouch);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mListener != null ? mListener.onTouch(this, event) : super.onTouchEvent(event);
	}

	public void setData(LineData data) {
		this.data = data;
		selected = null;
		invalidate();
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public float getOffsetLeft() {
		return drawYLabels ? offset * 3f : offset;
	}

	public float getOffsetRight() {
		return offset;
	}

	private float contentWidth() {
		return getWidth() - getOffsetLeft() - getOffsetRight();
	}

	private float contentHeight() {
		return getHeight() - 2f * offset;
	}

	/**
	 * The description is only kept in this stub and never drawn, unlike MPAndroidChart, which
	 * draws the description text on the chart.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setMarkerView(MarkerView marker) {
		this.markerView = marker;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.selectionListener = listener;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setHighlightIndicatorEnabled(boolean enabled) {
		highlightIndicatorEnabled = enabled;
	}

	public void setHighlightLineWidth(float width) {
		highlightLineWidth = width;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoom = enabled;
	}

	/**
	 * The grid, grid colour, grid width and legend settings from here on are only stored in this
	 * stub, and onDraw draws just the lines and the marker, where MPAndroidChart also draws the
	 * grid background, the grid lines and the legend.
	 */
	public void setDrawGridBackground(boolean draw) {
		drawGridBackground = draw;
	}

	public void setDrawHorizontalGrid(boolean draw) {
		drawHorizontalGrid = draw;
	}

	public void setDrawVerticalGrid(boolean draw) {
		drawVerticalGrid = draw;
	}

	public void setDrawLegend(boolean draw) {
		drawLegend = draw;
	}

	public void setDrawYLabels(boolean draw) {
		drawYLabels = draw;
	}

	/**
	 * No value text is ever written beside the points in this stub, whatever this flag says,
	 * unlike MPAndroidChart, which draws the values when it is on.
	 */
	public void setDrawYValues(boolean draw) {
		drawYValues = draw;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setGridWidth(float width) {
		gridWidth = width;
	}

	/** Fixes the y axis to [min, max] instead of the range of the data. */
	public void setYRange(float min, float max, boolean invalidate) {
		yMin = min;
		yMax = max;
		yRangeSet = true;
		if (invalidate) {
			invalidate();
		}
	}

	/** Keeps a dragged matrix from moving the content off its edges. */
	public void limitTranslation(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		v[Matrix.MTRANS_X] = Math.min(0f, Math.max(-(v[Matrix.MSCALE_X] - 1f) * contentWidth(), v[Matrix.MTRANS_X]));
		v[Matrix.MTRANS_Y] = Math.min(0f, Math.max(-(v[Matrix.MSCALE_Y] - 1f) * contentHeight(), v[Matrix.MTRANS_Y]));
		m.setValues(v);
	}

	private float[] yBounds() {
		if (yRangeSet) {
			return new float[] { yMin, yMax };
		}
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getEntries()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		return min <= max ? new float[] { min, max } : new float[] { 0f, 1f };
	}

	/** The screen point of an entry: its place in the content area, through the touch matrix. */
	private float[] toPixels(Entry e, float[] bounds) {
		int count = data.getXVals().size();
		float fx = count > 1 ? e.getXIndex() / (float) (count - 1) : 0.5f;
		float span = bounds[1] - bounds[0];
		float fy = span != 0f ? (e.getVal() - bounds[0]) / span : 0.5f;
		float[] p = { fx * contentWidth(), (1f - fy) * contentHeight() };
		mMatrixTouch.mapPoints(p);
		p[0] += getOffsetLeft();
		p[1] += offset;
		return p;
	}

	/** Selects the value whose point is nearest to a tap on its x index, or none, and tells the listener. */
	public void selectValueAt(float x, float y) {
		if (!highlightEnabled || data == null) {
			return;
		}
		Entry best = null;
		int bestSet = -1;
		float bestDistance = Float.MAX_VALUE;
		float[] bounds = yBounds();
		float step = data.getXVals().size() > 1 ? contentWidth() * touchScaleX() / (data.getXVals().size() - 1) : contentWidth();
		List<LineDataSet> sets = data.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			for (Entry e : sets.get(i).getEntries()) {
				float[] p = toPixels(e, bounds);
				if (Math.abs(p[0] - x) <= step / 2f && Math.abs(p[1] - y) < bestDistance) {
					best = e;
					bestSet = i;
					bestDistance = Math.abs(p[1] - y);
				}
			}
		}
		selected = best;
		selectedSet = bestSet;
		invalidate();
		if (selectionListener != null) {
			if (best != null) {
				selectionListener.onValueSelected(best, bestSet);
			} else {
				selectionListener.onNothingSelected();
			}
		}
	}

	private float touchScaleX() {
		float[] v = new float[9];
		mMatrixTouch.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || contentWidth() <= 0f || contentHeight() <= 0f) {
			return;
		}
		float[] bounds = yBounds();
		canvas.save();
		canvas.clipRect(getOffsetLeft(), 0f, getWidth() - getOffsetRight(), getHeight());
		paint.setStyle(Paint.Style.STROKE);
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
			float[] previous = null;
			for (Entry e : set.getEntries()) {
				float[] p = toPixels(e, bounds);
				if (previous != null) {
					canvas.drawLine(previous[0], previous[1], p[0], p[1], paint);
				}
				previous = p;
			}
		}
		canvas.restore();
		if (selected != null && markerView != null) {
			float[] p = toPixels(selected, bounds);
			markerView.refreshContent(selected, selectedSet);
			markerView.measureAndLayout();
			canvas.save();
			canvas.translate(p[0] + markerView.getXOffset(), p[1] + markerView.getYOffset());
			markerView.draw(canvas);
			canvas.restore();
		}
	}
}
