package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker options (Google's map renderer can't be had here).
 */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
