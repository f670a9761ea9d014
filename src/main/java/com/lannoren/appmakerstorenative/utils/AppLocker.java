package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.fragments.AppLockedFragment;

/**
 * Keeps the "app blocked by the server" flag across starts in its own preferences file.
 */
public class AppLocker {
    private static final String PREFS_NAME = "app_locker";
    private static final String KEY_LOCKED = "locked";

    /**
     * Application context remembered from the start-up check, so a block reported after the
     * activity is gone is still recorded.
     */
    private static Context sAppContext;

    /**
     * Returns the lock fragment when the app is locked, else null.
     */
    public static Fragment checkIfAppLockedAndGetLockFragment(Activity activity) {
        sAppContext = activity.getApplicationContext();
        Fragment fragment = null;
        if (getPrefs(activity).getBoolean(KEY_LOCKED, false)) {
            fragment = getLockFragment();
        }
        return fragment;
    }

    /**
     * A null context falls back to the application context remembered at start-up.
     */
    public static void lockApp(Context context) {
        setLocked(context != null ? context : sAppContext, true);
    }

    public static void unlockApp(Context context) {
        setLocked(context, false);
    }

    public static Fragment getLockFragment() {
        return AppLockedFragment.newInstance();
    }

    private static void setLocked(Context context, boolean locked) {
        getPrefs(context).edit().putBoolean(KEY_LOCKED, locked).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
