/*
 * Shows a dialog that asks for an email address, checks it, and sends a password-reset request to
 * the backend on a background thread. onCreateView builds the form. The Continue click builds the
 * JSON body and starts LoginForgotAsyncTask. doInBackground performs the POST, keeps the raw
 * response body in answer and returns the HTTP status. onPostExecute runs on the main thread and
 * uses that status and body either to swap the dialog for a confirmation alert or to show an error
 * toast. The task is an inner (non-static) class so it can call the fragment's getString, isAdded
 * and getDialog.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgotFragment extends DialogFragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_forgot, container, false);
        getDialog().setTitle(getString(R.string.password_reset));

        final MaterialEditText editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);

        // On a dark app theme the email field's underline and text are set to white so they stay
        // readable.
        if (!AppContentSettings.getInstance().isLight()) {
            int white = getResources().getColor(R.color.white);
            editTextEmail.setBaseColor(white);
            editTextEmail.setTextColor(white);
        }

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        Button buttonContinue = (Button) rootView.findViewById(R.id.button_continue);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
                // Both validators are attached to the same field, and only the combined result of
                // validate() decides whether the request is sent.
                validator.add(editTextEmail, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
                validator.add(editTextEmail, new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
                if (validator.validate()) {
                    String request = "{\"end_user\" : {\"email\": " + JSONObject.quote(editTextEmail.getText().toString()) + "}}";
                    LoginForgotAsyncTask loginForgotAsyncTask = new LoginForgotAsyncTask();
                    loginForgotAsyncTask.execute(request);
                }
            }
        });

        return rootView;
    }

    public class LoginForgotAsyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread; AsyncTask runs these two in that order.
         */
        private String answer;
        public static final String ERROR = "error";
        public static final String MESSAGE = "message";
        public static final int CODE_RESPONSE_SUCCESS = 200;
        public static final int CODE_RESPONSE_NOT_FOUND = 404;

        @Override
        protected Integer doInBackground(String... strings) {
            // Stays -1 when the request throws an IOException, which matches neither handled code,
            // so onPostExecute then shows the request error.
            int statusCode = -1;
            try {
                // The endpoint is built from the api_version and api_key string resources, so an
                // api_version of 1 gives a path of the form
                // /native/api/v1/apps/<key>/end_users/forgot_password.json.
                String url = "https://" + "mobile-backend.example" + "/" +
                        "native" + "/api/" + "v" + getString(R.string.api_version) + "/" +
                        "apps" + "/" + getString(R.string.api_key) + "/" +
                        "end_users" + "/" +
                        "forgot_password" +".json";

                HttpPost post = new HttpPost(url);
                StringEntity postingString = new StringEntity(strings[0]);
                post.setEntity(postingString);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpResponse response = httpClient.execute(post);
                // The whole body is read whatever the status, so the 404 branch below can parse
                // the server's error message from answer.
                answer = EntityUtils.toString(response.getEntity());
                statusCode = response.getStatusLine().getStatusCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return statusCode;
        }


        @Override
        protected void onPostExecute(Integer statusCode) {
            super.onPostExecute(statusCode);
            // The dialog was cancelled while the request ran: there is nothing left to show.
            if (!isAdded()) {
                return;
            }

            try {
                // A status other than 200 or 404 (or none, when the request failed) shows the
                // request error.
                if (CODE_RESPONSE_SUCCESS == statusCode) {
                    // The email dialog is closed first, and then a separate AlertDialog on the
                    // activity confirms that reset instructions were emailed; its OK button only
                    // closes it.
                    getDialog().dismiss();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(getString(R.string.password_reset))
                            .setMessage(getString(R.string.instructions_to_reset_your_password_have_been_emailed_to_you_please_check_your_email))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                } else if (CODE_RESPONSE_NOT_FOUND == statusCode) {
                    // A 404 body is read as {"error":{"message":"..."}} and that message is
                    // toasted; if either key is missing a JSONException is thrown and nothing is
                    // shown.
                    JSONObject response = new JSONObject(answer);
                    JSONObject error = response.getJSONObject(ERROR);
                    Toaster.showError(getActivity(), error.getString(MESSAGE));
                } else {
                    Toaster.showError(getActivity(), R.string.error_request_error);
                }
            } catch (JSONException e) {
                // JSON parse failures are only logged, so the user sees no message for them.
                e.printStackTrace();
            }
        }
    }

}
