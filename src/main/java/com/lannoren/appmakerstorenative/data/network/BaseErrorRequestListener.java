package com.lannoren.appmakerstorenative.data.network;

import android.app.Activity;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns a failed request into one of two calls: onNoNetwork() when the server could not be
 * reached, or onRequestFailure(status, error) with the server's error body, which is never null
 * and always has an error.
 */
public abstract class BaseErrorRequestListener<T> implements RequestListener<T> {

    private final WeakReference<Activity> activityReference;
    private final Context context;

    public BaseErrorRequestListener(Activity activity) {
        activityReference = new WeakReference<>(activity);
        context = activity.getApplicationContext();
    }

    /**
     * Null once the activity is gone.
     */
    public Activity getActivity() {
        return activityReference.get();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        if (spiceException instanceof NoNetworkException) {
            onNoNetwork();
            return;
        }
        if (spiceException.getCause() instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) spiceException.getCause();
            Response response = error.getResponse();
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                onNoNetwork();
                return;
            }
            if (error.getKind() == RetrofitError.Kind.HTTP && response != null) {
                ErrorResponse errorResponse = null;
                try {
                    errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (RuntimeException e) {
                    // The body is not an error document, so the status line stands in for it
                }
                if (errorResponse == null || errorResponse.error == null) {
                    errorResponse = new ErrorResponse(response.getStatus() + " " + response.getReason());
                }
                onRequestFailure(response.getStatus(), errorResponse);
                return;
            }
        }
        onRequestFailure(0, new ErrorResponse(spiceException.getMessage()));
    }

    /**
     * Shows the server's message while the activity is there.
     */
    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
        Activity activity = getActivity();
        if (activity != null) {
            Toaster.showError(activity, errorResponse.error.message);
        }
    }

    /**
     * Shows that the server could not be reached while the activity is there.
     */
    public void onNoNetwork() {
        Activity activity = getActivity();
        if (activity != null) {
            Toaster.showError(activity, context.getString(R.string.error_request_error));
        }
    }
}
