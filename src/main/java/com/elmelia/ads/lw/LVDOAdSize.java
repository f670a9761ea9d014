/*
 * Lists the ad sizes in dp, each with a fullWidth and an autoHeight flag. SMART_BANNER is the only
 * size with both flags set; its 320 by 50 is kept as its base size. LVDOInterstitialAd fetches its
 * ads with SMART_BANNER, and LVDOAdActivity sizes its plain ad view with it.
 */
package com.elmelia.ads.lw;

/**
 * Ad sizes in dp. SMART_BANNER takes the full screen width and height.
 */
public enum LVDOAdSize {
    BANNER(320, 50, false, false),
    SMART_BANNER(320, 50, true, true),
    IAB_MRECT(300, 250, false, false),
    IAB_BANNER(468, 60, false, false),
    IAB_LEADERBOARD(728, 90, false, false),
    /**
     * Same 320 by 50 and the same flags as BANNER; only the constant differs.
     */
    EXPANDABLE_BANNER(320, 50, false, false);

    private final int width;
    private final int height;
    private final boolean fullWidth;
    private final boolean autoHeight;

    LVDOAdSize(int width, int height, boolean fullWidth, boolean autoHeight) {
        this.width = width;
        this.height = height;
        this.fullWidth = fullWidth;
        this.autoHeight = autoHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }
}
