// Stand-in for MPAndroidChart 1.x's Utils (no served version has the old API the code uses): number
// formatting for chart labels and markers.
package com.github.mikephil.charting.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

public final class Utils {

	private Utils() {
	}

	/** The number with digitCount decimals, rounded half up, in the default locale. */
	public static String formatNumber(float number, int digitCount, boolean separateThousands) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(separateThousands);
		format.setMinimumFractionDigits(digitCount);
		format.setMaximumFractionDigits(digitCount);
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(number);
	}
}
