/*
 * Shows a chart entry's value as a whole number on a button inside an MPAndroidChart marker, using
 * the high value for candle entries. Clicks on the marker are passed on to a listener set from
 * outside.
 */
package com.belvivex.android.gravidanza.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;
import com.belvivex.android.gravidanza.R;

public class MyMarkerView extends MarkerView implements View.OnClickListener {
	
    private Button  value;
    private View.OnClickListener onClickListener;

    public MyMarkerView(Context context, int layoutResource) {
     
        super(context, layoutResource);

        value = (Button) findViewById(R.id.value);
        // Registered through super so that onClickListener stays null; storing this would make
        // onClick call itself endlessly.
        super.setOnClickListener(this);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
    	 // Candle entries show getHigh and other entries show getVal, both formatted with zero
    	 // decimals.
    	 if(e instanceof CandleEntry) {
         	CandleEntry ce= (CandleEntry) e;
        	 value.setText(""+Utils.formatNumber(ce.getHigh(), 0, true));
         }
         else {
        	 value.setText(""+ Utils.formatNumber(e.getVal(), 0, true));
         
         }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is registered on the View and also kept, so onClick can forward to it.
        onClickListener = l;
    }

    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }

    }
}
