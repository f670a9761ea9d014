/*
 * Posts a take-away cart entry for a widget and returns the server's response. The constructor
 * saves a session token in DataStore. loadDataFromNetwork reads that token back and copies it into
 * the entity before sending, so the token is set on the entity only when the request runs.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayAddToCartRequest extends RetrofitSpiceRequest<TakeAwayAddToCartResponse, AppmakerstoreApi> {

    /**
     * The canonical class name, so every instance shares one cache key.
     */
    public static final String CACHE_KEY = TakeAwayAddToCartRequest.class.getCanonicalName();

    private final String apiVersion;
    private final String appUid;
    private final long widgetId;
    private final TakeAwayAddToCartEntity request;

    public TakeAwayAddToCartRequest(Context context, long widgetId, TakeAwayAddToCartEntity request) {
        super(TakeAwayAddToCartResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.request = request;
        // Runs on the thread that builds the request, before the request runs, so the token is
        // already saved when loadDataFromNetwork reads it.
        DataStore.LoginUser.saveSessionToken(context);
    }

    @Override
    public TakeAwayAddToCartResponse loadDataFromNetwork() throws Exception {
        // Writes into the entity the caller passed in, so the caller's object holds the session
        // token after this runs.
        request.apiSessionToken = DataStore.LoginUser.getSessionToken();
        return getService().takeAwayAddToCart(apiVersion, appUid, widgetId, request);
    }
}
