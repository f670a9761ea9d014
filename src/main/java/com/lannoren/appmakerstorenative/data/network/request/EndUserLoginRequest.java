/*
 * Posts a JSON login body, built by the caller, to the end-user login endpoint along with the
 * app's API version and key, and returns the token response. Nothing is stored here; keeping the
 * token is left to whoever handles the response.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class EndUserLoginRequest extends RetrofitSpiceRequest<LoginUserTokenResponse, AppmakerstoreApi> {

    private final String json;
    private final String apiVersion;
    private final String appUid;

    public EndUserLoginRequest(Context context, String json) {
        super(LoginUserTokenResponse.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.json = json;
    }

    @Override
    public LoginUserTokenResponse loadDataFromNetwork() throws Exception {
        // The caller's JSON string is sent unchanged as UTF-8 bytes labelled application/json.
        TypedInput in = new TypedByteArray("application/json", json.getBytes("UTF-8"));

        return getService().endUserLogin(apiVersion, appUid, in);
    }
}
