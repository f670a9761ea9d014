// Stand-in for Google Play services' LocationServices: the location API and its GeofencingApi.
// moveDeviceTo and resetDevice are this stand-in's own: the device moving to a place, which fires
// the geofences it enters or leaves; a new device, with no geofences and no known place.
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

    public static void resetDevice() {
        GeofencingApi.reset();
    }
}
