/*
 * Gson builds each Banner from one entry of the content's banner list, reading the tablet and
 * phone image sets by their JSON names. toValues flattens one banner into a row, and
 * Banners.toValues turns a whole list into the table's new contents.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;

import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.AppProvider;

import java.util.ArrayList;

/**
 * Table "banner_images": a free banner with its link and two image sets, "image" for tablets and
 * "mobile_image" for phones.
 */
@Table(Banner.TABLE_NAME)
public class Banner {
    public static final String TABLE_NAME = "banner_images";

    private String url;
    @SerializedName("image")
    private BannerImage images;
    @SerializedName("mobile_image")
    private BannerImage mobileImages;

    public Banner(String url, BannerImage images, BannerImage mobileImages) {
        this.url = url;
        this.images = images;
        this.mobileImages = mobileImages;
    }

    public String getUrl() {
        return url;
    }

    public BannerImage getImages() {
        return images;
    }

    public BannerImage getMobileImages() {
        return mobileImages;
    }

    /**
     * A missing image set leaves its three columns out of the row; a banner with only
     * mobile_image, for example, yields url plus mobile_image_thumb, mobile_image_small and
     * mobile_image_regular.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        if (images != null) {
            values.put("image_thumb", images.thumb);
            values.put("image_small", images.small);
            values.put("image_regular", images.regular);
        }
        if (mobileImages != null) {
            values.put("mobile_image_thumb", mobileImages.thumb);
            values.put("mobile_image_small", mobileImages.small);
            values.put("mobile_image_regular", mobileImages.regular);
        }
        return values;
    }

    /**
     * Three URLs of one picture; Banner.toValues reads these fields directly, since an enclosing
     * class may read a nested class's private fields.
     */
    public static class BannerImage {
        private String thumb;
        private String small;
        private String regular;

        public BannerImage(String thumb, String small, String regular) {
            this.thumb = thumb;
            this.small = small;
            this.regular = regular;
        }

        public String getRegular() {
            return regular;
        }
    }

    /**
     * The "banners" list of the app content.
     */
    public static class Banners extends ArrayList<Banner> {
        /**
         * Replaces every stored banner with the given ones. The table's _id is AUTOINCREMENT, so
         * the old rows are deleted first; a null list leaves the table empty.
         */
        public static void toValues(Context context, Banners banners) {
            // The old rows go through the no-notify URI so that, as in CountriesListRequest,
            // observers hear of the change once, by the insert.
            context.getContentResolver().delete(AppProvider.contentUriNoNotify(TABLE_NAME), null, null);
            if (banners != null) {
                // An empty list gives a zero-length array, so the table ends up empty, just as for
                // null.
                ContentValues[] valuesArray = new ContentValues[banners.size()];
                for (int i = 0; i < valuesArray.length; i++) {
                    valuesArray[i] = banners.get(i).toValues();
                }
                context.getContentResolver().bulkInsert(AppProvider.contentUri(TABLE_NAME), valuesArray);
            }
        }
    }
}
