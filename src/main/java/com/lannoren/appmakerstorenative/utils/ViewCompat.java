/*
 * Sets a view's background through whichever of the two View methods the running Android version
 * offers, so callers need no version check of their own.
 */
package com.lannoren.appmakerstorenative.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompat {
    /**
     * setBackground exists from Jelly Bean; older versions only have setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
