/*
 * Collects a new password twice in a dialog, checks it on the device and sends it to the server in
 * the background. The submit listener builds the checks on each tap, and only when all of them
 * pass does it disable the submit button and start the task with the stored login token. The
 * task's status code, read back on the main thread, picks the outcome: 200 dismisses the dialog,
 * and any other code re-enables the button with one of two error toasts. The button therefore
 * stays disabled only while a request is running.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Dialog that sets a new password for the logged-in user. The password goes to the same profile
 * update endpoint as the edit form, as the only field of the multipart body.
 */
public class LoginChangePassword extends DialogFragment {

    /**
     * Used by both the length check and its message, so a change here moves both: a 5-character
     * password fails and a 6-character one passes.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * A field rather than a local so the task can re-enable it after a failed request.
     */
    private Button buttonSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_change_password, container, false);
        getDialog().setTitle(getString(R.string.login_change_password));

        final MaterialEditText editTextPassword = (MaterialEditText) rootView.findViewById(R.id.edit_text_password);
        final MaterialEditText editTextPasswordConfirm = (MaterialEditText) rootView.findViewById(R.id.edit_text_password_confirm);

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonSubmit = (Button) rootView.findViewById(R.id.button_submit);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built anew on each tap, so each tap runs exactly these three checks against the
                // current text.
                MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
                validator.add(editTextPassword, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
                validator.add(editTextPassword, new MaterialEditTextMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, MIN_PASSWORD_LENGTH), MIN_PASSWORD_LENGTH));
                // Reads the password text when validation runs, not when the listener was made;
                // isEmpty is ignored, so an empty confirmation passes only when the password is
                // also empty, which the empty check above already rejects.
                validator.add(editTextPasswordConfirm, new METValidator(getString(R.string.login_passwords_do_not_match)) {
                    @Override
                    public boolean isValid(CharSequence text, boolean isEmpty) {
                        return text.toString().equals(editTextPassword.getText().toString());
                    }
                });
                if (validator.validate()) {
                    // Disabled before the task starts so a second tap cannot send another request;
                    // each branch of onPostExecute except success turns it back on.
                    buttonSubmit.setEnabled(false);
                    // The token is read at tap time; when it is null the request goes out with no
                    // Authorization header.
                    new LoginChangePasswordAsyncTask(getActivity(), DataStore.LoginUser.getToken())
                            .execute(editTextPassword.getText().toString());
                }
            }
        });

        return rootView;
    }

    /**
     * PUTs the new password and reports the outcome on the activity, which outlives the dialog.
     */
    private class LoginChangePasswordAsyncTask extends AsyncTask<String, Void, Integer> {
        /**
         * The two codes with their own outcome; any other value, including -1, falls to the
         * default branch.
         */
        private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;
        private static final int STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY = 422;

        /**
         * Also the source of the API version and app key resources that make up the URL in
         * doInBackground.
         */
        private Activity activity;
        private String token;

        public LoginChangePasswordAsyncTask(Activity activity, String token) {
            this.activity = activity;
            this.token = token;
        }

        @Override
        protected Integer doInBackground(String... passwords) {
            // Stays -1 when the request throws, which ends in the generic error.
            int statusCode = -1;
            // The path is built from two string resources: the API version and the app key.
            String url = "https://api.example/native/api/v" + activity.getString(R.string.api_version) +
                    "/apps/" + activity.getString(R.string.api_key) +
                    "/end_users/me/update.json";

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The body holds this single text part, so no other profile field is sent; UTF-8 keeps
            // non-ASCII passwords intact.
            builder.addTextBody("end_user[password]", passwords[0], ContentType.create("text/plain", Charset.forName("UTF-8")));

            HttpPut httpPut = new HttpPut(url);
            if (token != null) {
                httpPut.setHeader("Authorization", "Token token=" + token);
            }
            httpPut.setEntity(builder.build());
            try {
                // Any HTTP status, error statuses included, is returned as it is; only an
                // IOException leaves -1.
                HttpResponse response = new DefaultHttpClient().execute(httpPut);
                statusCode = response.getStatusLine().getStatusCode();
            } catch (IOException e) {
                // The stack trace is the only record of the failure; the user sees the generic
                // error toast.
                e.printStackTrace();
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            super.onPostExecute(statusCode);
            switch (statusCode) {
                case STATUS_CODE_RESPONSE_SUCCESS:
                    // Allows state loss because the answer can arrive after the activity has saved
                    // its state; the toast then goes through the activity, not the closed dialog.
                    dismissAllowingStateLoss();
                    Toaster.showShort(activity, R.string.login_password_changed);
                    break;
                case STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY:
                    // 422 means the server refused this password, so the user can change it and
                    // submit again.
                    buttonSubmit.setEnabled(true);
                    Toaster.showError(activity, R.string.login_password_is_not_accepted);
                    break;
                default:
                    buttonSubmit.setEnabled(true);
                    Toaster.showError(activity, R.string.please_fix_errors_and_try_again);
                    break;
            }
        }
    }
}
