/*
 * Registers a geofence around every stored POI, so entering one starts
 * PoiGeofenceTransitionsIntentService. initGeofences starts an asynchronous query of all POI rows
 * and passes the Google API client as the query cookie. When the query completes, the handler
 * first removes every geofence registered earlier with the same pending intent. Only in that
 * removal's result callback does it build the new geofences from the cursor and add them. The
 * cursor and client are kept in handler fields between the two callbacks, and the cursor is closed
 * once the result arrives.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class PoiGeofences {
    /**
     * Only the columns needed for a circular region and its request id.
     */
    private static final String[] PROJECTION = new String[] {
            "longitude",
            "latitude",
            "radius",
            "_id"
    };
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week; the product is computed in int and stays
     * below the int maximum before it is widened to long.
     */
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 7 * 24 * 60 * 60 * 1000;

    public static void initGeofences(Context context, GoogleApiClient googleApiClient) {
        final GeofenceAsyncQueryHandler handler = new GeofenceAsyncQueryHandler(context);
        // Token 0 is never inspected; the client passed as the cookie comes back in
        // onQueryComplete.
        handler.startQuery(0, googleApiClient, AppProvider.contentUri("poi_item"),
                PROJECTION, null, null, null);
    }

    /**
     * Advances with moveToNext from the cursor's current position, so it expects a fresh cursor
     * still before the first row; an empty cursor yields an empty list. Column indexes are looked
     * up once by name, not by projection order.
     */
    private static List<Geofence> getGeofencesList(Cursor c) {
        List<Geofence> result = new ArrayList<>(c.getCount());

        final int latitudeIndex = c.getColumnIndex("latitude");
        final int longitudeIndex = c.getColumnIndex("longitude");
        final int radiusIndex = c.getColumnIndex("radius");
        final int requestIdIndex = c.getColumnIndex("_id");

        while (c.moveToNext()) {
            // The row's _id becomes the request id, which the transition service later uses to
            // find the row again; the radius is read as a whole number of meters.
            result.add(new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(c.getString(requestIdIndex))

                    // Set the circular region of this geofence.
                    .setCircularRegion(
                            c.getDouble(latitudeIndex),
                            c.getDouble(longitudeIndex),
                            c.getInt(radiusIndex)
                    )

                    // Set the expiration duration of the geofence. This geofence gets automatically
                    // removed after this period of time.
                    .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transition.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
        }
        return result;
    }

    private static GeofencingRequest getGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Request code 0, an explicit service intent and FLAG_UPDATE_CURRENT yield the same
     * PendingIntent on every call, which is what lets removeGeofences match the geofences added
     * earlier.
     */
    private static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, PoiGeofenceTransitionsIntentService.class);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Bridges the content query and the geofencing API. onQueryComplete stores the cursor and
     * client and starts the removal, and onResult, the removal's callback, performs the addition.
     */
    private static class GeofenceAsyncQueryHandler extends AsyncQueryHandler
            implements ResultCallback<Status> {
        private static final String TAG = "GeofenceQueryHandler";
        private final Context context;
        private final PendingIntent mGeofencePendingIntent;
        private Cursor mCursor;
        private GoogleApiClient mClient;

        public GeofenceAsyncQueryHandler(Context context) {
            super(context.getContentResolver());

            this.context = context;
            // Built once per handler, so removal and addition use the identical pending intent.
            mGeofencePendingIntent = getGeofencePendingIntent(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            mClient = (GoogleApiClient) cookie;
            mCursor = cursor;
            try {
                LocationServices.GeofencingApi.removeGeofences(
                        mClient,
                        // This is the same pending intent that was used in addGeofences().
                        mGeofencePendingIntent
                        ).setResultCallback(this); // Result processed in onResult().
            } catch (SecurityException e) {
                // A missing location permission surfaces as a SecurityException; it is logged, no
                // geofences are changed, and the cursor is closed, as onResult never comes.
                Log.e(TAG, "No access to FINE_LOCATION", e);
                CursorUtils.closeQuietly(mCursor);
            }
        }

        @Override
        public void onResult(Status status) {
            // New geofences are added only after a successful removal; an empty list skips the add
            // call and leaves none registered.
            if (status.isSuccess()) {
                try {
                    List<Geofence> list = getGeofencesList(mCursor);
                    if (!list.isEmpty()) {
                        LocationServices.GeofencingApi.addGeofences(
                                // The GoogleApiClient object from which to call the service.
                                mClient,
                                // The geofence request to add
                                getGeofencingRequest(list),
                                // The pending intent that will be sent if a device enters a geofenced
                                // area
                                mGeofencePendingIntent
                        );
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "No access to FINE_LOCATION", e);
                }
            }
            // The cursor is closed whether or not the removal succeeded or the add was attempted.
            CursorUtils.closeQuietly(mCursor);
        }
    }
}
