package com.lannoren.appmakerstorenative.data.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class BaseErrorRequestListenerTest {

    /** Writes down which call each failure turned into. */
    private static class Recorder extends BaseErrorRequestListener<Object> {
        String call;

        Recorder(Activity activity) {
            super(activity);
        }

        @Override
        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
            call = statusCode + " " + errorResponse.error.message;
        }

        @Override
        public void onNoNetwork() {
            call = "no network";
        }

        @Override
        public void onRequestSuccess(Object o) {
        }
    }

    private String callFor(SpiceException failure) {
        Recorder recorder = new Recorder(Robolectric.buildActivity(Activity.class).get());
        recorder.onRequestFailure(failure);
        return recorder.call;
    }

    private static SpiceException httpError(int status, String body) {
        Response response = new Response("https://backend.example/x", status, "Reason", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body.getBytes()));
        return new SpiceException(RetrofitError.httpError("https://backend.example/x", response, new GsonConverter(new Gson()), ErrorResponse.class));
    }

    @Test
    public void failuresBecomeNoNetworkOrTheStatusWithTheServersMessage() {
        assertEquals("no network", callFor(new NoNetworkException()));
        assertEquals("no network", callFor(new SpiceException(RetrofitError.networkError("https://backend.example/x", new IOException("refused")))));
        assertEquals("404 No app x", callFor(httpError(404, "{\"status\":404,\"error\":{\"code\":\"not_found\",\"message\":\"No app x\"}}")));
        assertEquals("502 502 Reason", callFor(httpError(502, "<html>bad gateway</html>")));
        assertEquals("0 broken", callFor(new SpiceException("broken")));
    }
}
