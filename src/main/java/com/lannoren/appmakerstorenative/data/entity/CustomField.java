/*
 * Holds one custom end-user field (id, title, value) read from the app-status response and stores
 * it in the custom_end_user_fields table. CustomFieldsList writes a whole list through the content
 * resolver in one bulk insert, turning each field into a row with toValue.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.AppProvider;

import java.util.ArrayList;

@Table(CustomField.TABLE_NAME)
public class CustomField {
    private long id;
    private String title;
    private String value;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * value is put only when present, so a null value leaves that key out of the row instead of
     * writing an explicit null.
     */
    public ContentValues toValue() {
        ContentValues result = new ContentValues();
        result.put(ID, id);
        result.put(TITLE, title);
        if (value != null) {
            result.put(VALUE, value);
        }
        return result;
    }

    public static final String TABLE_NAME = "custom_end_user_fields";

    /**
     * The id column is field_id, not _id as in app_status.
     */
    @Column(type = Column.Type.INTEGER)
    public static final String ID = "field_id";

    @Column(type = Column.Type.TEXT)
    public static final String TITLE = "title";

    @Column(type = Column.Type.TEXT)
    public static final String VALUE = "value";


    @URI
    public static final String CONTENT_URI = TABLE_NAME;

    public static class CustomFieldsList extends ArrayList<CustomField> {
        /**
         * Fills one ContentValues per field in list order, so three fields give a three-element
         * array, and sends them in a single bulkInsert to the provider URI for TABLE_NAME. An
         * empty list sends a zero-length array.
         */
        public void bulkInsert(Context context) {
            int i = 0;
            ContentValues[] valuesArray = new ContentValues[size()];
            for (CustomField customField : this) {
                valuesArray[i++] = customField.toValue();
            }
            context.getContentResolver().bulkInsert(AppProvider.contentUri(TABLE_NAME), valuesArray);
        }
    }

}
