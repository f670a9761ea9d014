package com.elmelia.ads.lw;

import android.graphics.Color;

/**
 * The ad servers' addresses, the switches for testing, and the embedded browser's title bar (set
 * from the resolver's embededBrowserSettings).
 */
public class LVDOConstants {

    static final String URL_APP_RESOLVER = "https://resolver.elmelia.example/lw/resolve?ver=[vdo_ver]&ak=[vdo_ak]&di=[vdo_di]&dt=[vdo_dt]&nt=[vdo_nt]&os=[vdo_os]&st=[vdo_st]&du=[vdo_du]&t=[vdo_sign]";
    static final String URL_AD_FETCHER = "https://ads.elmelia.example/lw/ad?ak=test&fmt=iabbanner";

    static boolean isTestAdFetchURL = false;
    static boolean isAlwaysMraid = false;

    static String titleTxt = "Close";
    static int txtColor = Color.WHITE;
    static int bgColor = Color.BLACK;

    public enum TrackerType {
        AD_FETCH_TIMEOUT, INVENTORY_UNAVAILABLE
    }

    public enum LVDOInvocationType {
        LVDOInvocationDirect, LVDOInvocationDFPMediation
    }
}
