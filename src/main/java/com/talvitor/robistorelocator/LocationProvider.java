package com.talvitor.robistorelocator;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Wraps the Android location services to provide a Provider class to track the
 * user's GPS location
 */
public class LocationProvider implements ILocationProvider {
    private static final int LOCATION_UPDATE_MIN_TIME_GPS = 1000; // 1 sec.
    private static final int LOCATION_UPDATE_DISTANCE_GPS = 0;
    private static final int LOCATION_UPDATE_MIN_TIME_NW = 1000; // 1 sec
    private static final int LOCATION_UPDATE_DISTANCE_NW = 0;
    private static final int LOCATION_OUTDATED_WHEN_OLDER_MS = 1000 * 60 * 10; // 10 min

    private final Context context;
    private final LocationListener locationListener;
    private final LocationManager locationManager;
    private boolean gpsProviderEnabled;
    private boolean networkProviderEnabled;

    /**
     * Hook up a listener to receive updates from the location service
     * (onLocationChanged() is called)
     */
    public LocationProvider(Context context, LocationListener locListener) {
        // The provider-enabled flags are read once here and are never refreshed afterwards.
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locationListener = locListener;
        this.context = context;
        gpsProviderEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkProviderEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onPause() {
        // Must pair with onResume, otherwise the listener keeps receiving updates while the
        // activity is paused.
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onResume() {
        if (locationManager != null && locationListener != null) {
            Criteria criteria = new Criteria();
            // With empty criteria and enabledOnly true, only providers that are currently enabled
            // are considered.
            String provider = locationManager.getBestProvider(criteria,
                    true);
            // Delivers updates at most once per 1000 ms, and only after at least 1 metre of
            // movement. With every provider off there is none to ask.
            if (provider != null) {
                locationManager.requestLocationUpdates(provider, 1000, 1,
                        locationListener);
            }

        }
    }

}
