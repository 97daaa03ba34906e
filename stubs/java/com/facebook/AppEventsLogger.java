package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's app events logger (ad analytics, not rebuilt): records nothing and
 * sends nothing.
 */
public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }
}
