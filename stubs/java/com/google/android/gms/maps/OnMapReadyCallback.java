/*
 * Stand-in for Google Play services maps: Play services is not served by any registry reachable
 * here, and its map renderer could not run under Robolectric anyway.
 * The callback SupportMapFragment.getMapAsync calls with its GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
