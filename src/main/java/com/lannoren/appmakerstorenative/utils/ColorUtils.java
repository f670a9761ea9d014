package com.lannoren.appmakerstorenative.utils;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Share of each channel that darker and lighter move towards black or white.
     */
    private static final float FACTOR = 0.2f;

    /**
     * Perceived brightness from 0 (black) to 1 (white); alpha is ignored.
     */
    public static float luminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }

    /**
     * Each channel moves 20% towards black, e.g. #ffffff becomes #cccccc; alpha is kept.
     */
    public static int darker(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * (1 - FACTOR)),
                (int) (Color.green(color) * (1 - FACTOR)),
                (int) (Color.blue(color) * (1 - FACTOR)));
    }

    /**
     * Each channel moves 20% towards white, e.g. #000000 becomes #333333; alpha is kept.
     */
    public static int lighter(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * FACTOR),
                (int) (Color.green(color) + (255 - Color.green(color)) * FACTOR),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * FACTOR));
    }
}
