// Stand-in for Google Play services' GeofencingApi. Added geofences are kept in memory with their
// PendingIntent; LocationServices.moveDeviceTo moves the device, and each geofence the device
// enters or leaves sends its PendingIntent with the extras GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {

    private final List<Registration> mRegistrations = new ArrayList<>();
    // The device position, unknown until the first move.
    private boolean mHasPosition;
    private double mLatitude;
    private double mLongitude;

    GeofencingApi() {
    }

    /**
     * A geofence with the request id of one already added replaces it. With
     * INITIAL_TRIGGER_ENTER, a geofence the device is already inside fires an enter transition.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            Iterator<Registration> it = mRegistrations.iterator();
            while (it.hasNext()) {
                if (it.next().geofence.requestId.equals(geofence.requestId)) {
                    it.remove();
                }
            }
            Registration registration = new Registration(client.getContext(), geofence, pendingIntent);
            mRegistrations.add(registration);
            registration.inside = mHasPosition && registration.contains(mLatitude, mLongitude);
            // Only the enter trigger is handled; unlike Play services, INITIAL_TRIGGER_EXIT fires
            // no exit for a geofence the device starts outside.
            if (registration.inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                registration.fire(Geofence.GEOFENCE_TRANSITION_ENTER);
            }
        }
        // This always succeeds; Play services fails with GEOFENCE_TOO_MANY_GEOFENCES past 100
        // geofences per app, but no limit is kept here.
        return new PendingResult<>(new Status(0));
    }

    /**
     * Removes every geofence added with this PendingIntent.
     */
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Iterator<Registration> it = mRegistrations.iterator();
        while (it.hasNext()) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        return new PendingResult<>(new Status(0));
    }

    synchronized void reset() {
        mRegistrations.clear();
        mHasPosition = false;
    }

    synchronized void moveDeviceTo(double latitude, double longitude) {
        mHasPosition = true;
        mLatitude = latitude;
        mLongitude = longitude;
        long now = SystemClock.elapsedRealtime();
        Iterator<Registration> it = mRegistrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            // Expired geofences are dropped only when the device moves, not when their time runs
            // out as in Play services, so an expired one never fires.
            if (registration.expiresAt <= now) {
                it.remove();
                continue;
            }
            boolean inside = registration.contains(latitude, longitude);
            if (inside != registration.inside) {
                registration.inside = inside;
                registration.fire(inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
            }
        }
    }

    private static class Registration {
        final Context context;
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Registration(Context context, Geofence geofence, PendingIntent pendingIntent) {
            this.context = context;
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }

        boolean contains(double latitude, double longitude) {
            float[] distance = new float[1];
            Location.distanceBetween(geofence.latitude, geofence.longitude, latitude, longitude, distance);
            return distance[0] <= geofence.radius;
        }

        /**
         * Sends the PendingIntent if the geofence watches this transition.
         */
        void fire(int transition) {
            if ((geofence.transitionTypes & transition) == 0) {
                return;
            }
            Intent extras = new Intent();
            extras.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            extras.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                    new ArrayList<>(Collections.singletonList(geofence.requestId)));
            try {
                pendingIntent.send(context, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                // The receiver is gone; nothing is told.
            }
        }
    }
}
