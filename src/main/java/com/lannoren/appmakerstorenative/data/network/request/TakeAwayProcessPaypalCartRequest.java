/*
 * Builds a RoboSpice request that confirms a PayPal payment for one widget's take-away order, with
 * no result data. A session id given to the constructor is used as is. When it is null, the
 * constructor saves the stored session token and loadDataFromNetwork reads it back.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayProcessPaypalCartRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayProcessPaypalCartRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private final long widgetId;
    private String paypalPayment;
    private String sessionId;

    public TakeAwayProcessPaypalCartRequest(Context context, long widgetId, String paypalPayment, String sessionId) {
        super(Void.class, AppmakerstoreApi.class);
        this.sessionId = sessionId;
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.paypalPayment = paypalPayment;
        // Only the null case needs the saved token, so a supplied sessionId skips
        // saveSessionToken.
        if (sessionId == null) DataStore.LoginUser.saveSessionToken(context);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        String apiSessionToken = sessionId;
        if (sessionId == null)
            apiSessionToken = DataStore.LoginUser.getSessionToken();
        // The auth token is read from DataStore when the request runs rather than taken from the
        // caller, and it is sent with a "Token token=" prefix.
        String token = DataStore.LoginUser.getToken();
        getService().takeAwayConfirmPaypalOrder(
                apiVersion,
                appUid,
                widgetId,
                paypalPayment,
                apiSessionToken,
                "Token token=" + token
        );

        return null;
    }
}
