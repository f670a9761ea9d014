/*
 * Holds the address strings for one picture in named sizes (large, small, original), in six
 * Android widths and a position, filled from JSON by Gson and moved to and from database rows. The
 * two toValues overloads copy non-empty fields into ContentValues under column names chosen by the
 * caller, while the wrapper methods pick the photo1_ or photo2_ column set and the fromValues
 * methods read the same columns back. getSize and the static helpers choose a width-specific
 * address and fall back to large, then original. Column names are built as prefix + "android_" +
 * width, so the static helpers can put a name together at runtime.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.annotatedsql.annotation.sql.Column;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Image {
    public static final String ORIGINAL = "original";
    public static final String LARGE = "large";
    public static final String SMALL = "small";

    /**
     * Shared by the JSON keys and the column names, so ANDROID_800 is "android_800" and
     * ImageColumnPhoto1 turns it into "photo1_android_800", the same name the static helpers build
     * from "photo1_" + this prefix + "800".
     */
    public static final String COLUMN_PREFIX_ANDROID = "android_";
    public static final String ANDROID_320 = COLUMN_PREFIX_ANDROID + "320";
    public static final String ANDROID_480 = COLUMN_PREFIX_ANDROID + "480";
    public static final String ANDROID_800 = COLUMN_PREFIX_ANDROID + "800";
    public static final String ANDROID_1280 = COLUMN_PREFIX_ANDROID + "1280";
    public static final String ANDROID_1920 = COLUMN_PREFIX_ANDROID + "1920";
    public static final String ANDROID_2560 = COLUMN_PREFIX_ANDROID + "2560";
    private String position;
    private String large;
    private String original;
    private String small;
    @SerializedName(ANDROID_320)
    private String android320;
    @SerializedName(ANDROID_480)
    private String android480;
    @SerializedName(ANDROID_800)
    private String android800;
    @SerializedName(ANDROID_1280)
    private String android1280;
    @SerializedName(ANDROID_1920)
    private String android1920;
    @SerializedName(ANDROID_2560)
    private String android2560;

    long id;

    public String getPosition() {
        return position;
    }

    public String getLarge() {
        return large;
    }

    public String getOriginal() {
        return original;
    }

    public String getSmall() {
        return small;
    }

    public String getAndroid320() {
        return android320;
    }

    public String getAndroid480() {
        return android480;
    }

    public String getAndroid800() {
        return android800;
    }

    public String getAndroid1280() {
        return android1280;
    }

    public String getAndroid1920() {
        return android1920;
    }

    public String getAndroid2560() {
        return android2560;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setAndroid320(String android320) {
        this.android320 = android320;
    }

    public void setAndroid480(String android480) {
        this.android480 = android480;
    }

    public void setAndroid800(String android800) {
        this.android800 = android800;
    }

    public void setAndroid1280(String android1280) {
        this.android1280 = android1280;
    }

    public void setAndroid1920(String android1920) {
        this.android1920 = android1920;
    }

    public void setAndroid2560(String android2560) {
        this.android2560 = android2560;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Writes a field only when both its column name and its value are non-empty
     * (StringUtils.isNotEmpty is false for null and ""), so a null column name skips that field.
     * An empty field leaves values without that key rather than putting null into it.
     */
    public void toValues(ContentValues values, String large, String small, String original, String position) {
        if (StringUtils.isNotEmpty(large) && StringUtils.isNotEmpty(this.large)) {
            values.put(large, this.large);
        }
        if (StringUtils.isNotEmpty(small) && StringUtils.isNotEmpty(this.small)) {
            values.put(small, this.small);
        }
        if (StringUtils.isNotEmpty(original) && StringUtils.isNotEmpty(this.original)) {
            values.put(original, this.original);
        }
        if (StringUtils.isNotEmpty(position) && StringUtils.isNotEmpty(this.position)) {
            values.put(position, this.position);
        }
    }

    /**
     * Uses the same rule as the four-name overload, one check per width. With android800 = "u" and
     * column name "photo1_android_800", only that key is added, and a null android480 adds nothing
     * for 480.
     */
    public void toValues(ContentValues values, String android320, String android480, String android800, String android1280, String android1920, String android2560) {
        if (StringUtils.isNotEmpty(android320) && StringUtils.isNotEmpty(this.android320)) {
            values.put(android320, this.android320);
        }
        if (StringUtils.isNotEmpty(android480) && StringUtils.isNotEmpty(this.android480)) {
            values.put(android480, this.android480);
        }
        if (StringUtils.isNotEmpty(android800) && StringUtils.isNotEmpty(this.android800)) {
            values.put(android800, this.android800);
        }
        if (StringUtils.isNotEmpty(android1280) && StringUtils.isNotEmpty(this.android1280)) {
            values.put(android1280, this.android1280);
        }
        if (StringUtils.isNotEmpty(android1920) && StringUtils.isNotEmpty(this.android1920)) {
            values.put(android1920, this.android1920);
        }
        if (StringUtils.isNotEmpty(android2560) && StringUtils.isNotEmpty(this.android2560)) {
            values.put(android2560, this.android2560);
        }
    }

    /**
     * Writes the six widths into the photo1_ columns; fromValues1 reads them back from the same
     * names.
     */
    public void toValuesAndroidSizePhoto(ContentValues values) {
        toValues(values, ImageColumnPhoto1.PHOTO_ANDROID_320, ImageColumnPhoto1.PHOTO_ANDROID_480, ImageColumnPhoto1.PHOTO_ANDROID_800,
                ImageColumnPhoto1.PHOTO_ANDROID_1280, ImageColumnPhoto1.PHOTO_ANDROID_1920, ImageColumnPhoto1.PHOTO_ANDROID_2560);
    }

    /**
     * Same as toValuesAndroidSizePhoto but into the photo2_ columns, paired with fromValues2.
     */
    public void toValuesAndroidSizeLastPhoto(ContentValues values) {
        toValues(values, ImageColumnPhoto2.PHOTO_ANDROID_320, ImageColumnPhoto2.PHOTO_ANDROID_480, ImageColumnPhoto2.PHOTO_ANDROID_800,
                ImageColumnPhoto2.PHOTO_ANDROID_1280, ImageColumnPhoto2.PHOTO_ANDROID_1920, ImageColumnPhoto2.PHOTO_ANDROID_2560);
    }

    /**
     * Replaces all six width fields from the photo1_ columns of the cursor's current row; large,
     * small, original and position stay unchanged.
     */
    public void fromValues1(Cursor cursor) {
        android320 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_320);
        android480 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_480);
        android800 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_800);
        android1280 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_1280);
        android1920 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_1920);
        android2560 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_2560);
    }

    /**
     * The photo2_ counterpart of fromValues1.
     */
    public void fromValues2(Cursor cursor) {
        android320 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_320);
        android480 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_480);
        android800 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_800);
        android1280 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_1280);
        android1920 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_1920);
        android2560 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_2560);
    }

    /**
     * Reads large, small and original from the "photo1_" size-name columns.
     */
    public void fromValuesRelative1(Cursor cursor) {
        large = CursorUtils.getString(cursor, ImageColumn1RelativePhoto.PHOTO_ANDROID_LARGE);
        small = CursorUtils.getString(cursor, ImageColumn1RelativePhoto.PHOTO_ANDROID_SMALL);
        original = CursorUtils.getString(cursor, ImageColumn1RelativePhoto.PHOTO_ANDROID_ORIGINAL);
    }

    /**
     * Reads from the photo2_ size-name columns; the width fields and position keep their values.
     */
    public void fromValuesRelative2(Cursor cursor) {
        large = CursorUtils.getString(cursor, ImageColumn2RelativePhoto.PHOTO_ANDROID_LARGE);
        small = CursorUtils.getString(cursor, ImageColumn2RelativePhoto.PHOTO_ANDROID_SMALL);
        original = CursorUtils.getString(cursor, ImageColumn2RelativePhoto.PHOTO_ANDROID_ORIGINAL);
    }

    /**
     * Stores large, small and original in the "photo1_" size-name columns; position is null, so
     * it is never written.
     */
    public void toValuesAndroidRelativeSize1(ContentValues values) {
        toValues(values, ImageColumn1RelativePhoto.PHOTO_ANDROID_LARGE, ImageColumn1RelativePhoto.PHOTO_ANDROID_SMALL, ImageColumn1RelativePhoto.PHOTO_ANDROID_ORIGINAL
                , null);
    }

    /**
     * The photo2_ counterpart of toValuesAndroidRelativeSize1; position is again skipped because
     * its column name is null.
     */
    public void toValuesAndroidRelativeSize2(ContentValues values) {
        toValues(values, ImageColumn2RelativePhoto.PHOTO_ANDROID_LARGE, ImageColumn2RelativePhoto.PHOTO_ANDROID_SMALL, ImageColumn2RelativePhoto.PHOTO_ANDROID_ORIGINAL
                , null);
    }

    /**
     * Returns the width matching size, else large, else original, else null. For example
     * getSize("android_800") with android800 null and large "L" returns "L", and an unknown key
     * such as "android_1000" matches no case and falls back the same way. Only null triggers the
     * fallback, so a stored "" is returned as is, and a null size throws NullPointerException,
     * because a switch on a null String does.
     */
    public String getSize(String size) {
        String result = null;
        switch (size) {
            case Image.ANDROID_320:
                result = getAndroid320();
                break;
            case Image.ANDROID_480:
                result = getAndroid480();
                break;
            case Image.ANDROID_800:
                result = getAndroid800();
                break;
            case Image.ANDROID_1280:
                result = getAndroid1280();
                break;
            case Image.ANDROID_1920:
                result = getAndroid1920();
                break;
            case Image.ANDROID_2560:
                result = getAndroid2560();
                break;
        }
        if (result == null) {
            result = getLarge();
        }
        if (result == null) {
            result = getOriginal();
        }
        return result;
    }

    @Override
    public String toString() {
        // Can return null when original was never set.
        return getOriginal();
    }

    /**
     * Falls back to the titlePhotoColumnId + "large" column, for example "photo1_large".
     */
    public static String getDeviceSizeUrlImage(Cursor cursor, Context context, String titlePhotoColumnId) {
        return getDeviceSizeColumnUrlImage(cursor, context, titlePhotoColumnId, Image.LARGE);
    }

    /**
     * The width comes from ImageAndroidSize for this context. With titlePhotoColumnId "photo1_"
     * and a size of "800", it reads "photo1_android_800", then titlePhotoColumnId +
     * largeColumnName if that is null. Unlike getSizeColumnUrlImage it does not try original, and
     * a null cursor returns null without reading the size.
     */
    public static String getDeviceSizeColumnUrlImage(Cursor cursor, Context context, String titlePhotoColumnId, String largeColumnName) {
        String photoUrl = null;
        if (cursor != null) {
            String size = ImageAndroidSize.getImageAndroidSize(
                    context);
            photoUrl = CursorUtils.getString(cursor, titlePhotoColumnId + COLUMN_PREFIX_ANDROID + size);
            if (photoUrl == null) {
                photoUrl = CursorUtils.getString(cursor, titlePhotoColumnId + largeColumnName);
            }
        }
        return photoUrl;
    }

    /**
     * Takes the width from the caller and tries three columns in turn: prefix + "android_" + size,
     * then prefix + "large", then prefix + "original". A null cursor returns null.
     */
    public static String getSizeColumnUrlImage(Cursor cursor, String titlePhotoColumnId, String size) {
        String photoUrl = null;
        if (cursor != null) {
            photoUrl = CursorUtils.getString(cursor, titlePhotoColumnId + COLUMN_PREFIX_ANDROID + size);
            if (photoUrl == null) {
                photoUrl = CursorUtils.getString(cursor, titlePhotoColumnId + Image.LARGE);
            }
            if (photoUrl == null) {
                photoUrl = CursorUtils.getString(cursor, titlePhotoColumnId + Image.ORIGINAL);
            }
        }
        return photoUrl;
    }

    public interface ImageColumnPhoto1 {

        /**
         * Callers of the static helpers must pass this same string as titlePhotoColumnId for the
         * built names to match these columns.
         */
        String PHOTO_ = "photo1_";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1280 = PHOTO_ + ANDROID_1280;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1920 = PHOTO_ + ANDROID_1920;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_2560 = PHOTO_ + ANDROID_2560;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_320 = PHOTO_ + ANDROID_320;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_480 = PHOTO_ + ANDROID_480;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_800 = PHOTO_ + ANDROID_800;
    }

    /**
     * The second photo's width columns; they differ from ImageColumnPhoto1 only in the "photo2_"
     * prefix.
     */
    public interface ImageColumnPhoto2 {

        String PHOTO_ = "photo2_";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1280 = PHOTO_ + ANDROID_1280;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1920 = PHOTO_ + ANDROID_1920;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_2560 = PHOTO_ + ANDROID_2560;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_320 = PHOTO_ + ANDROID_320;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_480 = PHOTO_ + ANDROID_480;
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_800 = PHOTO_ + ANDROID_800;
    }

    /**
     * Size-name columns for the first photo.
     */
    public interface ImageColumn1RelativePhoto {
        /**
         * PHOTO1 has the same text as ImageColumnPhoto1.PHOTO_, but the three columns below spell
         * the prefix out instead of using it, so changing PHOTO1 would not rename them.
         */
        String PHOTO1 = "photo1_";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_SMALL = "photo1_small";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_LARGE = "photo1_large";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_ORIGINAL = "photo1_original";
    }

    /**
     * Size-name columns for the second photo; as in ImageColumn1RelativePhoto, the names are
     * spelled out rather than built from PHOTO2.
     */
    public interface ImageColumn2RelativePhoto {
        String PHOTO2 = "photo2_";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_SMALL = "photo2_small";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_LARGE = "photo2_large";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_ORIGINAL = "photo2_original";
    }
}
