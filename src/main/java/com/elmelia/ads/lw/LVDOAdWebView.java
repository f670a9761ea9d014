/*
 * Renders ad HTML with JavaScript on, caching off and no scrollbars, and measures itself from an
 * LVDOAdSize rather than from what the parent offers. onMeasure uses density-scaled dimensions, or
 * the full screen width or height for full-width or auto-height sizes. setAdSize swaps the size
 * and requests a new layout.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class LVDOAdWebView extends WebView {
   
    private static String LOG_TAG = LVDOAdWebView.class.getSimpleName();
    /**
     * Null only when the single-argument constructor was used; measuring then falls back to the
     * default WebView behaviour.
     */
    private LVDOAdSize mAdSize;

    @SuppressLint("NewApi")
    public LVDOAdWebView(Context context, LVDOAdSize adSize, boolean isFromBanner) {
        super(context);
        this.mAdSize = adSize;
        
        String deviceName = Build.MODEL;
        String deviceMan = Build.MANUFACTURER; 
        LVDOAdUtil.log(LOG_TAG, "deviceName: " + deviceName);
        LVDOAdUtil.log(LOG_TAG, "deviceMan: " + deviceMan);

        this.setBackgroundColor(Color.BLACK);
        WebSettings webSettings = this.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true); 
        webSettings.setUseWideViewPort(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        webSettings.setAppCacheEnabled(false); 

        // Software layering applies on API 11 and later to every manufacturer except asus,
        // compared case-insensitively.
        if (!deviceMan.equalsIgnoreCase("asus")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // Requires an Activity context; a plain Context throws ClassCastException.
        this.setWebViewClient(new LVDOAdWebViewClient((Activity) context,isFromBanner));

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        this.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                }
        });        
    }
    
    /**
     * Leaves the settings, clients and mAdSize at their defaults.
     */
    public LVDOAdWebView(Context context) {
        super(context);
    }

    /**
     * Synchronized with onMeasure, so a measure pass sees either the old size or the new one.
     */
    public synchronized void setAdSize(LVDOAdSize adSize) {
        this.mAdSize = adSize;
        this.requestLayout();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isInEditMode()) { // Don't need to do much when rendering in
                                   // a graphical layout editor.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (mAdSize == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                float density = metrics.density;
                int w;
                if (mAdSize.isFullWidth()) {
                    w = metrics.widthPixels;
                } else {
                    // For example, a 320 dp wide size at density 2 measures 640 px.
                    w = (int) (mAdSize.getWidth() * density);
                }
                // Auto-height sizes take the full screen height; other sizes use their height
                // times density, truncated to int.
                int h = (int) (mAdSize.isAutoHeight() ? metrics.heightPixels : mAdSize.getHeight()
                        * density);
                setMeasuredDimension(w, h);
            }
        }
    }
}
