/*
 * Wraps an Android Bundle with typed setters and getters for gadget navigation parameters, keeping
 * the key strings in one place. Instance getters delegate to the static ones, which can also read
 * any raw Bundle. They fall back to 0, false or null when the bundle is null, and through Bundle's
 * own defaults when a key is absent.
 */
package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;

public class GadgetParamBundle {

    private final static String PARAM_GADGET_ID="gadget_id";
    private final static String PARAM_PARENT_ID="param_id";
    private final static String PARAM_BUNDLE_TA="bundle_ta";
    private final static String PARAM_OPEN_STAMP="open_stamp";
    private final static String PARAM_CURRENT_ITEM_ID = "current_item_id";
    /**
     * Capacity 3 is only an initial size hint; more entries still fit.
     */
    private Bundle bundle = new Bundle(3);

    public GadgetParamBundle() {

    }

    public GadgetParamBundle(Bundle initBundle) {
        // Copies the entries, so later setters leave the caller's bundle unchanged; nested bundles
        // such as the one under PARAM_BUNDLE_TA stay shared, because Bundle's copy is shallow.
        bundle = new Bundle(initBundle);
    }

    public Bundle getBundle() {
        // Returns the live bundle rather than a copy, so setters called afterwards still show up
        // in it.
        return bundle;
    }

    public void setGadgetId(long id) {
        bundle.putLong(PARAM_GADGET_ID, id);
    }

    public void setParentId(long id) {
        bundle.putLong(PARAM_PARENT_ID, id);
    }

    public void setBundleTA(Bundle bundleTA) {
        bundle.putBundle(PARAM_BUNDLE_TA, bundleTA);
    }

    public void setOpenStamp() {
        bundle.putBoolean(PARAM_OPEN_STAMP, true);
    }

    public long getGadgetId() {
        return getGadgetId(bundle);
    }

    public long getParentId() {
        return getParentId(bundle);
    }

    public Bundle getBundleTA() {
        return getBundleTA(bundle);
    }

    public boolean getOpenStamp() {
        return getOpenStamp(bundle);
    }


    public static long getGadgetId(Bundle bundle) {
        return bundle != null ? bundle.getLong(PARAM_GADGET_ID) : 0;
    }

    public static long getParentId(Bundle bundle) {
        return bundle != null ? bundle.getLong(PARAM_PARENT_ID) : 0;
    }

    public static Bundle getBundleTA(Bundle bundle) {
        return bundle != null ? bundle.getBundle(PARAM_BUNDLE_TA) : null;
    }

    public static boolean getOpenStamp(Bundle bundle) {
        return bundle != null ? bundle.getBoolean(PARAM_OPEN_STAMP) : false;
    }

    public static long getCurrentItemId(Bundle bundle) {
        return bundle != null ? bundle.getLong(PARAM_CURRENT_ITEM_ID) : 0;
    }

    public void setCurrentItemId(long id) {
        bundle.putLong(PARAM_CURRENT_ITEM_ID, id);
    }
}
