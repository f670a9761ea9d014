/*
 * RoboSpice calls loadDataFromNetwork away from the UI. It fetches the list through Retrofit,
 * turns each country into a row, swaps the table's contents and hands the same list to the
 * listener.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentValues;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Replaces the stored countries with the server's list; the sign-up and profile forms read them
 * from the provider.
 */
public class CountriesListRequest extends RetrofitSpiceRequest<DataStore.CountryResponse.CountryResponseList, AppmakerstoreApi> {

    private final String apiVersion;
    private Context context;

    public CountriesListRequest(Context context) {
        super(DataStore.CountryResponse.CountryResponseList.class, AppmakerstoreApi.class);
        this.context = context;
        // The version is read once here from string resources and sent with the request.
        apiVersion = context.getString(R.string.api_version);
    }

    @Override
    public DataStore.CountryResponse.CountryResponseList loadDataFromNetwork() throws Exception {
        // If this call throws, nothing below runs, so the stored countries stay as they were.
        DataStore.CountryResponse.CountryResponseList result = getService().getCountryItems(apiVersion);

        // Rows are built before the delete, so a failing toValues also leaves the old rows in
        // place.
        ContentValues[] valuesArray = new ContentValues[result.size()];
        for (int i = 0; i < valuesArray.length; i++) {
            valuesArray[i] = result.get(i).toValues();
        }
        // As in AppStatusRequest, observers are told once, by the insert.
        context.getContentResolver().delete(AppProvider.contentUriNoNotify("countries_list"), null, null);
        context.getContentResolver().bulkInsert(AppProvider.contentUri("countries_list"), valuesArray);

        return result;
    }
}
