// Stand-in for the dorlelix ExtendedListView library widget (not served): a ListView that shows a
// panel beside its scroll bar thumb while it scrolls, with the label of the first visible row, and
// tells its listener each time the first visible row changes so that it can fill the panel. The
// panel is the layout named by the scrollBarPanel attribute, read by name because the ids in the
// committed library R are not those of this build.
package com.dorlelix.android.library.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ExtendedListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPositionChangedListener {
		void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel);
	}

	/** How long the panel stays after the list stops, in ms. */
	private static final long PANEL_LINGER = 1000L;

	private static List<String> labels = new ArrayList<String>();

	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable hidePanel = new Runnable() {
		@Override
		public void run() {
			panelShown = false;
			invalidate();
		}
	};
	private View scrollBarPanel;
	private OnPositionChangedListener positionListener;
	private int position = -1;
	private boolean panelShown;

	public ExtendedListView(Context context) {
		this(context, null);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int panelLayout = 0;
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("scrollBarPanel".equals(attrs.getAttributeName(i))) {
				panelLayout = attrs.getAttributeResourceValue(i, 0);
			}
		}
		if (panelLayout != 0) {
			scrollBarPanel = LayoutInflater.from(context).inflate(panelLayout, this, false);
		}
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
		super.setOnScrollListener(this);
	}

	/** The labels of the rows, one a row, shown beside the scroll bar; shared by every list. */
	public static void setLabels(List<String> rowLabels) {
		labels = rowLabels != null ? rowLabels : new ArrayList<String>();
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		position = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		removeCallbacks(hidePanel);
		if (scrollState == SCROLL_STATE_IDLE) {
			postDelayed(hidePanel, PANEL_LINGER);
		} else {
			panelShown = true;
			invalidate();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0 || firstVisibleItem == position) {
			return;
		}
		position = firstVisibleItem;
		if (positionListener != null && scrollBarPanel != null) {
			positionListener.onPositionChanged(this, position, scrollBarPanel);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			scrollBarPanel.measure(unspecified, unspecified);
			scrollBarPanel.layout(0, 0, scrollBarPanel.getMeasuredWidth(), scrollBarPanel.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!panelShown || position < 0) {
			return;
		}
		int range = computeVerticalScrollRange();
		float thumbMiddle = range > 0 ? getHeight()
				* (computeVerticalScrollOffset() + computeVerticalScrollExtent() / 2f) / range : getHeight() / 2f;
		float right = getWidth() - getVerticalScrollbarWidth();
		String label = position < labels.size() ? labels.get(position) : null;
		if (label != null) {
			right -= labelPaint.measureText(label);
			canvas.drawText(label, right, thumbMiddle - (labelPaint.ascent() + labelPaint.descent()) / 2f, labelPaint);
		}
		if (scrollBarPanel != null) {
			float top = Math.max(0f, Math.min(getHeight() - scrollBarPanel.getHeight(),
					thumbMiddle - scrollBarPanel.getHeight() / 2f));
			canvas.save();
			canvas.translate(right - scrollBarPanel.getWidth(), top);
			scrollBarPanel.draw(canvas);
			canvas.restore();
		}
	}
}
