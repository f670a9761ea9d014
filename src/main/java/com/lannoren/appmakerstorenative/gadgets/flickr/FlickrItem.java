/*
 * Holds one stored Flickr photo as an immutable value that can travel in a Bundle. One constructor
 * reads the named columns from a cursor row. The Parcel pair writes and reads the five fields in
 * one fixed order, and that order must match on both sides.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.utils.CursorUtils;

/**
 * One Flickr photo of a gadget, as stored in flickr_data_items: its owner's nickname, title and
 * the addresses of the photo and of its small version.
 */
public class FlickrItem implements Parcelable {

    /**
     * Only travels through the parcel; no getter returns it.
     */
    private final long gadgetId;
    private final String nickname;
    private final String title;
    private final String urlImage;
    private final String urlSmallImage;

    public FlickrItem(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller positions the cursor first.
        gadgetId = CursorUtils.getLong(cursor, "gadget_id");
        nickname = CursorUtils.getString(cursor, "nickname");
        title = CursorUtils.getString(cursor, "title");
        urlImage = CursorUtils.getString(cursor, "url_image");
        urlSmallImage = CursorUtils.getString(cursor, "url_small_image");
    }

    /**
     * Reads in the same order writeToParcel writes; reordering one side without the other swaps
     * fields.
     */
    private FlickrItem(Parcel in) {
        gadgetId = in.readLong();
        nickname = in.readString();
        title = in.readString();
        urlImage = in.readString();
        urlSmallImage = in.readString();
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlSmallImage() {
        return urlSmallImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(gadgetId);
        dest.writeString(nickname);
        dest.writeString(title);
        dest.writeString(urlImage);
        dest.writeString(urlSmallImage);
    }

    /**
     * Required by Parcelable: every parcelled FlickrItem, such as those in the list the main
     * fragment puts into a Bundle, is rebuilt through this creator.
     */
    public static final Creator<FlickrItem> CREATOR = new Creator<FlickrItem>() {
        @Override
        public FlickrItem createFromParcel(Parcel in) {
            return new FlickrItem(in);
        }

        @Override
        public FlickrItem[] newArray(int size) {
            return new FlickrItem[size];
        }
    };
}
