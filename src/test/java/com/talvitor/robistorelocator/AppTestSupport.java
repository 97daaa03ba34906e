package com.talvitor.robistorelocator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared test steps: the stub server, fixes, bounded waits, and a started app. */
final class AppTestSupport {
    static final double LAT = 23.7925;
    static final double LNG = 90.4078;
    private static StubServer server;

    private AppTestSupport() {
    }

    static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(Paths.get("stubs/server"));
            server.start();
        }
    }

    static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void sendFix(double lat, double lng) {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // listeners take at most one fix a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the launcher and hands it a fix at the given point. */
    static ActivityController<SplashActivity> splashAt(double lat, double lng) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        sendFix(lat, lng);
        return splash;
    }

    /** Starts the app from its launcher at (LAT, LNG) and waits until the stores are loaded. */
    static BackgroundDataLoader startApp() throws Exception {
        startServer();
        ActivityController<SplashActivity> splash = splashAt(LAT, LNG);
        waitFor(() -> splash.get().isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return BackgroundDataLoader.getInstance(context());
    }
}
