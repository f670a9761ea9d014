/*
 * Builds a RoboSpice request that submits the take-away cart as an order with the chosen payment
 * and an optional delivery address, and returns no data. The constructor reads the API version and
 * key from resources and calls saveSessionToken with the Context. loadDataFromNetwork runs later
 * without a Context, reads the session token back and passes everything to takeAwayProcessOrder.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.os.Bundle;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TakeAwayProcessCartRequest extends RetrofitSpiceRequest<Void, AppmakerstoreApi> {

    public static final String CACHE_KEY = TakeAwayProcessCartRequest.class.getCanonicalName();

    private String apiVersion;
    private String appUid;
    private final long widgetId;
    private String payment;
    private String authToken;
    private String mAddressStreet;
    private String mAddressCity;
    private String mAddressCountry;
    private String mAddressLatitude;
    private String mAddressLongitude;


    public TakeAwayProcessCartRequest(Context context, long widgetId, String payment, String authToken, Bundle argument) {
        super(Void.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.payment = payment;
        this.authToken = authToken;
        // A null Bundle or a missing key leaves the matching address field null, and that null is
        // passed unchanged to the API call.
        if (argument != null) {
            mAddressStreet = argument.getString("address_street", null);
            mAddressCity = argument.getString("address_city", null);
            mAddressCountry = argument.getString("address_country", null);
            mAddressLatitude = argument.getString("address_lat", null);
            mAddressLongitude = argument.getString("address_long", null);
        }

        DataStore.LoginUser.saveSessionToken(context);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        String apiSessionToken = DataStore.LoginUser.getSessionToken();
        // The auth token is sent with a "Token token=" prefix, so a null authToken becomes the
        // text "Token token=null".
        getService().takeAwayProcessOrder(
                apiVersion,
                appUid,
                widgetId,
                payment,
                apiSessionToken,
                "Token token=" + authToken,
                mAddressStreet,
                mAddressCity,
                mAddressCountry,
                mAddressLatitude,
                mAddressLongitude);

        return null;
    }
}
