package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker options (Google's map renderer can't be had here).
 */
public class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
