package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;

/**
 * A Bundle holding a single long under the given key.
 */
public class OneParamBundle {

    public static Bundle newInstance(String key, long value) {
        Bundle bundle = new Bundle(1);
        bundle.putLong(key, value);
        return bundle;
    }
}
