/*
 * Fetches a forecast for a latitude and longitude given as strings. Unlike the other requests, it
 * sends only the API version and no app key. The result is returned as is, and nothing is stored.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.forecast.ForecastItem;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ForecastRequest extends RetrofitSpiceRequest<ForecastItem, AppmakerstoreApi> {

    private final String apiVersion;
    private final String longitude;
    private final String latitude;

    public ForecastRequest(Context context, String latitude, String longitude) {
        super(ForecastItem.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public ForecastItem loadDataFromNetwork() throws Exception {
        // The latitude is passed before the longitude, in the opposite order to the fields above.
        return getService().getForecastItem(apiVersion, latitude, longitude);
    }
}
