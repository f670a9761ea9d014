/*
 * Binds take-away product rows from a cursor to list items. Column indexes are resolved once in
 * the constructor from the cursor passed in, so any later cursor must have the same columns. The
 * currency code is read from the settings result, falling back to USD. Rows of type "item" show a
 * vendor and a price, while other rows show their child count.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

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
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.utils.Glider;

/**
 * Adapter for rows with takeaway products
 */
public class TakeAwayFragmentAdapter extends CursorAdapter {

    /**
     * The indexes are resolved in the constructor, and getColumnIndex returns -1 for any column
     * the cursor lacks.
     */
    private final int mTitleIndex;
    private final int mVendorIndex;
    private final int mPriceIndex;
    private final int mTypeIndex;
    private final int mCountIndex;
    private final int mPriceCollectiveIndex;
    private String mCurrency;

    /**
     * The COUNT expression is selected verbatim, and the constructor looks it up by that exact
     * text as a column name.
     */
    public static String[] PROJECTION = {
            "_id",
            "take_away_item_photo_large",
            "take_away_item_photo_android_320",
            "take_away_item_photo_android_480",
            "take_away_item_photo_android_800",
            "take_away_item_photo_android_1280",
            "take_away_item_photo_android_1920",
            "take_away_item_photo_android_2560",
            "take_away_item_title",
            "take_away_item_description",
            "take_away_item_vendor",
            "take_away_item_price",
            "take_away_item_type",
            "take_away_item_status_name",
            "take_away_item_price_price",
            "take_away_item_price_remote_id",
            "COUNT(DISTINCT take_away_item_children__id)",
            "take_away_item_parent_title"
    };

    public TakeAwayFragmentAdapter(Context context, Cursor cursor, DataStore.KeyValueSaveable.Result result) {
        super(context, cursor, 0);
        mTitleIndex = cursor.getColumnIndex("take_away_item_title");
        mVendorIndex = cursor.getColumnIndex("take_away_item_vendor");
        mPriceIndex = cursor.getColumnIndex("take_away_item_price");
        mTypeIndex = cursor.getColumnIndex("take_away_item_type");
        mPriceCollectiveIndex = cursor.getColumnIndex("take_away_item_price_price");
        mCountIndex = cursor.getColumnIndex("COUNT(DISTINCT take_away_item_children__id)");

        try {
            // A missing link anywhere in the currency -> code chain throws NullPointerException
            // and selects USD; other exceptions are not caught.
            mCurrency = ((DataStore.KeyValueSaveable) result.get("currency").getAsChildrenObject().get("code")).getAsString();
        } catch (NullPointerException e) {
            mCurrency = "USD";
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_take_away_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        // The holder is stored in the tag so bindView can reuse the looked-up views of recycled
        // rows.
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // A URL is looked up with the column prefix take_away_item_photo_; an empty result hides
        // the image entirely.
        String uri = Image.getDeviceSizeUrlImage(cursor, context, "take_away_item_photo_");
        if (!TextUtils.isEmpty(uri)) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.showDontTransform(context, uri, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        viewHolder.textViewTitle.setText(cursor.getString(mTitleIndex));
        // Only rows of type "item" show a vendor and price. All other rows show the child count.
        if ("item".equals(cursor.getString(mTypeIndex))) {
            // The count is cleared because a recycled view may still show a non-item row's count.
            viewHolder.textViewCount.setText(null);
            String vendor = cursor.getString(mVendorIndex);
            if (TextUtils.isEmpty(vendor)) {
                // INVISIBLE rather than GONE keeps the vendor line's space, so rows keep the same
                // layout.
                viewHolder.textViewVendor.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewVendor.setVisibility(View.VISIBLE);
                viewHolder.textViewVendor.setText(context.getString(R.string.take_away_vendor, vendor));
            }

            // A price of 0 or less falls back to the collective price; for example, 0 and 4.5 give
            // "4.5 USD".
            float price = cursor.getFloat(mPriceIndex);
            if (price <= 0) {
                price = cursor.getFloat(mPriceCollectiveIndex);
            }
            if (price > 0) {
                viewHolder.textViewPrice.setText(price + " " + mCurrency);
            } else {
                // When both prices are 0 or less, a row with a price remote id still shows "0.0
                // USD", while a row without one shows no price.
                if (cursor.getString(cursor.getColumnIndex("take_away_item_price_remote_id")) != null) {
                    viewHolder.textViewPrice.setText(price + " " + mCurrency);
                } else {
                    viewHolder.textViewPrice.setText(null);
                }
            }
        } else {
            viewHolder.textViewVendor.setVisibility(View.INVISIBLE);
            viewHolder.textViewPrice.setText(null);
            // The COUNT column holds the number of distinct child items for a non-item row.
            viewHolder.textViewCount.setText(String.valueOf(cursor.getInt(mCountIndex)));
        }
    }

    /**
     * Caches the five child views so that bindView does no findViewById lookups.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
        TextView textViewVendor;
        TextView textViewCount;
        TextView textViewPrice;


        public ViewHolder(View view) {
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            this.textViewVendor = (TextView) view.findViewById(R.id.take_away_vendor);
            this.textViewCount = (TextView) view.findViewById(R.id.count);
            this.textViewPrice = (TextView) view.findViewById(R.id.take_away_price);
        }
    }
}
