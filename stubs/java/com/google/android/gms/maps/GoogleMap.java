/*
 * Stand-in for Google Play services maps: Play services is not served by any registry reachable
 * here, and its map renderer could not run under Robolectric anyway.
 * Keeps its markers and camera and logs each change with android.util.Log, tag "GoogleMap":
 *   "myLocationEnabled <true|false>", "addMarker title=<title> position=<lat>,<lng>",
 *   "camera <lat>,<lng> zoom <zoom>" (animateCamera), so tests can read them from ShadowLog.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";
    private final List<MarkerOptions> markers = new ArrayList<>();
    private boolean myLocationEnabled;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        Log.i(TAG, "myLocationEnabled " + enabled);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        LatLng p = options.getPosition();
        Log.i(TAG, "addMarker title=" + options.getTitle() + " position=" + (p == null ? "null" : p.latitude + "," + p.longitude));
    }

    public void animateCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        cameraZoom = update.zoom;
        Log.i(TAG, "camera " + cameraTarget.latitude + "," + cameraTarget.longitude + " zoom " + cameraZoom);
    }
}
