/*
 * Customizes the support library's share action provider so that its action-bar button shows a
 * share icon matching the app theme. The superclass builds the view, and then the view's
 * overflow-button drawable is replaced through reflection.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.View;

import com.lannoren.appmakerstorenative.R;

import java.lang.reflect.Method;

public class CustomShareProvider extends ShareActionProvider {
    private Context context;

    public CustomShareProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        View view = super.onCreateActionView();
        Drawable shareDrawable = null;
        try {
            if (view != null) {
                // A light theme gets the black icon, and any other theme gets the light one.
                if (AppContentSettings.getInstance().isLight()) {
                    shareDrawable = context.getResources().getDrawable(R.drawable.ic_share_icon_black);

                } else {
                    shareDrawable = context.getResources().getDrawable(R.drawable.ic_share_icon_light);
                }

                // The setter is looked up by name at runtime. If the view's class lacks it or the
                // call fails, the exception is logged and the unchanged view is still returned.
                Method setImageDrawable =
                        view.getClass().getMethod("setExpandActivityOverflowButtonDrawable", Drawable.class);

                setImageDrawable.invoke(view, shareDrawable);
            }
        } catch (Exception e) {
            Log.e("MyShareActionProvider", "onCreateActionView", e);
        }
        return view;
    }
}
