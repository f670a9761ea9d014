/*
 * Builds a RoboSpice request that loads the cart items of one take-away widget and returns them as
 * a TakeAwayCartItemsResponse. The constructor stores the session token using its Context, and
 * loadDataFromNetwork reads it back to send with the API version, key and widget id.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayShowCartItemsRequest extends RetrofitSpiceRequest<TakeAwayCartItemsResponse, AppmakerstoreApi> {

    /**
     * This value is the same for every instance of the class, so all such requests share one cache
     * key.
     */
    public static final String CACHE_KEY = TakeAwayShowCartItemsRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private final long widgetId;

    public TakeAwayShowCartItemsRequest(Context context, long widgetId) {
        super(TakeAwayCartItemsResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        DataStore.LoginUser.saveSessionToken(context);
    }

    @Override
    public TakeAwayCartItemsResponse loadDataFromNetwork() throws Exception {
        String apiSessionToken = DataStore.LoginUser.getSessionToken();
        return getService().takeAwayShowCartItems(apiVersion, appUid, widgetId, apiSessionToken);
    }
}
