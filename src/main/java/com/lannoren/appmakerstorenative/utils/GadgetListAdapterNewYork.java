package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.squareup.picasso.Picasso;

/**
 * Icon-and-title grid variant; theme and row count are captured once at construction.
 */
public class GadgetListAdapterNewYork extends GadgetListAdapterLondon {
    public final static String DRAWABLE = "drawable";
    private final int count;
    private boolean light;
    private int indexIcon;

    public GadgetListAdapterNewYork(Context context, Cursor c, int tileColor) {
        super(context, c, tileColor);
        indexIcon = c.getColumnIndex("icon_large");
        light = AppContentSettings.getInstance().isLight();
        // Count is fixed from the constructor cursor; swapping in a cursor with a different size
        // does not change the layout choice in newView.
        count = c.getCount();
    }

    /**
     * Creates a new list item view.
     *
     * @param context view context; may NOT be null
     * @param cursor  the cursor used in this adapter; may NOT be null
     * @param parent  the ViewGroup to which the new view is attached to; may NOT be
     *                null
     * @return the newly created list item view
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.fragment_subgadgets_item, parent, false);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        // With one or two gadgets each item fills the parent instead of using its layout size.
        if (count < 3) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /**
     * Binds an already existing/created list item view with data from the
     * supplied cursor.
     *
     * @param view    to bind the data to; may NOT be null
     * @param context view context; may NOT be null
     * @param cursor  the cursor from which to get the data; may NOT be null
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.setGadgetKey(cursor.getString(indexKey));
        int drawableId;

        String imgUrl = cursor.getString(indexIcon);
        // The resource name is built from the lowercased key, e.g. key "News" in the light theme
        // looks up "ic_news_black". Missing resources give id 0.
        String key = CursorUtils.getString(cursor, "key").toLowerCase();

        // The theme is read again here while the text colour below uses the value captured in the
        // constructor, so a theme change can split them.
        if (AppContentSettings.getInstance().isLight()) {
            drawableId = context.getResources().getIdentifier("ic_" + key + "_black", DRAWABLE, context.getPackageName());
        } else {
            drawableId = context.getResources().getIdentifier("ic_" + key + "_white", DRAWABLE, context.getPackageName());
        }
        ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
        // With no URL the bundled icon is shown; otherwise it is loaded remotely and falls back to
        // the bundled icon on error. Picasso refuses 0 as error image, so a key without a bundled
        // icon gets no fallback.
        if (imgUrl == null) {
            imageView.setImageResource(drawableId);
        } else if (drawableId == 0) {
            Picasso.with(context).load(imgUrl).into(imageView);
        } else {
            Picasso.with(context).load(imgUrl).error(drawableId).into(imageView);
        }

        TextView textViewTitle = (TextView) view.findViewById(android.R.id.text1);
        textViewTitle.setText(CursorUtils.getString(cursor, "title"));

        // Light theme pairs black text with a white shadow; dark theme the reverse.
        if (light) {
            textViewTitle.setTextColor(Color.BLACK);
            textViewTitle.setShadowLayer(1.0f, 1, 1, context.getResources().getColor(R.color.white));
        } else {
            textViewTitle.setTextColor(Color.WHITE);
            textViewTitle.setShadowLayer(1.0f, 1, 1, context.getResources().getColor(R.color.black));
        }
    }

}
