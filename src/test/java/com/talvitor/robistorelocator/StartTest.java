/*
 * Covers the launcher path from location fix to home screen. The first fix loads stores from the
 * stub server sorted by distance, and a non-English default locale still reaches home and stays
 * there. The launcher waits until a location provider is enabled, and the dialog after a failed
 * load retries it. A fix near the last request point reuses the stored list without the server,
 * and regenerateData rebuilds the lists and flag maps from the stored load. Tests start the server
 * as they need it, and it is stopped once after all of them.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.talvitor.robistorelocator.data.RootObject;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    @Test
    public void firstFixLoadsNearestStoresAndOpensHome() throws Exception {
        AppTestSupport.startServer();
        ActivityController<SplashActivity> splash = AppTestSupport.splashAt(AppTestSupport.LAT, AppTestSupport.LNG);
        AppTestSupport.waitFor(() -> splash.get().isFinishing());

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
        List<RootObject> stores = BackgroundDataLoader.getInstance(AppTestSupport.context()).sDataInstance.allStoreList;
        // Eight stores come back with the nearest first; each neighbouring pair is compared, so
        // the distances never decrease along the list.
        assertEquals(8, stores.size());
        assertEquals("Gulshan Care Centre", stores.get(0).Store.name);
        for (int i = 1; i < stores.size(); i++) {
            assertTrue(stores.get(i - 1).Store.distance <= stores.get(i).Store.distance);
        }
    }

    @Test
    public void aPhoneInAnotherLanguageStartsAndStaysOnHome() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is restored in finally, so later tests in the same JVM do not inherit
        // French.
        Locale.setDefault(Locale.FRENCH);
        try {
            AppTestSupport.startServer();
            ActivityController<SplashActivity> splash = AppTestSupport.splashAt(AppTestSupport.LAT, AppTestSupport.LNG);
            AppTestSupport.waitFor(() -> splash.get().isFinishing());
            assertEquals(MainViewActivity.class.getName(),
                    shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(MainViewActivity.class).setup().get().isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void withEveryLocationProviderOffTheLauncherWaitsForOneToComeOn() throws Exception {
        AppTestSupport.startServer();
        LocationManager lm = (LocationManager) AppTestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // All providers are off when the launcher starts; enabling GPS and then cycling pause and
        // resume runs the launcher's provider onResume again before the fix is sent.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        splash.pause().resume();
        AppTestSupport.sendFix(AppTestSupport.LAT, AppTestSupport.LNG);
        AppTestSupport.waitFor(() -> splash.get().isFinishing());
    }

    @Test
    public void failedLoadShowsADialogWhoseButtonTriesAgain() throws Exception {
        // The server is down for the first load, so that load fails; restarting it before the
        // dialog's button is pressed lets the retry succeed and open home.
        AppTestSupport.stopServer();
        ActivityController<SplashActivity> splash = AppTestSupport.splashAt(AppTestSupport.LAT, AppTestSupport.LNG);
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.get().getString(R.string.errormsg1), shadowOf(dialog).getMessage().toString());

        AppTestSupport.startServer();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> splash.get().isFinishing());
        assertEquals(MainViewActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startNearTheLastRequestPointUsesTheStoredList() throws Exception {
        // A full start stores a load made at (LAT, LNG); the server is then stopped, so reaching
        // home at all shows that the stored list was used.
        AppTestSupport.startApp();
        AppTestSupport.stopServer();
        // about 1.9 km south of the last request point; the farthest store is about 11 km away
        ActivityController<SplashActivity> splash = AppTestSupport.splashAt(23.7753, 90.4078);
        AppTestSupport.waitFor(() -> splash.get().isFinishing());
        List<RootObject> stores = BackgroundDataLoader.getInstance(AppTestSupport.context()).sDataInstance.allStoreList;
        // The same eight stores come back, but in a new order for the new point, with Mohakhali
        // Traders first.
        assertEquals(8, stores.size());
        assertEquals("Mohakhali Traders", stores.get(0).Store.name);
    }

    @Test
    public void regenerateDataRebuildsListsAndMapsFromTheStoredLoad() throws Exception {
        AppTestSupport.startApp();
        // A new StaticDataClass is filled only by regenerateData from the stored load. The checks
        // expect eight stores, eight service entries starting with a section header, flags that
        // start false, three partner outlets and three touch-point flags, and a partner filter
        // that works on the rebuilt data.
        StaticDataClass restored = new StaticDataClass();
        restored.regenerateData(AppTestSupport.context());
        assertEquals(8, restored.allStoreList.size());
        assertEquals(8, restored.mServicesListData.size());
        assertTrue(restored.mServicesListData.get(0).isSection());
        assertEquals("SIM and numbers", ((SectionItem.SectionItem) restored.mServicesListData.get(0)).getTitle());
        assertEquals(Boolean.FALSE, restored.serviceHashMap.get("15 Internet setup"));
        assertEquals(3, restored.pOutListData.size());
        assertEquals(3, restored.touchPointHashMap.size());
        restored.outletHashMap.put("20 Pharmacy", true);
        restored.filterBySelectedPartnerOutlet();
        assertEquals("Farmgate Pharmacy", restored.selectedStoreList.get(0).Store.name);
    }
}
