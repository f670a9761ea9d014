/*
 * Sends a built multipart form for one gadget to the server's form_editor create_result endpoint
 * off the UI thread, then reports the outcome. onPreExecute shows a progress dialog.
 * doInBackground builds the URL from the api_version and api_key string resources and the gadget
 * id, adds a token Authorization header when a token was given, and returns the HTTP status, or -1
 * on an IOException. onPostExecute dismisses the dialog and shows a success alert titled with the
 * given title on 200, or an error toast otherwise. The error path casts the context to Activity,
 * so the context must be one.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class FormEditorSendRequestAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, Integer> {

    private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;

    private static final int STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY = 422;

    private static final int STATUS_CODE_RESPONSE_NOT_FOUND = 404;

    /**
     * -1 is never an HTTP status, so it marks a request that got no response at all.
     */
    private static final int STATUS_CODE_RESPONSE_ERROR = -1;

    private Context context;

    private long gadgetId;

    private String title;

    private String token;

    private ProgressDialog progressDialog;

    /**
     * With this constructor, token stays null and the request is sent without an Authorization
     * header.
     */
    public FormEditorSendRequestAsyncTask(Context context, long gadgetId, String title) {
        this.context = context;
        this.gadgetId = gadgetId;
        this.title = title;
    }

    public FormEditorSendRequestAsyncTask(Context context, long gadgetId, String title, String token) {
        this.context = context;
        this.gadgetId = gadgetId;
        this.title = title;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is kept in a field because onPostExecute must dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true); //close on button back
        progressDialog.setCanceledOnTouchOutside(false); //close on touch outside
        progressDialog.show();
        progressDialog.setContentView(R.layout.progressdialog);
    }

    @Override
    protected Integer doInBackground(MultipartEntityBuilder... multipartEntityBuilder) {
        publishProgress();
        // This stays at -1 unless execute returns a response.
        int result = STATUS_CODE_RESPONSE_ERROR;
        //request
        String url = "https://store-builder.example/native/api/v" + context.getString(R.string.api_version) +
                "/apps/" + context.getString(R.string.api_key) + "/gadgets/" +
                String.valueOf(gadgetId) + "/form_editor/create_result.json";
        // For gadget id 42, the path contains "/gadgets/42/form_editor/create_result.json".
        final HttpPost httpPost = new HttpPost(url);
        if (token != null) {
            httpPost.setHeader("Authorization", "Token token=" + token);
        }
        // Only the first builder is used; calling execute with no builders throws
        // ArrayIndexOutOfBoundsException here.
        HttpEntity httpEntity = multipartEntityBuilder[0].build();
        httpPost.setEntity(httpEntity);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // Any status, for example 500, is returned unchanged for onPostExecute to sort.
            result = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            // The exception is only printed, so the caller sees -1 and shows the error toast.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The progress dialog closes first, on every path, before any outcome is shown.
        progressDialog.dismiss();
        // Any status other than 200, such as 500, shows the send error.
        switch (result) {
            case STATUS_CODE_RESPONSE_SUCCESS:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title)
                        .setMessage(context.getString(R.string.data_sent_successfully))
                        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            case STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY:
                // The context is cast to Activity here; any other Context type throws
                // ClassCastException.
                Toaster.showError((Activity)context, context.getString(R.string.send_error));
                break;
            case STATUS_CODE_RESPONSE_NOT_FOUND:
                Toaster.showError((Activity)context, context.getString(R.string.send_error));
                break;
            case STATUS_CODE_RESPONSE_ERROR:
            default:
                Toaster.showError((Activity)context, context.getString(R.string.send_error));
                break;


        }
    }
}
