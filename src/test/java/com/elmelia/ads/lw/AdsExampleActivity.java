package com.elmelia.ads.lw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

/**
 * The library's example: an activity that places a banner for the ad unit in the extra "adUnitId"
 * (size in "adSize", default BANNER) and shows what its listeners hear. With the extra "xml" the
 * banner comes from the XML attributes of layout lvdo_example_banner instead; with "interstitial" it loads an interstitial ad and
 * shows it when it arrives.
 */
public class AdsExampleActivity extends Activity implements LVDOAdListener, LVDOAdClickListener {

    TextView events;
    LVDOAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        events = new TextView(this);
        String adUnitId = getIntent().getStringExtra("adUnitId");
        if (getIntent().hasExtra("interstitial")) {
            LVDOInterstitialAd interstitial = new LVDOInterstitialAd(this, adUnitId);
            interstitial.setAdListener(this);
            interstitial.loadAd(new LVDOAdRequest());
        } else {
            if (getIntent().hasExtra("xml")) {
                adView = (LVDOAdView) getLayoutInflater().inflate(R.layout.lvdo_example_banner, layout, false);
                adView.setAdListener(this);
            } else {
                String size = getIntent().getStringExtra("adSize");
                adView = new LVDOAdView(this, LVDOAdSize.valueOf(size == null ? "BANNER" : size), adUnitId);
                adView.setAdListener(this);
                adView.loadAd(new LVDOAdRequest());
            }
            adView.setAdClickListener(this);
            layout.addView(adView);
        }
        layout.addView(events);
        setContentView(layout);
    }

    private void event(String text) {
        events.append(text + "\n");
    }

    @Override
    public void onReceiveAd(LVDOAd ad) {
        event("onReceiveAd");
        if (ad instanceof LVDOInterstitialAd) {
            ((LVDOInterstitialAd) ad).show();
        }
    }

    @Override
    public void onFailedToReceiveAd(LVDOAd ad, LVDOAdRequest.LVDOErrorCode errorCode) {
        event("onFailedToReceiveAd " + errorCode);
    }

    @Override
    public void onPresentScreen(LVDOAd ad) {
        event("onPresentScreen");
    }

    @Override
    public void onDismissScreen(LVDOAd ad) {
        event("onDismissScreen");
    }

    @Override
    public void onLeaveApplication(LVDOAd ad) {
        event("onLeaveApplication");
    }

    @Override
    public void onClick(LVDOAd ad) {
        event("onClick");
    }
}
