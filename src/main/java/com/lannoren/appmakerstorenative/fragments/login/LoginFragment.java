/*
 * Login screen fragment that runs either inside MainActivity, where it uses the app's colours and
 * registers with the activity as a StateFragment, or inside another activity, where it is inflated
 * with a light theme. The arguments set by newInstance carry the fragment to open after login, its
 * bundle, whether sign-up is offered, and whether to jump straight to sign-up. The login button
 * validates both fields and sends a JSON auth request through the spice manager.
 * LoginUserRequestListener handles the reply: on success it stores the token, optionally persists
 * it through the content provider, replaces the container with the target fragment and notifies a
 * LoginListener host. startProgress and stopProgress disable and re-enable the login button around
 * the request.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.EndUserLoginRequest;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

public class LoginFragment extends BaseAppFragment {

    /**
     * Implemented by a host activity that wants to be told about a successful login; it is called
     * at the end of onRequestSuccess, after any target-fragment transaction has been committed.
     */
    public interface LoginListener {
        void onLoginSuccess();
    }

    public static final String FRAGMENT = "fragment";
    public static final String BUNDLE = "bundle";
    public static final String OPEN_SIGN_UP = "open_sign_up";
    /**
     * Used as the state name passed to the activity, as the tag of the forgot-password dialog and
     * as the back-stack name for sign-up.
     */
    public static final String LOGIN = "login";
    /**
     * A 400 from the login request is shown as a wrong login or password rather than the server's
     * own message.
     */
    public static final int CODE_RESPONSE_BAD_REQUEST = 400;

    /**
     * Set in onCreateView; it gates the white field colours and the automatic opening of sign-up.
     */
    private boolean thisIsMainActivity;
    /**
     * Cached arguments bundle, read later by openSignUpFragment and by the success handler.
     */
    private Bundle bundle;
    private LoginSignUpFragment.StateFragment stateFragment;
    private CheckBox checkBoxRememberMe;
    private Button mButtonLogin;

    public static LoginFragment newInstance(String fragmentNameAfterLogin, Bundle fragmentBundleAfterLogin, boolean canRegister) {
        return newInstance(fragmentNameAfterLogin, fragmentBundleAfterLogin, canRegister, false);
    }

    public static LoginFragment newInstance(String fragmentNameAfterLogin, Bundle fragmentBundleAfterLogin, boolean canRegister, boolean openSignUp) {

        Bundle bundle = new Bundle();
        bundle.putBundle(BUNDLE, fragmentBundleAfterLogin);
        // This key is a plain literal rather than a constant and must match the read in
        // onCreateView.
        bundle.putBoolean("can_register", canRegister);
        bundle.putString(FRAGMENT, fragmentNameAfterLogin);
        bundle.putBoolean(OPEN_SIGN_UP, openSignUp);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Exact class comparison, so a host that is a subclass of MainActivity takes the else
        // branch.
        if (getActivity().getClass() == MainActivity.class) {
            view = inflater.inflate(R.layout.fragment_login, container, false);
            view.setBackgroundColor(AppContentSettings.getInstance().getBackgroundColor());

            getSupportActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);

            // The host activity is cast to StateFragment and told that the login form is showing;
            // an activity that does not implement it would throw ClassCastException here.
            stateFragment = (LoginSignUpFragment.StateFragment)getActivity();
            stateFragment.setFragment(LOGIN);
            thisIsMainActivity = true;
        } else {
            // Outside MainActivity the layout is always inflated with AppTheme_Light through a
            // wrapped context, and the white field colours below are skipped.
            Context ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Light);
            view = inflater.cloneInContext(ctw).inflate(R.layout.fragment_login, container, false);
            thisIsMainActivity = false;
        }

        final MaterialEditText editTextLogin = (MaterialEditText) view.findViewById(R.id.editTextLogin);
        final MaterialEditText editTextPassword = (MaterialEditText) view.findViewById(R.id.editTextPassword);

        checkBoxRememberMe = (CheckBox) view.findViewById(R.id.checkBox);
        Button buttonForgotPassword = (Button) view.findViewById(R.id.buttonForgotPassword);
        mButtonLogin = (Button) view.findViewById(R.id.buttonLogin);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
        bundle = getArguments();
        // The sign-up row is made visible and given its click handler only when can_register is
        // true.
        if (bundle.getBoolean("can_register")) {

            linearLayout.setVisibility(View.VISIBLE);
            Button buttonSignUp = (Button) view.findViewById(R.id.button_signup);
            buttonSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSignUpFragment();
                }
            });
        }

        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is created from its class name and shown on this fragment's manager
                // under the tag LOGIN.
                DialogFragment newFragment = (DialogFragment) DialogFragment.instantiate(getActivity(),
                        LoginForgotFragment.class.getCanonicalName());
                newFragment.show(getFragmentManager(), LOGIN);
            }
        });

        if (thisIsMainActivity && !AppContentSettings.getInstance().isLight()) {
            int white = getResources().getColor(R.color.white);
            editTextLogin.setBaseColor(white);
            editTextLogin.setTextColor(white);
            editTextPassword.setBaseColor(white);
            editTextPassword.setTextColor(white);

        }

        final MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
        // A single EmptyValidator instance is shared by both fields.
        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        validator.add(editTextLogin, emptyValidator);
        validator.add(editTextPassword, emptyValidator);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate() returns false when either field fails its check, and then no request
                // is sent.
                if (validator.validate()) {
                    String login = editTextLogin.getText().toString();
                    String password = editTextPassword.getText().toString();
                    loginStart(login, password);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is cleared in the arguments bundle before sign-up opens, so when this view is
        // created again, for example after Back, sign-up is not opened a second time.
        if (thisIsMainActivity && getArguments() != null
                && getArguments().getBoolean(OPEN_SIGN_UP, false)) {
            getArguments().putBoolean(OPEN_SIGN_UP, false);
            openSignUpFragment();
        }
    }

    private void openSignUpFragment() {
        // The sign-up fragment replaces the container and is added to the back stack, so Back
        // returns to login. newInstance never sets obligatory_fields, so for fragments built by it
        // this argument is null.
        getFragmentManager().beginTransaction()
                .replace(R.id.container,
                        LoginSignUpFragment.newInstance(bundle.getString(FRAGMENT), bundle.getBundle(BUNDLE), bundle.getStringArrayList("obligatory_fields")))
                .addToBackStack(LoginFragment.LOGIN).commit();
    }



    private void loginStart(String login, String password) {
        // Both values go through JSONObject.quote, so user u with password p"q gives
        // {"auth_data":{"login":"u", "password":"p\"q"}}.
        String request = "{\"auth_data\":{\"login\":" + JSONObject.quote(login) + ", " +
                "\"password\":" + JSONObject.quote(password) +
                "}}";
        // This disables the login button until a listener callback calls stopProgress.
        startProgress();
        EndUserLoginRequest endUserLoginRequest = new EndUserLoginRequest(getActivity(), request);
        getSpiceManager().execute(endUserLoginRequest, new LoginUserRequestListener(getActivity()));
    }

    private class LoginUserRequestListener extends BaseErrorRequestListener<LoginUserTokenResponse> {

        public LoginUserRequestListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onRequestFailure(int code, ErrorResponse errorResponse) {
            View view = getView();
            if (CODE_RESPONSE_BAD_REQUEST == code) {
                if (view != null) {
                    Snackbar.make(view, R.string.login_password_is_incorrect, Snackbar.LENGTH_LONG).show();
                }
            } else {
                if (view != null) {
                    Snackbar.make(view, errorResponse.error.message, Snackbar.LENGTH_LONG).show();
                }
            }
            stopProgress(false);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            // After the base class handles the no-network case, the login button is enabled again.
            stopProgress(false);
        }

        @Override
        public void onRequestSuccess(LoginUserTokenResponse loginUser) {
            String token = loginUser.getToken();
            stopProgress(false);

            // The token is kept in DataStore for the current session whether or not Remember me is
            // checked.
            DataStore.LoginUser.setToken(token);

            Activity activity = getActivity();
            // Remember me persists the token through the provider's login_user table. The first
            // row returned is updated by its _id, and a new row is inserted only when the query
            // returns no rows.
            if (checkBoxRememberMe.isChecked()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("token", token);
                Cursor cursor = activity.getContentResolver().query(AppProvider.contentUri("login_user"),
                        null, //projection,
                        null, //selection,
                        null, //selection arguments,
                        null); //sort order,

                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    activity.getContentResolver().update(AppProvider.contentUri("login_user"),
                            contentValues,
                            "_id = ?",
                            new String[]{id});
                } else {
                    activity.getContentResolver().insert(
                            AppProvider.contentUri("login_user"),
                            contentValues
                    );
                }
                cursor.close();
            }


            // With no target fragment name, no transaction happens and only the listener below
            // runs. With a name but no bundle, the fragment is created without arguments.
            Bundle fragmentBundle = bundle.getBundle(LoginFragment.BUNDLE);
            String fragmentName = bundle.getString(LoginFragment.FRAGMENT);

            if (fragmentName != null) {
                if (fragmentBundle == null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, Fragment.instantiate(activity, fragmentName)).commit();
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, Fragment.instantiate(activity, fragmentName, fragmentBundle)).commit();
                }
            }

            // This runs whether or not a target fragment was opened.
            if (activity instanceof LoginListener) {
                //if parent activity of this fragment implements LoginListener
                LoginListener loginListener = (LoginListener) activity;
                loginListener.onLoginSuccess();
            }
        }
    }

    @Override
    public void stopProgress(boolean empty) {
        super.stopProgress(empty);
        if (mButtonLogin != null) {
            mButtonLogin.setEnabled(true);
        }
    }

    @Override
    public void startProgress() {
        super.startProgress();
        if (mButtonLogin != null) {
            mButtonLogin.setEnabled(false);
        }
    }

}
