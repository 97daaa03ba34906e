package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker (Google's map renderer can't be had here).
 */
public class Marker {
    final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }
}
