/*
 * Drives the store details screen, StoreDetailsPager, under Robolectric against the app state that
 * AppTestSupport.startApp sets up, with the store list narrowed by filterBySelectedTouchPoint
 * before each test. Each test sets selectedStorePosition, builds the activity, lets the main
 * looper run and reads one page's fragment view. It checks that page's texts, the intents its
 * buttons and map start, and the distance line as location fixes arrive. It also checks the return
 * to the splash screen when saved state comes back without loaded data.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailsTest {
    /**
     * The loader returned by startApp; its sDataInstance holds the filtered store list and the
     * selected position that the pager reads.
     */
    private BackgroundDataLoader bData;

    @Before
    public void start() throws Exception {
        bData = AppTestSupport.startApp();
        // Every test starts from the touch-point filter, which gives the six stores that the first
        // test counts.
        bData.sDataInstance.filterBySelectedTouchPoint();
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    private StoreDetailsPager open(int position) {
        // The position is set before the activity is built; the first test checks that the pager's
        // current item matches it.
        bData.sDataInstance.selectedStorePosition = position;
        StoreDetailsPager pager = Robolectric.buildActivity(StoreDetailsPager.class).setup().get();
        // Runs tasks posted to the main looper so the pages' fragment views exist before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    private static View page(StoreDetailsPager pager, int position) {
        // Takes the item for that position from the pager's adapter and returns its fragment's
        // view; the cast holds only while the adapter's items are StoreDetailsFragment.
        return ((StoreDetailsPager.StoreDetailsFragment) pager.mAdapter.instantiateItem(pager.mPager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheChosenStoreAndItsPhoneCalls() {
        StoreDetailsPager pager = open(1);
        assertEquals(1, pager.mPager.getCurrentItem());
        assertEquals(6, pager.mAdapter.getCount());
        View page = page(pager, 1);
        com.talvitor.robistorelocator.data.RootObject store = bData.sDataInstance.selectedStoreList.get(1);
        assertEquals(store.Store.name, text(page, R.id.detailname));
        assertEquals(store.Type.name, text(page, R.id.typeName));
        // Services are listed one per line, so the first feature's name followed by a newline
        // opens the text.
        assertTrue(text(page, R.id.listofservices).startsWith(store.Feature.get(0).name + "\n"));
        assertEquals(store.Store.address + "\n", text(page, R.id.storeAddress));

        page.findViewById(R.id.mobileNo).performClick();
        Intent call = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Tapping the number starts an ACTION_CALL intent whose data is tel: followed by the
        // store's phone as stored.
        assertEquals("tel:" + store.Store.phone, call.getDataString());
        page.findViewById(R.id.dcButt).performClick();
        // The dcButt button closes the screen by finishing the activity.
        assertTrue(pager.isFinishing());
    }

    @Test
    public void distanceShowsKmOrMetresAndFollowsFixes() {
        // the nearest store, Gulshan, is where the user started; Banani is about 0.14 km away
        StoreDetailsPager pager = open(0);
        View page = page(pager, 0);
        // Short distances read in whole metres (0 m, 111 m), longer ones in kilometres with two
        // decimals (1.11 km); this store's page shows the desTxt label.
        assertEquals("0 m", text(page, R.id.remainDistance));
        assertEquals(View.VISIBLE, page.findViewById(R.id.desTxt).getVisibility());

        AppTestSupport.sendFix(23.8025, 90.4078);
        // Both readings fit a store near 23.7925, 90.4078: at about 111 km per degree of latitude,
        // the first fix lies 0.0100 degrees north of it, about 1.11 km, and the second 0.0010
        // degrees, about 111 m.
        assertEquals("1.11 km", text(page, R.id.remainDistance));
        AppTestSupport.sendFix(23.7935, 90.4078);
        assertEquals("111 m", text(page, R.id.remainDistance));
        // A fix also replaces lastknownuserlocation, which the directions test uses as its start
        // point.
        assertEquals(23.7935, bData.lastknownuserlocation.latitude, 1e-9);

        int dhanmondi = 0;
        // The Dhanmondi store is found by name because its index in the filtered list is not
        // fixed; if no name matches, get throws IndexOutOfBoundsException.
        while (!bData.sDataInstance.selectedStoreList.get(dhanmondi).Store.name.startsWith("Dhanmondi")) {
            dhanmondi++;
        }
        // Moves without smooth scrolling, then idles the looper so the new page is laid out.
        pager.mPager.setCurrentItem(dhanmondi, false);
        shadowOf(Looper.getMainLooper()).idle();
        View empty = page(pager, dhanmondi);
        // This store's page hides the description label, the description and its divider line,
        // where store 0's page showed the label.
        assertEquals(View.GONE, empty.findViewById(R.id.desTxt).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.des).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.lineD).getVisibility());
    }

    @Test
    public void tappingTheMapOpensDirectionsToTheStore() {
        StoreDetailsPager pager = open(2);
        View page = page(pager, 2);
        LatLng user = bData.lastknownuserlocation;
        com.talvitor.robistorelocator.data.Store store = bData.sDataInstance.selectedStoreList.get(2).Store;
        ((ViewGroup) page.findViewById(R.id.the_map)).getChildAt(0).performClick();
        Intent directions = shadowOf(pager).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=" + user.latitude + "," + user.longitude
                + "&daddr=" + store.latitude + "," + store.longitude, directions.getDataString());
    }

    @Test
    public void aPageRestoredAfterTheProcessWasKilledGoesBackToSplash() {
        bData.sDataInstance.selectedStorePosition = 2;
        Bundle state = new Bundle();
        // Saves the state the system would keep, then takes the activity down as if its process
        // were being killed.
        Robolectric.buildActivity(StoreDetailsPager.class).setup().saveInstanceState(state).pause().stop().destroy();
        // the process comes back without the loaded data
        ReflectionHelpers.setStaticField(BackgroundDataLoader.class, "mInstance", null);
        // Rebuilt from that state with no loader instance, the pager finishes itself and starts
        // SplashActivity instead of showing a page.
        StoreDetailsPager restored = Robolectric.buildActivity(StoreDetailsPager.class).setup(state).get();
        assertTrue(restored.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }
}
