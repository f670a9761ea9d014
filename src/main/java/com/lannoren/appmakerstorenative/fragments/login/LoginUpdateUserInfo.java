package com.lannoren.appmakerstorenative.fragments.login;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Refreshes the stored profile from the server. The request itself writes login_user and
 * custom_end_user_fields, so screens see the new data through their loaders; on failure the
 * stored profile stays as it was.
 */
public class LoginUpdateUserInfo {

    private Context context;
    private String token;
    private AppSpiceManager spiceManager;

    public LoginUpdateUserInfo(Context context, String token, AppSpiceManager spiceManager) {
        this.context = context;
        this.token = token;
        this.spiceManager = spiceManager;
    }

    /**
     * Does nothing while no user is logged in.
     */
    public void updateUserFromServer() {
        if (token != null) {
            spiceManager.execute(new LoginShowProfileRequest(context, token), new RequestListener<DataStore.LoginUser>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // The stored profile is kept
                }

                @Override
                public void onRequestSuccess(DataStore.LoginUser loginUser) {
                    // Already stored by the request
                }
            });
        }
    }
}
