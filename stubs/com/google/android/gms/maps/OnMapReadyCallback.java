package com.google.android.gms.maps;

/** Stand-in for Google Maps (a renderer that needs Google Play services, not rebuilt here). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
