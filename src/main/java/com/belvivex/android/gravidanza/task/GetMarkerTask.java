/*
 * Runs as an AsyncTask: doInBackground returns a list of marker options, and onPostExecute, back
 * on the UI thread, adds each one to the GoogleMap given to the constructor.
 */
package com.belvivex.android.gravidanza.task;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GetMarkerTask extends AsyncTask<String, Void, ArrayList<MarkerOptions>> {
	
	GoogleMap mMap;
	
	public GetMarkerTask(GoogleMap _m) {
		this.mMap=_m;
	}
	
	
    @Override
    protected ArrayList<MarkerOptions> doInBackground(String... params) {
		ArrayList<MarkerOptions> markers=new ArrayList<MarkerOptions>();
		
        return markers;
       }
    
    @Override
    protected void onPostExecute(ArrayList<MarkerOptions> result) {
         super.onPostExecute(result);
         
         // Markers are added here rather than in doInBackground because GoogleMap calls must run
         // on the UI thread.
         for(MarkerOptions markerOptions:result){
        	 mMap.addMarker(markerOptions);
         }
       }
  }
