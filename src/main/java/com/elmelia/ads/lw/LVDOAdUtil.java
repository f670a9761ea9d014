/*
 * Gathers the static helpers the ad classes share: the session start kept once per process, the
 * request targeting as a JSON string, reading a response stream into text, MRAID detection,
 * tracker calls, device identifiers and hex digests. The one piece of shared state is
 * startTimeSec, which the first initializeSDK call sets and getStartTimeSec reads.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the ad classes: device ids and hashes, the SDK start time, targeting, tracking.
 */
class LVDOAdUtil {

    /**
     * Seconds since the epoch; 0 means no ad placement has been created yet in this process.
     */
    private static long startTimeSec;

    /** Keeps the time of the first ad placement, sent to the resolver as the session start. */
    static void initializeSDK(String adUnitId, Context context) {
        // Only the first call counts, so later placements keep the earliest start time.
        if (startTimeSec == 0) {
            startTimeSec = System.currentTimeMillis() / 1000;
        }
    }

    static long getStartTimeSec(Context context) {
        return startTimeSec;
    }

    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** The request's targeting as JSON, "{}" when it has none. */
    static String getFinalTargetParams(LVDOAdRequest adRequest, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            // A null request or an empty set leaves the object empty; a single device "abc" gives
            // {"testDevices":["abc"]}.
            if (adRequest != null && !adRequest.getTestDevices().isEmpty()) {
                params.put("testDevices", new JSONArray(adRequest.getTestDevices()));
            }
        } catch (JSONException e) {
            log("LVDOAdUtil", "error building target params");
        }
        return params.toString();
    }

    static String getStringFromIs(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            // Reads up to 4096 bytes at a time until read returns -1; the finally block closes the
            // stream even when a read throws.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        // Decodes the body as UTF-8 only after every byte is in, so a multi-byte character split
        // across two reads comes out whole.
        return out.toString("UTF-8");
    }

    /** An ad that loads the MRAID bridge (mraid.js) is an MRAID ad. */
    static boolean isMraidTag(String html) {
        // The check ignores case, so a tag that loads MRAID.JS also counts.
        return html.toLowerCase().contains("mraid.js");
    }

    static void updateTracker(LVDOAd ad, LVDOConstants.TrackerType type, Activity activity) {
        // Interstitials are told apart from every other LVDOAd by their class; the result picks
        // the format part of the tracker URL.
        String adType = ad instanceof LVDOInterstitialAd ? LVDOUrlBuilder.AD_FORMAT_INTERSTITIAL : LVDOUrlBuilder.AD_FORMAT_BANNER;
        String url = LVDOUrlBuilder.getTrackerURL(adType, type, activity);
        // When no tracker URL can be built, nothing is sent; otherwise the call goes to a new
        // LVDOTrackerTask.
        if (url != null) {
            new LVDOTrackerTask().execute(url);
        }
    }

    static void dismissListener() {
        LVDOAdView.close();
    }

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getMacId(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /** The IMEI, or "" where the app may not read it (API 29 and later). */
    static String getIMEICode(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null IMEI also becomes "", so callers always get a string back.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    static String sha1(String text) throws NoSuchAlgorithmException {
        return hash("SHA-1", text);
    }

    static String md5(String text) throws NoSuchAlgorithmException {
        return hash("MD5", text);
    }

    private static String hash(String algorithm, String text) throws NoSuchAlgorithmException {
        // Hashes the text's bytes in the platform's default charset; a BigInteger with signum 1
        // reads the digest as an unsigned number.
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes());
        // The width keeps leading zeros. MD5's 16 bytes give %032x and SHA-1's 20 bytes give
        // %040x, so a digest starting with byte 0x0a prints as 0a rather than a.
        return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
    }
}
