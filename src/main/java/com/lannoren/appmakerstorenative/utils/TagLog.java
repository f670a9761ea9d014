package com.lannoren.appmakerstorenative.utils;

import android.util.Log;

/**
 * Logs under the simple class name of the object that logs, e.g. "MainActivity".
 */
public class TagLog {
    public static void d(Object tagSource, String message) {
        Log.d(tag(tagSource), message);
    }

    public static void i(Object tagSource, String message) {
        Log.i(tag(tagSource), message);
    }

    public static void e(Object tagSource, String message) {
        Log.e(tag(tagSource), message);
    }

    private static String tag(Object tagSource) {
        return tagSource.getClass().getSimpleName();
    }
}
