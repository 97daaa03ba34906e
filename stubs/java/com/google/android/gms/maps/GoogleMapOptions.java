package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' options (Google's map renderer can't be had here).
 */
public class GoogleMapOptions {
    boolean zOrderOnTop;

    public GoogleMapOptions zOrderOnTop(boolean onTop) {
        this.zOrderOnTop = onTop;
        return this;
    }
}
