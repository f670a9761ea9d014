/*
 * Binds each information row from the cursor. Title and photo are read by column name, but the
 * tags text and child count are read at fixed indexes 3 and 4, so the query's projection must keep
 * those columns there. newView only inflates the row; bindView fills it and hides every part that
 * is empty.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

/**
 * Rows of InformationMainFragment's LIST_PROJECTION: photo, title, the tags (column 3) and the
 * number of children (column 4), shown when there are any.
 */
public class InformationMainFragmentAdapter extends CursorAdapter {

    public InformationMainFragmentAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.fragment_gadget_information_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(CursorUtils.getString(cursor, "information_item_title"));
        TextView tags = (TextView) view.findViewById(android.R.id.text2);
        tags.setText(cursor.getString(3));
        // Null and empty both hide the line, and because rows are recycled, this resets a view
        // that showed another row's tags.
        tags.setVisibility(TextUtils.isEmpty(cursor.getString(3)) ? View.GONE : View.VISIBLE);
        TextView count = (TextView) view.findViewById(android.R.id.summary);
        count.setText(String.valueOf(cursor.getInt(4)));
        count.setVisibility(cursor.getInt(4) > 0 ? View.VISIBLE : View.GONE);
        ImageView image = (ImageView) view.findViewById(android.R.id.icon);
        String photo = CursorUtils.getString(cursor, "information_item_photo_large");
        // Visibility is set before any load, so a recycled row that had a photo hides its image
        // view when this row has none.
        image.setVisibility(TextUtils.isEmpty(photo) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(photo)) {
            Glider.show(context, photo, image);
        }
    }
}
