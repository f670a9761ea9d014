/*
 * Checks how BaseErrorRequestListener sorts failed requests between its two callbacks. The
 * anonymous subclass writes each outcome into the reported field as "status code message", or as
 * "no network". httpFailure builds a Retrofit HTTP error from a status, reason and body, wrapped
 * in a NetworkException as RoboSpice would pass it. Each test feeds such exceptions to
 * onRequestFailure(SpiceException) and compares the reported string.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lannoren.appmakerstorenative.AppTestRunner;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;

/**
 * How a failed request reaches the listener's two callbacks.
 */
@RunWith(AppTestRunner.class)
public class BaseErrorRequestListenerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private String reported;

    private final BaseErrorRequestListener<Object> listener = new BaseErrorRequestListener<Object>(activity) {
        @Override
        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
            reported = statusCode + " " + errorResponse.error.code + " " + errorResponse.error.message;
        }

        @Override
        public void onNoNetwork() {
            reported = "no network";
        }

        @Override
        public void onRequestSuccess(Object o) {
        }
    };

    private static SpiceException httpFailure(int status, String reason, String body) {
        Response response = new Response("https://backend.example/x.json", status, reason,
                Collections.<Header>emptyList(), new TypedByteArray("application/json", body.getBytes()));
        // The Gson converter is what lets the listener read the JSON body as an ErrorResponse.
        return new NetworkException("failed", RetrofitError.httpError(response.getUrl(), response, new GsonConverter(new Gson()), Object.class));
    }

    @Test
    public void unreachableServersGoToOnNoNetwork() {
        // Both a NoNetworkException and a Retrofit network error caused by an IOException must
        // reach onNoNetwork.
        listener.onRequestFailure(new NoNetworkException());
        assertEquals("no network", reported);

        reported = null;
        // reported is reset first, so this assertion cannot pass on the value left by the earlier
        // call.
        listener.onRequestFailure(new NetworkException("failed", RetrofitError.networkError("https://backend.example/x.json", new IOException("refused"))));
        assertEquals("no network", reported);
    }

    @Test
    public void httpErrorsCarryTheStatusAndTheServersErrorOrTheStatusLine() {
        // A JSON body passes through its error code and message along with the HTTP status.
        listener.onRequestFailure(httpFailure(403, "Forbidden", "{\"status\":403,\"error\":{\"code\":\"app_blocked\",\"message\":\"Plan expired\"}}"));
        assertEquals("403 app_blocked Plan expired", reported);

        listener.onRequestFailure(httpFailure(502, "Bad Gateway", "<html>proxy</html>"));
        // A body that is not JSON gives a null code, and the message is built from the status and
        // reason: 502 and "Bad Gateway" give "502 Bad Gateway".
        assertEquals("502 null 502 Bad Gateway", reported);
    }

    @Test
    public void anyOtherFailureCarriesItsMessage() {
        // A failure that is not an HTTP error reports status 0, a null code and the exception's
        // own message.
        listener.onRequestFailure(new SpiceException("cache broken"));
        assertEquals("0 null cache broken", reported);
    }
}
