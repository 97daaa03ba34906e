package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' client callbacks (Play services can't be had here).
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
