package com.elmelia.ads.lw;

/**
 * Receives the outcome of an ad request and the screens an ad opens and closes.
 */
public interface LVDOAdListener {

    void onReceiveAd(LVDOAd ad);

    void onFailedToReceiveAd(LVDOAd ad, LVDOAdRequest.LVDOErrorCode errorCode);

    void onPresentScreen(LVDOAd ad);

    void onDismissScreen(LVDOAd ad);

    void onLeaveApplication(LVDOAd ad);
}
