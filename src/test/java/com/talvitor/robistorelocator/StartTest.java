package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvitor.robistorelocator.data.RootObject;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    @Test
    public void firstFixLoadsNearestStoresAndOpensHome() throws Exception {
        AppTestSupport.startServer();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.sendFix(AppTestSupport.LAT, AppTestSupport.LNG);
        AppTestSupport.waitFor(() -> splash.get().isFinishing());

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
        List<RootObject> stores = BackgroundDataLoader.getInstance(AppTestSupport.context()).sDataInstance.allStoreList;
        assertEquals(8, stores.size());
        assertEquals("Gulshan Care Centre", stores.get(0).Store.name);
        for (int i = 1; i < stores.size(); i++) {
            assertTrue(stores.get(i - 1).Store.distance <= stores.get(i).Store.distance);
        }
    }
}
