/*
 * Stand-in for Google Play services maps: Play services is not served by any registry reachable
 * here, and its map renderer could not run under Robolectric anyway.
 * A camera move made by CameraUpdateFactory: a target and a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
