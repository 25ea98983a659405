package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (a renderer that needs Google Play services, not rebuilt here). */
public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
