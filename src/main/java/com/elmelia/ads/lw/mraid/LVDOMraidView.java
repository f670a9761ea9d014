package com.elmelia.ads.lw.mraid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.elmelia.ads.lw.LVDOAdWebViewClient;

/**
 * A web view for MRAID ads: it gives the ad a small mraid object (close, open, getState) whose
 * calls arrive here as mraid:// links. A close hides the ad and tells the OnCloseListener; links
 * the ad opens go to LVDOAdWebViewClient.
 */
public class LVDOMraidView extends WebView {

    public enum ExpansionStyle {
        ENABLED, DISABLED
    }

    public enum NativeCloseButtonStyle {
        AD_CONTROLLED
    }

    public enum PlacementType {
        INLINE, INTERSTITIAL
    }

    public enum ViewState {
        DEFAULT, HIDDEN
    }

    public interface OnCloseListener {
        void onClose(LVDOMraidView view, ViewState newViewState);
    }

    private static final String MRAID_BRIDGE = "<script>var mraid = {state: 'default',"
            + " getState: function() { return mraid.state; },"
            + " close: function() { location.href = 'mraid://close'; },"
            + " open: function(url) { location.href = url; }};</script>";

    private OnCloseListener mOnCloseListener;

    public LVDOMraidView(Context context, boolean isFromBanner) {
        this(context, ExpansionStyle.ENABLED, NativeCloseButtonStyle.AD_CONTROLLED, PlacementType.INLINE, isFromBanner);
    }

    public LVDOMraidView(Context context, ExpansionStyle expansionStyle, NativeCloseButtonStyle closeButtonStyle,
            PlacementType placementType, boolean isFromBanner) {
        super(context);
        setWebViewClient(new LVDOAdWebViewClient((Activity) context, isFromBanner) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid://close")) {
                    close();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    /** Loads the ad's HTML with the mraid object in front of it. */
    public void loadHtmlData(String html) {
        loadDataWithBaseURL(null, MRAID_BRIDGE + html, "text/html", "UTF-8", null);
    }

    /** The ad is never expanded here, so a close hides it. */
    private void close() {
        setVisibility(GONE);
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose(this, ViewState.HIDDEN);
        }
    }
}
