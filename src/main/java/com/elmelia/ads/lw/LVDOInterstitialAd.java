/*
 * Runs an interstitial in two steps. loadAd first gets the ad server setup from
 * LVDOAppResolverTask when no adURL is configured yet, then starts an LVDOAdFetcherTask.
 * doAfterFetchAd stores the fetched config, which makes isReady true and lets show start
 * LVDOAdActivity with it. Call setAdListener before loadAd, because the listener is handed to both
 * tasks when they are created.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Intent;

/**
 * A full-screen ad: loadAd fetches it, show opens it in LVDOAdActivity.
 */
public class LVDOInterstitialAd implements LVDOAd {

    private static String LOG_TAG = LVDOInterstitialAd.class.getSimpleName();
    private Activity mActivity;
    private String mAdUnitId;
    private LVDOAdListener mAdlistener;
    private LVDOAdConfig mAdConfig;
    private LVDOAdFetcherTask mAdFetcher;

    public LVDOInterstitialAd(Activity activity, String adUnitId) {
        this.mActivity = activity;
        this.mAdUnitId = adUnitId;
        // Records the session start time if this is the first placement in the process.
        LVDOAdUtil.initializeSDK(adUnitId, activity);
    }

    @Override
    public boolean isReady() {
        return mAdConfig != null;
    }

    @Override
    public void loadAd(LVDOAdRequest adRequest) {
        // Built before any network step, and final so that the resolver callback can still use it
        // after loadAd has returned.
        final String targetParams = LVDOAdUtil.getFinalTargetParams(adRequest, mActivity);
        // No adURL yet means the resolver has not run in this process, so the fetch waits for its
        // init-complete callback.
        if (LVDOAppResolverData.getConfiguration("adURL") == null) {
            LVDOAppResolverTask adInitTask = new LVDOAppResolverTask(mActivity, this, mAdlistener);
            adInitTask.setInitCompleteListener(new LVDOAppResolverTask.AdInitCompleteListener() {
                @Override
                public void onInitComplete() {
                    fetchAd(targetParams);
                }
            });
            adInitTask.execute(mAdUnitId);
        } else {
            fetchAd(targetParams);
        }
    }

    private void fetchAd(String targetParams) {
        try {
            // Interstitials are fetched with the SMART_BANNER size.
            String adFetchUrl = LVDOUrlBuilder.getAdFetchURL(mAdUnitId, mActivity, LVDOAdSize.SMART_BANNER, targetParams);
            mAdFetcher = new LVDOAdFetcherTask(mActivity, this, mAdlistener, LVDOAdSize.SMART_BANNER);
            mAdFetcher.execute(adFetchUrl);
        } catch (Exception e) {
            LVDOAdUtil.log(LOG_TAG, "Error in fetchAd");
            e.printStackTrace();
        }
    }

    void doAfterFetchAd(LVDOAdConfig adConfig) {
        // Kept until the next fetch, so show can open the same config more than once.
        mAdConfig = adConfig;
    }

    /** Opens the fetched ad full screen; does nothing before an ad arrived. */
    public void show() {
        if (mAdConfig != null) {
            Intent intent = new Intent(mActivity, LVDOAdActivity.class);
            intent.putExtra(LVDOAdActivity.EXTRA_AD_CONFIG, mAdConfig);
            mActivity.startActivity(intent);
            if (mAdlistener != null) {
                mAdlistener.onPresentScreen(this);
            }
        }
    }

    @Override
    public void setAdListener(LVDOAdListener adListener) {
        mAdlistener = adListener;
    }

    @Override
    public void stopLoading() {
        if (mAdFetcher != null) {
            // Only the fetcher is cancelled; a resolver task that is still running is not held
            // here.
            mAdFetcher.cancel(true);
        }
    }
}
