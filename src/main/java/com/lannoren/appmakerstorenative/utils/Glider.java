package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide loads into an ImageView: show fits the image to the view's scale type, showDontTransform
 * hands the image over as it is.
 */
public class Glider {
    public static void show(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void show(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }

    public static void showDontTransform(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).dontTransform().into(imageView);
    }
}
