/*
 * Decides which screen goes into R.id.container once the app status request finishes. A failure
 * only shows a short toast. On success with protection off, the gadget list is shown at once. With
 * protection on, the stored login_user row is checked: a non-empty token is cached in DataStore
 * and leads to the gadget list, while no row or an empty or null token leads to the login screen.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;

public final class AppStatusRequestListener extends BaseErrorRequestListener<AppStatusResponse> {

    private Activity mActivity;
    private FragmentManager fragmentManager;

    public AppStatusRequestListener(Activity activity, FragmentManager fragmentManager) {
        super(activity);
        mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onRequestFailure(int errorCode, ErrorResponse errorResponse) {
        // Both the error code and the error response are ignored; every failure gives the same
        // toast.
        Toaster.showShort(mActivity, R.string.error_request_error);
    }

    @Override
    public void onRequestSuccess(AppStatusResponse statusResponse) {
        // Only a protected app looks for a stored login; otherwise the gadget list is shown
        // directly.
        if (statusResponse.isProtection()) {
            Cursor cursor = mActivity.getContentResolver().query(AppProvider.contentUri("login_user"), null, null,
                                                                 null, null);
            // Only the first row is read; an empty table is treated like having no token.
            if (cursor.moveToFirst()) {
                String token = cursor.getString(cursor.getColumnIndex("token"));
                // Putting the literal first means equals is safe on a null token, and the null
                // check covers that case too.
                if ("".equals(token) || token == null) {
                    // LoginFragment receives the gadget list's canonical class name, a null second
                    // argument and the response's can-register flag.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container,
                                     LoginFragment.newInstance(
                                             GadgetListFragment.class.getCanonicalName(),
                                             null, statusResponse.getCanRegister()))
                            .commit();
                } else {
                    // Stores the token in DataStore.LoginUser before the gadget list is shown.
                    DataStore.LoginUser.setToken(token);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, GadgetListFragment.newInstance())
                            .commit();
                }
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.container,
                                 LoginFragment.newInstance(
                                         GadgetListFragment.class.getCanonicalName(), null,
                                         statusResponse.getCanRegister()))
                        .commit();
            }
            // Runs after both branches, so the cursor is closed whichever screen was chosen.
            cursor.close();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, GadgetListFragment.newInstance())
                    .commit();
        }

    }
}
