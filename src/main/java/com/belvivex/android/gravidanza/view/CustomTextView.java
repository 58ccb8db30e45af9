package com.belvivex.android.gravidanza.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's own font, assets/fonts/latobolditalic.ttf (the one LoginFragment sets by
 * hand).
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor's preview cannot load app assets, so the font is set only at run time.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/latobolditalic.ttf"));
		}
	}
}
