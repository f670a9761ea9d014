/*
 * Fetches a widget's stamp items, using the token header when a token is given and the session id
 * otherwise. It then replaces that widget's stored stamp history with the issuances of the first
 * item. The constructor decides the mode once: a non-null token sets authorization, and
 * loadDataFromNetwork branches on that field.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentValues;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.stamp.Stamp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class StampItemsRequest extends RetrofitSpiceRequest<Stamp, AppmakerstoreApi> {
    private String authorization = null;
    private String apiVersion;
    private String appUid;
    private Context context;
    private long addedWidgetId;
    private String token;
    private String sessionId;

    public StampItemsRequest(Context context, String token, String sessionId, long addedWidgetId) {
        super(Stamp.class, AppmakerstoreApi.class);
        this.context = context;
        // When a token is given, the session id is discarded, so the token always takes priority
        // over the session.
        if (token != null) {
            this.authorization = "Token token=" + token;
            this.token = token;
        } else {
            this.sessionId = sessionId;
        }
        this.apiVersion = context.getString(R.string.api_version);
        this.appUid = context.getString(R.string.api_key);
        this.addedWidgetId = addedWidgetId;
    }

    @Override
    public Stamp loadDataFromNetwork() throws Exception {
        Stamp stamp;
        // authorization is non-null exactly when a token was given to the constructor.
        if (authorization != null) {
            stamp = getService().getStampItemsByToken(authorization, apiVersion, appUid, addedWidgetId);
        } else {
            stamp = getService().getStampItemsBySessionId(apiVersion, appUid, addedWidgetId, sessionId);
        }
        // Only the first item's issuances are stored; an empty item list throws
        // IndexOutOfBoundsException, which fails the request before anything is deleted.
        List<Stamp.Item.Issuance> issuances = stamp.getItems().get(0).getIssuances();
        ContentValues[] contentValuesArray = new ContentValues[issuances.size()];
        for(int i=0; i<issuances.size(); i++){
            // In session mode the token is null and is passed as null to each row.
            contentValuesArray[i] = issuances.get(i).toValues(token, addedWidgetId);
        }
        // The deletion only covers this widget's rows; the bulk insert then writes the new ones,
        // so after a success the history matches the reply.
        context.getContentResolver().delete(AppProvider.contentUriNoNotify("stamp_history_items"),
                "gadget_id = ?", new String[]{String.valueOf(addedWidgetId)});
        context.getContentResolver().bulkInsert(AppProvider.contentUri("stamp_history_items"),
                contentValuesArray);

        return stamp;
    }
}
