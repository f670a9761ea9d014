/*
 * Holds the local SQLite schema as SQL string constants, plus two entry points that apply it to an
 * already opened SQLiteDatabase. onCreate builds every table, then the single index, then six
 * joined views. onDrop removes all of them again. The order inside onCreate matters because the
 * index and the views name tables that must already exist, while onDrop's "if exists" clauses let
 * it run against a partial or empty schema. The nested interfaces carry the aliased column names
 * each view produces, so code reading a view cursor looks columns up by those exact strings.
 */
package com.lannoren.appmakerstorenative.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * All members are static and the class keeps no state, so onCreate and onDrop act only on the
 * database handle passed in. The view strings are declared after onCreate, but they are
 * compile-time constants, so their place in the source has no effect on the values onCreate
 * executes.
 */
public class AppSchema
{
    /**
     * Only a name is defined here; this class never opens a database itself and works solely on
     * the handle its methods receive.
     */
    public static final String DB_NAME = "database.db";
    /**
     * Schema version number paired with the create strings below. The class offers only full
     * creation and full dropping, with no in-place table changes, so an existing database built
     * from older strings keeps its old tables until onDrop and onCreate are run on it.
     */
    public static final int DB_VERSION = 6;

    /**
     * The row key uses AUTOINCREMENT, so SQLite never reissues the id of a deleted row. Unlike
     * most tables here, the link column is spelled parentId.
     * about_us_contacts_and_socials_by_gadget_id joins it to about_us_item._id, so renaming it
     * means editing that view string too.
     */
    public static final String SQL_CREATE_CONTACTS_AND_SOCIALS =
        "create table contacts_and_socials( _id INTEGER PRIMARY KEY AUTOINCREMENT, val TEXT, type INTEGER, title TEXT, parentId INTEGER, item_type TEXT)";

    /**
     * information_with_tags_view matches parent_id against information_item._id, giving one view
     * row per tag. gadget_id is stored alongside it, but no view here joins on it.
     */
    public static final String SQL_CREATE_TAGS =
            "create table tags( _id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, parent_id INTEGER, gadget_id INTEGER, title TEXT)";

    /**
     * The recurring item shape starts here: _id, parent_id, position and updated_at follow the
     * type-specific columns. _id is a plain INTEGER PRIMARY KEY, an alias for SQLite's rowid. An
     * insert that supplies an id keeps it, one that supplies null gets the largest current id plus
     * one, and a second insert with the same id fails on the key.
     */
    public static final String SQL_CREATE_ABOUT_US_ITEM =
            "create table about_us_item( description TEXT, url TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Every column except the key has INTEGER affinity, including address, website and title.
     * SQLite converts values that look numeric to integers and stores anything else, such as
     * ordinary text, unchanged, so reads should use the cursor getter that matches what was
     * written. Rows attach to about_us_item through parentId, which about_us_location_by_gadget_id
     * joins on.
     */
    public static final String SQL_CREATE_ABOUT_US_LOCATIONS =
            "create table about_us_locations( _id INTEGER PRIMARY KEY AUTOINCREMENT, address INTEGER, website INTEGER, title INTEGER, latitude INTEGER, longitude INTEGER, parentId INTEGER)";

    /**
     * One table covers several kinds of QR payload, each with its own columns (link, email, text,
     * phone, and the sms pair). type sits beside them, and nothing in the schema ties its value to
     * which columns are filled.
     */
    public static final String SQL_CREATE_QR_CODE_ITEM =
        "create table qr_code_item( url TEXT, type TEXT, description TEXT, image_large TEXT, image_small TEXT, image_original TEXT, link TEXT, email TEXT, title TEXT, text TEXT, phone TEXT, sms_text TEXT, sms_phone TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Same item shape as the other item tables, with movie_key, url_type, channel and url as the
     * type-specific part.
     */
    public static final String SQL_CREATE_GADGET_ITEM_YOU_TUBE =
        "create table gadget_item_you_tube( movie_key TEXT, url_type TEXT, channel TEXT, url TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * _id is TEXT here, so it is an ordinary primary key rather than a rowid alias. Callers must
     * supply it, and inserting an existing value violates the unique key instead of allocating a
     * new one.
     */
    public static final String SQL_CREATE_YOUTUBE_CHANNEL =
        "create table youtube_channel( _id TEXT PRIMARY KEY, channel_id TEXT, uploads_id TEXT)";

    /**
     * All four data columns are NOT NULL, so an insert missing any of them fails. There is no link
     * column to youtube_channel; rows are grouped only by the channel_name text.
     */
    public static final String SQL_CREATE_YOUTUBE_CHANNEL_VIDEO =
        "create table youtube_channel_video( _id INTEGER PRIMARY KEY, channel_name TEXT NOT NULL, video_key TEXT NOT NULL, video_title TEXT NOT NULL, uploaded INTEGER NOT NULL)";

    /**
     * Composite, non-unique index. It serves lookups that filter on channel_name alone or on
     * channel_name and video_key together, but not on video_key alone, and it allows duplicate
     * pairs. It must run after youtube_channel_video exists, which is why onCreate executes it
     * after all tables.
     */
    public static final String SQL_CREATE_YOUTUBE_CHANNEL_VIDEO_CHANNEL_VIDEO =
        "create index idx_youtube_channel_video_channel_video on youtube_channel_video( channel_name, video_key)";

    public static final String SQL_CREATE_NEWS_GADGET_ITEM =
        "create table news_gadget_item( url TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * url and url_ogg are two separate text columns on one row, and neither has a NOT NULL
     * constraint.
     */
    public static final String SQL_CREATE_RADIO_ITEM =
        "create table radio_item( url TEXT, url_ogg TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    public static final String SQL_CREATE_GOTOWEB_ITEM =
        "create table gotoweb_item( url TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Besides the small, large and original photo paths, each row keeps six photo1_android_*
     * columns with the suffixes 320, 480, 800, 1280, 1920 and 2560. The same suffix set recurs in
     * blog_item, gadget, stamp_item, poi_item and app_content, so a new size has to be added to
     * each table and to any view and interface that copies those columns. take_away_item uses the
     * same suffixes without the 1.
     */
    public static final String SQL_CREATE_EMPLOYEES_ITEM =
        "create table employees_item( name TEXT, description TEXT, employee_position TEXT, is_owner INTEGER, photo_small TEXT, photo_large TEXT, photo_original TEXT, qr_code_small TEXT, qr_code_large TEXT, qr_code_original TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER, photo1_android_320 TEXT, photo1_android_480 TEXT, photo1_android_800 TEXT, photo1_android_1280 TEXT, photo1_android_1920 TEXT, photo1_android_2560 TEXT)";

    /**
     * Same item shape; link holds a text value next to the three photo paths.
     */
    public static final String SQL_CREATE_GOODS_ITEM =
        "create table goods_item( description TEXT, photo_small TEXT, photo_large TEXT, title TEXT, photo_original TEXT, link TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Laid out like employees_item, with created_at kept apart from updated_at and
     * comments_allowed stored as an INTEGER flag.
     */
    public static final String SQL_CREATE_BLOG_ITEM =
        "create table blog_item( body TEXT, photo_small TEXT, photo_large TEXT, title TEXT, photo_original TEXT, created_at INTEGER, comments_allowed INTEGER, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER, photo1_android_320 TEXT, photo1_android_480 TEXT, photo1_android_800 TEXT, photo1_android_1280 TEXT, photo1_android_1920 TEXT, photo1_android_2560 TEXT)";

    /**
     * Carries only a title beyond the shared item columns.
     */
    public static final String SQL_CREATE_TWITTER_ITEM =
        "create table twitter_item( title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * parent_id can point to another information_item row; information_with_tags_view self-joins
     * on it to list children. latitude and longitude are INTEGER here, while poi_item uses REAL
     * and forecast_item and stamp_item use TEXT for columns of the same names, so code copying
     * coordinates between tables must convert them.
     */
    public static final String SQL_CREATE_INFORMATION_ITEM =
        "create table information_item( description TEXT, type TEXT, title TEXT, photo_small TEXT, photo_large TEXT, photo_original TEXT, address TEXT, latitude INTEGER, longitude INTEGER, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    public static final String SQL_CREATE_PHOTO_ITEM =
        "create table photo_item( description TEXT, photo_small TEXT, photo_large TEXT, title TEXT, photo_original TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * data_type and photoset_id sit beside url. flickr_data_items keeps its own rows keyed by
     * gadget_id rather than by parent_id.
     */
    public static final String SQL_CREATE_FLICKR_ITEM =
        "create table flickr_item( title TEXT, url TEXT, data_type TEXT, photoset_id INTEGER, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    public static final String SQL_CREATE_FACEBOOK_ITEM =
        "create table facebook_item( url TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Links a gadget into a hierarchy through gadget_id, parent_gadget_id and parent_id.
     * subgadget_with_gadget joins gadget_id to gadget._id to fetch the linked gadget's columns.
     * AUTOINCREMENT means the ids of deleted links are not reused.
     */
    public static final String SQL_CREATE_SUB_GADGET =
        "create table sub_gadget( _id INTEGER PRIMARY KEY AUTOINCREMENT, gadget_id INTEGER, parent_gadget_id INTEGER, parent_id INTEGER)";

    /**
     * _id has no AUTOINCREMENT, so rows keep whatever id the inserting code provides. Every column
     * here is mirrored under a Gadget_ prefix, both in subgadget_with_gadget and in
     * SubGadgetsWithGadgets.Gadget, so adding a column means updating all three.
     */
    public static final String SQL_CREATE_GADGET =
        "create table gadget( _id INTEGER PRIMARY KEY, blocked INTEGER, icon_small TEXT, icon_large TEXT, icon_original TEXT, photo_small TEXT, photo_large TEXT, photo_original TEXT, is_sub INTEGER, key INTEGER, position INTEGER, title TEXT, info_title TEXT, info_description TEXT, info_is_default_email INTEGER, info_default_email TEXT, is_finished INTEGER, photo1_android_320 TEXT, photo1_android_480 TEXT, photo1_android_800 TEXT, photo1_android_1280 TEXT, photo1_android_1920 TEXT, photo1_android_2560 TEXT)";

    /**
     * One generic row per stored value. value_text, value_int and value_real are separate typed
     * columns, and type records an INTEGER beside them, so a reader has to pick the column that
     * matches type. Rows are scoped by gadget_id and parent_id. Nothing makes key unique, so the
     * same key can appear in several rows.
     */
    public static final String SQL_CREATE_KEY_VALUE_SAVEABLE =
        "create table key_value_saveable( _id INTEGER PRIMARY KEY AUTOINCREMENT, gadget_id INTEGER, key TEXT, value_text TEXT, value_int INTEGER, value_real REAL, parent_id INTEGER, type INTEGER)";

    /**
     * keep_after_submit is TEXT here, while the is_* and cond_* flags are INTEGER. field_id is a
     * text value; form_editor_conditional_logic and form_editor_keep_after_submit also store a
     * field_id column.
     */
    public static final String SQL_CREATE_FORM_EDITOR_ITEM =
        "create table form_editor_item( cond_is_all INTEGER, cond_is_show INTEGER, is_conditional INTEGER, keep_after_submit TEXT, title TEXT, element_type TEXT, is_address INTEGER, is_mandatory INTEGER, title_help TEXT, field_id TEXT, field_name TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Options attach to a form field through parentId, camel-cased like contacts_and_socials
     * rather than parent_id.
     */
    public static final String SQL_CREATE_FORM_EDITOR_SELECT_OPTIONS =
        "create table form_editor_select_options( _id INTEGER PRIMARY KEY, title TEXT, parentId INTEGER)";

    /**
     * is_new defaults to 1 and auto_approve to 0, so an insert that omits them stores those
     * values. An insert that passes null explicitly stores null instead, because a DEFAULT applies
     * only to omitted columns.
     */
    public static final String SQL_CREATE_EVENTS_GADGET_ITEM =
        "create table events_gadget_item( attends_count INTEGER, participants_count INTEGER, photo_small TEXT, title TEXT, photo_original TEXT, photo_large TEXT, start_at INTEGER, description TEXT, address TEXT, is_new INTEGER DEFAULT (1), auto_approve INTEGER DEFAULT (0), _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    public static final String SQL_CREATE_LINKS_ITEM =
        "create table links_item( url TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    public static final String SQL_CREATE_PODCASTS_ITEM =
        "create table podcasts_item( url TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * start_at, end_at and created_at are INTEGER columns alongside updated_at, while status and
     * order_num are text.
     */
    public static final String SQL_CREATE_BOOKING_ITEM =
        "create table booking_item( client_born TEXT, client_email TEXT, client_name TEXT, client_phone TEXT, client_text TEXT, iphone_user_id INTEGER, is_urgent INTEGER, name TEXT, order_num TEXT, status TEXT, start_at INTEGER, end_at INTEGER, created_at INTEGER, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Image variants here are named photo_android_* without the 1 used by the employee, blog and
     * gadget tables. take_away_price_view copies every column of this table twice: once for the
     * item and once for each of its child rows.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM =
        "create table take_away_item( description TEXT, type TEXT, title TEXT, photo_small TEXT, photo_large TEXT, photo_original TEXT, photo_android_320 TEXT, photo_android_480 TEXT, photo_android_800 TEXT, photo_android_1280 TEXT, photo_android_1920 TEXT, photo_android_2560 TEXT, vendor TEXT, price REAL, status_id INTEGER, status_name TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * The local _id is AUTOINCREMENT, and remote_id is kept as a separate INTEGER. parent_id is
     * read two ways: take_away_price_view matches it to take_away_item._id, and
     * take_away_subproduct_view matches it to take_away_item_subproduct._id.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM_PRICE =
        "create table take_away_item_price( _id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, parent_id INTEGER, name TEXT, price REAL)";

    /**
     * is_limited is an INTEGER flag. parent_id is stored here, but no view joins on it.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM_SUBPRODUCT =
        "create table take_away_item_subproduct( _id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, name TEXT, is_limited INTEGER)";

    /**
     * Cart lines hold product_id and sub_product_id as plain INTEGER values, with no view joining
     * them to the product tables.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM_CART =
        "create table take_away_item_cart( _id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, sub_product_id INTEGER, name TEXT, proof_of_payment TEXT)";

    /**
     * _id is a rowid alias. phone_code has TEXT affinity, so values are stored as the strings
     * given, including any leading zeros.
     */
    public static final String SQL_CREATE_COUNTRIES_LIST =
        "create table countries_list( _id INTEGER PRIMARY KEY, name TEXT, phone_code TEXT)";

    /**
     * token and session_token are plain text columns next to the profile fields. country_id is
     * TEXT here, while countries_list._id is INTEGER.
     */
    public static final String SQL_CREATE_LOGIN_USER =
        "create table login_user( token TEXT, session_token TEXT, _id INTEGER PRIMARY KEY, login TEXT, email TEXT, name TEXT, last_name TEXT, avatar_original TEXT, avatar_medium TEXT, address TEXT, zip TEXT, city TEXT, phone TEXT, birth INTEGER, female INTEGER, contact_email TEXT, country_id TEXT, country TEXT)";

    public static final String SQL_CREATE_FORECAST_ITEM =
        "create table forecast_item( city TEXT, latitude TEXT, longitude TEXT, title TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER)";

    /**
     * Two photo sets, photo1_android_* and photo2_android_*, each in six sizes. radius and
     * interval_minutes are INTEGER, while latitude and longitude are TEXT.
     */
    public static final String SQL_CREATE_STAMP_ITEM =
        "create table stamp_item( title TEXT, quantity INTEGER, description TEXT, code TEXT, radius INTEGER, latitude TEXT, longitude TEXT, address TEXT, issued_message TEXT, interval_minutes INTEGER, photo_original TEXT, photo_small TEXT, last_photo_original TEXT, last_photo_small TEXT, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER, photo1_android_320 TEXT, photo1_android_480 TEXT, photo1_android_800 TEXT, photo1_android_1280 TEXT, photo1_android_1920 TEXT, photo1_android_2560 TEXT, photo2_android_320 TEXT, photo2_android_480 TEXT, photo2_android_800 TEXT, photo2_android_1280 TEXT, photo2_android_1920 TEXT, photo2_android_2560 TEXT)";

    /**
     * Six *_is_active INTEGER flags sit beside the values they share a prefix with, such as
     * call_phone or youtube_url. Coordinates and radius are REAL here. photo1_* and photo2_* each
     * come as large, small, original and six android sizes.
     */
    public static final String SQL_CREATE_POI_ITEM =
        "create table poi_item( call_is_active INTEGER, youtube_is_active INTEGER, qr_is_active INTEGER, contact_is_active INTEGER, sms_is_active INTEGER, facebook_is_active INTEGER, youtube_url TEXT, facebook_url TEXT, call_phone TEXT, sms_phone TEXT, country TEXT, city TEXT, email TEXT, address TEXT, description TEXT, name TEXT, notification TEXT, longitude REAL, latitude REAL, radius REAL, _id INTEGER PRIMARY KEY, parent_id INTEGER, position INTEGER, updated_at INTEGER, photo1_android_320 TEXT, photo1_android_480 TEXT, photo1_android_800 TEXT, photo1_android_1280 TEXT, photo1_android_1920 TEXT, photo1_android_2560 TEXT, photo2_android_320 TEXT, photo2_android_480 TEXT, photo2_android_800 TEXT, photo2_android_1280 TEXT, photo2_android_1920 TEXT, photo2_android_2560 TEXT, photo1_large TEXT, photo1_small TEXT, photo1_original TEXT, photo2_large TEXT, photo2_small TEXT, photo2_original TEXT)";

    /**
     * One wide settings row. The background, tablet background, logo and photo images each come as
     * large, small, original and six android sizes, and the two backgrounds also carry a position
     * column. banners defaults to 0 when omitted from an insert.
     */
    public static final String SQL_CREATE_APP_CONTENT =
        "create table app_content( background_color TEXT, background_image_large TEXT, background_image_small TEXT, background_image_original TEXT, background_image_position TEXT, background_image_android_320 TEXT, background_image_android_480 TEXT, background_image_android_800 TEXT, background_image_android_1280 TEXT, background_image_android_1920 TEXT, background_image_android_2560 TEXT, corners_rounded INTEGER, date_format TEXT, _id INTEGER PRIMARY KEY, name TEXT, rounded_radius REAL, tablet_background_image_large TEXT, tablet_background_image_small TEXT, tablet_background_image_original TEXT, tablet_background_image_position TEXT, tablet_background_image_android_320 TEXT, tablet_background_image_android_480 TEXT, tablet_background_image_android_800 TEXT, tablet_background_image_android_1280 TEXT, tablet_background_image_android_1920 TEXT, tablet_background_image_android_2560 TEXT, updated_at INTEGER, user_id INTEGER, viewuid INTEGER, mobile_theme TEXT, timezone TEXT, banners INTEGER DEFAULT (0), logo_image_large TEXT, logo_image_small TEXT, logo_image_original TEXT, logo_image_android_320 TEXT, logo_image_android_480 TEXT, logo_image_android_800 TEXT, logo_image_android_1280 TEXT, logo_image_android_1920 TEXT, logo_image_android_2560 TEXT, photo_image_large TEXT, photo_image_small TEXT, photo_image_original TEXT, photo_image_android_320 TEXT, photo_image_android_480 TEXT, photo_image_android_800 TEXT, photo_image_android_1280 TEXT, photo_image_android_1920 TEXT, photo_image_android_2560 TEXT, vertical_align INTEGER, horizontal_align INTEGER)";

    /**
     * _id is declared INTEGER without PRIMARY KEY, so it is neither unique nor a rowid alias.
     * Several rows can share one _id, and readers have to handle that.
     */
    public static final String SQL_CREATE_APP_STATUS =
        "create table app_status( _id INTEGER, viewuid TEXT, user_id INTEGER, privacy_policy_text TEXT, name TEXT, updated_at INTEGER, protection INTEGER, can_register INTEGER, is_cy_domain INTEGER, paypal_client_id TEXT)";

    public static final String SQL_CREATE_BANNER_IMAGES =
        "create table banner_images( _id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, image_thumb TEXT, image_small TEXT, image_regular TEXT, mobile_image_thumb TEXT, mobile_image_small TEXT, mobile_image_regular TEXT)";

    /**
     * No primary key: parent_id is TEXT, rules_field and rules_input are INTEGER, and nothing
     * prevents duplicate rule rows.
     */
    public static final String SQL_CREATE_FORM_EDITOR_CONDITIONAL_LOGIC =
        "create table form_editor_conditional_logic( parent_id TEXT, field_id TEXT, action_type TEXT, logic_type TEXT, rules_field INTEGER, rules_operator TEXT, rules_input INTEGER)";

    /**
     * No key column; rows are told apart only by field_id, which is not unique.
     */
    public static final String SQL_CREATE_CUSTOM_END_USER_FIELDS =
        "create table custom_end_user_fields( field_id INTEGER, title TEXT, value TEXT)";

    /**
     * Rows are grouped by gadget_id and have no primary key, so repeated inserts add duplicates
     * rather than replacing earlier rows.
     */
    public static final String SQL_CREATE_FLICKR_DATA_ITEMS
    	    = "create table flickr_data_items( gadget_id INTEGER, nickname TEXT, title TEXT, url_image TEXT, url_small_image TEXT)";

    /**
     * No primary key; one row per stored field value, grouped by gadget_id and token.
     */
    public static final String SQL_CREATE_FORM_EDITOR_KEEP_AFTER_SUBMIT =
        "create table form_editor_keep_after_submit( gadget_id INTEGER, token TEXT, field_id INTEGER, type TEXT, value TEXT)";

    /**
     * _id is a rowid alias and gadget_id groups rows. pub_date is TEXT, so ordering by it sorts
     * strings, not times.
     */
    public static final String SQL_CREATE_NEWS_ITEMS =
        "create table news_items( _id INTEGER PRIMARY KEY, gadget_id INTEGER, title TEXT, link TEXT, url_image TEXT, description TEXT, pub_date TEXT, author TEXT, content TEXT)";

    /**
     * Each row repeats an inner record under stamp_history_* columns next to its own updated_at
     * and created_at. gadget_id is TEXT here, unlike the INTEGER gadget_id in other tables.
     */
    public static final String SQL_CREATE_STAMP_HISTORY_ITEMS
            = "create table stamp_history_items( _id INTEGER PRIMARY KEY, token TEXT, session_id TEXT, gadget_id TEXT, is_cleared INTEGER, latitude TEXT, longitude TEXT, updated_at INTEGER, created_at INTEGER, stamp_history_id INTEGER, stamp_history_collected_amount INTEGER, stamp_history_limit_amount INTEGER, stamp_history_start_time INTEGER, stamp_history_finish_time INTEGER, stamp_history_updated_at INTEGER, stamp_history_created_at INTEGER)";

    /**
     * No primary key; parent_id and position group and order the rows.
     */
    public static final String SQL_CREATE_TWITTER_USERS
    = "create table twitter_users( name TEXT, screen_name TEXT, profile_image_url TEXT, parent_id INTEGER, position INTEGER)";

    /**
     * Executes every create statement in dependency order on the handle passed in: all tables
     * first, then the index on youtube_channel_video, then the views that select from those
     * tables. execSQL throws SQLException on a failing statement, so a bad string stops the
     * sequence there and leaves the objects created before it. No statement uses "if not exists",
     * so running this on a database that already has these tables fails at the first create.
     */
    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_CONTACTS_AND_SOCIALS);
        db.execSQL(SQL_CREATE_TAGS);
        db.execSQL(SQL_CREATE_ABOUT_US_ITEM);
        db.execSQL(SQL_CREATE_ABOUT_US_LOCATIONS);
        db.execSQL(SQL_CREATE_QR_CODE_ITEM);
        db.execSQL(SQL_CREATE_GADGET_ITEM_YOU_TUBE);
        db.execSQL(SQL_CREATE_YOUTUBE_CHANNEL);
        db.execSQL(SQL_CREATE_YOUTUBE_CHANNEL_VIDEO);
        db.execSQL(SQL_CREATE_NEWS_GADGET_ITEM);
        db.execSQL(SQL_CREATE_RADIO_ITEM);
        db.execSQL(SQL_CREATE_GOTOWEB_ITEM);
        db.execSQL(SQL_CREATE_EMPLOYEES_ITEM);
        db.execSQL(SQL_CREATE_GOODS_ITEM);
        db.execSQL(SQL_CREATE_BLOG_ITEM);
        db.execSQL(SQL_CREATE_TWITTER_ITEM);
        db.execSQL(SQL_CREATE_INFORMATION_ITEM);
        db.execSQL(SQL_CREATE_PHOTO_ITEM);
        db.execSQL(SQL_CREATE_FLICKR_ITEM);
        db.execSQL(SQL_CREATE_FACEBOOK_ITEM);
        db.execSQL(SQL_CREATE_SUB_GADGET);
        db.execSQL(SQL_CREATE_GADGET);
        db.execSQL(SQL_CREATE_KEY_VALUE_SAVEABLE);
        db.execSQL(SQL_CREATE_FORM_EDITOR_ITEM);
        db.execSQL(SQL_CREATE_FORM_EDITOR_SELECT_OPTIONS);
        db.execSQL(SQL_CREATE_EVENTS_GADGET_ITEM);
        db.execSQL(SQL_CREATE_LINKS_ITEM);
        db.execSQL(SQL_CREATE_PODCASTS_ITEM);
        db.execSQL(SQL_CREATE_BOOKING_ITEM);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM_PRICE);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM_SUBPRODUCT);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM_CART);
        db.execSQL(SQL_CREATE_COUNTRIES_LIST);
        db.execSQL(SQL_CREATE_LOGIN_USER);
        db.execSQL(SQL_CREATE_FORECAST_ITEM);
        db.execSQL(SQL_CREATE_STAMP_ITEM);
        db.execSQL(SQL_CREATE_POI_ITEM);
        db.execSQL(SQL_CREATE_APP_CONTENT);
        db.execSQL(SQL_CREATE_APP_STATUS);
        db.execSQL(SQL_CREATE_BANNER_IMAGES);
        db.execSQL(SQL_CREATE_FORM_EDITOR_CONDITIONAL_LOGIC);
        db.execSQL(SQL_CREATE_CUSTOM_END_USER_FIELDS);
        db.execSQL(SQL_CREATE_FLICKR_DATA_ITEMS);
        db.execSQL(SQL_CREATE_FORM_EDITOR_KEEP_AFTER_SUBMIT);
        db.execSQL(SQL_CREATE_NEWS_ITEMS);
        db.execSQL(SQL_CREATE_STAMP_HISTORY_ITEMS);
        db.execSQL(SQL_CREATE_TWITTER_USERS);

        // Index creation needs its table, so it runs only after every table above has been
        // created.
        db.execSQL(SQL_CREATE_YOUTUBE_CHANNEL_VIDEO_CHANNEL_VIDEO);

        //region Views
        db.execSQL(SQL_CREATE_TAKE_AWAY_PRICE_VIEW);
        // The views come after all tables because each view's select names tables created above.
        // take_away_price_view is created immediately before this statement.
        db.execSQL(SQL_CREATE_TAKE_AWAY_SUBPRODUCT_VIEW);
        db.execSQL(SQL_CREATE_ABOUT_US_LOCATION_BY_GADGET_ID);
        db.execSQL(SQL_CREATE_ABOUT_US_CONTACTS_AND_SOCIALS_BY_GADGET_ID);
        db.execSQL(SQL_CREATE_INFORMATION_WITH_TAGS_VIEW);
        // subgadget_with_gadget joins sub_gadget to gadget, both created earlier in this method.
        db.execSQL(SQL_CREATE_SUBGADGET_WITH_GADGET);
        //endregion
    }

    /**
     * Removes every table created by onCreate, then every view. Each statement uses "if exists",
     * so the method runs without error on an empty or partly built database. Dropping a table also
     * drops its indexes, which is how idx_youtube_channel_video_channel_video is removed.
     * Afterwards none of these objects remain, and onCreate can build them again.
     */
    public static void onDrop(SQLiteDatabase db)
    {
        db.execSQL("drop table if exists contacts_and_socials");
        db.execSQL("drop table if exists tags");
        db.execSQL("drop table if exists about_us_item");
        db.execSQL("drop table if exists about_us_locations");
        db.execSQL("drop table if exists qr_code_item");
        db.execSQL("drop table if exists gadget_item_you_tube");
        db.execSQL("drop table if exists youtube_channel");
        db.execSQL("drop table if exists youtube_channel_video");
        db.execSQL("drop table if exists news_gadget_item");
        db.execSQL("drop table if exists radio_item");
        db.execSQL("drop table if exists gotoweb_item");
        db.execSQL("drop table if exists employees_item");
        db.execSQL("drop table if exists goods_item");
        db.execSQL("drop table if exists blog_item");
        db.execSQL("drop table if exists twitter_item");
        db.execSQL("drop table if exists information_item");
        db.execSQL("drop table if exists photo_item");
        db.execSQL("drop table if exists flickr_item");
        db.execSQL("drop table if exists facebook_item");
        db.execSQL("drop table if exists sub_gadget");
        db.execSQL("drop table if exists gadget");
        db.execSQL("drop table if exists key_value_saveable");
        db.execSQL("drop table if exists form_editor_item");
        db.execSQL("drop table if exists form_editor_select_options");
        db.execSQL("drop table if exists events_gadget_item");
        db.execSQL("drop table if exists links_item");
        db.execSQL("drop table if exists podcasts_item");
        db.execSQL("drop table if exists booking_item");
        db.execSQL("drop table if exists take_away_item");
        db.execSQL("drop table if exists take_away_item_price");
        db.execSQL("drop table if exists take_away_item_subproduct");
        db.execSQL("drop table if exists take_away_item_cart");
        db.execSQL("drop table if exists countries_list");
        db.execSQL("drop table if exists login_user");
        db.execSQL("drop table if exists forecast_item");
        db.execSQL("drop table if exists stamp_item");
        db.execSQL("drop table if exists poi_item");
        db.execSQL("drop table if exists app_content");
        db.execSQL("drop table if exists app_status");
        db.execSQL("drop table if exists banner_images");
        db.execSQL("drop table if exists form_editor_conditional_logic");
        db.execSQL("drop table if exists custom_end_user_fields");
        db.execSQL("drop table if exists flickr_data_items");
        db.execSQL("drop table if exists form_editor_keep_after_submit");
        db.execSQL("drop table if exists news_items");
        db.execSQL("drop table if exists stamp_history_items");
        db.execSQL("drop table if exists twitter_users");

        //region Views
        db.execSQL("drop view if exists take_away_price_view");
        // Views are dropped after the tables they read; SQLite allows dropping a table while a
        // view still names it, and "if exists" covers views that were never created.
        db.execSQL("drop view if exists take_away_subproduct_view");
        db.execSQL("drop view if exists about_us_location_by_gadget_id");
        db.execSQL("drop view if exists about_us_contacts_and_socials_by_gadget_id");
        db.execSQL("drop view if exists information_with_tags_view");
        db.execSQL("drop view if exists subgadget_with_gadget");
        //endregion
    }

    //region Views
    public static final String SQL_CREATE_TAKE_AWAY_PRICE_VIEW =
        "CREATE VIEW take_away_price_view AS SELECT  take_away_item.description as take_away_item_description, take_away_item.type as take_away_item_type, take_away_item.title as take_away_item_title, take_away_item.photo_small as take_away_item_photo_small, take_away_item.photo_large as take_away_item_photo_large, take_away_item.photo_original as take_away_item_photo_original, take_away_item.photo_android_320 as take_away_item_photo_android_320, take_away_item.photo_android_480 as take_away_item_photo_android_480, take_away_item.photo_android_800 as take_away_item_photo_android_800, take_away_item.photo_android_1280 as take_away_item_photo_android_1280, take_away_item.photo_android_1920 as take_away_item_photo_android_1920, take_away_item.photo_android_2560 as take_away_item_photo_android_2560, take_away_item.vendor as take_away_item_vendor, take_away_item.price as take_away_item_price, take_away_item.status_id as take_away_item_status_id, take_away_item.status_name as take_away_item_status_name, take_away_item._id as _id, take_away_item.parent_id as take_away_item_parent_id, take_away_item.position as take_away_item_position, take_away_item.updated_at as take_away_item_updated_at, take_away_item_price._id as take_away_item_price__id, take_away_item_price.remote_id as take_away_item_price_remote_id, take_away_item_price.parent_id as take_away_item_price_parent_id, take_away_item_price.name as take_away_item_price_name, take_away_item_price.price as take_away_item_price_price, take_away_item_parent.title as take_away_item_parent_title, take_away_item_children.description as take_away_item_children_description, take_away_item_children.type as take_away_item_children_type, take_away_item_children.title as take_away_item_children_title, take_away_item_children.photo_small as take_away_item_children_photo_small, take_away_item_children.photo_large as take_away_item_children_photo_large, take_away_item_children.photo_original as take_away_item_children_photo_original, take_away_item_children.photo_android_320 as take_away_item_children_photo_android_320, take_away_item_children.photo_android_480 as take_away_item_children_photo_android_480, take_away_item_children.photo_android_800 as take_away_item_children_photo_android_800, take_away_item_children.photo_android_1280 as take_away_item_children_photo_android_1280, take_away_item_children.photo_android_1920 as take_away_item_children_photo_android_1920, take_away_item_children.photo_android_2560 as take_away_item_children_photo_android_2560, take_away_item_children.vendor as take_away_item_children_vendor, take_away_item_children.price as take_away_item_children_price, take_away_item_children.status_id as take_away_item_children_status_id, take_away_item_children.status_name as take_away_item_children_status_name, take_away_item_children._id as take_away_item_children__id, take_away_item_children.parent_id as take_away_item_children_parent_id, take_away_item_children.position as take_away_item_children_position, take_away_item_children.updated_at as take_away_item_children_updated_at FROM take_away_item AS take_away_item LEFT OUTER JOIN take_away_item_price AS take_away_item_price ON take_away_item_price.parent_id = take_away_item._id LEFT OUTER JOIN take_away_item AS take_away_item_parent ON take_away_item_parent._id = take_away_item.parent_id LEFT OUTER JOIN take_away_item AS take_away_item_children ON take_away_item_children.parent_id = take_away_item._id";

    /**
     * One row per take_away_item_price row: the left outer join keeps prices with no matching
     * subproduct and fills the subproduct columns with null. Here a price's parent_id is matched
     * to take_away_item_subproduct._id, whereas take_away_price_view matches the same column to
     * take_away_item._id.
     */
    public static final String SQL_CREATE_TAKE_AWAY_SUBPRODUCT_VIEW =
        "CREATE VIEW take_away_subproduct_view" +
            " AS SELECT  take_away_item_price._id as _id," +
            " take_away_item_price.remote_id as take_away_item_price_remote_id," +
            " take_away_item_price.parent_id as take_away_item_price_parent_id," +
            " take_away_item_price.name as take_away_item_price_name," +
            " take_away_item_price.price as take_away_item_price_price," +
            " take_away_item_subproduct._id as take_away_item_subproduct__id," +
            " take_away_item_subproduct.parent_id as take_away_item_subproduct_parent_id," +
            " take_away_item_subproduct.name as take_away_item_subproduct_name," +
            " take_away_item_subproduct.is_limited as take_away_item_subproduct_is_limited" +
            " FROM take_away_item_price AS take_away_item_price LEFT OUTER JOIN take_away_item_subproduct AS take_away_item_subproduct ON take_away_item_subproduct._id = take_away_item_price.parent_id";

    /**
     * Inner join, so a location row appears only when its parentId equals some about_us_item._id,
     * and locations with no matching item are left out. The view has no WHERE clause; narrowing to
     * one item or parent happens in the query that reads it, for example on
     * about_us_item_parent_id. about_us_item._id is the item's primary key, so each location
     * yields at most one row.
     */
    public static final String SQL_CREATE_ABOUT_US_LOCATION_BY_GADGET_ID =
        "CREATE VIEW about_us_location_by_gadget_id AS " +
            "SELECT  about_us_locations._id as _id," +
            " about_us_locations.address as about_us_locations_address," +
            " about_us_locations.website as about_us_locations_website," +
            " about_us_locations.title as about_us_locations_title," +
            " about_us_locations.latitude as about_us_locations_latitude," +
            " about_us_locations.longitude as about_us_locations_longitude," +
            " about_us_locations.parentId as about_us_locations_parentId," +
            " about_us_item.description as about_us_item_description," +
            " about_us_item.url as about_us_item_url," +
            " about_us_item._id as about_us_item__id," +
            " about_us_item.parent_id as about_us_item_parent_id," +
            " about_us_item.position as about_us_item_position," +
            " about_us_item.updated_at as about_us_item_updated_at" +
            " FROM about_us_locations" +
            " AS about_us_locations JOIN about_us_item AS about_us_item ON about_us_item._id = about_us_locations.parentId";

    /**
     * Same pattern as the location view: an inner join on contacts_and_socials.parentId =
     * about_us_item._id, one row per matching contact, and no filtering inside the view.
     */
    public static final String SQL_CREATE_ABOUT_US_CONTACTS_AND_SOCIALS_BY_GADGET_ID =
        "CREATE VIEW about_us_contacts_and_socials_by_gadget_id AS " +
            "SELECT  contacts_and_socials._id as _id," +
            " contacts_and_socials.val as contacts_and_socials_val," +
            " contacts_and_socials.type as contacts_and_socials_type," +
            " contacts_and_socials.title as contacts_and_socials_title," +
            " contacts_and_socials.parentId as contacts_and_socials_parentId," +
            " contacts_and_socials.item_type as contacts_and_socials_item_type," +
            " about_us_item.description as about_us_item_description," +
            " about_us_item.url as about_us_item_url," +
            " about_us_item._id as about_us_item__id," +
            " about_us_item.parent_id as about_us_item_parent_id," +
            " about_us_item.position as about_us_item_position," +
            " about_us_item.updated_at as about_us_item_updated_at" +
            " FROM contacts_and_socials" +
            " AS contacts_and_socials JOIN about_us_item AS about_us_item ON about_us_item._id = contacts_and_socials.parentId";

    /**
     * Two independent left joins start from each information_item: tags on Tags.parent_id and
     * child items on children_count.parent_id. They multiply, so an item with 2 tags and 3
     * children produces 2 × 3 = 6 rows, all with the same _id. An item with no tags and no
     * children gives one row with nulls in those columns. The children_count alias carries each
     * child's own columns rather than an aggregate, so counting children means counting distinct
     * children_count__id values.
     */
    public static final String SQL_CREATE_INFORMATION_WITH_TAGS_VIEW =
        "CREATE VIEW information_with_tags_view AS " +
            "SELECT  information_item.description as information_item_description," +
            " information_item.type as information_item_type," +
            " information_item.title as information_item_title," +
            " information_item.photo_small as information_item_photo_small," +
            " information_item.photo_large as information_item_photo_large," +
            " information_item.photo_original as information_item_photo_original," +
            " information_item.address as information_item_address," +
            " information_item.latitude as information_item_latitude," +
            " information_item.longitude as information_item_longitude," +
            " information_item._id as _id," +
            " information_item.parent_id as information_item_parent_id," +
            " information_item.position as information_item_position," +
            " information_item.updated_at as information_item_updated_at," +
            " Tags._id as Tags__id," +
            " Tags.position as Tags_position," +
            " Tags.parent_id as Tags_parent_id," +
            " Tags.gadget_id as Tags_gadget_id," +
            " Tags.title as Tags_title," +
            " children_count.description as children_count_description," +
            " children_count.type as children_count_type," +
            " children_count.title as children_count_title," +
            " children_count.photo_small as children_count_photo_small," +
            " children_count.photo_large as children_count_photo_large," +
            " children_count.photo_original as children_count_photo_original," +
            " children_count.address as children_count_address," +
            " children_count.latitude as children_count_latitude," +
            " children_count.longitude as children_count_longitude," +
            " children_count._id as children_count__id," +
            " children_count.parent_id as children_count_parent_id," +
            " children_count.position as children_count_position," +
            " children_count.updated_at as children_count_updated_at" +
            " FROM information_item AS information_item" +
            " LEFT OUTER JOIN tags AS Tags ON Tags.parent_id = information_item._id" +
            " LEFT OUTER JOIN information_item AS children_count ON children_count.parent_id = information_item._id";

    /**
     * Inner join from sub_gadget to gadget on gadget_id, so a sub_gadget whose gadget_id matches
     * no gadget row is left out. gadget._id is a primary key, so each remaining sub_gadget gives
     * exactly one row, with the sub_gadget's own id as _id.
     */
    public static final String SQL_CREATE_SUBGADGET_WITH_GADGET =
        "CREATE VIEW subgadget_with_gadget AS " +
            "SELECT  sub_gadget._id as _id," +
            " sub_gadget.gadget_id as sub_gadget_gadget_id," +
            " sub_gadget.parent_gadget_id as sub_gadget_parent_gadget_id," +
            " sub_gadget.parent_id as sub_gadget_parent_id," +
            " Gadget._id as Gadget__id," +
            " Gadget.blocked as Gadget_blocked," +
            " Gadget.icon_small as Gadget_icon_small," +
            " Gadget.icon_large as Gadget_icon_large," +
            " Gadget.icon_original as Gadget_icon_original," +
            " Gadget.photo_small as Gadget_photo_small," +
            " Gadget.photo_large as Gadget_photo_large," +
            " Gadget.photo_original as Gadget_photo_original," +
            " Gadget.is_sub as Gadget_is_sub," +
            " Gadget.key as Gadget_key," +
            " Gadget.position as Gadget_position," +
            " Gadget.title as Gadget_title," +
            " Gadget.info_title as Gadget_info_title," +
            " Gadget.info_description as Gadget_info_description," +
            " Gadget.info_is_default_email as Gadget_info_is_default_email," +
            " Gadget.info_default_email as Gadget_info_default_email," +
            " Gadget.is_finished as Gadget_is_finished," +
            " Gadget.photo1_android_320 as Gadget_photo1_android_320," +
            " Gadget.photo1_android_480 as Gadget_photo1_android_480," +
            " Gadget.photo1_android_800 as Gadget_photo1_android_800," +
            " Gadget.photo1_android_1280 as Gadget_photo1_android_1280," +
            " Gadget.photo1_android_1920 as Gadget_photo1_android_1920," +
            " Gadget.photo1_android_2560 as Gadget_photo1_android_2560" +
            " FROM sub_gadget" +
            " AS sub_gadget JOIN gadget AS Gadget ON Gadget._id = sub_gadget.gadget_id";


    /**
     * Alias strings for subgadget_with_gadget. Each value must equal an alias in
     * SQL_CREATE_SUBGADGET_WITH_GADGET. Android's Cursor.getColumnIndex returns -1 for an absent
     * name and getColumnIndexOrThrow throws, so a mismatch after editing either side surfaces only
     * when a cursor is read.
     */
    public interface SubGadgetsWithGadgets {
        public interface SubGadget {
            /**
             * The view exposes sub_gadget._id under the bare name _id, the column name Android's
             * CursorAdapter requires.
             */
            public static final String ID = "_id";
            public static final String PARENT_ID = "sub_gadget_parent_id";
            public static final String PARENT_GADGET_ID = "sub_gadget_parent_gadget_id";
            public static final String GADGET_ID = "sub_gadget_gadget_id";
        }

        /**
         * Declared without public, but members of an interface are implicitly public and static,
         * so this nested interface is as visible as SubGadget.
         */
        interface Gadget {
            public static final String ID = "Gadget__id";
            public static final String KEY = "Gadget_key";
            public static final String TITLE = "Gadget_title";
            public static final String POSITION = "Gadget_position";
            public static final String IS_FINISHED = "Gadget_is_finished";
            public static final String IS_SUB = "Gadget_is_sub";
            public static final String ICON_SMALL = "Gadget_icon_small";
            public static final String ICON_LARGE= "Gadget_icon_large";
            public static final String ICON_ORIGINAL = "Gadget_icon_original";
            public static final String PHOTO_SMALL = "Gadget_photo_small";
            public static final String PHOTO_LARGE = "Gadget_photo_large";
            public static final String PHOTO_ORIGINAL = "Gadget_photo_original";
            /**
             * The constant names drop the 1 that the aliases keep: PHOTO_ANDROID_1280 reads
             * Gadget_photo1_android_1280.
             */
            public static final String PHOTO_ANDROID_1280 = "Gadget_photo1_android_1280";
            public static final String PHOTO_ANDROID_1920 = "Gadget_photo1_android_1920";
            public static final String PHOTO_ANDROID_2560 = "Gadget_photo1_android_2560";
            public static final String PHOTO_ANDROID_320 = "Gadget_photo1_android_320";
            public static final String PHOTO_ANDROID_480 = "Gadget_photo1_android_480";
            public static final String PHOTO_ANDROID_800 = "Gadget_photo1_android_800";
            public static final String BLOCKED = "Gadget_blocked";
            public static final String INFO_TITLE = "Gadget_info_title";
            public static final String INFO_DESCRIPTION = "Gadget_info_description";
            public static final String INFO_DEFAULT_EMAIL = "Gadget_info_default_email";
            public static final String INFO_IS_DEFAULT_EMAIL = "Gadget_info_is_default_email";
        }
    }
    /**
     * Alias strings for about_us_location_by_gadget_id. Location columns carry the
     * about_us_locations_ prefix and item columns the about_us_item_ prefix.
     */
    public interface LocationsFromGadgetId {
        interface AboutUsItem {
            public static final String ID = "about_us_item__id";
            public static final String PARENT_ID = "about_us_item_parent_id";
            public static final String DESCRIPTION = "about_us_item_description";
            public static final String POSITION = "about_us_item_position";
            public static final String UPDATED_AT = "about_us_item_updated_at";
            public static final String URL = "about_us_item_url";
        }

        interface AboutUsLocations {
            /**
             * The location id is the view's bare _id, so AboutUsItem.ID holds the prefixed item id
             * instead.
             */
            public static final String ID = "_id";
            public static final String TITLE = "about_us_locations_title";
            public static final String ADDRESS = "about_us_locations_address";
            public static final String LATITUDE = "about_us_locations_latitude";
            public static final String LONGITUDE = "about_us_locations_longitude";
            public static final String WEBSITE = "about_us_locations_website";
            /**
             * The alias keeps the camel-cased parentId of the source column.
             */
            public static final String PARENT_ID = "about_us_locations_parentId";
        }
    }
    /**
     * Same item columns as LocationsFromGadgetId.AboutUsItem, joined here with contacts and
     * socials instead of locations.
     */
    public interface ContactsAndSocialsFromGadgetId {
        interface AboutUsItem {
            public static final String ID = "about_us_item__id";
            public static final String PARENT_ID = "about_us_item_parent_id";
            public static final String DESCRIPTION = "about_us_item_description";
            public static final String POSITION = "about_us_item_position";
            public static final String UPDATED_AT = "about_us_item_updated_at";
            public static final String URL = "about_us_item_url";
        }

        /**
         * LABEL reads the title column and VALUE the val column, so the constant names differ from
         * the table's column names.
         */
        interface ContactsAndSocials {
            public static final String ID = "_id";
            public static final String PARENT_ID = "contacts_and_socials_parentId";
            public static final String ITEM_TYPE = "contacts_and_socials_item_type";
            public static final String TYPE = "contacts_and_socials_type";
            public static final String LABEL = "contacts_and_socials_title";
            public static final String VALUE = "contacts_and_socials_val";
        }
    }
    /**
     * Alias strings for information_with_tags_view, where ID is the information item's bare _id.
     */
    public interface InformationWithTags {
        public static interface InformationItem {
            public static final String ID = "_id";
            public static final String PARENT_ID = "information_item_parent_id";
            public static final String POSITION = "information_item_position";
            public static final String DESCRIPTION = "information_item_description";
            public static final String TITLE = "information_item_title";
            public static final String TYPE = "information_item_type";
            public static final String PHOTO_SMALL = "information_item_photo_small";
            public static final String PHOTO_LARGE = "information_item_photo_large";
            public static final String PHOTO_ORIGINAL = "information_item_photo_original";
            public static final String ADDRESS = "information_item_address";
            public static final String LATITUDE = "information_item_latitude";
            public static final String LONGITUDE = "information_item_longitude";
            public static final String UPDATED_AT = "information_item_updated_at";
        }

        /**
         * TAG holds the tag's title column.
         */
        interface Tags {
            public static final String ID = "Tags__id";
            public static final String PARENT_ID = "Tags_parent_id";
            public static final String GADGET_ID = "Tags_gadget_id";
            public static final String POSITION = "Tags_position";
            public static final String TAG = "Tags_title";
        }

        /**
         * Same fields as InformationItem under the children_count_ prefix, holding one child's
         * values per view row; all are null when the item has no children.
         */
        public static interface ChildrenCount {
            public static final String ID = "children_count__id";
            public static final String PARENT_ID = "children_count_parent_id";
            public static final String POSITION = "children_count_position";
            public static final String DESCRIPTION = "children_count_description";
            public static final String TITLE = "children_count_title";
            public static final String TYPE = "children_count_type";
            public static final String PHOTO_SMALL = "children_count_photo_small";
            public static final String PHOTO_LARGE = "children_count_photo_large";
            public static final String PHOTO_ORIGINAL = "children_count_photo_original";
            public static final String ADDRESS = "children_count_address";
            public static final String LATITUDE = "children_count_latitude";
            public static final String LONGITUDE = "children_count_longitude";
            public static final String UPDATED_AT = "children_count_updated_at";
        }

    }

    /**
     * Column names for take_away_price_view. The view starts from every take_away_item and
     * left-joins its prices, its parent item and its child items. Prices and children multiply, so
     * an item with 2 prices and 3 children yields 6 rows sharing one _id, and an item with neither
     * yields a single row with null price and child columns. TakeAwayItem.PRICE is the item's own
     * price column, while the joined price row's amount is TakeAwayItemPrice.PRICE.
     */
    public interface TakeAwayPriceView {
        interface TakeAwayItem {
            public static final String ID = "_id";
            public static final String PARENT_ID = "take_away_item_parent_id";
            public static final String POSITION = "take_away_item_position";
            public static final String DESCRIPTION = "take_away_item_description";
            public static final String TITLE = "take_away_item_title";
            public static final String PRICE = "take_away_item_price";
            public static final String STATUS_NAME = "take_away_item_status_name";
            public static final String STATUS_ID = "take_away_item_status_id";
            public static final String TYPE = "take_away_item_type";
            public static final String PHOTO_SMALL = "take_away_item_photo_small";
            public static final String PHOTO_LARGE = "take_away_item_photo_large";
            public static final String PHOTO_ORIGINAL = "take_away_item_photo_original";
            public static final String PHOTO_ANDROID_1280 = "take_away_item_photo_android_1280";
            public static final String PHOTO_ANDROID_1920 = "take_away_item_photo_android_1920";
            public static final String PHOTO_ANDROID_2560 = "take_away_item_photo_android_2560";
            public static final String PHOTO_ANDROID_320 = "take_away_item_photo_android_320";
            public static final String PHOTO_ANDROID_480 = "take_away_item_photo_android_480";
            public static final String PHOTO_ANDROID_800 = "take_away_item_photo_android_800";
            public static final String VENDOR = "take_away_item_vendor";
            public static final String UPDATED_AT = "take_away_item_updated_at";
        }
        /**
         * Here the price row's id is prefixed, because TakeAwayItem already uses "_id". Compare
         * TakeAwaySubProductView.TakeAwayItemPrice.
         */
        interface TakeAwayItemPrice {
            public static final String ID = "take_away_item_price__id";
            public static final String PARENT_ID = "take_away_item_price_parent_id";
            public static final String NAME = "take_away_item_price_name";
            public static final String REMOTE_ID = "take_away_item_price_remote_id";
            public static final String PRICE = "take_away_item_price_price";
        }
        /**
         * Only the parent's title is selected. It is null when the item's parent_id matches no
         * take_away_item.
         */
        interface TakeAwayItemParent {
            public static final String TITLE = "take_away_item_parent_title";
        }
        /**
         * Every column here is null for an item with no children, because the join is a left outer
         * join.
         */
        interface TakeAwayItemChildren {
            public static final String ID = "take_away_item_children__id";
            public static final String PARENT_ID = "take_away_item_children_parent_id";
            public static final String POSITION = "take_away_item_children_position";
            public static final String DESCRIPTION = "take_away_item_children_description";
            public static final String TITLE = "take_away_item_children_title";
            public static final String PRICE = "take_away_item_children_price";
            public static final String STATUS_NAME = "take_away_item_children_status_name";
            public static final String STATUS_ID = "take_away_item_children_status_id";
            public static final String TYPE = "take_away_item_children_type";
            public static final String PHOTO_SMALL = "take_away_item_children_photo_small";
            public static final String PHOTO_LARGE = "take_away_item_children_photo_large";
            public static final String PHOTO_ORIGINAL = "take_away_item_children_photo_original";
            public static final String PHOTO_ANDROID_1280 = "take_away_item_children_photo_android_1280";
            public static final String PHOTO_ANDROID_1920 = "take_away_item_children_photo_android_1920";
            public static final String PHOTO_ANDROID_2560 = "take_away_item_children_photo_android_2560";
            public static final String PHOTO_ANDROID_320 = "take_away_item_children_photo_android_320";
            public static final String PHOTO_ANDROID_480 = "take_away_item_children_photo_android_480";
            public static final String PHOTO_ANDROID_800 = "take_away_item_children_photo_android_800";
            public static final String VENDOR = "take_away_item_children_vendor";
            public static final String UPDATED_AT = "take_away_item_children_updated_at";
        }
    }


    /**
     * Alias strings for take_away_subproduct_view, whose rows are price rows with their joined
     * subproduct.
     */
    public interface TakeAwaySubProductView {
        interface TakeAwayItemSubproduct {
            /**
             * Null when the price's parent_id matches no subproduct row.
             */
            public static final String ID = "take_away_item_subproduct__id";
            public static final String PARENT_ID = "take_away_item_subproduct_parent_id";
            public static final String NAME = "take_away_item_subproduct_name";
            public static final String IS_LIMITED = "take_away_item_subproduct_is_limited";
        }
        interface TakeAwayItemPrice {
            /**
             * Unlike TakeAwayPriceView.TakeAwayItemPrice, the price id in this view is the bare
             * "_id".
             */
            public static final String ID = "_id";
            /**
             * Same prefixed aliases as in TakeAwayPriceView.TakeAwayItemPrice; only ID differs
             * between the two interfaces.
             */
            public static final String PARENT_ID = "take_away_item_price_parent_id";
            public static final String NAME = "take_away_item_price_name";
            public static final String PRICE = "take_away_item_price_price";
            public static final String REMOTE_ID = "take_away_item_price_remote_id";
        }
    }
    //endregion
}
