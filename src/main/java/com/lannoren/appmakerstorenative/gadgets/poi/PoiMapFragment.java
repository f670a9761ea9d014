/*
 * Shows a map with a single marker at a point kept in the fragment arguments. Callers fill a
 * Bundle through addLatLonParamsToBundle and set it as arguments before the fragment starts.
 * onCreate then requests the map asynchronously, and onMapReady reads both coordinates back, adds
 * the marker and moves the camera there.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map centred on a point of interest, with a marker on it; the point comes in the arguments
 * (addLatLonParamsToBundle).
 */
public class PoiMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    /**
     * Google Maps zoom level; higher values zoom closer in, and 15 is roughly street scale.
     */
    private static final float ZOOM = 15;

    /**
     * Writes into the bundle it is given and returns that same bundle, so the call can feed
     * setArguments directly; the bundle must not be null.
     */
    public static Bundle addLatLonParamsToBundle(Bundle bundle, double latitude, double longitude) {
        bundle.putDouble(LATITUDE, latitude);
        bundle.putDouble(LONGITUDE, longitude);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both keys are expected in the arguments; a missing key reads as 0.0.
        LatLng point = new LatLng(getArguments().getDouble(LATITUDE), getArguments().getDouble(LONGITUDE));
        googleMap.addMarker(new MarkerOptions().position(point));
        // moveCamera jumps without animation, so the map appears already centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM));
    }
}
