package com.lannoren.appmakerstorenative.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens "database.db" from the app assets. The version is 5.
 */
public class DbHelper extends SQLiteAssetHelper {
    public DbHelper(Context context) {
        // A null cursor factory means the default cursor is used.
        super(context,
                "database.db",
                null, 5);
    }
}
