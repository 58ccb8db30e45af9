/*
 * Works like the plain marker view but picks between zero and one decimal. It formats the entry's
 * value both ways, parses both texts back to numbers, and shows the one-decimal text only when the
 * two numbers differ. Clicks are forwarded to an outside listener in the same way.
 */
package com.belvivex.android.gravidanza.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;
import com.belvivex.android.gravidanza.R;

public class MyMarkerViewDouble extends MarkerView implements View.OnClickListener {
	
    private Button  value;
    private View.OnClickListener onClickListener;

    public MyMarkerViewDouble(Context context, int layoutResource) {
     
        super(context, layoutResource);

        value = (Button) findViewById(R.id.value);
        // Registered through super so the stored listener stays null until one is set from
        // outside, which keeps onClick from calling itself.
        super.setOnClickListener(this);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
    	String valueF;
    	String direct;
    	// Starts as true, so if parsing throws, the one-decimal text is the one shown.
    	boolean is_not_float=true;

   	 if(e instanceof CandleEntry) {
        	CandleEntry ce= (CandleEntry) e;
        	valueF=""+Utils.formatNumber(ce.getHigh(), 0, true);
        	direct=Utils.formatNumber(ce.getHigh(), 1, true);
        	try{
        		// Commas become dots before parsing. For example, 12.3 parses to 12 and 12.3,
        		// which differ, so 12.3 is shown; 12.0 parses to 12 and 12, which are equal, so 12
        		// is shown.
        		double dvalueF= Double.parseDouble(""+valueF.replace(",", "."));
        		double ddirect= Double.parseDouble(""+direct.replace(",", "."));

        		is_not_float=  dvalueF != ddirect;
        	}
        	catch(Exception e1) {
        		Log.d("MyMarkerView", "eccezione");
        	}
        	if(is_not_float)
        		value.setText(""+direct);
        	else
        		value.setText(""+valueF);

        }
        else {
        	// Non-candle entries use getVal with the same test; only inequality is checked, so the
        	// order in which the two texts are parsed does not affect the result.
        	valueF=""+ Utils.formatNumber(e.getVal(), 0, true);
        	direct=""+Utils.formatNumber(e.getVal(), 1, true);
        	
        	try{
	        	double dvalueF= Double.parseDouble(""+direct.replace(",", "."));
	    		double ddirect= Double.parseDouble(""+valueF.replace(",", "."));
	    		
	    		is_not_float=  dvalueF != ddirect;
        	}
        	catch(Exception e1) {
        		Log.d("MyMarkerView", "eccezione");
        	}
        	
        	if(is_not_float)
        		value.setText(""+direct);
        	else
        		value.setText(""+valueF);
         
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        onClickListener = l;
    }

    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }

    }
}
