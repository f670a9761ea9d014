/*
 * Binds cursor rows of gadgets to plain text tiles. Each row becomes a TextView showing its title,
 * with a shadow chosen by the app theme and a translucent background built from a single tile
 * color. Column positions are resolved once in the constructor and reused for every bind. Each
 * view carries a ViewHolder that records the key of the row it currently shows.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

public class GadgetListAdapterLondon extends CursorAdapter {
    /**
     * Alpha out of 255 for the tile background; for example, tileColor 0xFF336699 becomes argb(70,
     * 0x33, 0x66, 0x99), roughly 27% opaque.
     */
    public final static int ALPHA = 70;
    public final static String[] PROJECTION = new String[]{BaseColumns._ID,
            "key",
            "title",
            "icon_large"};
    protected final LayoutInflater inflater;
    protected int indexKey, indexTitle;
    private ColorDrawable colorDrawable;

    public static class ViewHolder {
        private String gadgetKey;

        public String getGadgetKey() {
            return gadgetKey;
        }

        public void setGadgetKey(String gadgetKey) {
            this.gadgetKey = gadgetKey;
        }
    }

    public GadgetListAdapterLondon(Context context, Cursor c, int tileColor) {
        super(context, c, 0);

        // The indices come from the constructor's cursor, so any cursor bound later must keep the
        // same column layout, and a null cursor fails here.
        indexKey = c.getColumnIndex("key");
        indexTitle = c.getColumnIndex("title");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        colorDrawable = new ColorDrawable(Color.argb(ALPHA, Color.red(tileColor), Color.green(tileColor), Color.blue(tileColor)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView item = (TextView) inflater.inflate(R.layout.list_view_item, parent, false);

        ViewHolder holder = new ViewHolder();
        item.setTag(holder);
        return item;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = (TextView) view;
        ViewHolder holder = (ViewHolder) view.getTag();

        // Rebinding a recycled view overwrites the key, so the tag reflects the row currently
        // shown.
        holder.setGadgetKey(cursor.getString(indexKey));

        textView.setText(cursor.getString(indexTitle));

        if (!AppContentSettings.getInstance().isLight()) {
            textView.setShadowLayer(1.0f, 1, 1, context.getResources().getColor(R.color.black));
        } else {
            textView.setShadowLayer(1.0f, 1, 1, context.getResources().getColor(R.color.white));
        }
        if (colorDrawable != null) {
            // The same drawable instance serves as the background for every row.
            ViewCompat.setBackground(textView, colorDrawable);

        }
    }
}
