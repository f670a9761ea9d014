/*
 * Maps the app-status JSON onto fields through Gson, where fields without @SerializedName match
 * JSON keys of the same name, and turns them into a row for the app_status table. The annotated
 * column constants describe that table's schema, and toValues keys each value by them. The custom
 * field list is read from the JSON but not written by toValues, since CustomField rows are stored
 * in their own table.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;

@Table(AppStatusResponse.TABLE_NAME)
public class AppStatusResponse {

    private long id;
    private String viewuid;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("privacy_policy_text")
    private String privacyPolicyText;
    private String name;
    @SerializedName("updated_at")
    private long updatedAt;
    private boolean protection;
    /**
     * Boxed, so a missing can_register key stays null and toValues writes a null column value
     * instead of false.
     */
    @SerializedName("can_register")
    private Boolean canRegister;
    @SerializedName("is_cy_domain")
    private boolean isCyDomain;
    @SerializedName("custom_end_user_fields")
    private CustomField.CustomFieldsList customFieldsList;
    @SerializedName("paypal_client_id")
    private String paypalClientId;


    public long getId() {
        return id;
    }

    public String getViewuid() {
        return viewuid;
    }

    public long getUserId() {
        return userId;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isProtection() {
        return protection;
    }

    public Boolean getCanRegister() {
        return canRegister;
    }

    public boolean isCyDomain() {
        return isCyDomain;
    }

    public CustomField.CustomFieldsList getCustomFieldsList() {
        return customFieldsList;
    }

    /**
     * Builds one row from the parsed fields, keyed by the column constants below. The boolean
     * flags go into the INTEGER columns declared for them. The custom field list is left out here.
     */
    public ContentValues toValues() {
        ContentValues result = new ContentValues();
        result.put(ID, id);
        result.put(VIEWUID, viewuid);
        result.put(USER_ID, userId);
        result.put(PRIVACY_POLICY_TEXT, privacyPolicyText);
        result.put(NAME, name);
        result.put(UPDATED_AT, updatedAt);
        result.put(PROTECTION, protection);
        result.put(CAN_REGISTER, canRegister);
        result.put(IS_CY_DOMAIN, isCyDomain);
        result.put(PAYPAL_CLIENT_ID, paypalClientId);
        return result;
    }

    public static final String TABLE_NAME = "app_status";

    /**
     * The id is stored under "_id" rather than "id", so the JSON name and the column name differ.
     */
    @Column(type = Column.Type.INTEGER)
    public static final String ID = "_id";

    @Column(type = Column.Type.TEXT)
    public static final String VIEWUID = "viewuid";

    @Column(type = Column.Type.INTEGER)
    public static final String USER_ID = "user_id";

    @Column(type = Column.Type.TEXT)
    public static final String PRIVACY_POLICY_TEXT = "privacy_policy_text";

    @Column(type = Column.Type.TEXT)
    public static final String NAME = "name";

    @Column(type = Column.Type.INTEGER)
    public static final String UPDATED_AT = "updated_at";

    @Column(type = Column.Type.INTEGER)
    public static final String PROTECTION = "protection";

    @Column(type = Column.Type.INTEGER)
    public static final String CAN_REGISTER = "can_register";

    @Column(type = Column.Type.INTEGER)
    public static final String IS_CY_DOMAIN = "is_cy_domain";

    @Column(type = Column.Type.TEXT)
    public static final String PAYPAL_CLIENT_ID = "paypal_client_id";


    @URI
    public static final String CONTENT_URI = TABLE_NAME;
}
