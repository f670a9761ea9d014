package com.lannoren.appmakerstorenative.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration's own preferences file: registration id, app version, notification id.
 */
public class Prefs {
	private static final String PREFS_NAME = "gcm_prefs";

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
