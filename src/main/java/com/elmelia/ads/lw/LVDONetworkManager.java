/*
 * Makes HTTP GETs to the ad servers with one time limit for connecting and another of the same
 * length for reading. It also reads the active network from ConnectivityManager, both for the
 * connected check and for the network type name.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GETs to the ad servers and the device's network state.
 */
class LVDONetworkManager {

    /** A request that takes longer fails with a SocketTimeoutException. */
    static final int TIMEOUT_MS = 5000;

    static InputStream doGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Returns the open body stream, which the caller must close, as LVDOAdUtil.getStringFromIs
        // does. An error status makes getInputStream throw an IOException.
        return connection.getInputStream();
    }

    static boolean isInternetAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected counts as no internet.
        return info != null && info.isConnected();
    }

    static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // "none" when no network is active, otherwise the platform's type name, such as "WIFI" or
        // "MOBILE".
        return info == null ? "none" : info.getTypeName();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
