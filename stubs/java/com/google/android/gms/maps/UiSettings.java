package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings (Google's map renderer can't be had here).
 */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
