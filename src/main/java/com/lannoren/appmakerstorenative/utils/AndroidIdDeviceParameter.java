package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdDeviceParameter {
    /**
     * The device's ANDROID_ID, sent as device id or session id; may be null.
     */
    public static String generateAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
