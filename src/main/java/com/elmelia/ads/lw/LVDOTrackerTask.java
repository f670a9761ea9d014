/*
 * Sends a GET to the tracking URL in params[0] off the UI thread, discards the response, and logs
 * any exception instead of throwing it.
 */
package com.elmelia.ads.lw;

import android.os.AsyncTask;

public class LVDOTrackerTask extends AsyncTask<String, Void, Void> {

	private static String LOG_TAG = LVDOTrackerTask.class.getSimpleName();
	@Override
	protected Void doInBackground(String... params) {
        try {
        	
        	LVDOAdUtil.log(LOG_TAG, "Calling tracker :"+ params[0]);
        	LVDONetworkManager.doGet(params[0]);
        	
		} catch (Exception e) {
			LVDOAdUtil.log(LOG_TAG,"Exception in firing tracker "+(e ==null ?"":e.getMessage()));
		}
        return null;
    }

}
