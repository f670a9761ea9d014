/*
 * Builds a single screen from the launching intent. When the intent carries an ad config, the ad's
 * HTML fills a vertical layout: an LVDOMraidView shows it if it is an MRAID ad, and an
 * LVDOAdWebView shows it otherwise. When the intent carries no config, a tappable title bar sits
 * above a WebView that loads the EXTRA_URL page. The MRAID ad's close and a tap on the title bar
 * both end the activity.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.ads.lw.mraid.LVDOMraidView;

/**
 * Full screen: an interstitial ad (extra EXTRA_AD_CONFIG), or the embedded browser for the page
 * an ad links to (extra EXTRA_URL) under a title bar that closes it.
 */
public class LVDOAdActivity extends Activity {

    static final String EXTRA_AD_CONFIG = "com.elmelia.ads.lw.adConfig";
    static final String EXTRA_URL = "com.elmelia.ads.lw.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Null when the intent was built with EXTRA_URL only, as LVDOAdWebViewClient builds it for
        // a banner link; that null picks the browser branch below.
        LVDOAdConfig adConfig = getIntent().getParcelableExtra(EXTRA_AD_CONFIG);
        if (adConfig != null) {
            if (adConfig.isMraid()) {
                // With expansion disabled and an interstitial placement, the ad fills this screen.
                // Its close only hides the view, so the listener below has to finish the activity
                // or an empty screen stays.
                LVDOMraidView mraidView = new LVDOMraidView(this, LVDOMraidView.ExpansionStyle.DISABLED,
                        LVDOMraidView.NativeCloseButtonStyle.AD_CONTROLLED, LVDOMraidView.PlacementType.INTERSTITIAL, false);
                mraidView.setOnCloseListener(new LVDOMraidView.OnCloseListener() {
                    @Override
                    public void onClose(LVDOMraidView view, LVDOMraidView.ViewState newViewState) {
                        finish();
                    }
                });
                mraidView.loadHtmlData(adConfig.getAdHtml());
                layout.addView(mraidView);
            } else {
                WebView adWebView = new LVDOAdWebView(this, LVDOAdSize.SMART_BANNER, false);
                // With no base URL, the HTML string is loaded as data, in UTF-8.
                adWebView.loadDataWithBaseURL(null, adConfig.getAdHtml(), "text/html", "UTF-8", null);
                layout.addView(adWebView);
            }
        } else {
            TextView title = new TextView(this);
            title.setText(LVDOConstants.titleTxt);
            title.setTextColor(LVDOConstants.txtColor);
            title.setBackgroundColor(LVDOConstants.bgColor);
            title.setPadding(24, 24, 24, 24);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layout.addView(title);
            WebView browser = new WebView(this);
            // A plain WebViewClient keeps the pages a user opens from this one inside this WebView
            // instead of handing them to another app.
            browser.setWebViewClient(new WebViewClient());
            browser.loadUrl(getIntent().getStringExtra(EXTRA_URL));
            // MATCH_PARENT height in a vertical layout gives the browser all the space left under
            // the title.
            layout.addView(browser, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setContentView(layout);
    }
}
