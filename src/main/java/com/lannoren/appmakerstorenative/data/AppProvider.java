/*
 * Serves the app's SQLite tables, plus six read-only sources, through one ContentProvider under
 * AUTHORITY. Every request URI goes through the static UriMatcher. Each match code maps to a table
 * name, and the low four bits of the code tell getType whether it is an item or a dir. Item URIs
 * also narrow the statement to the numeric _id in their last segment. Options travel on the URI
 * itself: UriBuilder writes limit, groupBy and conflict-mode query parameters and a no-notify
 * fragment, and query, insert, bulkInsert, update and delete read them back. Writes all use the
 * helper's writable database; applyBatch and bulkInsert wrap their work in one transaction.
 */
package com.lannoren.appmakerstorenative.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * One provider instance serves all tables; the URI matcher and customTypes are static, so every
 * instance in the process shares them. Instance state is limited to the helper, the resolver and
 * the two default conflict modes. Adding a table takes a new pair of match codes, two addURI
 * lines, and a case in each of the five switches in query, bulkInsert, insert, update and delete.
 * A code left out of one switch makes that method throw IllegalArgumentException for the URI while
 * the others accept it.
 */
public class AppProvider extends ContentProvider {
    /**
     * Log tag; in the shown code it is used only when an insert conflict mode in a URI cannot be
     * parsed as an integer.
     */
    public static final String TAG = AppProvider.class.getSimpleName();
    /**
     * Authority string used in three places: every addURI registration, BASE_URI, and both MIME
     * types built in getType. As with any ContentProvider, it must equal the authority under which
     * the provider is registered, or content URIs built from BASE_URI never reach this class.
     */
    public static final String AUTHORITY = "com.lannoren.appmakerstorenative.appStarAuditApplication.provider.data";
    /**
     * Root of every URI the static helpers build: the content scheme, "://", then AUTHORITY, with
     * no path. Helpers append a table path, optionally an id, then query parameters or a fragment.
     */
    public static final Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
    /**
     * Suffix appended to the item MIME type in getType, giving "vnd.android.cursor.item/vnd." +
     * AUTHORITY + ".item" for any single-row URI.
     */
    public static final String SUBTYPE_ITEM = ".item";
    /**
     * Suffix for the dir MIME type, giving "vnd.android.cursor.dir/vnd." + AUTHORITY + ".dir" for
     * any table-level URI.
     */
    public static final String SUBTYPE_DIR = ".dir";

    // internal constants for uri matches
    protected static final int MATCH_TYPE_MASK = 0x0F;
    /**
     * These three values are the kinds stored in the low four bits of each match code and read
     * back by getType through MATCH_TYPE_MASK. ITEM marks a table path followed by a numeric id,
     * DIR marks a bare table path, and CUSTOM asks getType to look the code up in customTypes
     * instead of building a type.
     */
    protected static final int MATCH_TYPE_ITEM = 1;
    protected static final int MATCH_TYPE_DIR = 2;
    protected static final int MATCH_TYPE_CUSTOM = 3;
    /**
     * Match codes keep the kind in the low nibble and a distinct index above it. For example, 4098
     * is 0x1002, so 4098 & 0x0F = 2 (DIR), and 4113 is 0x1011, so 4113 & 0x0F = 1 (ITEM). Each
     * table's dir and item codes differ in the upper bits as well, so all codes stay unique. A new
     * code must keep a unique upper part and the right low nibble, or getType reports the wrong
     * kind.
     */
    protected static final int MATCH_CONTACTSANDSOCIALS_CONTENT_URI = 4098;
    protected static final int MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM = 4113;
    protected static final int MATCH_TAG_CONTENT_URI = 4130;
    protected static final int MATCH_TAG_CONTENT_URI_ITEM = 4145;
    protected static final int MATCH_ABOUTUSGADGETITEM_CONTENT_URI = 4162;
    protected static final int MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM = 4177;
    protected static final int MATCH_LOCATIONS_CONTENT_URI = 4194;
    protected static final int MATCH_LOCATIONS_CONTENT_URI_ITEM = 4209;
    protected static final int MATCH_QRCODEGADGETITEM_CONTENT_URI = 4226;
    protected static final int MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM = 4241;
    protected static final int MATCH_YOUTUBEGADGETITEM_CONTENT_URI = 4258;
    protected static final int MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM = 4273;
    protected static final int MATCH_YOUTUBECHANNEL_CONTENT_URI = 4290;
    protected static final int MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM = 4305;
    protected static final int MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI = 4322;
    protected static final int MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM = 4337;
    protected static final int MATCH_NEWSGADGETITEM_CONTENT_URI = 4354;
    protected static final int MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM = 4369;
    protected static final int MATCH_RADIOGADGETITEM_CONTENT_URI = 4386;
    protected static final int MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM = 4401;
    protected static final int MATCH_GOTOWEBGADGETITEM_CONTENT_URI = 4418;
    protected static final int MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM = 4433;
    protected static final int MATCH_EMPLOYEESGADGETITEM_CONTENT_URI = 4450;
    protected static final int MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM = 4465;
    protected static final int MATCH_GOODSGADGETITEM_CONTENT_URI = 4482;
    protected static final int MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM = 4497;
    protected static final int MATCH_BLOGGADGETITEM_CONTENT_URI = 4514;
    protected static final int MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM = 4529;
    protected static final int MATCH_TWITTERGADGETITEM_CONTENT_URI = 4546;
    protected static final int MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM = 4561;
    protected static final int MATCH_INFORMATIONGADGETITEM_CONTENT_URI = 4578;
    protected static final int MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM = 4593;
    protected static final int MATCH_PHOTOGADGETITEM_CONTENT_URI = 4610;
    protected static final int MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM = 4625;
    protected static final int MATCH_FLICKRGADGETITEM_CONTENT_URI = 4642;
    protected static final int MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM = 4657;
    protected static final int MATCH_FACEBOOKGADGETITEM_CONTENT_URI = 4674;
    protected static final int MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM = 4689;
    protected static final int MATCH_SUBGADGET_CONTENT_URI = 4706;
    protected static final int MATCH_SUBGADGET_CONTENT_URI_ITEM = 4721;
    protected static final int MATCH_GADGET_CONTENT_URI = 4738;
    protected static final int MATCH_GADGET_CONTENT_URI_ITEM = 4753;
    protected static final int MATCH_KEYVALUESAVEABLE_CONTENT_URI = 4770;
    protected static final int MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM = 4785;
    protected static final int MATCH_FORMEDITORGADGETITEM_CONTENT_URI = 4802;
    protected static final int MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM = 4817;
    protected static final int MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI = 4834;
    protected static final int MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM = 4849;
    protected static final int MATCH_EVENTSGADGETITEM_CONTENT_URI = 4866;
    protected static final int MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM = 4881;
    protected static final int MATCH_LINKSGADGETITEM_CONTENT_URI = 4898;
    protected static final int MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM = 4913;
    protected static final int MATCH_PODCASTSGADGETITEM_CONTENT_URI = 4930;
    protected static final int MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM = 4945;
    protected static final int MATCH_BOOKINGGADGETITEM_CONTENT_URI = 4962;
    protected static final int MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM = 4977;
    protected static final int MATCH_TAKEAWAYGADGETITEM_CONTENT_URI = 4994;
    protected static final int MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM = 5009;
    protected static final int MATCH_TAKEAWAYPRICE_CONTENT_URI = 5026;
    protected static final int MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM = 5041;
    protected static final int MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI = 5058;
    protected static final int MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM = 5073;
    protected static final int MATCH_TAKEAWAYCART_CONTENT_URI = 5090;
    protected static final int MATCH_TAKEAWAYCART_CONTENT_URI_ITEM = 5105;
    protected static final int MATCH_COUNTRYRESPONSE_CONTENT_URI = 5122;
    protected static final int MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM = 5137;
    protected static final int MATCH_LOGINUSER_CONTENT_URI = 5154;
    protected static final int MATCH_LOGINUSER_CONTENT_URI_ITEM = 5169;
    protected static final int MATCH_FORECASTGADGETITEM_CONTENT_URI = 5186;
    protected static final int MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM = 5201;
    protected static final int MATCH_STAMPGADGETITEM_CONTENT_URI = 5218;
    protected static final int MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM = 5233;
    protected static final int MATCH_POIGADGETITEM_CONTENT_URI = 5250;
    protected static final int MATCH_POIGADGETITEM_CONTENT_URI_ITEM = 5265;
    protected static final int MATCH_APPCONTENT_CONTENT_URI = 5282;
    protected static final int MATCH_APPCONTENT_CONTENT_URI_ITEM = 5297;
    protected static final int MATCH_APPSTATUSRESPONSE_CONTENT_URI = 5314;
    protected static final int MATCH_APPSTATUSRESPONSE_CONTENT_URI_ITEM = 5329;
    protected static final int MATCH_BANNER_CONTENT_URI = 5346;
    protected static final int MATCH_BANNER_CONTENT_URI_ITEM = 5361;
    protected static final int MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI = 5378;
    protected static final int MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM = 5393;
    protected static final int MATCH_CUSTOMFIELD_CONTENT_URI = 5410;
    protected static final int MATCH_CUSTOMFIELD_CONTENT_URI_ITEM = 5425;
    /**
     * The FLICKRITEM pair belongs to the flickr_data_items path and table, a different table from
     * the flickr_item one matched by the FLICKRGADGETITEM pair above.
     */
    protected static final int MATCH_FLICKRITEM_URI = 5442;
    protected static final int MATCH_FLICKRITEM_URI_ITEM = 5457;
    protected static final int MATCH_FORMEDITORITEMKEEP_CONTENT_URI = 5474;
    protected static final int MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM = 5489;
    protected static final int MATCH_NEWSITEM_CONTENT_URI = 5506;
    protected static final int MATCH_NEWSITEM_CONTENT_URI_ITEM = 5521;
    /**
     * The ISSUANCE pair belongs to the stamp_history_items path and table; the constant name and
     * the path differ, so search by the path when tracing it.
     */
    protected static final int MATCH_ISSUANCE_CONTENT_URI = 5538;
    protected static final int MATCH_ISSUANCE_CONTENT_URI_ITEM = 5553;
    protected static final int MATCH_TWITTERITEMRESPONSE_CONTENT_URI = 5570;
    protected static final int MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM = 5585;
    /**
     * From here on, each code has only a dir kind, for example 5602 & 0x0F = 2. None has an item
     * counterpart, and none of these codes appears in bulkInsert, insert, update or delete, so
     * these names can only be read through query.
     */
    protected static final int MATCH_TAKEAWAYPRICEVIEW_CONTENT_URI = 5602;
    protected static final int MATCH_TAKEAWAYSUBPRODUCTVIEW_CONTENT_URI = 5618;
    protected static final int MATCH_LOCATIONSFROMGADGETID_CONTENT_URI = 5634;
    protected static final int MATCH_CONTACTSANDSOCIALSFROMGADGETID_CONTENT_URI = 5650;
    protected static final int MATCH_INFORMATIONWITHTAGS_CONTENT_URI = 5666;
    protected static final int MATCH_SUBGADGETSWITHGADGETS_CONTENT_URI = 5682;
    /**
     * A single matcher built once by the static block below. A URI that fits no registration
     * yields UriMatcher.NO_MATCH (-1), which every switch in this class sends to its default
     * branch. Matching looks only at authority and path, so query parameters and the no-notify
     * fragment never change the code.
     */
    protected static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * MIME types for codes whose low nibble is MATCH_TYPE_CUSTOM, keyed by the full match code.
     * getType returns whatever is stored here, and SparseArray.get gives null for a key that was
     * never put.
     */
    protected static final SparseArray<String> customTypes = new SparseArray<>();

    /**
     * Helper created in onCreate; every request calls it for a readable or writable database. For
     * one SQLiteOpenHelper the database object is cached, so applyBatch's transaction and the
     * writes it triggers share one connection.
     */
    protected SQLiteOpenHelper dbHelper;
    /**
     * Resolver captured in onCreate and passed to notifyUri after each write that is not marked
     * no-notify.
     */
    protected ContentResolver contentResolver;

    /**
     * Conflict mode for bulkInsert when the URI carries no biMode parameter. REPLACE means rows
     * with a clashing unique key overwrite the old row instead of failing. The field is read on
     * every call, so changing it affects later requests only.
     */
    protected BulkInsertConflictMode defaultBulkInsertConflictMode = BulkInsertConflictMode.REPLACE;

    /**
     * Conflict mode for single inserts when the URI carries no icMode parameter.
     * SQLiteDatabase.CONFLICT_REPLACE makes insertWithOnConflict replace a row whose unique key
     * clashes.
     */
    protected int defaultInsertConflictMode = SQLiteDatabase.CONFLICT_REPLACE;

    static {
        // Each path segment registered here equals the table or source name that the CRUD switches
        // use for its code. "#" in UriMatcher matches one segment made only of digits, so "tags/7"
        // matches the item code while "tags/abc" matches nothing. The block registers 47 tables
        // with both a dir and an item path, and six more names with only a dir path.
        matcher.addURI(AUTHORITY, "contacts_and_socials", MATCH_CONTACTSANDSOCIALS_CONTENT_URI);
        matcher.addURI(AUTHORITY, "contacts_and_socials/#", MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "tags", MATCH_TAG_CONTENT_URI);
        matcher.addURI(AUTHORITY, "tags/#", MATCH_TAG_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "about_us_item", MATCH_ABOUTUSGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "about_us_item/#", MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "about_us_locations", MATCH_LOCATIONS_CONTENT_URI);
        matcher.addURI(AUTHORITY, "about_us_locations/#", MATCH_LOCATIONS_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "qr_code_item", MATCH_QRCODEGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "qr_code_item/#", MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM);
        // The path segment, like the table name, is gadget_item_you_tube, not a name built from
        // the constant name.
        matcher.addURI(AUTHORITY, "gadget_item_you_tube", MATCH_YOUTUBEGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "gadget_item_you_tube/#", MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "youtube_channel", MATCH_YOUTUBECHANNEL_CONTENT_URI);
        matcher.addURI(AUTHORITY, "youtube_channel/#", MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "youtube_channel_video", MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI);
        matcher.addURI(AUTHORITY, "youtube_channel_video/#", MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "news_gadget_item", MATCH_NEWSGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "news_gadget_item/#", MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "radio_item", MATCH_RADIOGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "radio_item/#", MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "gotoweb_item", MATCH_GOTOWEBGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "gotoweb_item/#", MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "employees_item", MATCH_EMPLOYEESGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "employees_item/#", MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "goods_item", MATCH_GOODSGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "goods_item/#", MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "blog_item", MATCH_BLOGGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "blog_item/#", MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "twitter_item", MATCH_TWITTERGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "twitter_item/#", MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "information_item", MATCH_INFORMATIONGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "information_item/#", MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "photo_item", MATCH_PHOTOGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "photo_item/#", MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "flickr_item", MATCH_FLICKRGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "flickr_item/#", MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "facebook_item", MATCH_FACEBOOKGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "facebook_item/#", MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "sub_gadget", MATCH_SUBGADGET_CONTENT_URI);
        matcher.addURI(AUTHORITY, "sub_gadget/#", MATCH_SUBGADGET_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "gadget", MATCH_GADGET_CONTENT_URI);
        matcher.addURI(AUTHORITY, "gadget/#", MATCH_GADGET_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "key_value_saveable", MATCH_KEYVALUESAVEABLE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "key_value_saveable/#", MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "form_editor_item", MATCH_FORMEDITORGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "form_editor_item/#", MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "form_editor_select_options", MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI);
        matcher.addURI(AUTHORITY, "form_editor_select_options/#", MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "events_gadget_item", MATCH_EVENTSGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "events_gadget_item/#", MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "links_item", MATCH_LINKSGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "links_item/#", MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "podcasts_item", MATCH_PODCASTSGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "podcasts_item/#", MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "booking_item", MATCH_BOOKINGGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "booking_item/#", MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "take_away_item", MATCH_TAKEAWAYGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "take_away_item/#", MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "take_away_item_price", MATCH_TAKEAWAYPRICE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "take_away_item_price/#", MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "take_away_item_subproduct", MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI);
        matcher.addURI(AUTHORITY, "take_away_item_subproduct/#", MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "take_away_item_cart", MATCH_TAKEAWAYCART_CONTENT_URI);
        matcher.addURI(AUTHORITY, "take_away_item_cart/#", MATCH_TAKEAWAYCART_CONTENT_URI_ITEM);
        // The COUNTRYRESPONSE pair registers the countries_list path; the switches use the same
        // string as the table name.
        matcher.addURI(AUTHORITY, "countries_list", MATCH_COUNTRYRESPONSE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "countries_list/#", MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "login_user", MATCH_LOGINUSER_CONTENT_URI);
        matcher.addURI(AUTHORITY, "login_user/#", MATCH_LOGINUSER_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "forecast_item", MATCH_FORECASTGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "forecast_item/#", MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "stamp_item", MATCH_STAMPGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "stamp_item/#", MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "poi_item", MATCH_POIGADGETITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "poi_item/#", MATCH_POIGADGETITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "app_content", MATCH_APPCONTENT_CONTENT_URI);
        matcher.addURI(AUTHORITY, "app_content/#", MATCH_APPCONTENT_CONTENT_URI_ITEM);
        // The APPSTATUSRESPONSE pair uses the app_status path and table.
        matcher.addURI(AUTHORITY, "app_status", MATCH_APPSTATUSRESPONSE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "app_status/#", MATCH_APPSTATUSRESPONSE_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "banner_images", MATCH_BANNER_CONTENT_URI);
        matcher.addURI(AUTHORITY, "banner_images/#", MATCH_BANNER_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "form_editor_conditional_logic", MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI);
        matcher.addURI(AUTHORITY, "form_editor_conditional_logic/#", MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "custom_end_user_fields", MATCH_CUSTOMFIELD_CONTENT_URI);
        matcher.addURI(AUTHORITY, "custom_end_user_fields/#", MATCH_CUSTOMFIELD_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "flickr_data_items", MATCH_FLICKRITEM_URI);
        matcher.addURI(AUTHORITY, "flickr_data_items/#", MATCH_FLICKRITEM_URI_ITEM);
        matcher.addURI(AUTHORITY, "form_editor_keep_after_submit", MATCH_FORMEDITORITEMKEEP_CONTENT_URI);
        matcher.addURI(AUTHORITY, "form_editor_keep_after_submit/#", MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "news_items", MATCH_NEWSITEM_CONTENT_URI);
        matcher.addURI(AUTHORITY, "news_items/#", MATCH_NEWSITEM_CONTENT_URI_ITEM);
        matcher.addURI(AUTHORITY, "stamp_history_items", MATCH_ISSUANCE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "stamp_history_items/#", MATCH_ISSUANCE_CONTENT_URI_ITEM);
        // The TWITTERITEMRESPONSE pair uses the twitter_users path and table, separate from
        // twitter_item.
        matcher.addURI(AUTHORITY, "twitter_users", MATCH_TWITTERITEMRESPONSE_CONTENT_URI);
        matcher.addURI(AUTHORITY, "twitter_users/#", MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM);
        // The six registrations below have no "/#" form, so an id appended to one of these paths
        // yields NO_MATCH and query throws.
        matcher.addURI(AUTHORITY, "take_away_price_view", MATCH_TAKEAWAYPRICEVIEW_CONTENT_URI);
        matcher.addURI(AUTHORITY, "take_away_subproduct_view", MATCH_TAKEAWAYSUBPRODUCTVIEW_CONTENT_URI);
        matcher.addURI(AUTHORITY, "about_us_location_by_gadget_id", MATCH_LOCATIONSFROMGADGETID_CONTENT_URI);
        matcher.addURI(AUTHORITY, "about_us_contacts_and_socials_by_gadget_id", MATCH_CONTACTSANDSOCIALSFROMGADGETID_CONTENT_URI);
        matcher.addURI(AUTHORITY, "information_with_tags_view", MATCH_INFORMATIONWITHTAGS_CONTENT_URI);
        matcher.addURI(AUTHORITY, "subgadget_with_gadget", MATCH_SUBGADGETSWITHGADGETS_CONTENT_URI);
    }

    /**
     * <p>Uris carrying this fragment don't notify observers on update/insert/delete.
     */
    @Deprecated
    public static final String FRAGMENT_NO_NOTIFY = "no-notify";

    /**
     * <p>Use UriBuilder.groupBy instead.
     */
    @Deprecated
    public static final String QUERY_GROUP_BY = "groupBy";

    /**
     * <p>Use UriBuilder.limit instead.
     */
    @Deprecated
    public static final String QUERY_LIMIT = "limit";

    /**
     * Runs once when the system creates the provider, before any request. getContext() is non-null
     * at this point, so the helper and resolver are ready for every later call.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Only constructs the helper; any database work happens when a request first asks the
        // helper for a readable or writable database.
        dbHelper = new DbHelper(context);
        // Kept so that write methods can notify without calling getContext() each time; query
        // still fetches the resolver through getContext().
        contentResolver = context.getContentResolver();
        // Returning true reports that the provider loaded; returning false would make the system
        // treat it as failed.
        return true;
    }

    /**
     * Derives the MIME type from the match code alone, so no database work is done. For "tags/7"
     * the code is 4145 (0x1031), and 4145 & 0x0F = 1 gives the item type. For "tags" the code is
     * 4130 (0x1022), which gives 2 and the dir type. Every item URI shares one item type and every
     * dir URI shares one dir type, so callers cannot tell tables apart by type.
     */
    @Override
    public String getType(Uri uri) {
        // An unregistered URI gives -1 here. -1 & 0x0F is 15, which matches no case, so the
        // default branch throws rather than returning null.
        int code = matcher.match(uri);
        String type;
        // Only the low nibble selects the branch; the upper bits matter only in the CUSTOM branch,
        // where the full code is the lookup key.
        switch (code & MATCH_TYPE_MASK) {
            case MATCH_TYPE_ITEM:
                // CURSOR_ITEM_BASE_TYPE is "vnd.android.cursor.item", so the result is
                // "vnd.android.cursor.item/vnd." + AUTHORITY + ".item".
                type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + SUBTYPE_ITEM;
                break;
            case MATCH_TYPE_DIR:
                type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + SUBTYPE_DIR;
                break;
            case MATCH_TYPE_CUSTOM:
                // Looks up the full code, not the masked value, because many codes share the same
                // low nibble. A code with no entry makes getType return null.
                type = customTypes.get(code);
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        return type;
    }

    /**
     * Resolves the table, adds the _id condition for item URIs, then runs one SQLiteQueryBuilder
     * query. Group-by and limit come from the URI's query parameters, not from the arguments.
     * Unlike the write methods, it accepts the six read-only sources as well. The returned cursor
     * is tied to the request URI for change notifications.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A new builder per call, so the table set in one request never leaks into another running
        // at the same time.
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        // Every case only sets the table, and item cases also extend selection and selectionArgs.
        // The query itself runs once after the switch.
        switch (matcher.match(uri)) {
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
                query.setTables("contacts_and_socials");
                break;
            // Item form of the table. concatenateWhere puts the caller's selection first and "_id
            // = ?" second, and appendSelectionArgs adds the id after the caller's arguments, so
            // the placeholders still line up. For example, selection "name = ?" with args {"a"} on
            // "contacts_and_socials/7" becomes "(name = ?) AND (_id = ?)" with args {"a", "7"}.
            // With a null selection it becomes "_id = ?" with args {"7"}.
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM:
                query.setTables("contacts_and_socials");
                // The id is bound as an argument here rather than written into the SQL. update and
                // delete instead inline it through composeIdSelection, so the two paths produce
                // differently shaped WHERE clauses.
                selection = concatenateWhere(selection, "_id = ?");
                // getLastPathSegment is the digit run that "#" matched. An appended query
                // parameter or fragment is not part of it, because those are not path segments.
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_TAG_CONTENT_URI:
                query.setTables("tags");
                break;
            case MATCH_TAG_CONTENT_URI_ITEM:
                query.setTables("tags");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
                query.setTables("about_us_item");
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("about_us_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The LOCATIONS pair reads the about_us_locations table;
            // about_us_location_by_gadget_id further down is a different, query-only source.
            case MATCH_LOCATIONS_CONTENT_URI:
                query.setTables("about_us_locations");
                break;
            case MATCH_LOCATIONS_CONTENT_URI_ITEM:
                query.setTables("about_us_locations");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_QRCODEGADGETITEM_CONTENT_URI:
                query.setTables("qr_code_item");
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("qr_code_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
                query.setTables("gadget_item_you_tube");
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("gadget_item_you_tube");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_YOUTUBECHANNEL_CONTENT_URI:
                query.setTables("youtube_channel");
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM:
                query.setTables("youtube_channel");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
                query.setTables("youtube_channel_video");
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM:
                query.setTables("youtube_channel_video");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_NEWSGADGETITEM_CONTENT_URI:
                query.setTables("news_gadget_item");
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("news_gadget_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_RADIOGADGETITEM_CONTENT_URI:
                query.setTables("radio_item");
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("radio_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
                query.setTables("gotoweb_item");
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("gotoweb_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
                query.setTables("employees_item");
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("employees_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_GOODSGADGETITEM_CONTENT_URI:
                query.setTables("goods_item");
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("goods_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_BLOGGADGETITEM_CONTENT_URI:
                query.setTables("blog_item");
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("blog_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_TWITTERGADGETITEM_CONTENT_URI:
                query.setTables("twitter_item");
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("twitter_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
                query.setTables("information_item");
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("information_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_PHOTOGADGETITEM_CONTENT_URI:
                query.setTables("photo_item");
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("photo_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // flickr_item is the table for the FLICKRGADGETITEM codes; the FLICKRITEM codes
            // further down use flickr_data_items.
            case MATCH_FLICKRGADGETITEM_CONTENT_URI:
                query.setTables("flickr_item");
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("flickr_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
                query.setTables("facebook_item");
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("facebook_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_SUBGADGET_CONTENT_URI:
                query.setTables("sub_gadget");
                break;
            case MATCH_SUBGADGET_CONTENT_URI_ITEM:
                query.setTables("sub_gadget");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_GADGET_CONTENT_URI:
                query.setTables("gadget");
                break;
            case MATCH_GADGET_CONTENT_URI_ITEM:
                query.setTables("gadget");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
                query.setTables("key_value_saveable");
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM:
                query.setTables("key_value_saveable");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
                query.setTables("form_editor_item");
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("form_editor_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
                query.setTables("form_editor_select_options");
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM:
                query.setTables("form_editor_select_options");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_EVENTSGADGETITEM_CONTENT_URI:
                query.setTables("events_gadget_item");
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("events_gadget_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_LINKSGADGETITEM_CONTENT_URI:
                query.setTables("links_item");
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("links_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
                query.setTables("podcasts_item");
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("podcasts_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
                query.setTables("booking_item");
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("booking_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
                query.setTables("take_away_item");
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("take_away_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_TAKEAWAYPRICE_CONTENT_URI:
                query.setTables("take_away_item_price");
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
                query.setTables("take_away_item_price");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
                query.setTables("take_away_item_subproduct");
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
                query.setTables("take_away_item_subproduct");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_TAKEAWAYCART_CONTENT_URI:
                query.setTables("take_away_item_cart");
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI_ITEM:
                query.setTables("take_away_item_cart");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // countries_list is both the registered path and the table for the COUNTRYRESPONSE
            // codes.
            case MATCH_COUNTRYRESPONSE_CONTENT_URI:
                query.setTables("countries_list");
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM:
                query.setTables("countries_list");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_LOGINUSER_CONTENT_URI:
                query.setTables("login_user");
                break;
            case MATCH_LOGINUSER_CONTENT_URI_ITEM:
                query.setTables("login_user");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_FORECASTGADGETITEM_CONTENT_URI:
                query.setTables("forecast_item");
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("forecast_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_STAMPGADGETITEM_CONTENT_URI:
                query.setTables("stamp_item");
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("stamp_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_POIGADGETITEM_CONTENT_URI:
                query.setTables("poi_item");
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI_ITEM:
                query.setTables("poi_item");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_APPCONTENT_CONTENT_URI:
                query.setTables("app_content");
                break;
            case MATCH_APPCONTENT_CONTENT_URI_ITEM:
                query.setTables("app_content");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_APPSTATUSRESPONSE_CONTENT_URI:
                query.setTables("app_status");
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI_ITEM:
                query.setTables("app_status");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The BANNER codes map to the banner_images table.
            case MATCH_BANNER_CONTENT_URI:
                query.setTables("banner_images");
                break;
            case MATCH_BANNER_CONTENT_URI_ITEM:
                query.setTables("banner_images");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
                query.setTables("form_editor_conditional_logic");
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM:
                query.setTables("form_editor_conditional_logic");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The CUSTOMFIELD codes map to the custom_end_user_fields table.
            case MATCH_CUSTOMFIELD_CONTENT_URI:
                query.setTables("custom_end_user_fields");
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI_ITEM:
                query.setTables("custom_end_user_fields");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The FLICKRITEM codes end in _URI rather than _CONTENT_URI but follow the same
            // dir/item pattern as the rest.
            case MATCH_FLICKRITEM_URI:
                query.setTables("flickr_data_items");
                break;
            case MATCH_FLICKRITEM_URI_ITEM:
                query.setTables("flickr_data_items");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
                query.setTables("form_editor_keep_after_submit");
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM:
                query.setTables("form_editor_keep_after_submit");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            case MATCH_NEWSITEM_CONTENT_URI:
                query.setTables("news_items");
                break;
            case MATCH_NEWSITEM_CONTENT_URI_ITEM:
                query.setTables("news_items");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The ISSUANCE codes read from stamp_history_items.
            case MATCH_ISSUANCE_CONTENT_URI:
                query.setTables("stamp_history_items");
                break;
            case MATCH_ISSUANCE_CONTENT_URI_ITEM:
                query.setTables("stamp_history_items");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The TWITTERITEMRESPONSE codes read from twitter_users, not from twitter_item.
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
                query.setTables("twitter_users");
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM:
                query.setTables("twitter_users");
                selection = concatenateWhere(selection, "_id = ?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;

            // The six sources from here on have only a dir code, so neither selection nor
            // selectionArgs is extended. The caller's selection reaches them unchanged, and an
            // item-style URI for them never gets this far because the matcher returns NO_MATCH.
            case MATCH_TAKEAWAYPRICEVIEW_CONTENT_URI:
                query.setTables("take_away_price_view");
                break;
            case MATCH_TAKEAWAYSUBPRODUCTVIEW_CONTENT_URI:
                query.setTables("take_away_subproduct_view");
                break;
            case MATCH_LOCATIONSFROMGADGETID_CONTENT_URI:
                query.setTables("about_us_location_by_gadget_id");
                break;
            case MATCH_CONTACTSANDSOCIALSFROMGADGETID_CONTENT_URI:
                query.setTables("about_us_contacts_and_socials_by_gadget_id");
                break;
            case MATCH_INFORMATIONWITHTAGS_CONTENT_URI:
                query.setTables("information_with_tags_view");
                break;
            case MATCH_SUBGADGETSWITHGADGETS_CONTENT_URI:
                query.setTables("subgadget_with_gadget");
                break;
            // Reached for NO_MATCH and for any registered code missing from this switch; the
            // exception carries the full URI, including query and fragment.
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Runs against the readable database. The group-by and limit strings come straight from
        // the URI's groupBy and limit parameters, and null when a parameter is absent, in which
        // case that clause is left out. The having argument is always null, so a grouped query
        // cannot filter on aggregates through this provider. For example,
        // contentUriWithLimit("tags", 20) reaches here with limit "20".
        Cursor c = query.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
                UriBuilder.getGroupBy(uri), null, sortOrder, UriBuilder.getLimit(uri));
        // Registers the exact request URI, fragment and parameters included, on the cursor. A
        // later notifyUri for a matching URI lets the cursor's observers know the data changed, so
        // lists backed by it can requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Runs the whole batch inside one transaction on the writable database. super.applyBatch
     * applies each operation, which calls back into insert, update or delete, and those use the
     * same cached database, so their writes join this transaction. If any operation throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every write of the batch.
     * Observers are still notified by each operation as it runs, before the commit here.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] res;
        // Must be obtained before beginTransaction, since the transaction belongs to this database
        // object.
        SQLiteDatabase sql = dbHelper.getWritableDatabase();
        sql.beginTransaction();
        try {
            // Called only after beginTransaction, so every operation's write happens inside the
            // open transaction.
            res = super.applyBatch(operations);
            // Marks success only after every operation returned; reaching endTransaction without
            // this call discards the work.
            sql.setTransactionSuccessful();
        } finally {
            // Always runs, so the transaction is closed even when an operation throws
            // OperationApplicationException or a runtime exception, which then propagates to the
            // caller.
            sql.endTransaction();
        }
        return res;
    }

    /**
     * Inserts every ContentValues of the array into one table inside a single transaction. It
     * returns how many rows SQLite accepted and notifies the table URI once at the end. Only dir
     * URIs are accepted; an item URI or one of the six query-only names throws. The conflict mode
     * comes from the URI's biMode parameter, or defaultBulkInsertConflictMode when that is absent.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        String table;
        // Only dir codes appear here, so the id segment of an item URI is never used when
        // inserting.
        switch (matcher.match(uri)) {
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
                table = "contacts_and_socials";
                break;
            case MATCH_TAG_CONTENT_URI:
                table = "tags";
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
                table = "about_us_item";
                break;
            case MATCH_LOCATIONS_CONTENT_URI:
                table = "about_us_locations";
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI:
                table = "qr_code_item";
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
                table = "gadget_item_you_tube";
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI:
                table = "youtube_channel";
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
                table = "youtube_channel_video";
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI:
                table = "news_gadget_item";
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI:
                table = "radio_item";
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
                table = "gotoweb_item";
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
                table = "employees_item";
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI:
                table = "goods_item";
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI:
                table = "blog_item";
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI:
                table = "twitter_item";
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
                table = "information_item";
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI:
                table = "photo_item";
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI:
                table = "flickr_item";
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
                table = "facebook_item";
                break;
            case MATCH_SUBGADGET_CONTENT_URI:
                table = "sub_gadget";
                break;
            case MATCH_GADGET_CONTENT_URI:
                table = "gadget";
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
                table = "key_value_saveable";
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
                table = "form_editor_item";
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
                table = "form_editor_select_options";
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI:
                table = "events_gadget_item";
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI:
                table = "links_item";
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
                table = "podcasts_item";
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
                table = "booking_item";
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
                table = "take_away_item";
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI:
                table = "take_away_item_price";
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
                table = "take_away_item_subproduct";
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI:
                table = "take_away_item_cart";
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI:
                table = "countries_list";
                break;
            case MATCH_LOGINUSER_CONTENT_URI:
                table = "login_user";
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI:
                table = "forecast_item";
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI:
                table = "stamp_item";
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI:
                table = "poi_item";
                break;
            case MATCH_APPCONTENT_CONTENT_URI:
                table = "app_content";
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI:
                table = "app_status";
                break;
            case MATCH_BANNER_CONTENT_URI:
                table = "banner_images";
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
                table = "form_editor_conditional_logic";
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI:
                table = "custom_end_user_fields";
                break;
            case MATCH_FLICKRITEM_URI:
                table = "flickr_data_items";
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
                table = "form_editor_keep_after_submit";
                break;
            case MATCH_NEWSITEM_CONTENT_URI:
                table = "news_items";
                break;
            case MATCH_ISSUANCE_CONTENT_URI:
                table = "stamp_history_items";
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
                table = "twitter_users";
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Parsed before the transaction opens, so an unknown biMode name throws from valueOf
        // without touching the database.
        BulkInsertConflictMode conflict = UriBuilder.getBulkInsertConflictMode(uri, defaultBulkInsertConflictMode);
        long id;
        int count = 0;
        // One transaction for the whole array makes the loop far cheaper than separate inserts and
        // commits all rows together.
        SQLiteDatabase sql = dbHelper.getWritableDatabase();
        sql.beginTransaction();
        // InsertHelper compiles its statements for this table, and the same helper is reused for
        // every row of the loop; it is tied to this database and must be closed in the finally
        // block.
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sql, table);
        try {
            // An empty array skips the loop, commits an empty transaction, still notifies
            // observers, and returns 0.
            for (ContentValues values : valuesArray) {
                // REPLACE runs INSERT OR REPLACE, so a row clashing on a unique key overwrites the
                // stored one. INSERT mode uses a plain insert, where such a clash makes that row
                // fail.
                if (conflict == BulkInsertConflictMode.REPLACE) {
                    id = ih.replace(values);
                } else {
                    id = ih.insert(values);
                }
                // InsertHelper reports a failed row as -1 instead of throwing. The loop continues
                // and only rows with a real id are counted; for example, three values with one
                // rejected row return 2, and the other two stay committed.
                if (id != -1) {
                    count++;
                }
            }
            // Reached only if no exception escaped the loop; failed single rows do not stop the
            // commit, because they were reported as -1.
            sql.setTransactionSuccessful();
        } finally {
            // The helper is closed before the transaction ends, on success and on failure alike,
            // so its compiled statements are released either way.
            ih.close();
            sql.endTransaction();
        }
        // Notification happens after the commit, once per call, and is skipped when the URI
        // carries the no-notify fragment.
        if (!ignoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }
        // Counts only rows that got an id, so it can be smaller than the array length; with
        // REPLACE, an overwritten row still counts as inserted.
        return count;
    }

    /**
     * Inserts one row into the table named by a dir URI and returns that URI with the new row id
     * appended. The conflict mode comes from the URI's icMode parameter, or
     * defaultInsertConflictMode. Item URIs and the six query-only names throw
     * IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        // The same dir-code-to-table mapping as bulkInsert; the two lists must be kept in step
        // when tables change.
        switch (matcher.match(uri)) {
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
                table = "contacts_and_socials";
                break;
            case MATCH_TAG_CONTENT_URI:
                table = "tags";
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
                table = "about_us_item";
                break;
            case MATCH_LOCATIONS_CONTENT_URI:
                table = "about_us_locations";
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI:
                table = "qr_code_item";
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
                table = "gadget_item_you_tube";
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI:
                table = "youtube_channel";
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
                table = "youtube_channel_video";
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI:
                table = "news_gadget_item";
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI:
                table = "radio_item";
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
                table = "gotoweb_item";
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
                table = "employees_item";
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI:
                table = "goods_item";
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI:
                table = "blog_item";
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI:
                table = "twitter_item";
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
                table = "information_item";
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI:
                table = "photo_item";
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI:
                table = "flickr_item";
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
                table = "facebook_item";
                break;
            case MATCH_SUBGADGET_CONTENT_URI:
                table = "sub_gadget";
                break;
            case MATCH_GADGET_CONTENT_URI:
                table = "gadget";
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
                table = "key_value_saveable";
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
                table = "form_editor_item";
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
                table = "form_editor_select_options";
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI:
                table = "events_gadget_item";
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI:
                table = "links_item";
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
                table = "podcasts_item";
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
                table = "booking_item";
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
                table = "take_away_item";
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI:
                table = "take_away_item_price";
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
                table = "take_away_item_subproduct";
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI:
                table = "take_away_item_cart";
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI:
                table = "countries_list";
                break;
            case MATCH_LOGINUSER_CONTENT_URI:
                table = "login_user";
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI:
                table = "forecast_item";
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI:
                table = "stamp_item";
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI:
                table = "poi_item";
                break;
            case MATCH_APPCONTENT_CONTENT_URI:
                table = "app_content";
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI:
                table = "app_status";
                break;
            case MATCH_BANNER_CONTENT_URI:
                table = "banner_images";
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
                table = "form_editor_conditional_logic";
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI:
                table = "custom_end_user_fields";
                break;
            case MATCH_FLICKRITEM_URI:
                table = "flickr_data_items";
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
                table = "form_editor_keep_after_submit";
                break;
            case MATCH_NEWSITEM_CONTENT_URI:
                table = "news_items";
                break;
            case MATCH_ISSUANCE_CONTENT_URI:
                table = "stamp_history_items";
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
                table = "twitter_users";
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // icMode holds an SQLiteDatabase conflict constant as a decimal string; for example,
        // contentUriInsert("tags", SQLiteDatabase.CONFLICT_IGNORE) carries icMode=4. A missing or
        // unparsable value falls back to the field default.
        int conflictMode = UriBuilder.getInsertConflictMode(uri, defaultInsertConflictMode);
        // insertWithOnConflict returns the new row id, or -1 when the insert fails. The result is
        // not checked, so -1 reaches the returned URI just like a real id.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, conflictMode);
        // Observers are told about the table URI the caller used, not the new item URI, and only
        // when the no-notify fragment is absent.
        if (!ignoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }
        // The id is added as one more path segment. For example, an insert on contentUri("tags")
        // that produced row 12 returns the tags URI followed by "/12", which matches the item code
        // again. The result is built on the request URI, so any parameters or fragment it carried
        // stay on it.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Updates rows of one table. A dir URI passes the caller's selection through unchanged, so a
     * null selection updates every row of the table. An item URI adds the id condition through
     * composeIdSelection. It returns the row count from SQLiteDatabase.update and notifies the
     * request URI unless it carries no-notify.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;
        switch (matcher.match(uri)) {
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
                table = "contacts_and_socials";
                break;
            // Item form: unlike query, the id is written into the SQL text as "_id=<digits>", and
            // selectionArgs stays as given. The id condition has no placeholder, so the caller's
            // "?" arguments still match their own placeholders in order. For example, selection
            // "name = ?" on "contacts_and_socials/7" becomes "_id=7 AND (name = ?)".
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM:
                table = "contacts_and_socials";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAG_CONTENT_URI:
                table = "tags";
                break;
            case MATCH_TAG_CONTENT_URI_ITEM:
                table = "tags";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
                table = "about_us_item";
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM:
                table = "about_us_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_LOCATIONS_CONTENT_URI:
                table = "about_us_locations";
                break;
            case MATCH_LOCATIONS_CONTENT_URI_ITEM:
                table = "about_us_locations";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI:
                table = "qr_code_item";
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM:
                table = "qr_code_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
                table = "gadget_item_you_tube";
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM:
                table = "gadget_item_you_tube";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI:
                table = "youtube_channel";
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM:
                table = "youtube_channel";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
                table = "youtube_channel_video";
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM:
                table = "youtube_channel_video";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI:
                table = "news_gadget_item";
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM:
                table = "news_gadget_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI:
                table = "radio_item";
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM:
                table = "radio_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
                table = "gotoweb_item";
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM:
                table = "gotoweb_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
                table = "employees_item";
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM:
                table = "employees_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI:
                table = "goods_item";
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM:
                table = "goods_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI:
                table = "blog_item";
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM:
                table = "blog_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI:
                table = "twitter_item";
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM:
                table = "twitter_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
                table = "information_item";
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM:
                table = "information_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI:
                table = "photo_item";
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM:
                table = "photo_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI:
                table = "flickr_item";
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM:
                table = "flickr_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
                table = "facebook_item";
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM:
                table = "facebook_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_SUBGADGET_CONTENT_URI:
                table = "sub_gadget";
                break;
            case MATCH_SUBGADGET_CONTENT_URI_ITEM:
                table = "sub_gadget";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_GADGET_CONTENT_URI:
                table = "gadget";
                break;
            case MATCH_GADGET_CONTENT_URI_ITEM:
                table = "gadget";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
                table = "key_value_saveable";
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM:
                table = "key_value_saveable";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
                table = "form_editor_item";
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM:
                table = "form_editor_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
                table = "form_editor_select_options";
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM:
                table = "form_editor_select_options";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI:
                table = "events_gadget_item";
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM:
                table = "events_gadget_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI:
                table = "links_item";
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM:
                table = "links_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
                table = "podcasts_item";
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM:
                table = "podcasts_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
                table = "booking_item";
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM:
                table = "booking_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
                table = "take_away_item";
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
                table = "take_away_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI:
                table = "take_away_item_price";
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
                table = "take_away_item_price";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
                table = "take_away_item_subproduct";
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
                table = "take_away_item_subproduct";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI:
                table = "take_away_item_cart";
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI_ITEM:
                table = "take_away_item_cart";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI:
                table = "countries_list";
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM:
                table = "countries_list";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_LOGINUSER_CONTENT_URI:
                table = "login_user";
                break;
            case MATCH_LOGINUSER_CONTENT_URI_ITEM:
                table = "login_user";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI:
                table = "forecast_item";
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM:
                table = "forecast_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI:
                table = "stamp_item";
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM:
                table = "stamp_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI:
                table = "poi_item";
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI_ITEM:
                table = "poi_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_APPCONTENT_CONTENT_URI:
                table = "app_content";
                break;
            case MATCH_APPCONTENT_CONTENT_URI_ITEM:
                table = "app_content";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI:
                table = "app_status";
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI_ITEM:
                table = "app_status";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_BANNER_CONTENT_URI:
                table = "banner_images";
                break;
            case MATCH_BANNER_CONTENT_URI_ITEM:
                table = "banner_images";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
                table = "form_editor_conditional_logic";
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM:
                table = "form_editor_conditional_logic";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI:
                table = "custom_end_user_fields";
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI_ITEM:
                table = "custom_end_user_fields";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FLICKRITEM_URI:
                table = "flickr_data_items";
                break;
            case MATCH_FLICKRITEM_URI_ITEM:
                table = "flickr_data_items";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
                table = "form_editor_keep_after_submit";
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM:
                table = "form_editor_keep_after_submit";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_NEWSITEM_CONTENT_URI:
                table = "news_items";
                break;
            case MATCH_NEWSITEM_CONTENT_URI_ITEM:
                table = "news_items";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_ISSUANCE_CONTENT_URI:
                table = "stamp_history_items";
                break;
            case MATCH_ISSUANCE_CONTENT_URI_ITEM:
                table = "stamp_history_items";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
                table = "twitter_users";
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM:
                table = "twitter_users";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Observers are notified even when count is 0, because the notification below does not
        // depend on the result.
        int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        // The request URI is used as given; an item update notifies the item URI, not the table
        // URI.
        if (!ignoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }
        return count;
    }

    /**
     * Deletes rows of one table, using the same table mapping and id handling as update. On a dir
     * URI with a null or empty selection, the statement has no WHERE clause and removes every row
     * of the table. It returns the count from SQLiteDatabase.delete and notifies the request URI
     * unless it carries no-notify.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        switch (matcher.match(uri)) {
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
                table = "contacts_and_socials";
                break;
            // As in update, the id from the path is inlined ahead of the caller's own selection,
            // and selectionArgs is passed on untouched.
            case MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM:
                table = "contacts_and_socials";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAG_CONTENT_URI:
                table = "tags";
                break;
            case MATCH_TAG_CONTENT_URI_ITEM:
                table = "tags";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
                table = "about_us_item";
                break;
            case MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM:
                table = "about_us_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_LOCATIONS_CONTENT_URI:
                table = "about_us_locations";
                break;
            case MATCH_LOCATIONS_CONTENT_URI_ITEM:
                table = "about_us_locations";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI:
                table = "qr_code_item";
                break;
            case MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM:
                table = "qr_code_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
                table = "gadget_item_you_tube";
                break;
            case MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM:
                table = "gadget_item_you_tube";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI:
                table = "youtube_channel";
                break;
            case MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM:
                table = "youtube_channel";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
                table = "youtube_channel_video";
                break;
            case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM:
                table = "youtube_channel_video";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI:
                table = "news_gadget_item";
                break;
            case MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM:
                table = "news_gadget_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI:
                table = "radio_item";
                break;
            case MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM:
                table = "radio_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
                table = "gotoweb_item";
                break;
            case MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM:
                table = "gotoweb_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
                table = "employees_item";
                break;
            case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM:
                table = "employees_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI:
                table = "goods_item";
                break;
            case MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM:
                table = "goods_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI:
                table = "blog_item";
                break;
            case MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM:
                table = "blog_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI:
                table = "twitter_item";
                break;
            case MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM:
                table = "twitter_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
                table = "information_item";
                break;
            case MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM:
                table = "information_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI:
                table = "photo_item";
                break;
            case MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM:
                table = "photo_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI:
                table = "flickr_item";
                break;
            case MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM:
                table = "flickr_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
                table = "facebook_item";
                break;
            case MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM:
                table = "facebook_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_SUBGADGET_CONTENT_URI:
                table = "sub_gadget";
                break;
            case MATCH_SUBGADGET_CONTENT_URI_ITEM:
                table = "sub_gadget";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_GADGET_CONTENT_URI:
                table = "gadget";
                break;
            case MATCH_GADGET_CONTENT_URI_ITEM:
                table = "gadget";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
                table = "key_value_saveable";
                break;
            case MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM:
                table = "key_value_saveable";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
                table = "form_editor_item";
                break;
            case MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM:
                table = "form_editor_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
                table = "form_editor_select_options";
                break;
            case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM:
                table = "form_editor_select_options";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI:
                table = "events_gadget_item";
                break;
            case MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM:
                table = "events_gadget_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI:
                table = "links_item";
                break;
            case MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM:
                table = "links_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
                table = "podcasts_item";
                break;
            case MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM:
                table = "podcasts_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
                table = "booking_item";
                break;
            case MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM:
                table = "booking_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
                table = "take_away_item";
                break;
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
                table = "take_away_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI:
                table = "take_away_item_price";
                break;
            case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
                table = "take_away_item_price";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
                table = "take_away_item_subproduct";
                break;
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
                table = "take_away_item_subproduct";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI:
                table = "take_away_item_cart";
                break;
            case MATCH_TAKEAWAYCART_CONTENT_URI_ITEM:
                table = "take_away_item_cart";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI:
                table = "countries_list";
                break;
            case MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM:
                table = "countries_list";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_LOGINUSER_CONTENT_URI:
                table = "login_user";
                break;
            case MATCH_LOGINUSER_CONTENT_URI_ITEM:
                table = "login_user";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI:
                table = "forecast_item";
                break;
            case MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM:
                table = "forecast_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI:
                table = "stamp_item";
                break;
            case MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM:
                table = "stamp_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI:
                table = "poi_item";
                break;
            case MATCH_POIGADGETITEM_CONTENT_URI_ITEM:
                table = "poi_item";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_APPCONTENT_CONTENT_URI:
                table = "app_content";
                break;
            case MATCH_APPCONTENT_CONTENT_URI_ITEM:
                table = "app_content";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI:
                table = "app_status";
                break;
            case MATCH_APPSTATUSRESPONSE_CONTENT_URI_ITEM:
                table = "app_status";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_BANNER_CONTENT_URI:
                table = "banner_images";
                break;
            case MATCH_BANNER_CONTENT_URI_ITEM:
                table = "banner_images";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
                table = "form_editor_conditional_logic";
                break;
            case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM:
                table = "form_editor_conditional_logic";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI:
                table = "custom_end_user_fields";
                break;
            case MATCH_CUSTOMFIELD_CONTENT_URI_ITEM:
                table = "custom_end_user_fields";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FLICKRITEM_URI:
                table = "flickr_data_items";
                break;
            case MATCH_FLICKRITEM_URI_ITEM:
                table = "flickr_data_items";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
                table = "form_editor_keep_after_submit";
                break;
            case MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM:
                table = "form_editor_keep_after_submit";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_NEWSITEM_CONTENT_URI:
                table = "news_items";
                break;
            case MATCH_NEWSITEM_CONTENT_URI_ITEM:
                table = "news_items";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_ISSUANCE_CONTENT_URI:
                table = "stamp_history_items";
                break;
            case MATCH_ISSUANCE_CONTENT_URI_ITEM:
                table = "stamp_history_items";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
                table = "twitter_users";
                break;
            case MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM:
                table = "twitter_users";
                selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Runs outside any transaction of its own; inside applyBatch it joins the batch
        // transaction, because the helper hands back the same database.
        int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        // A no-notify delete leaves any open cursors on this table unaware of the change until
        // something else triggers a notification.
        if (!ignoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }
        return count;
    }

    /**
     * Public and static so that code outside the provider can send the same notification with its
     * own resolver. Passing null as the observer excludes no observer, so every observer
     * registered on the URI is called. Under ContentResolver's rules, observers on ancestor URIs
     * registered with notifyForDescendants are called too.
     */
    public static void notifyUri(ContentResolver resolver, Uri uri) {
        resolver.notifyChange(uri, null);
        matcher.match(uri);
    }

    /**
     * Decides whether write methods skip notification; it delegates to UriBuilder.isIgnoreNotify,
     * so both paths share the same fragment test.
     */
    @Deprecated
    protected static boolean ignoreNotify(Uri uri) {
        return UriBuilder.isIgnoreNotify(uri);
    }

    /**
     * Same result as contentUri(path); both append the path to BASE_URI, skipping it when it is
     * null or empty.
     */
    @Deprecated
    public static Uri getContentUri(String path) {
        return new UriBuilder(BASE_URI).append(path).build();
    }

    /**
     * Builds a dir URI such as BASE_URI + "/tags", which matches the table's dir code in every
     * CRUD method.
     */
    public static Uri contentUri(String path) {
        return new UriBuilder(BASE_URI).append(path).build();
    }

    @Deprecated
    public static Uri getContentUri(String path, long id) {
        return new UriBuilder(BASE_URI).append(path).append(id).build();
    }

    /**
     * Builds an item URI; for example, ("tags", 7) gives BASE_URI + "/tags/7", which matches the
     * item code 4145. A negative id gives a segment starting with "-", which "#" does not match,
     * so such a URI throws in every method.
     */
    public static Uri contentUri(String path, long id) {
        return new UriBuilder(BASE_URI).append(path).append(id).build();
    }

    @Deprecated
    public static Uri getContentUri(String path, String id) {
        return new UriBuilder(BASE_URI).append(path).append(id).build();
    }

    /**
     * The id goes through append(String), which skips null or empty text, so ("tags", "") gives
     * the dir URI and operates on the whole table. A non-digit id yields a URI no registration
     * matches.
     */
    public static Uri contentUri(String path, String id) {
        return new UriBuilder(BASE_URI).append(path).append(id).build();
    }

    @Deprecated
    public static Uri getNoNotifyContentUri(String path) {
        return new UriBuilder(BASE_URI).append(path).noNotify().build();
    }

    /**
     * Dir URI carrying the no-notify fragment. It matches the same code as the plain URI, but
     * inserts, bulk inserts, updates and deletes through it send no change notification.
     */
    public static Uri contentUriNoNotify(String path) {
        return new UriBuilder(BASE_URI).append(path).noNotify().build();
    }

    @Deprecated
    public static Uri getNoNotifyContentUri(String path, long id) {
        return new UriBuilder(BASE_URI).append(path).append(id).noNotify().build();
    }

    /**
     * Item URI with the no-notify fragment; Uri.Builder places the fragment after the path, so the
     * id is still the last path segment.
     */
    public static Uri contentUriNoNotify(String path, long id) {
        return new UriBuilder(BASE_URI).append(path).append(id).noNotify().build();
    }

    /**
     * String-id form of the call above; an empty id again collapses to the dir URI.
     */
    public static Uri contentUriNoNotify(String path, String id) {
        return new UriBuilder(BASE_URI).append(path).append(id).noNotify().build();
    }

    @Deprecated
    public static Uri getContentUriGroupBy(String path, String groupBy) {
        return new UriBuilder(BASE_URI).append(path).groupBy(groupBy).build();
    }

    /**
     * Adds a groupBy parameter that query passes as the GROUP BY clause. Other methods ignore it.
     */
    public static Uri contentUriGroupBy(String path, String groupBy) {
        return new UriBuilder(BASE_URI).append(path).groupBy(groupBy).build();
    }

    @Deprecated
    public static Uri getContentWithLimitUri(String path, int limit) {
        return new UriBuilder(BASE_URI).append(path).limit(limit).build();
    }

    /**
     * Adds a limit parameter that query passes to SQLiteQueryBuilder. For example, limit 20 ends
     * the statement with LIMIT 20; insert, update and delete ignore it.
     */
    public static Uri contentUriWithLimit(String path, int limit) {
        return new UriBuilder(BASE_URI).append(path).limit(limit).build();
    }

    /**
     * Combines no-notify with an insert conflict mode, for a single insert that neither notifies
     * observers nor uses the default REPLACE mode.
     */
    public static Uri contentUriInsertNoNotify(String path, int conflictResolution) {
        return new UriBuilder(BASE_URI).append(path).noNotify().insertConflictMode(conflictResolution).build();
    }

    /**
     * Insert URI whose icMode parameter overrides defaultInsertConflictMode for that one call; the
     * value should be one of SQLiteDatabase's CONFLICT_ constants.
     */
    public static Uri contentUriInsert(String path, int conflictResolution) {
        return new UriBuilder(BASE_URI).append(path).insertConflictMode(conflictResolution).build();
    }

    /**
     * Bulk insert URI with no-notify and an explicit mode; the enum name is written, so INSERT
     * gives biMode=INSERT.
     */
    public static Uri contentUriBulkInsertNoNotify(String path, BulkInsertConflictMode conflict) {
        return new UriBuilder(BASE_URI).append(path).noNotify().bulkInsertMode(conflict).build();
    }

    /**
     * Bulk insert URI whose biMode overrides defaultBulkInsertConflictMode for that call only.
     */
    public static Uri contentUriBulkInsert(String path, BulkInsertConflictMode conflict) {
        return new UriBuilder(BASE_URI).append(path).bulkInsertMode(conflict).build();
    }

    /**
     * Starts a builder at BASE_URI for combinations the fixed helpers do not cover, such as limit
     * plus groupBy on one URI.
     */
    public static UriBuilder getUriBuilder() {
        return new UriBuilder(BASE_URI);
    }

    /**
     * Fluent wrapper around Uri.Builder that writes the provider's options into a URI, with static
     * readers that the provider uses to read them back. Writers and readers share the constants
     * below, so a key renamed in one place is renamed in both. Each instance wraps one mutable
     * builder; instance methods change it and return this, and build() can be called more than
     * once.
     */
    public static class UriBuilder {
        /**
         * Query parameter key for the row limit; the value is the decimal string of the int given
         * to limit().
         */
        public static final String QUERY_LIMIT = "limit";
        public static final String QUERY_GROUP_BY = "groupBy";
        /**
         * Query parameter key for a single insert's conflict mode, read by getInsertConflictMode.
         */
        public static final String QUERY_INSERT_CONFLICT_MODE = "icMode";
        /**
         * Query parameter key for the bulk insert mode; the value is a BulkInsertConflictMode
         * constant name.
         */
        public static final String QUERY_BULK_INSERT_CONFLICT_MODE = "biMode";
        /**
         * Fragment value that marks a URI as no-notify; isIgnoreNotify compares the whole fragment
         * against it.
         */
        public static final String FRAGMENT_NO_NOTIFY = "no-notify";

        /**
         * Mutable builder that every fluent call modifies in place; it is not copied on return.
         */
        private Uri.Builder uri;

        /**
         * buildUpon keeps the existing path, query and fragment, so later append calls add
         * segments after the existing path.
         */
        public UriBuilder(Uri uri) {
            this.uri = uri.buildUpon();
        }

        /**
         * Parses the text first; a string without a scheme still gives a builder, but its URI
         * would not reach this provider.
         */
        public UriBuilder(String uri) {
            this.uri = Uri.parse(uri).buildUpon();
        }

        /**
         * A null or empty path is skipped instead of adding an empty segment, so callers can pass
         * an optional path without checking it first.
         */
        public UriBuilder append(String path) {
            if (!TextUtils.isEmpty(path)) {
                uri.appendPath(path);
            }
            return this;
        }

        /**
         * The id becomes its decimal text, for example 42 becomes "42"; a negative id keeps its
         * minus sign, and "#" does not match such a segment.
         */
        public UriBuilder append(long id) {
            uri.appendPath(String.valueOf(id));
            return this;
        }

        /**
         * Sets the fragment, replacing any earlier one. Matching ignores the fragment, so the URI
         * still reaches the same table; only the notification decision changes.
         */
        public UriBuilder noNotify() {
            uri.fragment(FRAGMENT_NO_NOTIFY);
            return this;
        }

        /**
         * appendQueryParameter adds another entry on each call; because getQueryParameter returns
         * the first, a second limit() on the same builder is ignored by query.
         */
        public UriBuilder limit(int limit) {
            uri.appendQueryParameter(QUERY_LIMIT, String.valueOf(limit));
            return this;
        }

        /**
         * Stores the int as decimal text, which getInsertConflictMode parses back with
         * Integer.parseInt.
         */
        public UriBuilder insertConflictMode(int conflictMode) {
            uri.appendQueryParameter(QUERY_INSERT_CONFLICT_MODE, String.valueOf(conflictMode));
            return this;
        }

        /**
         * Writes the enum's name() so that valueOf in getBulkInsertConflictMode can restore the
         * exact constant.
         */
        public UriBuilder bulkInsertMode(BulkInsertConflictMode conflict) {
            uri.appendQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE, conflict.name());
            return this;
        }

        /**
         * The value is encoded by appendQueryParameter and decoded by getQueryParameter, so a
         * clause with spaces or commas arrives unchanged in query.
         */
        public UriBuilder groupBy(String groupBy) {
            uri.appendQueryParameter(QUERY_GROUP_BY, groupBy);
            return this;
        }

        /**
         * Each call builds a new Uri from the current state, so further fluent calls after build()
         * do not affect URIs already returned.
         */
        public Uri build() {
            return uri.build();
        }

        /**
         * Returns the live inner builder, not a copy; changes made through it show up in later
         * build() results of this UriBuilder.
         */
        public Uri.Builder raw() {
            return uri;
        }

        /**
         * True only when the fragment is exactly "no-notify"; a URI with no fragment gives null,
         * which fails the equals check, so notification stays on.
         */
        public static boolean isIgnoreNotify(Uri uri) {
            return FRAGMENT_NO_NOTIFY.equals(uri.getFragment());
        }

        /**
         * An absent or empty biMode gives defValue. Otherwise valueOf needs the exact constant
         * name, so "REPLACE" works, while "replace" or any unknown text throws
         * IllegalArgumentException from bulkInsert.
         */
        public static BulkInsertConflictMode getBulkInsertConflictMode(Uri uri, BulkInsertConflictMode defValue) {
            String mode = uri.getQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE);
            if (!TextUtils.isEmpty(mode)) {
                return BulkInsertConflictMode.valueOf(mode);
            }
            return defValue;
        }

        /**
         * Unlike the bulk mode, a bad value does not throw here. For example, icMode=abc is logged
         * and defValue is returned, so the insert quietly uses the provider's default mode.
         */
        public static int getInsertConflictMode(Uri uri, int defValue) {
            String mode = uri.getQueryParameter(QUERY_INSERT_CONFLICT_MODE);
            if (!TextUtils.isEmpty(mode)) {
                try {
                    return Integer.parseInt(mode);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "getInsertConflict parse mode error", e);
                }
            }
            return defValue;
        }

        /**
         * Returns the raw text or null. query hands it on without parsing, so a value such as
         * "10,5" becomes LIMIT 10,5 in the statement.
         */
        public static String getLimit(Uri uri) {
            return uri.getQueryParameter(QUERY_LIMIT);
        }

        /**
         * Returns the decoded groupBy text or null; null leaves the GROUP BY clause out of the
         * query.
         */
        public static String getGroupBy(Uri uri) {
            return uri.getQueryParameter(QUERY_GROUP_BY);
        }

        /**
         * Appends the id to any given URI, keeping its existing query and fragment; for example, a
         * no-notify dir URI plus 7 gives a no-notify item URI.
         */
        public static Uri contentUri(Uri uri, long id) {
            return new UriBuilder(uri).append(id).build();
        }

        /**
         * The string id is skipped when null or empty, leaving the given URI unchanged apart from
         * being rebuilt.
         */
        public static Uri contentUri(Uri uri, String id) {
            return new UriBuilder(uri).append(id).build();
        }

        /**
         * Marks an existing URI no-notify, replacing any fragment it already had.
         */
        public static Uri contentUriNoNotify(Uri uri) {
            return new UriBuilder(uri).noNotify().build();
        }

        /**
         * Adds the id segment and the no-notify fragment in one step.
         */
        public static Uri contentUriNoNotify(Uri uri, long id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        /**
         * String-id variant; an empty id adds no segment, so only the fragment changes.
         */
        public static Uri contentUriNoNotify(Uri uri, String id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        /**
         * Adds a limit to an existing URI; if the URI already has a limit parameter, the older one
         * stays first and still wins in query.
         */
        public static Uri contentUriWithLimit(Uri uri, int limit) {
            return new UriBuilder(uri).limit(limit).build();
        }

        /**
         * Adds a groupBy to an existing URI; as with limit, an existing groupBy parameter stays
         * first and takes precedence.
         */
        public static Uri contentUriGroupBy(Uri uri, String groupBy) {
            return new UriBuilder(uri).groupBy(groupBy).build();
        }

        /**
         * Adds no-notify and an insert conflict mode to any URI in one step.
         */
        public static Uri contentUriInsertNoNotify(Uri uri, int conflictResolution) {
            return new UriBuilder(uri).noNotify().insertConflictMode(conflictResolution).build();
        }

        /**
         * Adds only the insert conflict mode; notification behavior stays as the given URI has it.
         */
        public static Uri contentUriInsert(Uri uri, int conflictResolution) {
            return new UriBuilder(uri).insertConflictMode(conflictResolution).build();
        }

        /**
         * Adds no-notify and a bulk insert mode to any URI in one step.
         */
        public static Uri contentUriBulkInsertNoNotify(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).noNotify().bulkInsertMode(conflict).build();
        }

        /**
         * Adds only the bulk insert mode; the given URI's fragment, and so its notification
         * behavior, is kept.
         */
        public static Uri contentUriBulkInsert(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).bulkInsertMode(conflict).build();
        }
    }

    /**
     * Bulk insert strategies: INSERT uses a plain insert per row, REPLACE uses INSERT OR REPLACE.
     * Their names are the exact strings carried in the biMode parameter.
     */
    public enum BulkInsertConflictMode {
        INSERT,
        REPLACE
    }

    /**
     * Builds the WHERE clause for update and delete on item URIs. The id column and value come
     * first, and any caller selection follows in parentheses, so an OR inside it cannot escape the
     * id condition. For example, ("a = ? OR b = ?", "5", "_id") gives "_id=5 AND (a = ? OR b =
     * ?)". The id is inserted as plain text without quoting, so it is meant for the digit segments
     * the matcher accepts.
     */
    public static String composeIdSelection(String originalSelection, String id, String idColumn) {
        StringBuffer sb = new StringBuffer();
        // No spaces around "=" and no placeholder; callers keep their selectionArgs unchanged
        // because this part binds nothing.
        sb.append(idColumn).append('=').append(id);
        // A null or empty original selection adds nothing, so the clause is just "_id=5", limiting
        // the statement to that row.
        if (!TextUtils.isEmpty(originalSelection)) {
            sb.append(" AND (").append(originalSelection).append(')');
        }
        return sb.toString();
    }

    /**
     * Joins two WHERE fragments with AND, wrapping each in parentheses so that operator precedence
     * inside either part cannot change the meaning. When one side is null or empty the other is
     * returned as is. When both are empty the second is returned, which can itself be null or
     * empty, and leaves the query unfiltered.
     */
    public static String concatenateWhere(String first, String second) {
        String result;
        if (TextUtils.isEmpty(first)) {
            result = second;
        } else {
            if (TextUtils.isEmpty(second)) {
                result = first;
            } else {
                // For example, ("a = ? OR b = ?", "_id = ?") gives "(a = ? OR b = ?) AND (_id =
                // ?)", so the id filter applies to both alternatives.
                result = "(" + first + ") AND (" + second + ")";
            }
        }
        return result;
    }

    /**
     * Joins argument arrays in order, original values first, to match concatenateWhere, which puts
     * the original selection first. When one side is null or empty, the other array itself is
     * returned rather than a copy, and both empty returns newValues, possibly null.
     */
    public static String[] appendSelectionArgs(String[] originalValues, String[] newValues) {
        String[] result;
        // A zero-length original is treated like null, so no empty array is kept around when the
        // item id is the only argument.
        if (originalValues == null || originalValues.length == 0) {
            result = newValues;
        } else {
            if (newValues == null || newValues.length == 0) {
                result = originalValues;
            } else {
                // A new array is allocated only when both sides have values. For example, {"x"}
                // and {"7"} give {"x", "7"}, with "7" bound to the trailing "_id = ?".
                result = new String[originalValues.length + newValues.length];
                System.arraycopy(originalValues, 0, result, 0, originalValues.length);
                System.arraycopy(newValues, 0, result, originalValues.length, newValues.length);
            }
        }
        return result;
    }
}
