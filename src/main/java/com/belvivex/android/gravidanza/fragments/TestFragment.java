/*
 * A test screen: one button writes a fixed message to a label, and a touch listener on the scroll
 * view's content reports horizontal swipes in the same label. The listener stores the x position
 * on ACTION_DOWN in lastX and compares it with the x position on ACTION_UP. Only a difference
 * larger than swipe_offset pixels changes the label.
 */
package com.belvivex.android.gravidanza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;

public class TestFragment extends Fragment {

    TextView text_view;
    LinearLayout scroll_view_children;
    Button button;
    ScrollView scrollview;
    String DEBUG_TAG = "sadf";
    /**
     * Holds -1 until the first ACTION_DOWN stores a real position.
     */
    float lastX = -1;
    /**
     * A threshold in pixels with a strict comparison: a movement of exactly 20 produces no label.
     */
    int swipe_offset = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate( R.layout.fragment_test2, container, false);
        text_view = (TextView)rootView.findViewById( R.id.text_view_2 );
        button = (Button)rootView.findViewById( R.id.button_2 );
        scrollview = (ScrollView)rootView.findViewById( R.id.scrollview );
        scroll_view_children = (LinearLayout)rootView.findViewById( R.id.scroll_view_children );
                button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        text_view.setText("Bottone cliccato");
                    }
                }
        );
        // This is called once while the view is being created.
        scrollview.requestDisallowInterceptTouchEvent(true);

        scroll_view_children.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked removes the pointer-index bits, so secondary-finger events do
                // not fall into the wrong case.
                int action = MotionEventCompat.getActionMasked(event);
                float currentX;
                switch(action) {
                    case (MotionEvent.ACTION_DOWN) :
                        text_view.setText("DOWN");
                        lastX = event.getX();
                        // Returning true on ACTION_DOWN is what makes the view receive the later
                        // MOVE and UP events of the same gesture.
                        return true;
                    case (MotionEvent.ACTION_UP) :
                        currentX = event.getX();
                        // For example, down at x=200 and up at x=150 gives diff 50, which is above
                        // 20, so the label reads SWIPE TO RIGHT. A diff between -20 and 20 leaves
                        // the label at DOWN.
                        float diff = lastX - currentX;
                        if( diff > swipe_offset ) {
                            text_view.setText("SWIPE TO RIGHT");
                        } else if( diff < -swipe_offset ) {
                            text_view.setText("SWIPE TO LEFT");
                        }
                        return true;
                    case (MotionEvent.ACTION_CANCEL) :
                        return true;
                    case (MotionEvent.ACTION_OUTSIDE) :
                        return true;
                    case (MotionEvent.ACTION_MOVE) :
                        return true;
                    default :
                        // Every action is consumed, so no touch on this layout reaches another
                        // handler.
                        return true;
                }
            }
        });
        return rootView;
    }

}
