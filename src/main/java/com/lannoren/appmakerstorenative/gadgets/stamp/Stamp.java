/*
 * Holds the shapes that Gson fills from stamp JSON, and the database columns for stored stamp
 * issuances. A Stamp response carries items, each with a list of issuances. A StampCreate response
 * carries stamp_data with the same Issuance list. Issuance doubles as the table definition for
 * stamp_history_items through AnnotatedSQL annotations on its column-name constants. Its toValues
 * flattens one parsed issuance, including its nested stamp_history object, into a single row.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.ContentValues;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of a stamp response; Gson fills items from the JSON key of the same name, since the field
 * has no SerializedName.
 */
public class Stamp {

    /**
     * Reply to a create request; it exposes only the issuances list nested under stamp_data.
     */
    public static class StampCreate {

        @SerializedName("stamp_data")
        private StampData stampData;

        public class StampData {

            private List<Item.Issuance> issuances;

            public List<Item.Issuance> getIssuances() {
                return issuances;
            }

        }

        public StampData getStampData() {
            return stampData;
        }

    }

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public class Item {

        private List<Issuance> issuances;

        public List<Issuance> getIssuances() {
            return issuances;
        }

        /**
         * Serves both as a Gson target and, through the Table, Column and PrimaryKey annotations,
         * as the schema of stamp_history_items. Each constant is a column name, and CONTENT_URI
         * reuses the table name as the URI path.
         */
        @Table(Issuance.TABLE_NAME)
        public class Issuance {

            public static final String TABLE_NAME = "stamp_history_items";

            @URI
            public static final String CONTENT_URI = TABLE_NAME;

            /**
             * The primary key receives the issuance's own id in toValues.
             */
            @PrimaryKey
            @Column(type = Column.Type.INTEGER)
            public static final String ID = "_id";

            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_CREATED_AT = "stamp_history_created_at";

            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_FINISH_TIME = "stamp_history_finish_time";

            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_START_TIME = "stamp_history_start_time";

            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_LIMIT_AMOUNT = "stamp_history_limit_amount";

            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_COLLECTED_AMOUNT = "stamp_history_collected_amount";

            /**
             * The stamp_history_* columns hold the nested StampHistory fields, so one row stores
             * an issuance together with its history.
             */
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_ID = "stamp_history_id";

            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_UPDATED_AT = "stamp_history_updated_at";

            @Column(type = Column.Type.INTEGER)
            public static final String CREATED_AT = "created_at";

            @Column(type = Column.Type.INTEGER)
            public static final String UPDATED_AT = "updated_at";

            @Column(type = Column.Type.INTEGER)
            public static final String IS_CLEARED = "is_cleared";

            @Column(type = Column.Type.TEXT)
            public static final String SESSION_ID = "session_id";

            @Column(type = Column.Type.TEXT)
            public static final String LATITUDE = "latitude";

            @Column(type = Column.Type.TEXT)
            public static final String LONGITUDE = "longitude";

            @Column(type = Column.Type.TEXT)
            public static final String GADGET_ID = "gadget_id";

            /**
             * Filled only when toValues is given a non-null token.
             */
            @Column(type = Column.Type.TEXT)
            public static final String TOKEN = "token";

            /**
             * Nested object under the stamp_history key; its values go into the STAMP_HISTORY_*
             * columns.
             */
            private class StampHistory {

                private long id;

                @SerializedName("collected_amount")
                private int collectedAmount;

                @SerializedName("limit_amount")
                private int limitAmount;

                @SerializedName("start_time")
                private long startTime;

                @SerializedName("finish_time")
                private long finishTime;

                @SerializedName("updated_at")
                private long updatedAt;

                @SerializedName("created_at")
                private long createdAt;

                public long getId() {
                    return id;
                }

                public int getCollectedAmount() {
                    return collectedAmount;
                }

                public int getLimitAmount() {
                    return limitAmount;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getFinishTime() {
                    return finishTime;
                }

                public long getUpdatedAt() {
                    return updatedAt;
                }

                public long getCreatedAt() {
                    return createdAt;
                }

            }

            /**
             * Latitude and longitude keep their JSON names and stay strings, matching their TEXT
             * columns.
             */
            private long id;

            @SerializedName("stamp_history")
            private StampHistory stampHistory;

            @SerializedName("session_id")
            private String sessionId;

            @SerializedName("is_cleared")
            private boolean isCleared;

            private String latitude;

            private String longitude;

            @SerializedName("updated_at")
            private long updatedAt;

            @SerializedName("created_at")
            private long createdAt;

            /**
             * Builds one row. A null token leaves the token key out instead of storing null, while
             * every other column is always put. For example, an issuance with id 3 and a history
             * with collected_amount 2 and limit_amount 10 yields _id 3,
             * stamp_history_collected_amount 2 and stamp_history_limit_amount 10. stampHistory
             * must be non-null, since its getters are called unconditionally.
             */
            public ContentValues toValues(String token, long gadgetId) {
                ContentValues values = new ContentValues();
                if (token != null) {
                    values.put(TOKEN, token);
                }
                values.put(GADGET_ID, gadgetId);
                values.put(ID, id);
                values.put(SESSION_ID, sessionId);
                values.put(IS_CLEARED, isCleared);
                values.put(LATITUDE, latitude);
                values.put(LONGITUDE, longitude);
                values.put(UPDATED_AT, updatedAt);
                values.put(CREATED_AT, createdAt);
                values.put(STAMP_HISTORY_ID, stampHistory.getId());
                values.put(STAMP_HISTORY_COLLECTED_AMOUNT, stampHistory.getCollectedAmount());
                values.put(STAMP_HISTORY_LIMIT_AMOUNT, stampHistory.getLimitAmount());
                values.put(STAMP_HISTORY_START_TIME, stampHistory.getStartTime());
                values.put(STAMP_HISTORY_FINISH_TIME, stampHistory.getFinishTime());
                values.put(STAMP_HISTORY_UPDATED_AT, stampHistory.getUpdatedAt());
                values.put(STAMP_HISTORY_CREATED_AT, stampHistory.getCreatedAt());

                return values;
            }

            public long getId() {
                return id;
            }

            public String getSessionId() {
                return sessionId;
            }

            public boolean isCleared() {
                return isCleared;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public long getUpdatedAt() {
                return updatedAt;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public StampHistory getStampHistory() {
                return stampHistory;
            }

        }

    }

}
