package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings (Google's map renderer can't be had here).
 */
public class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean gesturesEnabled = true;
    boolean compassEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
