/*
 * Gson fills the fields from the app's content JSON, keyed by the @SerializedName names. toValues
 * then flattens everything except gadgets and banners into one ContentValues row for app_content,
 * and putImage spreads each image over prefixed columns. Gadgets and banners are only handed out
 * through their getters, to be stored in their own tables.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;

import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.DataStore;

import java.util.ArrayList;

/**
 * Table "app_content": the look of the app (theme, colour, images) and, not stored in this row,
 * its gadgets and banners. Parsed by Gson from apps/{uid}.json.
 */
@Table(AppContent.TABLE_NAME)
public class AppContent {
    public static final String TABLE_NAME = "app_content";

    /**
     * Written to the row's _id column, so the stored row keeps the id from the JSON.
     */
    private long id;
    private String name;
    @SerializedName("user_id")
    private long userId;
    private String viewuid;
    @SerializedName("updated_at")
    private long updatedAt;
    private String timezone;
    @SerializedName("date_format")
    private String dateFormat;
    @SerializedName("mobile_theme")
    private String mobileTheme;
    /**
     * "rrggbb", without '#'.
     */
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("corners_rounded")
    private boolean cornersRounded;
    @SerializedName("rounded_radius")
    private float roundedRadius;
    @SerializedName("vertical_align")
    private int verticalAlign;
    @SerializedName("horizontal_align")
    private int horizontalAlign;
    @SerializedName("background_image")
    private Image backgroundImage;
    @SerializedName("tablet_background_image")
    private Image tabletBackgroundImage;
    @SerializedName("logo_image")
    private Image logoImage;
    @SerializedName("photo_image")
    private Image photoImage;
    private Banner.Banners banners;
    private ArrayList<DataStore.Gadget> gadgets;

    public Banner.Banners getBanners() {
        return banners;
    }

    public ArrayList<DataStore.Gadget> getGadgets() {
        return gadgets;
    }

    /**
     * The banners column is a flag: 1 when the content has at least one banner, which turns the
     * free banner on.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("user_id", userId);
        values.put("viewuid", viewuid);
        values.put("updated_at", updatedAt);
        values.put("timezone", timezone);
        values.put("date_format", dateFormat);
        values.put("mobile_theme", mobileTheme);
        values.put("background_color", backgroundColor);
        values.put("corners_rounded", cornersRounded);
        values.put("rounded_radius", roundedRadius);
        values.put("vertical_align", verticalAlign);
        values.put("horizontal_align", horizontalAlign);
        // A missing banners key leaves the field null, which is stored as false, the same as an
        // empty list; two banners, for example, give true.
        values.put("banners", banners != null && !banners.isEmpty());
        // Only the phone and tablet background images get a position column; the logo and photo
        // pass null for it.
        putImage(values, backgroundImage, "background_image_", "background_image_position");
        putImage(values, tabletBackgroundImage, "tablet_background_image_", "tablet_background_image_position");
        putImage(values, logoImage, "logo_image_", null);
        putImage(values, photoImage, "photo_image_", null);
        return values;
    }

    /**
     * Column names are the prefix joined to each Image size constant, for example "logo_image_" +
     * Image.LARGE. The first call writes the three general sizes and the position, and the second
     * writes the six Android sizes. A null image, as when its key is absent, adds none of these
     * columns.
     */
    private static void putImage(ContentValues values, Image image, String prefix, String positionColumn) {
        if (image != null) {
            image.toValues(values, prefix + Image.LARGE, prefix + Image.SMALL, prefix + Image.ORIGINAL, positionColumn);
            image.toValues(values, prefix + Image.ANDROID_320, prefix + Image.ANDROID_480, prefix + Image.ANDROID_800,
                    prefix + Image.ANDROID_1280, prefix + Image.ANDROID_1920, prefix + Image.ANDROID_2560);
        }
    }
}
