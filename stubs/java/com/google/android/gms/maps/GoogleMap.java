// Stand-in for Google Maps' GoogleMap. No map tiles can be had here: the map is a plain light
// surface with a grid, the markers drawn as red dots where they lie from the camera's centre at its
// zoom level (Web Mercator, 256 px tiles), and the centre's coordinates written at the bottom.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

    private final MapSurface mSurface;
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;

    GoogleMap(Context context) {
        mSurface = new MapSurface(context);
    }

    View getView() {
        return mSurface;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        mSurface.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
        mSurface.setText(String.format(Locale.US, "%.4f, %.4f", mTarget.latitude, mTarget.longitude));
    }

    /** The position of a point in world pixels at the current zoom. */
    private double[] world(LatLng p) {
        double size = 256 * Math.pow(2, mZoom) * mSurface.getResources().getDisplayMetrics().density;
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private class MapSurface extends TextView {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(0xffe8eedf);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            setPadding(0, 0, 0, 24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPaint.setColor(0xffd0d8c8);
            for (int x = 0; x < getWidth(); x += 64) {
                canvas.drawLine(x, 0, x, getHeight(), mPaint);
            }
            for (int y = 0; y < getHeight(); y += 64) {
                canvas.drawLine(0, y, getWidth(), y, mPaint);
            }
            double[] centre = world(mTarget);
            mPaint.setColor(Color.RED);
            for (Marker marker : mMarkers) {
                double[] at = world(marker.getPosition());
                canvas.drawCircle((float) (getWidth() / 2 + at[0] - centre[0]),
                        (float) (getHeight() / 2 + at[1] - centre[1]), 12, mPaint);
            }
            super.onDraw(canvas);
        }
    }
}
