/*
 * Gson fills the four fields from a gadget's info object, and toValues adds them to a
 * ContentValues the caller already holds rather than a new one, so they join the gadget's own row.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

/**
 * The "info" block of a gadget, stored in the gadget row's info_* columns.
 */
public class Info {
    private String title;
    private String description;
    @SerializedName("is_default_email")
    private boolean isDefaultEmail;
    @SerializedName("default_email")
    private String defaultEmail;

    public void toValues(ContentValues values) {
        values.put("info_title", title);
        values.put("info_description", description);
        values.put("info_is_default_email", isDefaultEmail);
        values.put("info_default_email", defaultEmail);
    }
}
