/*
 * Builds a RoboSpice request that deletes one cart entry of a take-away widget, identified by its
 * item type and id, and returns no data. The session token is read from DataStore when the request
 * runs, and the item type is first turned into its plural path value.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayRemoveItemFromCartRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayRemoveItemFromCartRequest.class.getCanonicalName();

    private String itemType;
    private String apiVersion;
    private String appUid;
    private final long widgetId;
    private final long itemId;

    public TakeAwayRemoveItemFromCartRequest(Context context, long widgetId, String itemType, long itemId) {
        super(Void.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        String apiSessionToken = DataStore.LoginUser.getSessionToken();
        getService().takeAwayRemoveItemFromCart(apiVersion, appUid, widgetId, convertIteTypeToParam(itemType), itemId, apiSessionToken);

        return null;
    }

    /**
     * Maps a singular item type to its plural form, for example "size" to "sizes". Any other
     * value, such as "extra", falls back to "products", and a null itemType throws
     * NullPointerException in the switch.
     */
    private static String convertIteTypeToParam(String itemType) {
        switch (itemType) {
            case "product":
                return "products";
            case "size":
                return "sizes";
            case "subproduct":
                return "subproducts";
        }
        return "products";
    }
}
