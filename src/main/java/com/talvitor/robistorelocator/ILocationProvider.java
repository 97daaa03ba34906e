package com.talvitor.robistorelocator;

/**
 * Lifecycle hooks, so location updates run only while the activity is in the foreground.
 */
public interface ILocationProvider {
    /**
     * Call this from your Activities onPause() method
     */
    void onPause();

    /**
     * Call this from your Activities onResume() method
     */
    void onResume();
}
