package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that AdapterDiary keeps a field of.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		// Only this XML constructor exists, so the view is made by inflating a layout.
		super(context, attrs);
	}
}
