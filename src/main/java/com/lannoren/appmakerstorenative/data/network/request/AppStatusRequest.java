/*
 * Fetches the app status and replaces the locally stored status row and custom end-user fields
 * with what the server returned. Each table is cleared before it is written. The deletes go
 * through contentUriNoNotify, while the status insert uses contentUri.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.AppStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.CustomField;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AppStatusRequest extends RetrofitSpiceRequest<AppStatusResponse, AppmakerstoreApi> {

    private final String apiVersion;
    private final String appUid;
    private Context context;

    public AppStatusRequest(Context context) {
        super(AppStatusResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.context = context;
    }

    @Override
    public AppStatusResponse loadDataFromNetwork() throws Exception {
        AppStatusResponse result = getService().getAppStatusRequest(apiVersion, appUid);

        // Deleting every row first keeps app_status at the one row inserted next.
        context.getContentResolver().delete(
                AppProvider.contentUriNoNotify("app_status"), null, null);
        context.getContentResolver().insert(
                AppProvider.contentUri("app_status"), result.toValues());

        // Cleared even when the response has no custom fields, so a null list leaves the table
        // empty.
        context.getContentResolver().delete(
                AppProvider.contentUriNoNotify("custom_end_user_fields"), null, null);

        CustomField.CustomFieldsList customFieldsList = result.getCustomFieldsList();
        if (customFieldsList != null) {
            customFieldsList.bulkInsert(context);
        }

        return result;
    }
}
