/*
 * Builds a RoboSpice request that asks the API for an invoice of a take-away widget's order and
 * returns no data.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayRequestInvoiceRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayRequestInvoiceRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private final long widgetId;
    private String authToken;

    public TakeAwayRequestInvoiceRequest(Context context, long widgetId, String authToken) {
        super(Void.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.authToken = authToken;
        // The constructor holds the Context, so the session token is stored here and read back
        // through getSessionToken when the request runs.
        DataStore.LoginUser.saveSessionToken(context);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        String apiSessionToken = DataStore.LoginUser.getSessionToken();
        // The auth token from the constructor goes out with a "Token token=" prefix alongside the
        // session token.
        getService().takeAwayRequestInvoice(
                apiVersion,
                appUid,
                widgetId,
                apiSessionToken,
                "Token token=" + authToken
        );

        return null;
    }
}
