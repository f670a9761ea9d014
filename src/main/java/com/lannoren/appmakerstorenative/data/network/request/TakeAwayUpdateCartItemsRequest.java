/*
 * Builds a RoboSpice request that sends changed cart contents for one take-away widget and returns
 * the cart as a TakeAwayCartItemsResponse. The caller supplies a TakeAwayUpdateCartEntity, and the
 * session token saved in the constructor is copied into it just before the API call.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayUpdateCartItemsRequest extends RetrofitSpiceRequest<TakeAwayCartItemsResponse, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayUpdateCartItemsRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private final long widgetId;
    private TakeAwayUpdateCartEntity entity;

    public TakeAwayUpdateCartItemsRequest(Context context, long widgetId, TakeAwayUpdateCartEntity entity) {
        super(TakeAwayCartItemsResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.entity = entity;
        DataStore.LoginUser.saveSessionToken(context);
    }

    @Override
    public TakeAwayCartItemsResponse loadDataFromNetwork() throws Exception {
        String apiSessionToken = DataStore.LoginUser.getSessionToken();
        // This writes into the caller's entity, so any other holder of the same object sees the
        // token afterwards. A null entity throws NullPointerException here.
        entity.apiSessionToken = apiSessionToken;
        return getService().takeAwayUpdateCartItems(apiVersion, appUid, widgetId, entity);
    }
}
