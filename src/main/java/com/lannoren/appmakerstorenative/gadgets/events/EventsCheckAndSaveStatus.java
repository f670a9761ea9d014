package com.lannoren.appmakerstorenative.gadgets.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lannoren.appmakerstorenative.data.AppProvider;

import java.util.ArrayList;

/**
 * Keeps the "seen" state of events across a content refresh: rewriting an event row sets is_new
 * back to its default 1, so the ids of seen events are read before and marked seen again after.
 */
public class EventsCheckAndSaveStatus {

    /**
     * Ids of the stored events that are no longer new.
     */
    public static ArrayList<Long> getEventsStatusList(Context context) {
        ArrayList<Long> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(AppProvider.contentUri("events_gadget_item"),
                new String[]{"_id"}, "is_new = ?", new String[]{"0"}, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getLong(0));
        }
        cursor.close();
        return result;
    }

    public static void saveOldStatusInDB(ArrayList<Long> eventIds, Context context) {
        ContentValues values = new ContentValues();
        values.put("is_new", 0);
        for (Long id : eventIds) {
            context.getContentResolver().update(AppProvider.contentUri("events_gadget_item"), values,
                    "_id = ?", new String[]{String.valueOf(id)});
        }
    }
}
