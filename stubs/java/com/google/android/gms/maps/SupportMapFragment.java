// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is the map;
// getMapAsync hands the map to the callback on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mWaiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback callback : mWaiting) {
            getMapAsync(callback);
        }
        mWaiting.clear();
        return mMap.getView();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mWaiting.add(callback);
            return;
        }
        final GoogleMap map = mMap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
