/*
 * Acts as a media store content provider that registers files and answers queries about them.
 * call() creates an empty file at the path passed as arg, keeps it, and returns an images URI
 * whose id is the file's index in the list. query() maps that id back to the file and returns a
 * single _data row holding its absolute path. Inserts, updates and deletes change nothing.
 */
package com.lannoren.appmakerstorenative;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's media store, which Android asks to scan a file handed to the camera
 * and the gallery answers with. It knows the files scanned, by id, with their path in _data.
 */
public class DeviceMediaProvider extends ContentProvider {

    /**
     * A file's position in this list is its id. The list only grows, so ids stay valid for the
     * provider's lifetime.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name and extras are ignored, so any call registers the file at arg.
        File file = new File(arg);
        try {
            // An existing file is left as it is. An IOException is rethrown unchecked.
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.add(file);
        Bundle out = new Bundle();
        // The first call gets id 0, the second id 1, and so on.
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
        return out;
    }

    private File file(Uri uri) {
        // An id that was never handed out makes get() throw IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, so every query returns exactly this
        // one column and one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
