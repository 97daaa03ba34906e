package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker image (Google's map renderer can't be had here): the hue of a
 * default marker.
 */
public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
