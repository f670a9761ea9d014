/*
 * Fetches an ad response over HTTP on a low-priority background thread. On the UI thread it then
 * checks the markup, hands it to the ad view or interstitial, and reports success or a specific
 * error code to the listener. execute starts the flow: doInBackground checks connectivity and
 * calls fetchAdHtml, and onPostExecute receives the result through runOnUiThread. The
 * isNetworkAvailable flag is written on the worker thread and read in onPostExecute to tell a
 * missing network apart from a failed fetch. A "203" error response also starts a passback fetch
 * on its own thread.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

class LVDOAdFetcherTask  {

	private static String LOG_TAG = LVDOAdFetcherTask.class.getSimpleName();

	private LVDOAdListener mAdlistener;
	/**
	 * Starts true and is set false only by doInBackground when no connection is found;
	 * onPostExecute then reports NETWORK_ERROR instead of INTERNAL_ERROR.
	 */
	private boolean isNetworkAvailable = true;
	private Activity mActivity;
	private LVDOAd mAd;
	private LVDOAdSize mAdSize;

	/**
	 * Set by execute and interrupted by cancel.
	 */
	private Thread fetchThread;

	/**
	 * Constructor to initialize instance variables.
	 * 
	 * @param activity
	 * @param ad
	 * @param adListener
	 * @param adSize
	 */
	public LVDOAdFetcherTask(Activity activity, LVDOAd ad, LVDOAdListener adListener, LVDOAdSize adSize) {
		this.mAdlistener = adListener;
		this.mActivity = activity;
		this.mAd = ad;
		this.mAdSize = adSize;

	}
	/**
	 * Returns a filled config on success or null on any exception, so callers treat null as a
	 * failed fetch; both kinds of timeout also send an AD_FETCH_TIMEOUT tracker event.
	 */
	private LVDOAdConfig fetchAdHtml(String url) {

		Log.i(LOG_TAG, "start loading ad...");
		Log.i(LOG_TAG, "Ad fetch url: "+url);
		LVDOAdConfig result = null;

		try {
			// While the test flag is set, the fixed test URL replaces the requested one.
			InputStream is = LVDONetworkManager.doGet((LVDOConstants.isTestAdFetchURL) ? (LVDOConstants.URL_AD_FETCHER)  :url);
			String htmlData = LVDOAdUtil.getStringFromIs(is);

			result = new LVDOAdConfig();
			result.setAdHtml(htmlData);
			// The MRAID flag is set when the markup carries an MRAID tag or when the global
			// always-MRAID switch is on.
			if(LVDOAdUtil.isMraidTag(htmlData) || LVDOConstants.isAlwaysMraid) {
				LVDOAdUtil.log(LOG_TAG, "Ad is supported mraid.");
				result.setMraid(true);
			} else {
				LVDOAdUtil.log(LOG_TAG, "Ad is not supported mraid.");
				result.setMraid(false);
			}

			Log.i(LOG_TAG, "Ad fetch  request successful.");
			LVDOAdUtil.log(LOG_TAG, "ads html data: " + result.getAdHtml());

		} catch (ConnectTimeoutException e1) {
			Log.e(LOG_TAG, "Response timed out, during fetching ad.");
			LVDOAdUtil.log(LOG_TAG, "ConnectTimeoutException in AdFetcherTask");
			LVDOAdUtil.updateTracker(mAd, LVDOConstants.TrackerType.AD_FETCH_TIMEOUT, mActivity);

		} catch (SocketTimeoutException ste) {
			Log.e(LOG_TAG, "Response timed out, during fetching ad.");
			LVDOAdUtil.log(LOG_TAG, "SocketTimeoutException in AdFetcherTask");
			LVDOAdUtil.updateTracker(mAd, LVDOConstants.TrackerType.AD_FETCH_TIMEOUT, mActivity);

		} catch (Exception e) {
			// The result stays null, so onPostExecute reports INTERNAL_ERROR.
			LVDOAdUtil.log(LOG_TAG, "error in AdFetcherTask: " + (e == null ? "" :e.getMessage()));
		}

		return result;
	}

	/**
	 * Only the first URL is used; with no connection this returns null and clears
	 * isNetworkAvailable, so the failure is reported as a network problem.
	 */
	protected LVDOAdConfig doInBackground(String... urls) {
		if (LVDONetworkManager.isInternetAvailable(mActivity)) {
			return fetchAdHtml(urls[0]);
		} else {
			isNetworkAvailable = false;
		}
		return null;

	}

	protected void onPostExecute(LVDOAdConfig adConfig) {
		// The view is told the fetch has ended before any outcome is decided, so this runs on
		// success and on every failure path.
		if (mAd instanceof LVDOAdView) {
			((LVDOAdView) mAd).onFetchEnded();
		}
		if (isNetworkAvailable) {
			if (adConfig != null) {
				// validateAd already notifies the listener when it rejects the markup, so the else
				// branch here only logs.
				if (validateAd(adConfig.getAdHtml())) {
					
					// The markup goes to the ad before onReceiveAd, so the listener is handed an
					// ad that already holds its content.
					if (mAd instanceof LVDOAdView) {
						((LVDOAdView) mAd).doAfterFetchAd(adConfig);
					} else if (mAd instanceof LVDOInterstitialAd) {
						((LVDOInterstitialAd) mAd).doAfterFetchAd(adConfig);
					}
					if (mAdlistener != null) {
						mAdlistener.onReceiveAd(mAd);
					}
				} else {
					LVDOAdUtil.log(LOG_TAG, "ad validation failed");
					Log.e(LOG_TAG, "Invalid ad response: Ad validation failed");		
				}
			} else {
				LVDOAdUtil.log(LOG_TAG, "AdConfig retrieved null value");
				if (mAdlistener != null) {
					mAdlistener.onFailedToReceiveAd(mAd,
							LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
				}
			}
		} else {
			LVDOAdUtil.log(LOG_TAG, "network not available");
			if (mAdlistener != null) {
				mAdlistener.onFailedToReceiveAd(mAd,
						LVDOAdRequest.LVDOErrorCode.NETWORK_ERROR);
			}
		}
	}

	/**
	 * Accepts markup that contains an ad tag of type xhtml in either quote style, ignoring case,
	 * and accepts anything while the test URL flag is on. An error-type ad tag is parsed for its
	 * code: "201" gives INVALID_REQUEST, "203" gives NO_FILL plus an inventory tracker event and a
	 * passback fetch, and any other code gives INTERNAL_ERROR. Any other response, or a parse
	 * failure, also gives INTERNAL_ERROR. Returns true only in the accepted case.
	 */
	private boolean validateAd(String adHtml) {
		boolean isValid = false;
		if (adHtml.toLowerCase(Locale.ENGLISH).contains("<ad type='xhtml'>") ||
				adHtml.toLowerCase(Locale.ENGLISH).contains("<ad type=\"xhtml\">") || LVDOConstants.isTestAdFetchURL) {
			LVDOAdUtil.log(LOG_TAG, "ad html is valid");
			isValid = true;
		}

		else if(adHtml.toLowerCase(Locale.ENGLISH).contains("<ad type='error'>") || adHtml.toLowerCase(Locale.ENGLISH).contains("<ad type=\"error\">")){
			try {
				LVDOErrorData errorData = LVDOAdParser.parseError(adHtml);
				if (mAdlistener != null) {
					if ("201".equals(errorData.getErrorCode())) {
						mAdlistener
						.onFailedToReceiveAd(
								mAd,
								LVDOAdRequest.LVDOErrorCode.INVALID_REQUEST);
					} else if ("203".equals(errorData.getErrorCode())) {
						mAdlistener.onFailedToReceiveAd(
								mAd,
								LVDOAdRequest.LVDOErrorCode.NO_FILL);
						LVDOAdUtil.updateTracker(mAd, LVDOConstants.TrackerType.INVENTORY_UNAVAILABLE, mActivity);
					} else {
						mAdlistener
						.onFailedToReceiveAd(
								mAd,
								LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
					}
				}
				// This sits outside the listener check, so the passback runs even when no listener
				// is set.
				if ("203".equals(errorData.getErrorCode())) {
					executePassBackUrl();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mAdlistener != null)
					mAdlistener.onFailedToReceiveAd(mAd, LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
			}
		}
			
		else {
			LVDOAdUtil.log(LOG_TAG, "ad html is not valid");
			if (mAdlistener != null)
				mAdlistener.onFailedToReceiveAd(
						mAd,
						LVDOAdRequest.LVDOErrorCode.INTERNAL_ERROR);
		}
		return isValid;
	}

	/**
	 * Picks a passback URL from the resolver configuration by ad size and fetches it on a new
	 * thread. The markup then goes to the ad on the UI thread, always marked non-MRAID, with no
	 * validation and no listener callback.
	 */
	private void executePassBackUrl() {
		Runnable runnable = new Runnable() {
			public void run() {
				final LVDOAdConfig adConfig = new LVDOAdConfig();
				try {
					String url = "";
					Log.i(LOG_TAG, "start getting passback url...");
					// Banner and expandable banner share one key, SMART_BANNER reads the
					// interstitial key, and any other size leaves the URL empty.
					if (mAdSize == LVDOAdSize.BANNER
							|| mAdSize == LVDOAdSize.EXPANDABLE_BANNER) {
						url = LVDOAppResolverData
								.getConfiguration("passbackURLs.banner");
					} else if (mAdSize == LVDOAdSize.IAB_MRECT) {
						url = LVDOAppResolverData
								.getConfiguration("passbackURLs.banner_mrec");
					} else if (mAdSize == LVDOAdSize.IAB_LEADERBOARD) {
						url = LVDOAppResolverData
								.getConfiguration("passbackURLs.banner_leader");
					} else if (mAdSize == LVDOAdSize.SMART_BANNER) {
						url = LVDOAppResolverData
								.getConfiguration("passbackURLs.interstitial");
					}
					Log.i(LOG_TAG, "passback url is: " + url);
					// A missing or blank URL ends the passback without any callback.
					if (url == null || url.trim().equals("")) {
						return;
					}

					InputStream is = LVDONetworkManager
							.doGet(url);
					String htmlData = LVDOAdUtil.getStringFromIs(is);
					adConfig.setAdHtml(htmlData);
					adConfig.setMraid(false);
						mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mAd instanceof LVDOAdView) {
										((LVDOAdView) mAd)
										.doAfterFetchAd(adConfig);
									} else if (mAd instanceof LVDOInterstitialAd) {
										((LVDOInterstitialAd) mAd)
										.doAfterFetchAd(adConfig);
									}
								}
							});
				} catch (Exception e) {
					// Failures here are only printed; validateAd made the listener callbacks for
					// this response before the passback began.
					e.printStackTrace();
				}
			}
		};

		new Thread(runnable).start();
	}
	
	/**
	 * Only params[0] is passed on, and the result reaches onPostExecute through runOnUiThread so
	 * that view and listener calls happen on the UI thread.
	 */
	public void execute(final String... params){
		fetchThread = new Thread(new Runnable() {
            public void run() {
            	final LVDOAdConfig config = doInBackground(params[0]);
            	
            	mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onPostExecute(config);						
					}
				});
            	
            	
            }
        });
		// The fetch thread runs at the lowest thread priority.
		fetchThread.setPriority(Thread.MIN_PRIORITY);
        fetchThread.start();	
	}
	
	/**
	 * This interrupts the fetch thread, but the UI callback still runs after it. It must only be
	 * called after execute, because fetchThread is null before that.
	 */
	public void cancel(boolean interrupt){
		fetchThread.interrupt();
	}

}
