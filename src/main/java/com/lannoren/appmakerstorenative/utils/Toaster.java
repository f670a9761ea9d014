/*
 * Shows brief messages to the user. Every Activity overload makes a Snackbar on the window's decor
 * view, either long or short, while showLongAndGravity uses a Toast placed by a Gravity value.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

public class Toaster {
    public static void showLong(Activity activity, String text) {
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The int overloads take a string resource id, which Snackbar resolves.
     */
    public static void showLong(Activity activity, int text) {
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG).show();
    }

    public static void showShort(Activity activity, String text) {
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showShort(Activity activity, int text) {
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showError(Activity activity, String text) {
        // Errors use the same long Snackbar as showLong, with no separate styling.
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG).show();
    }

    public static void showError(Activity activity, int text) {
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG).show();
    }

    public static void showLongAndGravity(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // Zero offsets put the toast exactly at the gravity position; for example, Gravity.CENTER
        // centers it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
