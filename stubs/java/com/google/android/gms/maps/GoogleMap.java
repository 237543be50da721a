/*
 * Stand-in for Google Play services maps: Play services is not served by any registry reachable
 * here, and its map renderer could not run under Robolectric anyway.
 * Keeps its camera and logs each call with android.util.Log, tag "GoogleMap":
 *   "myLocationEnabled <true|false>", "addMarker title=<title> position=<lat>,<lng>",
 *   "camera <lat>,<lng> zoom <zoom>" (animateCamera), so tests can read them from ShadowLog.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";
    private LatLng cameraTarget = new LatLng(0, 0);

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        Log.i(TAG, "myLocationEnabled " + enabled);
    }

    public void addMarker(MarkerOptions options) {
        LatLng p = options.getPosition();
        Log.i(TAG, "addMarker title=" + options.getTitle() + " position=" + (p == null ? "null" : p.latitude + "," + p.longitude));
    }

    public void animateCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        Log.i(TAG, "camera " + cameraTarget.latitude + "," + cameraTarget.longitude + " zoom " + update.zoom);
    }
}
