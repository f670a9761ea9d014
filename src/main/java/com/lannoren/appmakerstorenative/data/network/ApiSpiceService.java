/*
 * Runs the app's Retrofit calls inside a RoboSpice background service. It registers
 * AppmakerstoreApi and points the adapter at that interface's BASE_URL. Traffic goes over an
 * OkHttp client with long timeouts and no logging, and JSON is converted by Gson, with Gadget, Tag
 * and SubGadget handled by custom deserializers.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class ApiSpiceService extends RetrofitGsonSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(AppmakerstoreApi.class);
    }

    @Override
    public int getThreadCount() {
        // At most three requests are processed at the same time.
        return 3;
    }

    @Override
    protected Converter createConverter() {
        GsonBuilder builder = new GsonBuilder();
        // Only these three types get custom handling; every other type falls back to Gson's
        // default reflective mapping.
        builder.registerTypeAdapter(DataStore.Gadget.class, new GadgetDeserializer());
        builder.registerTypeAdapter(DataStore.Tag.class, new TagDeserializer());
        builder.registerTypeAdapter(DataStore.SubGadget.class, new SubGadgetDeserializer());
        return new GsonConverter(builder.create());
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // 90 * 1000 ms is 90 seconds, and the same limit applies to reading and to connecting.
        okHttpClient.setReadTimeout(90 * 1000, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(90 * 1000, TimeUnit.MILLISECONDS);

        RestAdapter.Builder adapterBuilder = super.createRestAdapterBuilder();
        adapterBuilder.setClient(new OkClient(okHttpClient));
        adapterBuilder.setLogLevel(RestAdapter.LogLevel.NONE);

        return adapterBuilder;
    }

    @Override
    protected String getServerUrl() {
        return AppmakerstoreApi.BASE_URL;
    }

}
