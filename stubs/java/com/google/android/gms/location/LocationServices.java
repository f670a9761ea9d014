// Stand-in for Google Play services' LocationServices: the location API and its GeofencingApi.
// moveDeviceTo is this stand-in's own: it stands for the device moving to a place, which fires the
// geofences it enters or leaves.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }

    public static void moveDeviceTo(double latitude, double longitude) {
        GeofencingApi.moveDeviceTo(latitude, longitude);
    }
}
