/*
 * Fetches the logged-in user's profile with a token header and stores it as the single login_user
 * row. An existing row is updated, and if there is none a new row is inserted. The custom end-user
 * fields table is then replaced with the profile's fields. Nothing is written when the server
 * returns no user.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.database.Cursor;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.CustomField;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LoginShowProfileRequest extends RetrofitSpiceRequest<DataStore.LoginUser, AppmakerstoreApi> {

    private Context context;
    private String token;

    private final String apiVersion;
    private final String appUid;

    public LoginShowProfileRequest(Context context, String token) {
        super(DataStore.LoginUser.class, AppmakerstoreApi.class);

        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);

        this.token = token;
        this.context = context;
    }

    @Override
    public DataStore.LoginUser loadDataFromNetwork() throws Exception {
        // The token is sent as "Token token=" followed by the token; a null token yields the text
        // "Token token=null".
        DataStore.LoginUser result = getService().getLoginUserItem(apiVersion, appUid, "Token token=" + token);

        // A null result skips every write, and the stored user and fields stay as they were.
        if (result != null) {
            Cursor cursor = context.getContentResolver().query(AppProvider.contentUri("login_user"),
                    null, null, null, null);
            // The first row is updated by its _id, which keeps login_user at one row; the table
            // gets a row inserted only when it is empty.
            if (cursor.moveToFirst()){
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                context.getContentResolver().update(AppProvider.contentUri("login_user"),
                        result.toValues(), "_id = ?", new String[] { id } );
            } else {
                context.getContentResolver().insert(AppProvider.contentUri("login_user"),
                        result.toValues());
            }
            cursor.close();

            // The old fields are cleared before the refill, so a profile with no custom field list
            // leaves the table empty.
            context.getContentResolver().delete(
                    AppProvider.contentUriNoNotify("custom_end_user_fields"), null, null);

            CustomField.CustomFieldsList customFieldsList = result.getCustomFieldsList();
            if (customFieldsList != null) {
                customFieldsList.bulkInsert(context);
            }
        }
        return result;
    }
}
