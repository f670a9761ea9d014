package com.elmelia.ads.lw;

/**
 * An ad placement: a banner view or an interstitial.
 */
public interface LVDOAd {

    boolean isReady();

    void loadAd(LVDOAdRequest adRequest);

    void setAdListener(LVDOAdListener adListener);

    void stopLoading();
}
