package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker (Google's map renderer can't be had here).
 */
public class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
