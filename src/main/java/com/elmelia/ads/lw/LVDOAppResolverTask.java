/*
 * Loads ad configuration for an API key on a low-priority background thread and reports the
 * outcome to listeners. execute runs doInBackground, which checks connectivity and calls
 * fetchPlayList to download and parse the resolver plist into LVDOAppResolverData. doInBackground
 * then copies embedded-browser settings into LVDOConstants. onPostExecute runs afterwards on the
 * UI thread and reports NETWORK_ERROR only when isInternetAvailable is false.
 * setInitCompleteListener must be called before execute: on success onInitComplete runs on the
 * background thread, and a null listener throws inside the try, which ends as INTERNAL_ERROR.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParserException;

class LVDOAppResolverTask {

	private static String LOG_TAG = LVDOAppResolverTask.class.getSimpleName();
    private LVDOAdListener mAdlistener;
    private Activity mActivity ;
    private LVDOAd mAd;
    private AdInitCompleteListener mAdInitCompleteListener;
    /**
     * Starts true and is set false by the connectivity check or by a connect or socket timeout.
     * The timeouts report nothing themselves and leave the NETWORK_ERROR report to onPostExecute.
     */
    private boolean isInternetAvailable = true;

    public LVDOAppResolverTask(Activity activity, LVDOAd ad, LVDOAdListener adListener){
        mAdlistener = adListener;
        mActivity = activity;
        mAd = ad;
    }
    
    protected void setInitCompleteListener(AdInitCompleteListener listener){
        mAdInitCompleteListener = listener;
    }
    
    interface AdInitCompleteListener{
        public void onInitComplete();
    }

    private void fetchPlayList(String apikey) {
        try{
        	String apResolverUrl = LVDOUrlBuilder.getAppResolverUrl(apikey, mActivity);
            Log.i(LOG_TAG, "Start fetching app resolver data...");
            Log.i(LOG_TAG, "App Resolver url: " + apResolverUrl);

            // Clearing first matters when doGet returns null, which initialize ignores: adURL then
            // reads as null instead of an old value.
            if(LVDOAppResolverData.mPlistHashMap != null){
                LVDOAppResolverData.mPlistHashMap.clear() ;
                LVDOAppResolverData.mPlistHashMap = null ;
            }
            LVDOAppResolverData.initialize(LVDONetworkManager.doGet(apResolverUrl));
            final String error = LVDOAppResolverData.getConfiguration("error");
            String adURL = LVDOAppResolverData.getConfiguration("adURL");
            // A present adURL is the only success test. The error text only picks the failure
            // code: "Invalid API Key" maps to INVALID_REQUEST, and anything else, including null,
            // maps to INTERNAL_ERROR.
            if ( adURL != null )
            {
                Log.i(LOG_TAG, "App Resolver request successful.");

                mAdInitCompleteListener.onInitComplete();
            }
            else 
            {
                Log.e(LOG_TAG, "Error: " + error);

                mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						 if (mAdlistener != null) {
	                            if (error != null && error.equals("Invalid API Key"))
	                                mAdlistener.onFailedToReceiveAd(mAd, LVDOAdRequest.LVDOErrorCode.INVALID_REQUEST);
	                            else
	                                mAdlistener.onFailedToReceiveAd(mAd, LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
	                       }
						
					}
                	
                });
            }

        }catch(ConnectTimeoutException ce){
            isInternetAvailable = false;
            LVDOAdUtil.log(LOG_TAG, "ConnectTimeoutException in AppResolverTask");
        }catch(SocketTimeoutException se){
            isInternetAvailable = false;
            LVDOAdUtil.log(LOG_TAG, "SocketTimeoutException in AppResolverTask");
        }catch(XmlPullParserException e){
        	Log.e(LOG_TAG, " Fatal Validation Parser Error.");
            if(mAdlistener != null)
            {
                mActivity.runOnUiThread(new Runnable() {

    				@Override
    				public void run() {
    					  mAdlistener.onFailedToReceiveAd(mAd, LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
    				}                	
                });
            }
        }catch(Exception e){
        	// Any other exception, such as a ClassCastException from a non-string value or the
        	// unset init listener, is reported as INTERNAL_ERROR.
        	if(mAdlistener != null)
            {
                mActivity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					   mAdlistener.onFailedToReceiveAd(mAd, LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
    				}   	
                });
            }
            LVDOAdUtil.log(LOG_TAG, "error in AppResolverTask: " + (e == null?"":e.getMessage()));
        }
    }

    protected Void doInBackground(String... params) {
        isInternetAvailable = LVDONetworkManager.isInternetAvailable(mActivity);
        if(isInternetAvailable){
           // params[0] must hold the API key, and it is read only when online.
           fetchPlayList(params[0]);
       }
        
        // Runs even when offline or after a failed fetch; with no config every lookup returns null
        // and the constants keep their values. Color.parseColor throws on a bad color, so an
        // invalid textColor also skips bgColor.
        try {
        	String txt  = LVDOAppResolverData.getConfiguration("embededBrowserSettings.text");
        	if(txt!=null && !txt.trim().equals(""))
      	    	LVDOConstants.titleTxt = txt;
        	
        	String txtColor  = LVDOAppResolverData.getConfiguration("embededBrowserSettings.textColor");
        	if(txtColor!=null && !txtColor.trim().equals(""))
        		LVDOConstants.txtColor = Color.parseColor(txtColor);
        	
        	String bgColor  = LVDOAppResolverData.getConfiguration("embededBrowserSettings.bgColor");
        	if(bgColor!=null && !bgColor.trim().equals(""))
        		LVDOConstants.bgColor = Color.parseColor(bgColor);
        	
		} catch (Exception e) {
			LVDOAdUtil.log(LOG_TAG, "error to getting embededBrowserSettings");
		}
        
        return null;
    }

    protected void onPostExecute(Void result) {
        if(!isInternetAvailable){
            LVDOAdUtil.log(LOG_TAG, "network not available");
            Log.e(LOG_TAG, "Unable to get channel info: Internet connection appears to be offline");
            if (mAdlistener != null) {
                mAdlistener.onFailedToReceiveAd(mAd, LVDOAdRequest.LVDOErrorCode.NETWORK_ERROR);
            }
        }
    }
    
    /**
     * Mirrors AsyncTask order: onPostExecute is posted to the UI thread only after doInBackground
     * returns, so failure callbacks posted during the fetch run before it.
     */
    public void execute(final String... params){
    	Thread adThread = new Thread(new Runnable() {
			public void run() {
				doInBackground(params);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(null);
					}
		        });
			}
		});
        adThread.setPriority(Thread.MIN_PRIORITY);
        adThread.start();
    }
}
