package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Handles a tap on an ad's link: a banner opens the page in the embedded browser
 * (LVDOAdActivity), an ad shown full screen hands it to the device's browser.
 */
public class LVDOAdWebViewClient extends WebViewClient {

    private Activity mActivity;
    private boolean mIsFromBanner;

    public LVDOAdWebViewClient(Activity activity, boolean isFromBanner) {
        this.mActivity = activity;
        this.mIsFromBanner = isFromBanner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LVDOAdView.click();
        if (mIsFromBanner) {
            Intent intent = new Intent(mActivity, LVDOAdActivity.class);
            intent.putExtra(LVDOAdActivity.EXTRA_URL, url);
            mActivity.startActivity(intent);
            LVDOAdView.present();
        } else {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            LVDOAdView.leaveApp();
        }
        return true;
    }
}
