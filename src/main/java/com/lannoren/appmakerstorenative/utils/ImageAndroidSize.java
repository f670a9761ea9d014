package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.view.View;

import com.lannoren.appmakerstorenative.data.entity.Image;

/**
 * Picks one of the server's android image widths (320, 480, 800, 1280, 1920, 2560): the smallest
 * one at least as wide as the space to fill, or the largest when nothing is wide enough.
 */
public class ImageAndroidSize {
    private static final int[] SIZES = {320, 480, 800, 1280, 1920, 2560};

    /**
     * The width bucket for the screen's current width, without the "android_" prefix: a 1080 px
     * wide screen gives "1280".
     */
    public static String getImageAndroidSize(Context context) {
        return getSize(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * The full size key for the view's width, e.g. "android_800". A view not laid out yet is taken
     * to be as wide as the screen.
     */
    public static String getImageBestFitSize(View view) {
        int width = view.getWidth();
        if (width == 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
        }
        return Image.COLUMN_PREFIX_ANDROID + getSize(width);
    }

    private static String getSize(int width) {
        int result = SIZES[SIZES.length - 1];
        for (int size : SIZES) {
            if (width <= size) {
                result = size;
                break;
            }
        }
        return String.valueOf(result);
    }
}
