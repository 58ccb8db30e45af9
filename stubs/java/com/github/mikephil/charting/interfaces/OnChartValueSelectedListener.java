// Stand-in for MPAndroidChart 1.x's OnChartValueSelectedListener (no served version has the old API
// the code uses): told when a tap selects a value, or selects none.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
