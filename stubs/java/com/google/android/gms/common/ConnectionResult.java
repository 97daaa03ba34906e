package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (Play services can't be had here):
 * only the success code the app compares against.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
