// Stand-in for MPAndroidChart 1.x's BarLineChartTouchListener with its local changes (dragListener,
// public mMatrix; no served version has them): a drag moves the chart's touch matrix and tells the
// drag listener, a tap selects the value under the finger.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.LineChart;

public class BarLineChartTouchListener implements View.OnTouchListener {

	public interface dragListener {
		void dragged(Matrix m);
	}

	public Matrix mMatrix;

	private final LineChart chart;
	private final Matrix saved = new Matrix();
	private final int touchSlop;
	private float startX;
	private float startY;
	private boolean dragging;
	private dragListener listener;

	public BarLineChartTouchListener(LineChart chart, Matrix touchMatrix) {
		this.chart = chart;
		this.mMatrix = touchMatrix;
		this.touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
	}

	public void setDragListener(dragListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only drag and tap are handled; the real listener also zooms on pinch and double tap.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			saved.set(mMatrix);
			startX = event.getX();
			startY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - startX;
			float dy = event.getY() - startY;
			if (!dragging && chart.isDragEnabled() && Math.hypot(dx, dy) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				mMatrix.set(saved);
				mMatrix.postTranslate(dx, dy);
				chart.limitTranslation(mMatrix);
				chart.invalidate();
				if (listener != null) {
					listener.dragged(mMatrix);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				chart.selectValueAt(event.getX(), event.getY());
			}
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
