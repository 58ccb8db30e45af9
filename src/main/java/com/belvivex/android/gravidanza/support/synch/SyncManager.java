/*
 * Drives background uploads of queued objects on a daemon Timer. The constructor schedules a
 * periodic run every minute. addRecordToSync queues an object through SyncDbHelper and, unless a
 * run is active, pulls the next run forward to one second later. Each run checks login, Wi-Fi and
 * connectivity, posts every queued object to its own URL, and dequeues an object only when the
 * server reports success, so failed items stay for the next run. Whatever happens, the run ends by
 * rescheduling the periodic timer, which also turns a one-shot run back into normal timed
 * operation.
 */
package com.belvivex.android.gravidanza.support.synch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.util.Log;

import com.belvivex.android.gravidanza.GravidanzaApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
	private SyncDbHelper mDbHelper;
	private Context mContext;
	/**
	 * True while taskRun executes; doSync and setSyncInterval read it to avoid replacing the timer
	 * mid-run.
	 */
	private boolean mSyncing;
	private boolean mNeedsAuth;
	private boolean mWifiOnly;
	private long mSyncInterval;
	
	private Timer mSyncTimer;
	/**
	 * Set once any run finds queued items and never cleared, so from then on every run's finally
	 * block records a new last-sync date.
	 */
	private boolean synched = false;

	public SyncManager (Context ctx) {
		mContext = ctx;
		mDbHelper = new SyncDbHelper(mContext);

		mSyncing = false;
		mNeedsAuth = false;
		mWifiOnly = false;
		mSyncInterval = 1000  * 60 * 1; // 1 minute;
		startTimer();
	}
	
	public SyncDbHelper getDbHelper() { return this.mDbHelper; }
	public void setNeedsAuth(boolean value) { this.mNeedsAuth = value ; }
	public void setWifiOnly(boolean value) { this.mWifiOnly = value ; }	
	
	public void addRecordToSync(String deviceId, int idobj, String entityName) {
		SyncObject obj = new SyncObject();
		obj.setDeviceId(deviceId);
		obj.setIdobject(idobj);
		obj.setEntity(entityName);
		mDbHelper.enqueue(obj);
		
		doSync();
	}

	public void setSyncInterval (long syncInterval) { 
		this.mSyncInterval = syncInterval;
		// During a run the new interval is picked up when the run's finally block calls
		// startTimer; for example, setSyncInterval(300000) gives a first run after five minutes
		// and then one every five minutes.
		if (! mSyncing) startTimer();
	}
	
	private boolean authCheckPassed() {
		// Passes when no login is required, or when it is required and the configuration reports
		// the user as logged in.
		return (!mNeedsAuth || (mNeedsAuth && GravidanzaApplication.getInstance().getConfiguration().isLoggedIn()) );
	}
	
	private boolean wiFiCheckPassed() {
		boolean passed = true;
		if (mWifiOnly) {
			try {
				ConnectivityManager m = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				// With no active network getActiveNetworkInfo returns null, the next call throws,
				// and the catch makes the check fail.
				NetworkInfo nfo = m.getActiveNetworkInfo();
				if (nfo.getType() != ConnectivityManager.TYPE_WIFI) {
					passed = false;
				}
			} catch (Exception e) {
				passed = false;
			}
		}
		return passed;
	}
	
	private boolean connectionCheckPassed() {
		Boolean retVal = false;
		try {
			ConnectivityManager m = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nfo = m.getActiveNetworkInfo();
			// Requires an active network that is actually connected; any exception counts as
			// offline.
			if (nfo != null && nfo.isConnected() ) {
			    retVal = true;
			}
		} catch (Exception e) {
		}
		return retVal;
	}
	
    private void taskRun() {
    	mSyncing = true;
    	
    	try {
    		mSyncing = true;
	    	// Exit if needed
	    	if (!authCheckPassed()) return;
	    	if (!wiFiCheckPassed()) return;
	    	if (!connectionCheckPassed()) return;
	    	
	    	Log.d("SyncManager", "Start Sync");
	    	
	    	// Reads the whole queue once; objects enqueued during this run wait for a later one.
	    	List<SyncObject> list = mDbHelper.getItemsToSync();
	    	if (list == null || list.size() == 0) {
	        	Log.d("SyncManager", "No Element Sync");
	    		return;
	    	}
    	
	    	Log.d("SyncManager", "Elements To Sync: " + list.size());
	    	
	    	synched = true;
	    	
	    	for (SyncObject obj : list) {
	    		if (obj == null) continue;
	    		
	    		// Queue rows whose object can no longer be resolved, or that produce no URL or
	    		// payload, are skipped but stay queued.
	    		Syncable item = mDbHelper.getObjectWith(obj.getDeviceId(), obj.getIdobject(), obj.getEntity());
	    		if (item == null) continue;
	    		
	    		String url = item.getPostURL();
	    		List<NameValuePair> payload = item.getPostMessage();
	    		
	    		if (url.equals("") || payload == null || payload.size() == 0) continue;
	    		
		    	// Now try to sync;
		    	HttpClient client = new DefaultHttpClient();
		    	HttpPost request = new HttpPost(url);
				UrlEncodedFormEntity entity;
				try {
					entity = new UrlEncodedFormEntity(payload);
				} catch (UnsupportedEncodingException e) {
					Log.e("SyncManager", e.getMessage());
					// An encoding or network failure ends the whole run rather than just this
					// item, so this object and any later ones stay queued for the next timer tick.
					return;
				}
				
				request.setEntity(entity);
				
				HttpResponse resp;
				try {
					resp = client.execute(request);
				} catch (ClientProtocolException e) {
					Log.e("SyncManager", e.getMessage());
					return;
				} catch (IOException e) {
					Log.e("SyncManager", e.getMessage());
					return;
				}
				
				StatusLine status = resp.getStatusLine();
				String jsonString;
				
				if(status.getStatusCode() == 200){
	        		try {
	        			jsonString = EntityUtils.toString(resp.getEntity());
	        		} catch (ParseException e) {
	        			Log.d("SyncManager", e.getMessage());
	        			return;
	        		} catch (IOException e) {
	        			Log.d("SyncManager", e.getMessage());
	        			return;
					}
	        		
	        		// now verify result...
			    	try {
			    		JSONObject result;
			    		JSONObject o = new JSONObject(jsonString);
						// A 200 response counts only if its JSON has an "action-info" object whose
						// "result" is "success"; any other answer logs the item and leaves it
						// queued for a retry.
						result = o.getJSONObject("action-info");
			    		if (result.has("result") && result.getString("result").equals("success")) {
			    			mDbHelper.dequeue(obj);
			    		} else {
			    			Log.e("SyncManager", String.format("Error Sync Item: %d\t%s\t%s,", obj.getIdobject(), obj.getDeviceId(), obj.getEntity()));
			    		}
					} catch (JSONException e) {
						Log.e("SyncManager", e.getMessage());
						return;
					}
				} else {
	    			Log.e("SyncManager", String.format("Error Sync Item: %d\t%s\t%s,", obj.getIdobject(), obj.getDeviceId(), obj.getEntity()));
				}
			}
		} catch (Exception e) {
			Log.e("SyncManager", e.getMessage());
		} finally {
			mSyncing = false;
			if (synched) {
				setLastSyncDate();
			}
			// startTimer cancels the Timer that is running this task, which lets the current run
			// finish, and schedules a fresh periodic run one interval later.
			startTimer();
			
	    	Log.d("SyncManager", "End Sync");
		}
    }
    
    public void loggedOut() {
    	removeLastSyncDate();
    }
    
    private void doSync()
    {
        // Only if it isn't running...
    	if (!mSyncing) {
    		// ... cancel the existing sync timer
        	stopTimer();

    		// ... and start a new one for almost immediate run
    		startTimer(true);
    	}
    }
       
    private void setLastSyncDate() {
    	GravidanzaApplication.getInstance().getConfiguration().setLastSyncDate(new Date());
    }
    
    private void removeLastSyncDate() {
    	GravidanzaApplication.getInstance().getConfiguration().setLastSyncDate(null);
    }
    
    private void startTimer() {
        startTimer(false);
    }

    /**
     * Start the timer;
     *
     * @param oneShot - whether to do a one-shot sync and then return to normal timed sync operation
     */
    private void startTimer(boolean oneShot)
    {
        // Cancelling first means a new schedule never runs alongside the old one.
        stopTimer();

        // Create new timer and timer task
        TimerTask syncTimerTask = new TimerTask() {
                @Override
                public void run() {
                    taskRun();
                }
            };
        // A daemon thread keeps the timer from holding the process open. In one-shot mode taskRun
        // runs once after one second and its finally block restores the periodic schedule;
        // otherwise the first run waits a full interval.
        mSyncTimer = new Timer("SyncTimer", true);

        // Start the timer as specified
        if (oneShot)
        	mSyncTimer.schedule(syncTimerTask, 1000);
        else
        	mSyncTimer.schedule(syncTimerTask, mSyncInterval, mSyncInterval);

    }

    private void stopTimer()
    {
        if (mSyncTimer != null)
        {
            mSyncTimer.cancel();
            mSyncTimer = null;
        }
    }

}
