/*
 * Shows a banner ad inside a relative layout. loadAd first resolves the app configuration if that
 * has not happened yet, then startTimerTask builds the fetch URL and either fetches once or
 * schedules repeated fetches whose work is posted to the UI thread. When a fetched config reaches
 * doAfterFetchAd, a new MRAID or plain web view is added hidden and loaded with the ad HTML. It
 * becomes visible and replaces the previous view only once its page reaches full progress. The
 * mIsRefreshing flag blocks new fetches while one is underway, and a static DismissListener routes
 * the static leaveApp, close, present and click calls to the listeners of the most recently
 * constructed view.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elmelia.ads.lw.mraid.LVDOMraidView;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class represents the layout for Elmelia Ad.
 *
 */
public class LVDOAdView extends RelativeLayout implements LVDOAd {
    
    private static String LOG_TAG = LVDOAdView.class.getSimpleName();
    private LVDOAdFetcherTask mAdFetcher;
    private Activity mActivity;
    /**
     * Static and replaced by each constructor, so the static notification methods reach only the
     * instance created last.
     */
    private static DismissListener dismissListener;
    private String mAdUnitId;
    private LVDOAdListener mAdlistener;
    private LVDOAdSize mAdSize;
    private String targetParams;
    /**
     * Set in loadAd and reset to zero after doAfterFetchAd logs the elapsed time.
     */
    private long requestStartTime = 0;
    private long requestCompleteTime;
    private LVDOAdConfig mAdConfig;
    /**
     * The web view on screen; it is removed and destroyed when its successor finishes loading.
     */
    private WebView mOldAdWebView;
    /**
     * The newest web view, created for each fetched ad; it stays hidden while loading.
     */
    private WebView mAdWebView;
    /**
     * Becomes true when the first ad config arrives and is never cleared in this class.
     */
    private boolean mIsReady = false;
    /**
     * Set only for a refresh rate of at least 30 seconds with the BANNER size, and forced off for
     * DFP mediation.
     */
    private boolean mIsRefresh = false;
    private LVDOConstants.LVDOInvocationType invocationType = LVDOConstants.LVDOInvocationType.LVDOInvocationDirect;
    private Timer timer;
    /**
     * Seconds between refreshes, read from the resolver configuration; it stays 0 if that read
     * fails, which disables refresh.
     */
    private int adRefershTime;
    /**
     * True from the start of a fetch until the new web view's page fully loads; fetchAd does
     * nothing while it is set.
     */
    private boolean mIsRefreshing = false;
    private Set<String> testDevices;
    /**
     * Set when presentScreen notifies the ad listener; the next gain of window focus then triggers
     * dismiss.
     */
    private boolean isPresentScreenCall = false;
    private LVDOAdClickListener mAdClickListener;

    /**
     * Constructor for AdView to create ad from activity
     * 
     * @param activity
     * @param adSize
     * @param adUnitId
     */
    public LVDOAdView(Activity activity, LVDOAdSize adSize, String adUnitId) {
        // The view is built on the application context, while the activity is kept for UI-thread
        // posting and for the tasks.
        super(activity.getApplicationContext());
        setViewLayoutParams();
        this.mActivity = activity;
        this.mAdUnitId = adUnitId;
        this.mAdSize = adSize;
        // Points the shared static listener at this instance.
        dismissListener = new DismissListener();        
        LVDOAdUtil.initializeSDK(mAdUnitId, activity);
    }

    /**
     * Constructor for LVDOAdView to create ad from XML layout
     * 
     * @param context
     * @param attrs
     */
    public LVDOAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewLayoutParams();
        dismissListener = new DismissListener();
        // Inflating with a context that is not an Activity throws ClassCastException here.
        mActivity = (Activity) context;
        mAdUnitId = getString("adUnitId", attrs);
        // An absent or empty adUnitId aborts inflation.
        if (mAdUnitId == null || mAdUnitId.equals("")) {
            throw new RuntimeException("Required XML attribute \"adUnitId\" missing");
        }
        String adSizeValue = getString("adSize", attrs);
        LVDOAdUtil.log(LOG_TAG, "adSizeValue in AttributeSet: " + adSizeValue);
        // Unknown or absent size names map to null, which aborts inflation below.
        mAdSize = getAdSize(adSizeValue);
        if (mAdSize == null) {
            throw new RuntimeException("Attribute \"adSize\" invalid: " + adSizeValue);
        }

        boolean loadAdOnCreate = getBool("loadAdOnCreate", attrs);
        LVDOAdUtil.log(LOG_TAG, "loadAdOnCreate in AttributeSet: " + loadAdOnCreate);

        // getDeviceSet always returns a set, possibly empty, so testDevices is non-null after this
        // line.
        testDevices = getDeviceSet("testDevices", attrs);
            // The TEST_EMULATOR alias is swapped for "emulator"; for example "abc, TEST_EMULATOR"
            // gives {abc, emulator}.
            if (testDevices.contains("TEST_EMULATOR")) {
                testDevices.remove("TEST_EMULATOR");
                testDevices.add("emulator");
            }
        
        LVDOAdUtil.log(LOG_TAG, "mAdUnitId in AttributeSet: " + mAdUnitId);        
        LVDOAdUtil.initializeSDK(mAdUnitId, context);
        
        // A missing loadAdOnCreate attribute reads as false, so the first load then waits for an
        // explicit loadAd call.
        if (loadAdOnCreate) {
            LVDOAdRequest adRequest = new LVDOAdRequest();
            if (testDevices != null) {
                adRequest.setTestDevices(testDevices);  
            }   
            loadAd(adRequest);
        }
    }

    /**
     * Reads from the library's custom XML namespace; an absent attribute gives null.
     */
    private String getString(String key, AttributeSet attrs) {
        return attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.elmelia.ads.lw",
                key);
    }

    private boolean getBool(String key, AttributeSet attrs) {
        return attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.elmelia.ads.lw",
                key, false);
    }

    /**
     * Matches exact, case-sensitive size names; any other string, including null, gives null.
     */
    private LVDOAdSize getAdSize(String key) {
        return "BANNER".equals(key) ? LVDOAdSize.BANNER : "SMART_BANNER".equals(key) ? LVDOAdSize.SMART_BANNER : "IAB_MRECT".equals(key) ? LVDOAdSize.IAB_MRECT : "IAB_BANNER".equals(key) ? LVDOAdSize.IAB_BANNER : "IAB_LEADERBOARD".equals(key) ? LVDOAdSize.IAB_LEADERBOARD : "EXPANDABLE_BANNER".equals(key) ? LVDOAdSize.EXPANDABLE_BANNER : null;
    }

    /**
     * Splits a comma-separated attribute, trimming each entry and dropping empty ones; " a,,b "
     * gives {a, b}, and a missing attribute gives an empty set.
     */
    private Set<String> getDeviceSet(String key, AttributeSet attributes) {
        String value = getString(key, attributes);
        LVDOAdUtil.log(LOG_TAG, "testDevices in AttributeSet: " + value);
        Set<String> devices = new HashSet<String>();
        if (value != null) {
            for (String device : value.split(",")) {
                device = device.trim();
                if (device.length() != 0) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * Reads mAdConfig, so doAfterFetchAd must set it first. It also sets mIsRefreshing, which
     * holds off new fetches until this view finishes loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView(Context activity, LVDOAdSize adSize) {
                
        mIsRefreshing = true;
        // MRAID ads get an LVDOMraidView; IAB_MRECT uses interstitial placement with expansion
        // disabled and an ad-controlled close button.
        if (mAdConfig.isMraid()) {
            if (mAdSize != LVDOAdSize.IAB_MRECT) {
                mAdWebView = new LVDOMraidView(activity, true);
            } else {
                mAdWebView = new LVDOMraidView(activity,
                        LVDOMraidView.ExpansionStyle.DISABLED,
                        LVDOMraidView.NativeCloseButtonStyle.AD_CONTROLLED,
                        LVDOMraidView.PlacementType.INTERSTITIAL, true);
            }
            // setLayoutParams reads mAdWebView, so it must run after the assignment; a fresh view
            // has no layout params yet, so this takes the centered branch.
            setLayoutParams(false);
            WebSettings webSettings = mAdWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            addView(mAdWebView);
            ((LVDOMraidView) mAdWebView).setOnCloseListener(new LVDOMraidView.OnCloseListener() {

                @Override
                public void onClose(LVDOMraidView view, LVDOMraidView.ViewState newViewState) {
                    // On MRAID close, non-MRECT ads are resized back to the size's own height, and
                    // MRECT ads are hidden instead.
                    if (mAdSize != LVDOAdSize.IAB_MRECT) {
                        setLayoutParams(true);
                        mAdWebView.invalidate();
                        mAdWebView.requestLayout();
                        LVDOAdUtil.log(LOG_TAG, "Mraid onclose called: newViewState=>"
                                + newViewState);
                    } else {
                        mAdWebView.setVisibility(View.GONE);
                    }
                }

            });

        } else {
            mAdWebView = new LVDOAdWebView(activity, adSize, true);
            LVDOAdUtil.log(LOG_TAG, "mAdWebView: " + mAdWebView);
            setLayoutParams(false);
            addView(mAdWebView);
        }

        // Kept hidden until its page reaches progress 100, so the previous ad stays visible while
        // this one loads.
        mAdWebView.setVisibility(GONE);
        
        // Replaces any chrome client the web view's constructor installed.
        mAdWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 100 of the new view is the swap point: the old view is removed and
                // destroyed, and the new one becomes the one to destroy next time.
                if (progress == 100 && view == mAdWebView && view != mOldAdWebView) {
                    LVDOAdUtil.log(LOG_TAG, "banner loaded");
                    mIsRefreshing = false;
                    mAdWebView.setVisibility(VISIBLE);
                    // For the first ad there is no previous view to remove.
                    if (mOldAdWebView != null) {
                        removeView(mOldAdWebView);
                        mOldAdWebView.destroy();
                    }
                    mOldAdWebView = mAdWebView;
                }
            }
        });
    }

    /**
     * @return true if an ad is ready to be displayed
     */
    @Override
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Map the params to the REST call,and prepare the REST call
     * 
     * @param adRequest
     */
    @Override
    public void loadAd(LVDOAdRequest adRequest) {        
        // The start time taken here is what doAfterFetchAd reports against.
        requestStartTime = System.currentTimeMillis();
        // A null adURL means the app configuration is not resolved yet, so the resolver task runs
        // first and starts the timer when it completes.
        String adUrl = LVDOAppResolverData.getConfiguration("adURL");
        // Adds the XML-declared test devices to the caller's request; a null request skips this.
        if (testDevices != null && adRequest != null) {
            for (String testDevice : testDevices) {
            	adRequest.addTestDevice(testDevice);
            }
        }
        // Computed before either branch, because startTimerTask builds the fetch URL from it.
        targetParams = LVDOAdUtil.getFinalTargetParams(adRequest,mActivity);
        if (adUrl == null) {
            LVDOAppResolverTask adInitTask = new LVDOAppResolverTask(mActivity,this,mAdlistener);
            adInitTask.execute(mAdUnitId);
            adInitTask.setInitCompleteListener(new LVDOAppResolverTask.AdInitCompleteListener() {
                
                @Override
                public void onInitComplete() {
                    startTimerTask();                   
                }
            });                     
        } else {
            LVDOAdUtil.log(LOG_TAG, "AdInitTask already called");
            startTimerTask();
        }
    }

    /**
     * Sizes the ad web view from mAdSize in density-scaled pixels. When this view's parent is a
     * RelativeLayout, it also sets this view to full width at that height. Any exception is
     * printed and ignored, leaving the layout as it was.
     */
    private void setLayoutParams(boolean isMraidClose) {

        try {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            float density = metrics.density;
            float deviceWidth = metrics.widthPixels;
            LVDOAdUtil.log(LOG_TAG, "deviceWidth: " + deviceWidth);
            // Centers the ad: a 1080 px wide screen and a 320 dp ad at density 3 give (1080 - 960)
            // / 2 = 60 px.
            float leftMargin = deviceWidth - (this.mAdSize.getWidth() * density);
            leftMargin = leftMargin / 2;

            ViewGroup.LayoutParams viewGroupLayoutParams = mAdWebView.getLayoutParams();
            int height = (int) (this.mAdSize.getHeight() * density);

            // Existing params keep their current height, except on MRAID close, where the height
            // is reset from the size.
            if (viewGroupLayoutParams != null && !isMraidClose) {
                height = mAdWebView.getLayoutParams().height;
                viewGroupLayoutParams.height = height;
                ViewParent webViewParent = mAdWebView.getParent();
                // Inside a FrameLayout, centering comes from the left margin, which is applied
                // only when positive.
                if (webViewParent instanceof FrameLayout) {
                    FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams((int) (this.mAdSize.getWidth() * density), height);
                    if (leftMargin > 0) {
                        fParams.setMargins((int) leftMargin, 0, 0, 0);
                    }
                    mAdWebView.setLayoutParams(fParams);
                } else {
                    RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                            (int) (this.mAdSize.getWidth() * density), height);
                    rParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    mAdWebView.setLayoutParams(viewGroupLayoutParams);
                }

            } else {
                // The first layout and MRAID close use exact-size params centered in this view.
                RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                        (int) (this.mAdSize.getWidth() * density), height);
                rParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mAdWebView.setLayoutParams(rParams);
            }

            ViewParent parent = getParent();
            if (parent instanceof RelativeLayout) {
                LayoutParams adViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                setLayoutParams(adViewParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called first by both constructors: full width, wrap-content height and a black background
     * until an ad is sized.
     */
    private void setViewLayoutParams() {
        // xml layout params for full width
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // Setting default background color
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Builds the fetch URL once, so every timer tick reuses it. Any exception is logged and
     * swallowed, leaving no fetch scheduled.
     */
    private void startTimerTask() {
    	try{
            final String adFetchUrl = LVDOUrlBuilder.getAdFetchURL(mAdUnitId, mActivity, this.mAdSize, targetParams);
            try {
                adRefershTime = LVDOAppResolverData.getConfigurationInteger("refreshRate");
            } catch (Exception e) {
                LVDOAdUtil.log(LOG_TAG, "error fetching adRefershTime from AppResolver Data");
            }        
            // For example, refreshRate 45 with BANNER fetches at once and then every 45000 ms; a
            // refreshRate of 20, or any other size, fetches once.
            if (adRefershTime >= 30 && mAdSize == LVDOAdSize.BANNER) {
                mIsRefresh = true;
            }
        
            if (invocationType == LVDOConstants.LVDOInvocationType.LVDOInvocationDFPMediation) {
                Log.i(LOG_TAG, "LVDOInvocationDFPMediation");
                mIsRefresh = false;
            }
            
            if (mIsRefresh) {
                // An existing timer is kept as it is, so a later loadAd neither adds a second
                // timer nor changes the URL the running one uses.
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer ticks run off the UI thread, so the fetch is posted to the
                            // activity's UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    LVDOAdUtil.log(LOG_TAG, "Refresh ad called");
                                    fetchAd(adFetchUrl);
                                }
                            });
                        }
                    }, 0, adRefershTime * 1000);
                }
            } else {
                fetchAd(adFetchUrl);
            }  
    	}catch(Exception e){
    		LVDOAdUtil.log(LOG_TAG,"Error in startTimerTask");
    		e.printStackTrace();
    	}
    }

    private void fetchAd(String adFetchUrl) {
        // A tick that arrives while a fetch or load is underway is dropped; the next attempt comes
        // only on the following period.
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            // A new task is created for each fetch and kept so that onDetachedFromWindow can
            // cancel it.
            mAdFetcher = new LVDOAdFetcherTask(mActivity, this,mAdlistener, mAdSize);
            mAdFetcher.execute(adFetchUrl);
        }
    }
    
    /** A fetch is over; the next tick or loadAd may fetch again. */
    void onFetchEnded() {
        mIsRefreshing = false;
    }

    /**
     * Receives a fetched config and stores it before createWebView, which reads it.
     */
    protected void doAfterFetchAd(LVDOAdConfig adConfig) {
        LVDOAdUtil.log(LOG_TAG,"doAfterFetchAd called in AdView, adConfig is: " + adConfig);
        mIsReady = true;
        mAdConfig = adConfig;
        createWebView(mActivity,mAdSize);
        if (mAdConfig.isMraid()) {
            LVDOAdUtil.log(LOG_TAG, "Loading ad in mraid webView");
            ((LVDOMraidView) mAdWebView).loadHtmlData(mAdConfig.getAdHtml());
        } else {
            LVDOAdUtil.log(LOG_TAG, "Loading ad in simple webView");
            mAdWebView.loadDataWithBaseURL(null, mAdConfig.getAdHtml(),
                    "text/html", "UTF-8", null);
        }
        requestCompleteTime = System.currentTimeMillis();

        long executionTime = (requestCompleteTime - requestStartTime);
        // Whole seconds are truncated: 2500 ms is logged as 2 sec.
        long time = (executionTime / 1000);
        Log.i(LOG_TAG, "Total execution time to load ad is: " + time + " sec ("
                + executionTime + " ms )");
        requestCompleteTime = 0;
        requestStartTime = 0;

    }  
    
    /**
     * Sets the AdListener for the ad.
     */
    @Override
    public void setAdListener(LVDOAdListener adListener) {
        mAdlistener = adListener;
    }

    /**
     * Sets the AdClickListener for the ad.
     */    
    public void setAdClickListener(LVDOAdClickListener adClickListener) {
        mAdClickListener = adClickListener;
    }
    
    /**
     * Stop the loading of the ad.
     */
    @Override
    public void stopLoading() {
        // Cancels only the refresh timer, so an in-flight fetch still completes and shows its ad;
        // a later loadAd can start a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
            
    }

    @Override
    protected void onDetachedFromWindow() {
        LVDOAdUtil.log(LOG_TAG, "AdView detached from window");        
        // Detaching removes the children and destroys the current web view, then cancels the
        // refresh timer and any in-flight fetch.
        removeAllViews();
        if (this.mAdWebView != null) {
            this.mAdWebView.destroy();          
        }
        
        if (timer != null) {
            timer.cancel();
            timer = null;
         }
        if (mAdFetcher != null) {
            mAdFetcher.cancel(true);
        }
        super.onDetachedFromWindow();

    }
    
    /**
     * Calls leaveApplication to the specified Activity.
     */
    public static void leaveApp() {
        // Does nothing until some instance has been constructed.
        if (dismissListener != null) {
            dismissListener.leaveApp();
        }
    }

    /**
     * Calls Dismiss to the specified Activity.
     */
    public static void close() {
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    /**
     * Calls Present to the specified Activity.
     */
    public static void present() {
        if (dismissListener != null) {
            dismissListener.presentScreen();
        }
    }

    /**
     * Calls Click to the specified Activity.
     */
    public static void click() {
        if (dismissListener != null) {
            dismissListener.onClick();
        }
    }

    /**
     * Notifies that configuration was changed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Recomputes sizes and margins from the new display metrics; the existing web view height
        // is kept.
        setLayoutParams(false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Calls dismiss method on call of application focus.
        if (hasWindowFocus && isPresentScreenCall) {
            // Regaining focus after a presented screen is treated as that screen closing.
            dismiss();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Dismiss a particular view.
     */
    private synchronized void dismiss() {
        // Clearing the flag first means each present leads to at most one dismiss.
        isPresentScreenCall = false;
        LVDOAdUtil.dismissListener();
    }

    /**
     * 
     * @return LVDOInvocationType
     */
    protected LVDOConstants.LVDOInvocationType getSDKInvocationType() {
        return invocationType;
    }

    /**
     * Provides set type of LVDOInvocationType
     * 
     * @param type
     */
    public void setSDKInvocationType(LVDOConstants.LVDOInvocationType type) {
        // Must be set before loadAd, because startTimerTask reads it when deciding on refresh.
        invocationType = type;
    }

    /**
     * Dismiss listener for leaving the application, closing the press or
     * clicking ad.
     * 
     */
    public class DismissListener {

        /**
         * Calls onLeaveApplication() method.
         */
        public void leaveApp() {
            // Each method forwards only when an ad listener has been set.
            if (mAdlistener != null) {
                mAdlistener.onLeaveApplication(LVDOAdView.this);
            }
        }

        /**
         * Calls onDismissScreen() method.
         */
        public void dismiss() {
            if (mAdlistener != null) {
                mAdlistener.onDismissScreen(LVDOAdView.this);
            }
        }

        /**
         * Calls onPresentScreen() method.
         */
        public void presentScreen() {
            // The present flag is recorded only when a listener exists, so without one a later
            // focus gain does not dismiss.
            if (mAdlistener != null) {
                isPresentScreenCall = true;
                mAdlistener.onPresentScreen(LVDOAdView.this);
            }
        }

        /**
         * Calls onClick() method.
         */
        public void onClick() {           
        	// Clicks go to the separate click listener, not to the ad listener.
        	if (mAdClickListener != null) {
        		mAdClickListener.onClick(LVDOAdView.this);
        	}
        }
    }
}
