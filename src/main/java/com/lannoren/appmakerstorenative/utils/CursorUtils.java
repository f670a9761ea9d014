/*
 * Reads typed values from the current row of a Cursor by column name, returning a fixed fallback
 * instead of failing when the column is missing, and closes cursors while swallowing any error
 * from close.
 */
package com.lannoren.appmakerstorenative.utils;

import android.database.Cursor;

public class CursorUtils {
    public static String getString(Cursor c, String columnName) {
        int columnIndex = c.getColumnIndex(columnName);
        // A missing column yields an empty string rather than throwing.
        return columnIndex != -1 ? c.getString(columnIndex) : "";
    }

    public static long getLong(Cursor c, String columnName) {
        return c.getColumnIndex(columnName) != -1 ? c.getLong(c.getColumnIndex(columnName)) : -1;
    }

    public static int getInt(Cursor c, String columnName) {
        int columnIndex = c.getColumnIndex(columnName);
        return columnIndex != -1 ? c.getInt(c.getColumnIndex(columnName)) : -1;
    }

    public static boolean getBoolean(Cursor c, String columnName) {
        // True only for a stored 1; a missing column, or a stored 0, 2 or any other value, gives
        // false.
        return c.getColumnIndex(columnName) != -1 && c.getInt(c.getColumnIndex(columnName)) == 1;
    }

    public static double getDouble(Cursor c, String columnName) {
        return c.getColumnIndex(columnName) != -1 ? c.getDouble(c.getColumnIndex(columnName)) : -1;
    }

    public static float getFloat(Cursor c, String columnName) {
        return c.getColumnIndex(columnName) != -1 ? c.getFloat(c.getColumnIndex(columnName)) : -1;
    }

    public static void closeQuietly(Cursor c) {
        if(c != null) {
            try {
                c.close();
            } catch (Exception exception) {
            }
        }
    }
}
