/*
 * Receives geofence events delivered through the pending intent registered for POI geofences and
 * turns enter and exit transitions into notifications. Each triggering geofence's request id is
 * used as a POI row id. An AsyncTask looks those rows up in the content provider off the main
 * thread, then on the main thread posts one notification per row found, provided the service
 * context is still reachable.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.utils.LauncherUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PoiGeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = "PoiGeofenceService";
    private static final String[] PROJECTION = new String[] {
            "name",
            "address",
            "notification",
            "_id"
    };

    public PoiGeofenceTransitionsIntentService() {
        super("PoiGeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A failed event is turned into readable text and logged, and no notification is sent for
        // it.
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        final int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Any other transition type, such as dwell, is ignored.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            final List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            sendNotifications(triggeringGeofences);

            Log.i(TAG, triggeringGeofences.toString());
        }
    }

    private void sendNotifications(List<Geofence> triggeringGeofences) {
        // The task holds only a weak reference to the service, so it never keeps the service
        // alive; if the service is gone when the lookups finish, no notifications are posted.
        final WeakReference<Context> reference = new WeakReference<>(this);
        new ListPoiGadgetItemAsyncTask(reference)
                .execute(triggeringGeofences);
    }

    private class ListPoiGadgetItemAsyncTask extends AsyncTask<List<Geofence>, Void, DataStore.PoiGadgetItem[]> {

        private final WeakReference<Context> reference;

        public ListPoiGadgetItemAsyncTask(WeakReference<Context> reference) {
            this.reference = reference;
        }

        @Override
        @SafeVarargs
        protected final DataStore.PoiGadgetItem[] doInBackground(List<Geofence>... params) {
            List<Geofence> geofences = params[0];

            // Sized for the case where every geofence has a row; j counts the rows actually found
            // and is the next free slot.
            DataStore.PoiGadgetItem[] result = new DataStore.PoiGadgetItem[geofences.size()];

            int j = 0;
            for (int i = 0; i < geofences.size(); i++) {
                // The geofence request id is the POI row id, so it selects the item row directly.
                final Uri itemUri = AppProvider.contentUri("poi_item", geofences.get(i).getRequestId());
                final Cursor c = getContentResolver().query(itemUri, PROJECTION, null, null, null);
                if (c == null) {
                    continue;
                }
                // A missing row leaves no entry. For example, three geofences where the second is
                // unknown give j = 2 and a two-element result after the copy.
                if (c.moveToFirst()) {
                    DataStore.PoiGadgetItem item = new DataStore.PoiGadgetItem();
                    item.fromValues(c);
                    result[j] = item;
                    j++;
                }
                c.close();
            }

            // Only the items that were found
            return Arrays.copyOf(result, j);
        }

        @Override
        protected void onPostExecute(DataStore.PoiGadgetItem[] items) {
            super.onPostExecute(items);

            // Runs on the main thread after the lookups; a cleared reference skips every
            // notification.
            final Context c = reference.get();
            if (c != null) {
                for (DataStore.PoiGadgetItem item : items) {
                    // The item's address and name fill the notification, and its notification
                    // value is turned into the intent launched from it.
                    LauncherUtils.generateNotification(c,
                            item.getAddress(),
                            item.getName(),
                            LauncherUtils.getLaunchIntent(item.getNotification()),
                            false);

                    Log.d(TAG, item.getNotification());
                }
            }
        }
    }
}
