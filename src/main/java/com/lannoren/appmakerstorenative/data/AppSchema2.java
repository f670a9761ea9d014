package com.lannoren.appmakerstorenative.data;

/**
 * Column-name constants for views, grouped by view. Each nested interface names the columns of one
 * table as they appear in that view. Renaming a value breaks every cursor lookup that uses it.
 */
public interface AppSchema2 {
    /**
     * Subgadget rows joined with their gadget. Only the subgadget row keeps the bare "_id", and
     * gadget columns carry a "Gadget_" prefix so the two ids do not clash.
     */
    interface SubGadgetsWithGadgets2 {
        public interface SubGadget {
            public static final String ID = "_id";
            public static final String PARENT_ID = "sub_gadget_parent_id";
            public static final String PARENT_GADGET_ID = "sub_gadget_parent_gadget_id";
            public static final String GADGET_ID = "sub_gadget_gadget_id";
        }

        interface Gadget {
            /**
             * The double underscore comes from the "Gadget_" prefix plus the "_id" column name. It
             * is distinct from the subgadget's "_id".
             */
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
             * The Android photo variants use "photo1" in the column value while the constant names
             * omit it. Keep the value as it stands.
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
     * Locations view. The location row owns "_id" and the item columns are prefixed, so both ids
     * can be read from the same cursor.
     */
    interface LocationsFromGadgetId2 {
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
             * Plain "_id" is the id of the location row in this view.
             */
            public static final String ID = "_id";
            public static final String TITLE = "about_us_locations_title";
            public static final String ADDRESS = "about_us_locations_address";
            public static final String LATITUDE = "about_us_locations_latitude";
            public static final String LONGITUDE = "about_us_locations_longitude";
            public static final String WEBSITE = "about_us_locations_website";
            /**
             * Uses camel-case "parentId", unlike the snake_case "parent_id" in the other groups.
             */
            public static final String PARENT_ID = "about_us_locations_parentId";
        }
    }
    /**
     * Same item columns as LocationsFromGadgetId2.AboutUsItem, joined here with contacts and
     * socials instead of locations.
     */
    interface ContactsAndSocialsFromGadgetId2 {
        interface AboutUsItem {
            public static final String ID = "about_us_item__id";
            public static final String PARENT_ID = "about_us_item_parent_id";
            public static final String DESCRIPTION = "about_us_item_description";
            public static final String POSITION = "about_us_item_position";
            public static final String UPDATED_AT = "about_us_item_updated_at";
            public static final String URL = "about_us_item_url";
        }

        /**
         * Contacts and socials row, which owns "_id" in this view.
         */
        interface ContactsAndSocials {
            public static final String ID = "_id";
            public static final String PARENT_ID = "contacts_and_socials_parentId";
            public static final String ITEM_TYPE = "contacts_and_socials_item_type";
            public static final String TYPE = "contacts_and_socials_type";
            /**
             * LABEL maps to a column ending in "title".
             */
            public static final String LABEL = "contacts_and_socials_title";
            /**
             * VALUE maps to a column ending in "val".
             */
            public static final String VALUE = "contacts_and_socials_val";
        }
    }
    /**
     * Information items with their tags and child counts. Only the information item owns "_id".
     * Tags and ChildrenCount columns are prefixed.
     */
    interface InformationWithTags2 {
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

        interface Tags {
            public static final String ID = "Tags__id";
            public static final String PARENT_ID = "Tags_parent_id";
            public static final String GADGET_ID = "Tags_gadget_id";
            public static final String POSITION = "Tags_position";
            /**
             * TAG maps to the column "Tags_title".
             */
            public static final String TAG = "Tags_title";
        }

        /**
         * Mirrors the InformationItem fields under a "children_count_" prefix, so both sets can
         * sit in one cursor.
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
     * Take-away item view. The item row owns "_id". Prices, the parent title and children are
     * prefixed.
     */
    interface TakeAwayPriceView2 {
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
         * TakeAwaySubProductView2.TakeAwayItemPrice.
         */
        interface TakeAwayItemPrice {
            public static final String ID = "take_away_item_price__id";
            public static final String PARENT_ID = "take_away_item_price_parent_id";
            public static final String NAME = "take_away_item_price_name";
            public static final String REMOTE_ID = "take_away_item_price_remote_id";
            public static final String PRICE = "take_away_item_price_price";
        }
        /**
         * Only the parent's title is exposed in this view.
         */
        interface TakeAwayItemParent {
            public static final String TITLE = "take_away_item_parent_title";
        }
        /**
         * Child items repeat the TakeAwayItem fields under a "take_away_item_children_" prefix.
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
     * Subproduct view. Here the price row owns "_id" and the subproduct columns are prefixed.
     */
    interface TakeAwaySubProductView2 {
        interface TakeAwayItemSubproduct {
            public static final String ID = "take_away_item_subproduct__id";
            public static final String PARENT_ID = "take_away_item_subproduct_parent_id";
            public static final String NAME = "take_away_item_subproduct_name";
            public static final String IS_LIMITED = "take_away_item_subproduct_is_limited";
        }
        interface TakeAwayItemPrice {
            /**
             * Unlike TakeAwayPriceView2.TakeAwayItemPrice, the price id in this view is the bare
             * "_id".
             */
            public static final String ID = "_id";
            public static final String PARENT_ID = "take_away_item_price_parent_id";
            public static final String NAME = "take_away_item_price_name";
            public static final String PRICE = "take_away_item_price_price";
            public static final String REMOTE_ID = "take_away_item_price_remote_id";
        }
    }
}
