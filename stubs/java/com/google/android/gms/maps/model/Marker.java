package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker (Google's map renderer can't be had here).
 */
public class Marker {
}
