package com.lannoren.appmakerstorenative;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile;
import com.lannoren.appmakerstorenative.utils.CursorUtils;

/**
 * Hosts the end user's screens in R.id.container: the profile, or the login screen first when
 * nobody is logged in. A login or sign-up made here goes on to the profile.
 */
public class ShowUserActivity extends BaseAppActivity implements LoginFragment.LoginListener {

    public static final String EXTRA_LOGIN = "login";

    public static void startWithLogin(Context context) {
        start(context, true);
    }

    public static void startShowProfile(Context context) {
        start(context, false);
    }

    private static void start(Context context, boolean login) {
        Intent intent = new Intent(context, ShowUserActivity.class);
        intent.putExtra(EXTRA_LOGIN, login);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_user);

        // After recreation the fragment manager restores the current screen itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (getIntent().getBooleanExtra(EXTRA_LOGIN, false)) {
                // No target fragment: onLoginSuccess opens the profile.
                fragment = LoginFragment.newInstance(null, null, canRegister());
            } else {
                fragment = LoginShowProfile.newInstance();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Sign-up is offered when the stored app status allows it.
     */
    private boolean canRegister() {
        Cursor cursor = getContentResolver().query(AppProvider.contentUri("app_status"),
                new String[]{"can_register"}, null, null, null);
        boolean canRegister = cursor.moveToFirst() && CursorUtils.getInt(cursor, "can_register") == 1;
        cursor.close();
        return canRegister;
    }

    @Override
    public void onLoginSuccess() {
        // A sign-up form sits on the back stack above the login screen; both are left behind.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoginShowProfile.newInstance())
                .commit();
    }
}
