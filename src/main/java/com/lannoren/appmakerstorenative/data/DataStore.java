/*
 * Maps each parsed JSON object onto a table row through toValues. Gadget writes its own row and
 * keeps its sub-gadget links, items, form rules and settings in lists for other tables. Item
 * classes tell the saver through ItemSaveable their table, their parent and gadget columns, and
 * their child rows, which join flattens into one list. Settings come back from the database as
 * trees through KeyValueSaveable.Result, and LoginUser also holds the static login and cart tokens
 * for this run of the app.
 */
package com.lannoren.appmakerstorenative.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.CustomField;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.entity.Info;
import com.lannoren.appmakerstorenative.data.entity.Item;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;
import com.lannoren.appmakerstorenative.utils.CursorUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The tables filled from the server's JSON. Each nested class is both the Gson model of a JSON
 * object and the row it becomes through toValues(); the gadget item classes are the ones
 * GadgetLoader names for the gadget keys.
 */
public class DataStore {

    /**
     * All rows of the given lists in one list, skipping null lists; null when there are none.
     */
    @SafeVarargs
    private static List<ItemSaveable> join(List<? extends ItemSaveable>... lists) {
        // Appends the lists in argument order; for example, join(a, null, b) gives a's rows
        // followed by b's.
        ArrayList<ItemSaveable> result = new ArrayList<>();
        for (List<? extends ItemSaveable> list : lists) {
            if (list != null) {
                result.addAll(list);
            }
        }
        // When every list is null or empty, the result is null rather than an empty list, which
        // matches the null that GadgetItem and ChildItem return for no children.
        return result.isEmpty() ? null : result;
    }

    /**
     * Stores one gadget of the app. toValues writes only the gadget's own columns and images,
     * while the list fields are read by callers and saved to their own tables.
     */
    @Table(Gadget.TABLE_NAME)
    public static class Gadget {
        public static final String TABLE_NAME = "gadget";
        /**
         * Keys of the gadget JSON whose objects are kept as key_value_saveable trees.
         */
        public static final String[] KEY_VALUE_SAVEABLE_KEYWORDS = {"settings"};

        /**
         * The server's gadget id, written as _id rather than a generated key, and passed by
         * callers as the parent gadget of sub-gadget links.
         */
        private long id;
        private String key;
        private String title;
        private int position;
        private boolean sub;
        private boolean blocked;
        private Image icon;
        private Image photo;
        private Info info;
        /**
         * Each link becomes a sub_gadget row through SubGadget.toValues with this gadget's id as
         * parent.
         */
        private ArrayList<SubGadget> subGadgetIds;
        /**
         * Rows of the item class chosen for this gadget's key; they go to that class's own table,
         * not to gadget.
         */
        private ArrayList<ItemSaveable> items;
        private ArrayList<ConditionalLogicFormEditor> conditionalLogicFormEditorArrayList;
        /**
         * Final and never null, so addKeyValueSaveables can append entries from several settings
         * objects without a setter being called first.
         */
        private final ArrayList<KeyValueSaveable> keyValueSaveables = new ArrayList<>();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setSub(boolean sub) {
            this.sub = sub;
        }

        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        public void setPhoto(Image photo) {
            this.photo = photo;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public ArrayList<SubGadget> getSubGadgetIds() {
            return subGadgetIds;
        }

        public void setSubGadgetIds(ArrayList<SubGadget> subGadgetIds) {
            this.subGadgetIds = subGadgetIds;
        }

        /**
         * Null when GadgetLoader knows no item type for the key.
         */
        public ArrayList<ItemSaveable> getItems() {
            return items;
        }

        public void setItems(ArrayList<ItemSaveable> items) {
            this.items = items;
        }

        public ArrayList<ConditionalLogicFormEditor> getConditionalLogicFormEditorArrayList() {
            return conditionalLogicFormEditorArrayList;
        }

        public void setConditionalLogicFormEditorArrayList(ArrayList<ConditionalLogicFormEditor> conditionalLogicFormEditorArrayList) {
            this.conditionalLogicFormEditorArrayList = conditionalLogicFormEditorArrayList;
        }

        /**
         * The top-level entries of all settings objects.
         */
        public ArrayList<KeyValueSaveable> getKeyValueSaveables() {
            return keyValueSaveables;
        }

        public void addKeyValueSaveables(ArrayList<KeyValueSaveable> entries) {
            // Appends entries as they come: two settings objects add their top-level entries one
            // after the other, and a key that appears in both is kept twice.
            keyValueSaveables.addAll(entries);
        }

        /**
         * is_finished is always 1: the JSON has no such field, and the gadget list shows only
         * finished gadgets.
         */
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            // Puts booleans below as Boolean, which SQLite stores as 1 or 0.
            values.put("_id", id);
            values.put("key", key);
            values.put("title", title);
            values.put("position", position);
            values.put("is_sub", sub);
            values.put("blocked", blocked);
            // Fixed 1 whatever the server sends, so every saved gadget passes the finished filter.
            values.put("is_finished", 1);
            // A missing icon leaves its three columns out of the values rather than writing NULL
            // into them.
            if (icon != null) {
                icon.toValues(values, "icon_large", "icon_small", "icon_original", null);
            }
            if (photo != null) {
                photo.toValues(values, "photo_large", "photo_small", "photo_original", null);
                // Only the photo, not the icon, also goes through toValuesAndroidSizePhoto.
                photo.toValuesAndroidSizePhoto(values);
            }
            if (info != null) {
                // Info adds its own columns into the same values object.
                info.toValues(values);
            }
            return values;
        }
    }

    /**
     * Table "sub_gadget": gadget gadget_id is shown in the sub-gadget strip of the gadget
     * parent_gadget_id, under the row parent_id (the gadget itself, or one of its items).
     */
    @Table(SubGadget.TABLE_NAME)
    public static class SubGadget {
        public static final String TABLE_NAME = "sub_gadget";

        private long gadgetId;

        public void setGadgetId(long gadgetId) {
            this.gadgetId = gadgetId;
        }

        /**
         * parent_id is left to the saver.
         */
        public ContentValues toValues(long parentGadgetId) {
            // The parent comes from the caller, not from this object. For example, gadget 7
            // listing sub-gadget 12 gives gadget_id 12 and parent_gadget_id 7.
            ContentValues values = new ContentValues();
            values.put("gadget_id", gadgetId);
            values.put("parent_gadget_id", parentGadgetId);
            return values;
        }
    }

    /**
     * Table "key_value_saveable": one entry of a gadget's settings. Objects and arrays are rows
     * too, and their entries point at them through parent_id.
     */
    @Table(KeyValueSaveable.TABLE_NAME)
    public static class KeyValueSaveable {
        public static final String TABLE_NAME = "key_value_saveable";

        /**
         * Stored by ordinal in the type column.
         */
        public enum ValueType {BOOLEAN, INTEGER, FLOAT, STRING, ARRAY, OBJECT}

        /**
         * The row id, set only on entries read back from a cursor; entries built from JSON keep 0.
         */
        private long id;
        /**
         * The row id of the enclosing array or object. Result treats a row whose parentId matches
         * no loaded row as a top-level entry.
         */
        private long parentId;
        private long gadgetId;
        private String key;
        private ValueType type;
        /**
         * Holds INTEGER values, and BOOLEAN values as 1 or 0.
         */
        private int valueInt;
        private float valueReal;
        private String valueText;
        /**
         * Set by the list constructor, and created empty for ARRAY and OBJECT rows read from a
         * cursor; otherwise it stays null.
         */
        private ArrayList<KeyValueSaveable> children;

        /**
         * Every constructor starts here; the typed ones then fill the one value field that their
         * type uses.
         */
        private KeyValueSaveable(long gadgetId, String key, ValueType type) {
            this.gadgetId = gadgetId;
            this.key = key;
            this.type = type;
        }

        public KeyValueSaveable(long gadgetId, String key, boolean value, ValueType type) {
            this(gadgetId, key, type);
            // true is stored as 1 and false as 0, which getAsBoolean turns back into a boolean.
            valueInt = value ? 1 : 0;
        }

        public KeyValueSaveable(long gadgetId, String key, int value, ValueType type) {
            this(gadgetId, key, type);
            valueInt = value;
        }

        public KeyValueSaveable(long gadgetId, String key, float value, ValueType type) {
            this(gadgetId, key, type);
            valueReal = value;
        }

        public KeyValueSaveable(long gadgetId, String key, String value, ValueType type) {
            this(gadgetId, key, type);
            valueText = value;
        }

        public KeyValueSaveable(long gadgetId, String key, ArrayList<KeyValueSaveable> children, ValueType type) {
            this(gadgetId, key, type);
            this.children = children;
        }

        private KeyValueSaveable(Cursor cursor) {
            // The type column holds the enum ordinal, so reordering ValueType would misread rows
            // already stored; an ordinal out of range throws ArrayIndexOutOfBoundsException.
            this(CursorUtils.getLong(cursor, "gadget_id"), CursorUtils.getString(cursor, "key"),
                    ValueType.values()[CursorUtils.getInt(cursor, "type")]);
            id = CursorUtils.getLong(cursor, "_id");
            parentId = CursorUtils.getLong(cursor, "parent_id");
            // All three value columns are read whatever the type; only the one that matches type
            // carries the entry's value.
            valueInt = CursorUtils.getInt(cursor, "value_int");
            valueReal = CursorUtils.getFloat(cursor, "value_real");
            valueText = CursorUtils.getString(cursor, "value_text");
            // Containers get an empty list here for Result to fill; plain values keep children
            // null.
            if (type == ValueType.ARRAY || type == ValueType.OBJECT) {
                children = new ArrayList<>();
            }
        }

        public boolean getAsBoolean() {
            // Only a stored 1 reads as true; 0 or any other number reads as false.
            return valueInt == 1;
        }

        public int getAsInteger() {
            return valueInt;
        }

        public String getAsString() {
            return valueText;
        }

        /**
         * The entries of an array or object, in their JSON order; null for plain values.
         */
        public ArrayList<KeyValueSaveable> getAsChildrenArray() {
            return children;
        }

        /**
         * The entries of an object by their keys.
         */
        public Map<String, KeyValueSaveable> getAsChildrenObject() {
            Map<String, KeyValueSaveable> result = new LinkedHashMap<>();
            // Throws NullPointerException for a plain value, whose children are null. When two
            // children share a key, the later one wins but keeps the position of the first.
            for (KeyValueSaveable child : children) {
                result.put(child.key, child);
            }
            return result;
        }

        /**
         * parent_id is left to the saver, which knows the parent's row only once it is inserted.
         */
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("gadget_id", gadgetId);
            values.put("key", key);
            // The ordinal is what the Cursor constructor maps back through ValueType.values().
            values.put("type", type.ordinal());
            // Only the column for the entry's type is written. ARRAY and OBJECT rows carry only
            // gadget_id, key and type, and their children find them through their row id.
            switch (type) {
                case BOOLEAN:
                case INTEGER:
                    values.put("value_int", valueInt);
                    break;
                case FLOAT:
                    values.put("value_real", valueReal);
                    break;
                case STRING:
                    values.put("value_text", valueText);
                    break;
            }
            return values;
        }

        /**
         * The settings trees rebuilt from key_value_saveable rows, looked up by top-level key. The
         * cursor is read from its first row, wherever it stands.
         */
        public static class Result {
            /**
             * Top-level entries by key; a second root with the same key replaces the first.
             */
            private final HashMap<String, KeyValueSaveable> roots = new HashMap<>();

            public Result(Cursor cursor) {
                HashMap<Long, KeyValueSaveable> byId = new HashMap<>();
                ArrayList<KeyValueSaveable> rows = new ArrayList<>();
                // Moves to before the first row, so the loop starts at row 0 even if the cursor
                // has already been read.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    KeyValueSaveable row = new KeyValueSaveable(cursor);
                    byId.put(row.id, row);
                    rows.add(row);
                }
                // Links rows in a second pass, once every row is in byId, so a child listed before
                // its parent still finds it. For example, rows (id 5, key "colors", parent
                // matching no row) and (id 6, parent 5) give one root "colors" with one child.
                for (KeyValueSaveable row : rows) {
                    KeyValueSaveable parent = byId.get(row.parentId);
                    if (parent != null) {
                        // A row that points at a plain value's id hits a null children list here
                        // and throws NullPointerException.
                        parent.children.add(row);
                    } else {
                        roots.put(row.key, row);
                    }
                }
            }

            /**
             * Null when no top-level entry has this key.
             */
            public KeyValueSaveable get(String key) {
                return roots.get(key);
            }
        }

        /**
         * Loads the settings rows of one gadget.
         */
        public static class Loader extends CursorLoader {
            public Loader(Context context, long gadgetId) {
                // Selects every column of the gadget's rows without a sort order, so children are
                // added in the order the provider returns the rows.
                super(context, AppProvider.contentUri(TABLE_NAME), null, "gadget_id = ?",
                        new String[]{String.valueOf(gadgetId)}, null);
            }
        }
    }

    /**
     * Table "login_user": the signed-in end user (me.json), plus the static login token and
     * take-away session token of this run of the app.
     */
    @Table(LoginUser.TABLE_NAME)
    public static class LoginUser {
        public static final String TABLE_NAME = "login_user";
        /**
         * Day, month and four-digit year separated by dots, in the device's default locale; one
         * instance is shared by all callers.
         */
        public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        /**
         * Held in memory only by this class, set through setToken, and gone when the process ends.
         */
        private static String sToken;
        /**
         * A cached copy of login_user.session_token, filled by loadSessionTokenFromProvider or by
         * saveSessionToken.
         */
        private static String sSessionToken;

        private long id;
        /**
         * The token parsed from the user JSON; toValues writes it to the row, and it is separate
         * from the static sToken.
         */
        private String token;
        @SerializedName("session_token")
        private String sessionToken;
        private String login;
        private String email;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        private Avatar avatar;
        private String address;
        private String zip;
        private String city;
        private String phone;
        /**
         * Epoch milliseconds.
         */
        private long birthdate;
        private boolean female;
        @SerializedName("contact_email")
        private String contactEmail;
        @SerializedName("country_id")
        private long countryId;
        private String country;
        @SerializedName("custom_end_user_fields")
        private CustomField.CustomFieldsList customFieldsList;

        /**
         * Used for a user built from the edit form: id, tokens and avatar stay unset, so toValues
         * leaves them out and the stored row keeps them.
         */
        public LoginUser(String login, String email, String firstName, String lastName, String phone,
                         long countryId, String country) {
            this.login = login;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
            this.countryId = countryId;
            this.country = country;
        }

        /**
         * Null when nobody is logged in.
         */
        public static String getToken() {
            return sToken;
        }

        public static void setToken(String token) {
            sToken = token;
        }

        public static String getSessionToken() {
            return sSessionToken;
        }

        /**
         * The take-away cart is kept by the server under a token the app makes up: on first use a
         * new one is made and stored in login_user.session_token, so the cart survives restarts.
         */
        public static void saveSessionToken(Context context) {
            // Checks the memory copy first, then the stored row, and makes a new token only after
            // both are found empty.
            if (sSessionToken == null) {
                loadSessionTokenFromProvider(context.getContentResolver());
            }
            if (sSessionToken == null) {
                // A random UUID, made at most once while nothing is stored, and written below so
                // that later runs load it instead of making another.
                sSessionToken = UUID.randomUUID().toString();
                ContentValues values = new ContentValues();
                values.put("session_token", sSessionToken);
                ContentResolver resolver = context.getContentResolver();
                // The update has no selection, so it touches every login_user row. A result of 0
                // means the table is empty, and a row holding only the token is inserted.
                if (resolver.update(AppProvider.contentUri(TABLE_NAME), values, null, null) == 0) {
                    resolver.insert(AppProvider.contentUri(TABLE_NAME), values);
                }
            }
        }

        public static void loadSessionTokenFromProvider(ContentResolver resolver) {
            Cursor cursor = resolver.query(AppProvider.contentUri(TABLE_NAME), new String[]{"session_token"},
                    null, null, null);
            // Only the first row is read. With no row the cached token stays as it was, and a NULL
            // column sets it to null.
            if (cursor.moveToFirst()) {
                sSessionToken = cursor.getString(0);
            }
            cursor.close();
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBirthdate(long birthdate) {
            this.birthdate = birthdate;
        }

        public void setFemale(boolean female) {
            this.female = female;
        }

        public void setContactEmail(String contactEmail) {
            this.contactEmail = contactEmail;
        }

        public CustomField.CustomFieldsList getCustomFieldsList() {
            return customFieldsList;
        }

        /**
         * Callers update the stored row with this, so what this user does not know is left out:
         * a null token or session token (writing null would log out or lose the cart), and the id
         * and avatar of a user built from the edit form.
         */
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            // An id of 0 was never set, as in a user from the edit form, so the column is left
            // out.
            if (id != 0) {
                values.put("_id", id);
            }
            if (token != null) {
                values.put("token", token);
            }
            if (sessionToken != null) {
                values.put("session_token", sessionToken);
            }
            if (avatar != null) {
                // Only the original and medium avatar URLs are stored.
                values.put("avatar_original", avatar.original);
                values.put("avatar_medium", avatar.medium);
            }
            // The profile fields are always written, so a null one here clears its column on
            // update.
            values.put("login", login);
            values.put("email", email);
            // firstName goes to the name column, and lastName to last_name.
            values.put("name", firstName);
            values.put("last_name", lastName);
            values.put("address", address);
            values.put("zip", zip);
            values.put("city", city);
            values.put("phone", phone);
            // Epoch milliseconds, written as 0 when never set.
            values.put("birth", birthdate);
            values.put("female", female);
            values.put("contact_email", contactEmail);
            values.put("country_id", countryId);
            values.put("country", country);
            return values;
        }

        private static class Avatar {
            private String original;
            private String medium;
        }
    }

    /**
     * One row of countries_list, keyed by the server's country id.
     */
    @Table(CountryResponse.TABLE_NAME)
    public static class CountryResponse {
        public static final String TABLE_NAME = "countries_list";

        private int id;
        private String name;
        @SerializedName("phone_code")
        private String phoneCode;

        public CountryResponse(int id, String name, String phoneCode) {
            this.id = id;
            this.name = name;
            this.phoneCode = phoneCode;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("name", name);
            values.put("phone_code", phoneCode);
            return values;
        }

        /**
         * A named list type gives Gson the element type through its superclass, so the countries
         * array parses without a TypeToken.
         */
        public static class CountryResponseList extends ArrayList<CountryResponse> {
        }
    }

    /**
     * Base of the items of a gadget: their tables have the _id, parent_id, position and
     * updated_at columns that Item writes. They have no child rows unless they say otherwise.
     */
    public abstract static class GadgetItem extends Item {
        @Override
        public String getParentIdColumn() {
            // PARENT_ID is the column name defined in Item.
            return PARENT_ID;
        }

        @Override
        public List<? extends ItemSaveable> getChildren() {
            return null;
        }
    }

    /**
     * Base of the rows stored under an item: no sub-gadgets, no children and no gadget column
     * unless they say otherwise; linked to the item through parent_id unless they say otherwise.
     */
    public abstract static class ChildItem implements ItemSaveable {
        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }

        @Override
        public String getParentIdColumn() {
            return Item.PARENT_ID;
        }

        @Override
        public List<? extends ItemSaveable> getChildren() {
            return null;
        }
    }

    /**
     * An item that is a titled link.
     */
    public abstract static class LinkItem extends GadgetItem {
        /**
         * url and title are filled by Gson; subclasses add their own columns after these.
         */
        private String url;
        private String title;

        @Override
        public ContentValues toValues() {
            // Starts from Item's values, so the shared columns are present in every subclass's
            // row.
            ContentValues values = super.toValues();
            values.put("url", url);
            values.put("title", title);
            return values;
        }
    }

    /**
     * An item that is a titled, described photo.
     */
    public abstract static class PictureItem extends GadgetItem {
        private String title;
        private String description;
        private Image photo;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("description", description);
            // Without a photo, its three columns are left out of the values.
            if (photo != null) {
                photo.toValues(values, "photo_large", "photo_small", "photo_original", null);
            }
            return values;
        }
    }

    /**
     * A news feed: url is the RSS address.
     */
    @Table(NewsGadgetItem.TABLE_NAME)
    public static class NewsGadgetItem extends LinkItem {
        public static final String TABLE_NAME = "news_gadget_item";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A link item in its own table, with no extra columns.
     */
    @Table(GotowebGadgetItem.TABLE_NAME)
    public static class GotowebGadgetItem extends LinkItem {
        public static final String TABLE_NAME = "gotoweb_item";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A link item in its own table, with no extra columns.
     */
    @Table(LinksGadgetItem.TABLE_NAME)
    public static class LinksGadgetItem extends LinkItem {
        public static final String TABLE_NAME = "links_item";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A radio station: url is the stream, url_ogg the Ogg stream played when present.
     */
    @Table(RadioGadgetItem.TABLE_NAME)
    public static class RadioGadgetItem extends LinkItem {
        public static final String TABLE_NAME = "radio_item";

        /**
         * Null when the JSON has no Ogg stream, and then written as NULL.
         */
        @SerializedName("url_ogg")
        private String urlOgg;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("url_ogg", urlOgg);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A picture item in its own table, with no extra columns.
     */
    @Table(PhotoGadgetItem.TABLE_NAME)
    public static class PhotoGadgetItem extends PictureItem {
        public static final String TABLE_NAME = "photo_item";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    @Table(GoodsGadgetItem.TABLE_NAME)
    public static class GoodsGadgetItem extends PictureItem {
        public static final String TABLE_NAME = "goods_item";

        /**
         * The one column that goods add to a picture item.
         */
        private String link;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("link", link);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * The settings of a Flickr gadget: which photos (data_type, photoset_id, url) to fetch.
     */
    @Table(FlickrGadgetItem.TABLE_NAME)
    public static class FlickrGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "flickr_item";

        private String title;
        private String url;
        @SerializedName("data_type")
        private String dataType;
        @SerializedName("photoset_id")
        private String photosetId;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("url", url);
            values.put("data_type", dataType);
            values.put("photoset_id", photosetId);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A booking already taken; start_at and end_at are epoch seconds.
     */
    @Table(BookingGadgetItem.TABLE_NAME)
    public static class BookingGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "booking_item";

        private String name;
        private String status;
        @SerializedName("start_at")
        private long startAt;
        @SerializedName("end_at")
        private long endAt;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("name", name);
            values.put("status", status);
            // Kept in seconds as the JSON gives them; nothing here converts them to milliseconds.
            values.put("start_at", startAt);
            values.put("end_at", endAt);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * The text of an about-us gadget. Its sub-gadgets hang off this item, not off the gadget.
     */
    @Table(AboutUsGadgetItem.TABLE_NAME)
    public static class AboutUsGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "about_us_item";

        private String description;
        private String url;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("description", description);
            values.put("url", url);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A QR code; type ("url", "email", "text", "phone" or "sms") says which of the other fields
     * it carries.
     */
    @Table(QrCodeGadgetItem.TABLE_NAME)
    public static class QrCodeGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "qr_code_item";

        private String title;
        private String description;
        private String type;
        private Image image;
        private String url;
        private String link;
        private String email;
        private String text;
        private String phone;
        @SerializedName("sms_text")
        private String smsText;
        @SerializedName("sms_phone")
        private String smsPhone;

        @Override
        public ContentValues toValues() {
            // Every payload column is written whatever the type, so the ones a type does not use
            // hold NULL.
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("description", description);
            values.put("type", type);
            if (image != null) {
                // This table's image columns are named image_*, not photo_*.
                image.toValues(values, "image_large", "image_small", "image_original", null);
            }
            values.put("url", url);
            values.put("link", link);
            values.put("email", email);
            values.put("text", text);
            values.put("phone", phone);
            values.put("sms_text", smsText);
            values.put("sms_phone", smsPhone);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * An entry of an information tree: "items" are its children, shown when it is opened.
     */
    @Table(InformationGadgetItem.TABLE_NAME)
    public static class InformationGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "information_item";

        private String title;
        private String description;
        private String type;
        private Image photo;
        private String address;
        private double latitude;
        private double longitude;
        /**
         * Saved as Tag rows; each string in the JSON array becomes a Tag.
         */
        private List<Tag> tags;
        private List<ContactsAndSocials> contacts;
        /**
         * Nested entries of the same class, saved as children into information_item.
         */
        private List<InformationGadgetItem> items;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("description", description);
            values.put("type", type);
            if (photo != null) {
                photo.toValues(values, "photo_large", "photo_small", "photo_original", null);
            }
            values.put("address", address);
            // Doubles that stay 0.0 when the JSON has no coordinates.
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public List<? extends ItemSaveable> getChildren() {
            // Sub-entries come first, then tags, then contacts; null when all three are null or
            // empty.
            return join(items, tags, contacts);
        }
    }

    /**
     * Table "tags": a tag of an information item. In JSON a tag is just its title
     * (TagDeserializer).
     */
    @Table(Tag.TABLE_NAME)
    public static class Tag extends ChildItem {
        public static final String TABLE_NAME = "tags";

        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            // Only the title goes in the values; the parent and gadget ids are not part of them.
            values.put("title", title);
            return values;
        }

        @Override
        public String getGadgetIdColumn() {
            // Unlike other child rows, tags record their gadget in a gadget_id column.
            return "gadget_id";
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * Table "contacts_and_socials": a contact of an item; item_type (for example "phone",
     * "email", "website") says how val is opened.
     */
    @Table(ContactsAndSocials.TABLE_NAME)
    public static class ContactsAndSocials extends ChildItem {
        public static final String TABLE_NAME = "contacts_and_socials";

        private String title;
        private String val;
        /**
         * A numeric type stored next to the textual item_type.
         */
        private int type;
        @SerializedName("item_type")
        private String itemType;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("val", val);
            values.put("type", type);
            values.put("item_type", itemType);
            return values;
        }

        @Override
        public String getParentIdColumn() {
            // This table names its parent column parentId instead of Item.PARENT_ID.
            return "parentId";
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A field of a form; element_type is "input", "textarea", "select", "multiselect",
     * "dateselect" or "image", and select fields list their options.
     */
    @Table(FormEditorGadgetItem.TABLE_NAME)
    public static class FormEditorGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "form_editor_item";

        private String title;
        @SerializedName("title_help")
        private String titleHelp;
        @SerializedName("element_type")
        private String elementType;
        @SerializedName("is_mandatory")
        private boolean isMandatory;
        @SerializedName("is_address")
        private boolean isAddress;
        @SerializedName("is_conditional")
        private boolean isConditional;
        @SerializedName("keep_after_submit")
        private boolean keepAfterSubmit;
        @SerializedName("select_options")
        private List<FormEditorSelectOptions> selectOptions;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("title_help", titleHelp);
            values.put("element_type", elementType);
            // These booleans are put as Boolean, which SQLite stores as 1 or 0.
            values.put("is_mandatory", isMandatory);
            values.put("is_address", isAddress);
            values.put("is_conditional", isConditional);
            // The column is TEXT but is read back with getInt, so 1 or 0 is stored.
            values.put("keep_after_submit", keepAfterSubmit ? 1 : 0);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public List<? extends ItemSaveable> getChildren() {
            // The select options are the only children; null when the JSON has no select_options.
            return selectOptions;
        }
    }

    /**
     * Table "form_editor_select_options": an option of a select field; its id is the value the
     * conditional logic rules compare with.
     */
    @Table(FormEditorSelectOptions.TABLE_NAME)
    public static class FormEditorSelectOptions extends ChildItem {
        public static final String TABLE_NAME = "form_editor_select_options";

        /**
         * The server's option id, kept as the row key.
         */
        private long id;
        private String title;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            // The server's id is written as _id, so it is not a generated key.
            values.put("_id", id);
            values.put("title", title);
            return values;
        }

        @Override
        public String getParentIdColumn() {
            // Like contacts, this table names its parent column parentId.
            return "parentId";
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A stamp card: quantity stamps give the reward. A card with latitude and longitude is
     * stamped by being within radius metres, otherwise by entering code.
     */
    @Table(StampGadgetItem.TABLE_NAME)
    public static class StampGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "stamp_item";

        private String title;
        private String description;
        private int quantity;
        private String code;
        private int radius;
        /**
         * Coordinates are kept as text, as the JSON gives them, unlike the double coordinates of
         * the POI and information items.
         */
        private String latitude;
        private String longitude;
        private String address;
        @SerializedName("issued_message")
        private String issuedMessage;
        @SerializedName("interval_minutes")
        private int intervalMinutes;
        private Image photo;
        @SerializedName("last_photo")
        private Image lastPhoto;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("description", description);
            values.put("quantity", quantity);
            values.put("code", code);
            values.put("radius", radius);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("address", address);
            values.put("issued_message", issuedMessage);
            values.put("interval_minutes", intervalMinutes);
            if (photo != null) {
                // Passes null where other items pass photo_large, then adds the Android-size
                // columns.
                photo.toValues(values, null, "photo_small", "photo_original", null);
                photo.toValuesAndroidSizePhoto(values);
            }
            if (lastPhoto != null) {
                lastPhoto.toValues(values, null, "last_photo_small", "last_photo_original", null);
                // The last photo goes through its own size method, so its columns are separate
                // from the photo's.
                lastPhoto.toValuesAndroidSizeLastPhoto(values);
            }
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * A point of interest: its logo (photo1_*), QR code (photo2_*), contacts that each have an
     * on/off flag, and the circle (latitude, longitude, radius in metres) that raises the
     * notification.
     */
    @Table(PoiGadgetItem.TABLE_NAME)
    public static class PoiGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "poi_item";

        private String name;
        private String description;
        private String address;
        private String city;
        private String country;
        private String notification;
        private double latitude;
        private double longitude;
        private double radius;
        private Image logo;
        @SerializedName("qr_image")
        private Image qrImage;
        @SerializedName("call_is_active")
        private boolean callIsActive;
        @SerializedName("call_phone")
        private String callPhone;
        @SerializedName("sms_is_active")
        private boolean smsIsActive;
        @SerializedName("sms_phone")
        private String smsPhone;
        @SerializedName("contact_is_active")
        private boolean contactIsActive;
        private String email;
        @SerializedName("facebook_is_active")
        private boolean facebookIsActive;
        @SerializedName("facebook_url")
        private String facebookUrl;
        @SerializedName("youtube_is_active")
        private boolean youtubeIsActive;
        @SerializedName("youtube_url")
        private String youtubeUrl;
        @SerializedName("qr_is_active")
        private boolean qrIsActive;

        /**
         * Columns missing from the cursor read as CursorUtils' defaults.
         */
        public void fromValues(Cursor cursor) {
            // ID is the id column name defined in Item.
            setId(CursorUtils.getLong(cursor, ID));
            name = CursorUtils.getString(cursor, "name");
            description = CursorUtils.getString(cursor, "description");
            address = CursorUtils.getString(cursor, "address");
            city = CursorUtils.getString(cursor, "city");
            country = CursorUtils.getString(cursor, "country");
            notification = CursorUtils.getString(cursor, "notification");
            latitude = CursorUtils.getDouble(cursor, "latitude");
            longitude = CursorUtils.getDouble(cursor, "longitude");
            radius = CursorUtils.getDouble(cursor, "radius");
            callIsActive = CursorUtils.getBoolean(cursor, "call_is_active");
            callPhone = CursorUtils.getString(cursor, "call_phone");
            smsIsActive = CursorUtils.getBoolean(cursor, "sms_is_active");
            smsPhone = CursorUtils.getString(cursor, "sms_phone");
            contactIsActive = CursorUtils.getBoolean(cursor, "contact_is_active");
            email = CursorUtils.getString(cursor, "email");
            facebookIsActive = CursorUtils.getBoolean(cursor, "facebook_is_active");
            facebookUrl = CursorUtils.getString(cursor, "facebook_url");
            youtubeIsActive = CursorUtils.getBoolean(cursor, "youtube_is_active");
            youtubeUrl = CursorUtils.getString(cursor, "youtube_url");
            qrIsActive = CursorUtils.getBoolean(cursor, "qr_is_active");
            // fromValues always creates both images, the logo through Image's methods numbered 1
            // and the QR image through those numbered 2, which toValues below writes back.
            logo = new Image();
            logo.fromValues1(cursor);
            logo.fromValuesRelative1(cursor);
            qrImage = new Image();
            qrImage.fromValues2(cursor);
            qrImage.fromValuesRelative2(cursor);
        }

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("name", name);
            values.put("description", description);
            values.put("address", address);
            values.put("city", city);
            values.put("country", country);
            values.put("notification", notification);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("radius", radius);
            // Each contact's on/off flag is written as Boolean next to its phone, address or URL.
            values.put("call_is_active", callIsActive);
            values.put("call_phone", callPhone);
            values.put("sms_is_active", smsIsActive);
            values.put("sms_phone", smsPhone);
            values.put("contact_is_active", contactIsActive);
            values.put("email", email);
            values.put("facebook_is_active", facebookIsActive);
            values.put("facebook_url", facebookUrl);
            values.put("youtube_is_active", youtubeIsActive);
            values.put("youtube_url", youtubeUrl);
            values.put("qr_is_active", qrIsActive);
            // Null images here mean neither the JSON nor fromValues set them; their size columns
            // are then left out.
            if (logo != null) {
                logo.toValuesAndroidSizePhoto(values);
                logo.toValuesAndroidRelativeSize1(values);
            }
            if (qrImage != null) {
                qrImage.toValuesAndroidSizeLastPhoto(values);
                qrImage.toValuesAndroidRelativeSize2(values);
            }
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAddress() {
            return address;
        }

        public String getNotification() {
            return notification;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public Image getLogo() {
            return logo;
        }

        public Image getQrImage() {
            return qrImage;
        }

        public boolean isCallIsActive() {
            return callIsActive;
        }

        public String getCallPhone() {
            return callPhone;
        }

        public boolean isSmsIsActive() {
            return smsIsActive;
        }

        public String getSmsPhone() {
            return smsPhone;
        }

        public boolean isContactIsActive() {
            return contactIsActive;
        }

        public String getEmail() {
            return email;
        }

        public boolean isFacebookIsActive() {
            return facebookIsActive;
        }

        public String getFacebookUrl() {
            return facebookUrl;
        }

        public boolean isYoutubeIsActive() {
            return youtubeIsActive;
        }

        public String getYoutubeUrl() {
            return youtubeUrl;
        }

        public boolean isQrIsActive() {
            return qrIsActive;
        }
    }

    /**
     * A take-away entry: type "category" opens a further level ("items"), type "item" is a
     * product with its own price or size prices ("prices") and optional sub-products.
     */
    @Table(TakeAwayGadgetItem.TABLE_NAME)
    public static class TakeAwayGadgetItem extends GadgetItem {
        public static final String TABLE_NAME = "take_away_item";

        private String title;
        private String description;
        private String type;
        private Image photo;
        private String vendor;
        /**
         * A float that stays 0 when the JSON has no price.
         */
        private float price;
        @SerializedName("status_id")
        private long statusId;
        @SerializedName("status_name")
        private String statusName;
        private List<TakeAwayPrice> prices;
        @SerializedName("sub_products")
        private List<TakeAwaySubproduct> subProducts;
        /**
         * A category's entries, of the same class, saved as child rows into take_away_item.
         */
        private List<TakeAwayGadgetItem> items;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put("title", title);
            values.put("description", description);
            values.put("type", type);
            values.put("vendor", vendor);
            values.put("price", price);
            values.put("status_id", statusId);
            values.put("status_name", statusName);
            if (photo != null) {
                // This table's size columns are photo_android_*, not the photo1_android_* that
                // Image.toValuesAndroidSizePhoto writes.
                photo.toValues(values, "photo_large", "photo_small", "photo_original", null);
                // Writes six Android-size columns, each named photo_ followed by the Image size
                // constant.
                photo.toValues(values, "photo_" + Image.ANDROID_320, "photo_" + Image.ANDROID_480,
                        "photo_" + Image.ANDROID_800, "photo_" + Image.ANDROID_1280,
                        "photo_" + Image.ANDROID_1920, "photo_" + Image.ANDROID_2560);
            }
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public List<? extends ItemSaveable> getChildren() {
            // Nested entries come first, then sizes, then sub-product groups; null when all three
            // are null or empty.
            return join(items, prices, subProducts);
        }

        /**
         * Answer of take_away/datas.json.
         */
        public static class TakeAwayGadgetItemWrapper {
            /**
             * A public field filled by Gson from the answer's items array.
             */
            public List<TakeAwayGadgetItem> items;
        }
    }

    /**
     * Table "take_away_item_price": a size of a product, or an option of a sub-product group;
     * its server id (remote_id) is what the cart is sent.
     */
    @Table(TakeAwayPrice.TABLE_NAME)
    public static class TakeAwayPrice extends ChildItem {
        public static final String TABLE_NAME = "take_away_item_price";

        @SerializedName("id")
        private long remoteId;
        private String name;
        private float price;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("remote_id", remoteId);
            values.put("name", name);
            values.put("price", price);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * Table "take_away_item_subproduct": a group of extras of a product; is_limited means only
     * one of its options ("prices") may be chosen.
     */
    @Table(TakeAwaySubproduct.TABLE_NAME)
    public static class TakeAwaySubproduct extends ChildItem {
        public static final String TABLE_NAME = "take_away_item_subproduct";

        private String name;
        @SerializedName("is_limited")
        private boolean isLimited;
        private List<TakeAwayPrice> prices;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // Put as Boolean, which SQLite stores as 1 or 0.
            values.put("is_limited", isLimited);
            return values;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public List<? extends ItemSaveable> getChildren() {
            // Options are TakeAwayPrice rows, so a product's sizes and its groups' options share
            // one table under different parents.
            return prices;
        }
    }
}
