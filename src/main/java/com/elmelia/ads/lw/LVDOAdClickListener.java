package com.elmelia.ads.lw;

/**
 * Told when the user taps an ad.
 */
public interface LVDOAdClickListener {

    void onClick(LVDOAd ad);
}
