/*
 * Builds the three request URLs the ad SDK sends: an app-resolver URL from a fixed template, an
 * ad-fetch URL and a tracker URL from templates read out of LVDOAppResolverData configuration.
 * Each entry point first fills a map from placeholder pattern to value, then replaceVars
 * substitutes every entry into the template. The resolver and tracker URLs are then passed to
 * signUrl, which hashes the substituted query and fills the sign placeholder, so substitution must
 * come before signing. The ad-fetch URL is not signed but may get a dimension suffix.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class LVDOUrlBuilder {

	private static String	LOG_TAG						= LVDOAdActivity.class.getSimpleName();
	static final String		API_VERSION						= "lw1.5";
	static final String		PLAYLIST_VER					= "lw1.5";
	static final String		CALLER							= "vdosdk";
	static final String		AD_CONTAINER					= "androidWebNot";
	/**
	 * Each key is a regular expression with escaped brackets, so it matches a literal token such
	 * as [vdo_ver] in a template; replaceVars and signUrl depend on these being valid patterns.
	 */
	static final String		REPLACE_STR_KEY_VER				= "\\[vdo_ver\\]";
	static final String		REPLACE_STR_KEY_ADTYPE			= "\\[vdo_at\\]";
	static final String		REPLACE_STR_KEY_NT				= "\\[vdo_nt\\]";
	static final String		REPLACE_STR_KEY_ST				= "\\[vdo_st\\]";
	static final String		REPLACE_STR_KEY_DUR				= "\\[vdo_du\\]";
	static final String		REPLACE_STR_KEY_SIGN			= "\\[vdo_sign\\]";
	static final String		REPLACE_STR_KEY_OS				= "\\[vdo_os\\]";
	static final String		REPLACE_STR_KEY_DEVID			= "\\[vdo_di\\]";

	static final String		REPLACE_STR_KEY_CALLER			= "\\[vdo_caller\\]";
	static final String		REPLACE_STR_KEY_ADID			= "\\[vdo_ai\\]";
	static final String		REPLACE_STR_KEY_CID				= "\\[vdo_ci\\]";
	static final String		REPLACE_STR_KEY_CHID			= "\\[vdo_chi\\]";
	static final String		REPLACE_STR_KEY_MEAS			= "\\[vdo_measure\\]";
	static final String		REPLACE_STR_KEY_TS				= "\\[vdo_ts\\]";
	static final String		REPLACE_STR_KEY_AD_FORMAT		= "\\[vdo_adFormat\\]";
	static final String		REPLACE_STR_KEY_AD_TYPE			= "\\[vdo_adtype\\]";					// insert or banner
	static final String		REPLACE_STR_KEY_AK				= "\\[vdo_ak\\]";						// ApiKey
	static final String		REPLACE_STR_KEY_CONTAINER		= "\\[vdo_container\\]";
	static final String		REPLACE_STR_KEY_FULLSCREEN		= "\\[vdo_fullscreen\\]";
	static final String		REPLACE_STR_KEY_SHOW_CLOSE		= "\\[vdo_showClose\\]";				// 1 -> Show close button
	static final String		REPLACE_STR_KEY_VERSION			= "\\[vdo_version\\]";
	static final String		REPLACE_STR_KEY_SLEEP_AFTER		= "\\[vdo_sleepAfter\\]";
	static final String		REPLACE_STR_KEY_TARGET_PARAMS	= "\\[vdo_target_params\\]";
	static final String		REPLACE_STR_KEY_DEVTYPE			= "\\[vdo_dt\\]";
	static final String		REPLACE_STR_KEY_EXPANDABLE		= "\\[vdo_expandable\\]";				// 1 -> expandable banner
	static final String		REPLACE_STR_KEY_DIUS			= "\\[vdo_dius\\]";
	static final String		REPLACE_STR_KEY_DIUM			= "\\[vdo_dium\\]";
	static final String		REPLACE_STR_KEY_DIMS			= "\\[vdo_dims\\]";
	static final String		REPLACE_STR_KEY_DIMM			= "\\[vdo_dimm\\]";
	static final String		REPLACE_STR_KEY_DIIS			= "\\[vdo_diis\\]";
	static final String		REPLACE_STR_KEY_DIIM			= "\\[vdo_diim\\]";
	static final String		REPLACE_STR_KEY_AD_SIZE			= "\\[vdo_adSize\\]";

	// Ad Format
	static final String		AD_FORMAT_BANNER				= "banner";

	static final String		AD_FORMAT_INTERSTITIAL			= "preappvideo";

	/**
	 * The init map supplies version, device, network, timing and API-key values; the signature is
	 * computed over the URL after those values are in place.
	 */
	static String getAppResolverUrl(String apiKey, Context context) {
		Map<String, String> replaceMap = createInitReplaceMap(apiKey, context);
		String resolverUrl = replaceVars(LVDOConstants.URL_APP_RESOLVER, replaceMap);
		return signUrl(resolverUrl);
	}

	/**
	 * The dimension suffix is appended after substitution, so it is not a template token; for
	 * example IAB_MRECT ends the URL with "&dimension=300x250", and sizes other than leaderboard
	 * and MRECT get no suffix.
	 */
	static String getAdFetchURL(String apiKey, Context context, LVDOAdSize adSize, String targetParams) {

		String adFetchUrl = LVDOAppResolverData.getConfiguration("adURL");
		Map<String, String> replaceMap = createAdFecthReplaceMap(apiKey, context, adSize, targetParams);
		adFetchUrl = replaceVars(adFetchUrl, replaceMap);

		if (adSize == LVDOAdSize.IAB_LEADERBOARD) {
			adFetchUrl += "&dimension=728x90";
		}

		if (adSize == LVDOAdSize.IAB_MRECT) {
			adFetchUrl += "&dimension=300x250";
		}

		return adFetchUrl;
	}

	/**
	 * Returns null when the configuration holds no "basetracker" template, so callers must handle
	 * a missing URL.
	 */
	static String getTrackerURL(String adType, LVDOConstants.TrackerType type, Context context) {
		LVDOAdUtil.log(LOG_TAG, "Sending tracker for adtype :" + adType);
		String trackerUrl = null;
		String trackerURLTemplate = LVDOAppResolverData.getConfiguration("basetracker");

		if (trackerURLTemplate != null) {
			Map<String, String> replaceMap = createTrackerReplaceMap(adType, type, context);
			trackerUrl = replaceVars(trackerURLTemplate, replaceMap);
			trackerUrl = signUrl(trackerUrl);
		}

		return trackerUrl;
	}

	/**
	 * Duration, campaign and ad id are fixed to "na" for trackers; the measure value is the
	 * tracker type's toString.
	 */
	private static Map<String, String> createTrackerReplaceMap(String adType, LVDOConstants.TrackerType type, Context context) {

		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put(REPLACE_STR_KEY_ADTYPE, adType);
		replaceMap.put(REPLACE_STR_KEY_DUR, "na");
		replaceMap.put(REPLACE_STR_KEY_CID, "na");
		replaceMap.put(REPLACE_STR_KEY_ADID, "na");
		replaceMap.put(REPLACE_STR_KEY_MEAS, type.toString());

		replaceMap.put(REPLACE_STR_KEY_DEVID, LVDOAdUtil.getDeviceId(context));

		// Whole seconds since the epoch, with milliseconds dropped by integer division, e.g.
		// 12345678 ms gives "12345".
		replaceMap.put(REPLACE_STR_KEY_TS, Long.valueOf(System.currentTimeMillis() / 1000).toString());

		return replaceMap;
	}

	/**
	 * Both full-width branches currently put the same fullscreen "0" and showClose "1" values.
	 */
	private static Map<String, String> createAdFecthReplaceMap(String apiKey, Context context, LVDOAdSize adSize, String targetParams) {
		String adFormat = getAdFormat(adSize);
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put(REPLACE_STR_KEY_CALLER, CALLER);
		replaceMap.put(REPLACE_STR_KEY_AD_FORMAT, adFormat);
		replaceMap.put(REPLACE_STR_KEY_AK, apiKey);
		replaceMap.put(REPLACE_STR_KEY_CONTAINER, AD_CONTAINER);
		replaceMap.put(REPLACE_STR_KEY_DEVID, LVDOAdUtil.getDeviceId(context));

		if (adSize.isFullWidth()) {
			replaceMap.put(REPLACE_STR_KEY_FULLSCREEN, "0");
			replaceMap.put(REPLACE_STR_KEY_SHOW_CLOSE, "1");
		} else {
			replaceMap.put(REPLACE_STR_KEY_FULLSCREEN, "0");
			replaceMap.put(REPLACE_STR_KEY_SHOW_CLOSE, "1");
		}

		replaceMap.put(REPLACE_STR_KEY_VERSION, API_VERSION);
		replaceMap.put(REPLACE_STR_KEY_SLEEP_AFTER, "0");

		try {
			// A target string of exactly "{}" is treated as no targeting and becomes an empty
			// value; anything else is URL-encoded, e.g. {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D.
			if (!targetParams.equals("{}")) {
				replaceMap.put(REPLACE_STR_KEY_TARGET_PARAMS, URLEncoder.encode(targetParams, "UTF-8"));
			} else {
				replaceMap.put(REPLACE_STR_KEY_TARGET_PARAMS, URLEncoder.encode("", "UTF-8"));
			}
		} catch (UnsupportedEncodingException ue) {
		}

		if (adSize.isFullWidth()) {
			replaceMap.put(REPLACE_STR_KEY_AD_TYPE, "insert");
		} else {
			replaceMap.put(REPLACE_STR_KEY_AD_TYPE, AD_FORMAT_BANNER);
		}

		// Only EXPANDABLE_BANNER maps to "expandablebanner" in getAdFormat, so only that size sets
		// the expandable flag to "1".
		if (adFormat.equals("expandablebanner")) {
			replaceMap.put(REPLACE_STR_KEY_EXPANDABLE, "1");
		} else {
			replaceMap.put(REPLACE_STR_KEY_EXPANDABLE, "0");
		}

		replaceMap.put(REPLACE_STR_KEY_AD_SIZE, adSize.toString());

		// If any hash call throws, the entries after it in this block are never put, and their
		// tokens stay literally in the URL because replaceVars replaces only keys present in the
		// map.
		try {
			replaceMap.put(REPLACE_STR_KEY_DIUS, LVDOAdUtil.sha1(LVDOAdUtil.getDeviceId(context)));
			replaceMap.put(REPLACE_STR_KEY_DIUM, LVDOAdUtil.md5(LVDOAdUtil.getDeviceId(context)));
			replaceMap.put(REPLACE_STR_KEY_DIMS, LVDOAdUtil.sha1(LVDOAdUtil.getMacId(context)));
			replaceMap.put(REPLACE_STR_KEY_DIMM, LVDOAdUtil.md5(LVDOAdUtil.getMacId(context)));
			replaceMap.put(REPLACE_STR_KEY_DIIS, LVDOAdUtil.sha1(LVDOAdUtil.getIMEICode(context)));
			replaceMap.put(REPLACE_STR_KEY_DIIM, LVDOAdUtil.md5(LVDOAdUtil.getIMEICode(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return replaceMap;
	}

	/**
	 * Map values are used as regex replacement strings, so a '$' or '\' inside a value is treated
	 * specially by replaceAll. HashMap order is unspecified, which matters only if one value
	 * contains another token.
	 */
	private static String replaceVars(String in, Map<String, String> replacementMap) {
		String out = in;
		for (String key : replacementMap.keySet()) {
			LVDOAdUtil.log(LOG_TAG, "Replacing Variables " + key + " to " + replacementMap.get(key));
			out = out.replaceAll(key, replacementMap.get(key));
		}
		LVDOAdUtil.log("Elmelia Replacing", in + " converted to " + out);
		return out;
	}
	
	/**
	 * Each byte becomes exactly two lowercase hex digits; the mask turns signed bytes into 0 to
	 * 255, so 0x0A gives "0a" and -1 gives "ff", and a 16-byte MD5 digest yields 32 characters.
	 */
	private static String convertDigest(byte[] digest) {
		StringBuffer hexDigest = new StringBuffer();
		for (int counter = 0; counter < digest.length; counter++) {
			if ((digest[counter] & 0xFF) < 16) {
				hexDigest.append("0");
			}
			hexDigest.append(Integer.toHexString(digest[counter] & 0xFF));
		}
		return hexDigest.toString();
	}

	private static String signUrl(String url) {

		// indexOf returns -1 when there is no '?', so queryStart becomes 0 and the check below still
		// lets the whole prefix be signed.
		int queryStart = url.indexOf('?') + 1;
		int signStart = url.indexOf("&t=");
		String md5 = "";

		// The signed span runs from just after '?' up to "&t=". Without "&t=", or when it comes
		// before the query, the signature is empty, e.g. "x?a=1&b=2" has signStart -1, so [vdo_sign]
		// becomes "".
		if ((queryStart < 0) || (queryStart >= url.length()) || (signStart <= queryStart) || (signStart >= url.length())) {
			md5 = "";
		} else {
			// A fixed suffix is appended to the query span before hashing, and getBytes uses the
			// platform default charset.
			String signedPart = url.substring(queryStart, signStart);
			signedPart += "SIGN_SECRET_PLACEHOLDER";
			try {
				// If the digest cannot be produced, md5 keeps its empty value and the sign token
				// is still replaced with "".
				MessageDigest md = MessageDigest.getInstance("MD5");
				md5 = convertDigest(md.digest(signedPart.getBytes()));

				LVDOAdUtil.log(LOG_TAG, "substr:" + url.substring(queryStart, signStart) + ". md5:" + md5 + ". str:" + url);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception while creating digest");
			}
		}

		LVDOAdUtil.log(LOG_TAG, url + " converted to " + url.replaceFirst(REPLACE_STR_KEY_SIGN, md5));
		// replaceFirst fills only the first sign token; any later one stays in the URL.
		return url.replaceFirst(REPLACE_STR_KEY_SIGN, md5);
	}

	private static Map<String, String> createInitReplaceMap(String apiKey, Context context) {
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		LVDOAdUtil.log(LOG_TAG, android.os.Build.VERSION.RELEASE);
		LVDOAdUtil.log(LOG_TAG, "network type = " + LVDONetworkManager.getNetworkType(context));
		LVDOAdUtil.log(LOG_TAG, "StartTime = " + LVDOAdUtil.getStartTimeSec(context));
		// Duration is now in seconds minus the stored start time, e.g. start 1000 and now 1090
		// gives 90.
		LVDOAdUtil.log(LOG_TAG, "Duration " + ((System.currentTimeMillis() / 1000) - LVDOAdUtil.getStartTimeSec(context)));

		replaceMap.put(REPLACE_STR_KEY_VER, API_VERSION);
		try {
			// The model is prefixed with "A_" and URL-encoded, so a model "Pixel 7" becomes
			// "A_Pixel+7".
			replaceMap.put(REPLACE_STR_KEY_DEVTYPE, URLEncoder.encode("A_"+android.os.Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}

		replaceMap.put(REPLACE_STR_KEY_DEVID, LVDOAdUtil.getDeviceId(context));
		replaceMap.put(REPLACE_STR_KEY_NT, LVDONetworkManager.getNetworkType(context));
		replaceMap.put(REPLACE_STR_KEY_ST, "" + LVDOAdUtil.getStartTimeSec(context));
		replaceMap.put(REPLACE_STR_KEY_DUR, "" + ((System.currentTimeMillis() / 1000) - LVDOAdUtil.getStartTimeSec(context)));
		replaceMap.put(REPLACE_STR_KEY_OS, android.os.Build.VERSION.RELEASE);

		replaceMap.put(REPLACE_STR_KEY_AK, apiKey);

		return replaceMap;
	}

	/**
	 * A null size or any size not listed here yields "", which then fills the ad-format token and
	 * keeps the expandable flag at "0".
	 */
	private static String getAdFormat(LVDOAdSize adSize) {
		String adFormat = "";
		if (adSize != null) {
			if (adSize == LVDOAdSize.BANNER) {
				adFormat = "iabbanner";
			} else if (adSize == LVDOAdSize.IAB_MRECT) {
				adFormat = "iabmrec";
			} else if (adSize == LVDOAdSize.IAB_LEADERBOARD) {
				adFormat = "iableader";
			} else if (adSize == LVDOAdSize.EXPANDABLE_BANNER) {
				adFormat = "expandablebanner";
			} else if (adSize == LVDOAdSize.SMART_BANNER) {
				adFormat = "inster";
			}
		}
		return adFormat;
	}
	

}
