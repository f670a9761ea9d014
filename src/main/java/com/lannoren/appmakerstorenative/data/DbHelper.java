package com.lannoren.appmakerstorenative.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens "database.db" from the app assets. The version is 6; a version 5 file is brought up
 * to it by assets/databases/database.db_upgrade_5-6.sql.
 */
public class DbHelper extends SQLiteAssetHelper {
    public DbHelper(Context context) {
        // A null cursor factory means the default cursor is used.
        super(context,
                AppSchema.DB_NAME,
                null, AppSchema.DB_VERSION);
    }
}
