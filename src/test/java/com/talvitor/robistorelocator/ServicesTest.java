/*
 * Tests the services screen and the store filters on the shared data after a full start. Ticking a
 * service row sets its flag, and the find button opens the store locator with the matching stores.
 * The tabs move the pager and recolour their labels, and the search boxes narrow the lists. Each
 * filter method copies matching stores from allStoreList into selectedStoreList. The selected card
 * position, set before the activity is built, chooses its starting page, and keys in the flag maps
 * are an id followed by a name.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitor.robistorelocator.data.RootObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private BackgroundDataLoader bData;
    private StaticDataClass data;

    @Before
    public void start() throws Exception {
        bData = AppTestSupport.startApp();
        data = bData.sDataInstance;
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    /**
     * Looks up a page's fragment by the tag FragmentPagerAdapter gives it, android:switcher:<pager
     * id>:<index>, and returns its view.
     */
    private static android.view.View page(ServicesTabActivity activity, int index) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.servicePager + ":" + index).getView();
    }

    private static ListView page(ServicesTabActivity activity, int index, int listId) {
        return (ListView) page(activity, index).findViewById(listId);
    }

    /**
     * Collects store names into a sorted set, so the checks ignore list order and duplicates.
     */
    private static Set<String> names(Iterable<RootObject> stores) {
        Set<String> names = new TreeSet<>();
        for (RootObject store : stores) {
            names.add(store.Store.name);
        }
        return names;
    }

    @Test
    public void tickingAServiceAndFindingOpensTheLocatorWithMatchingStores() {
        data.selectedCardPosition = 0;
        ServicesTabActivity activity = Robolectric.buildActivity(ServicesTabActivity.class).setup().get();
        ListView list = page(activity, 0, R.id.mServicesList);
        ListAdapter adapter = list.getAdapter();
        assertEquals("SIM and numbers", ((TextView) adapter.getView(0, null, list).findViewById(R.id.section_header)).getText().toString());
        // row 5 is "13 Bill payment", shown without its id
        android.view.View row = adapter.getView(5, null, list);
        assertEquals("Bill payment", ((TextView) row.findViewById(R.id.service_txt)).getText().toString());
        row.findViewById(R.id.service_item_lay).performClick();
        // The flag map is keyed by the full entry with its id, even though the row shows only the
        // name.
        assertTrue(data.serviceHashMap.get("13 Bill payment"));

        activity.findViewById(R.id.uniFindButt).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreLocatorTabActivity.class.getName(), intent.getComponent().getClassName());
        // The locator opens with CVIEW 0, and selectedStoreList then holds only the four stores
        // that offer the ticked service.
        assertEquals(0, intent.getIntExtra("CVIEW", -1));
        assertEquals(new TreeSet<>(Arrays.asList("Dhanmondi Care Centre", "Gulshan Care Centre",
                "Banani Service Point", "Mirpur Service Point")), names(data.selectedStoreList));
    }

    @Test
    public void tabsSwitchPagesAndTickingTwiceUnticks() {
        data.selectedCardPosition = 2;
        ServicesTabActivity activity = Robolectric.buildActivity(ServicesTabActivity.class).setup().get();
        // Card position 2 opens the pager on page 2; the rtp tab moves it to page 1, turns its own
        // label white and leaves the po label light grey.
        assertEquals(2, activity.serviceViewPager.getCurrentItem());
        activity.findViewById(R.id.rtpTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.serviceViewPager.getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.white), activity.rtpText.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.lightkGrey), activity.poText.getCurrentTextColor());

        ListView list = page(activity, 1, R.id.touchPointList);
        android.view.View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.touch_point_item_lay).performClick();
        assertTrue(data.touchPointHashMap.get("02 Retail service point"));
        // A second click on the same row clears the flag again.
        row.findViewById(R.id.touch_point_item_lay).performClick();
        assertFalse(data.touchPointHashMap.get("02 Retail service point"));
    }

    @Test
    public void searchKeepsMatchingEntriesPastTheirIds() {
        data.selectedCardPosition = 0;
        ServicesTabActivity activity = Robolectric.buildActivity(ServicesTabActivity.class).setup().get();
        ListView services = page(activity, 0, R.id.mServicesList);
        ((EditText) page(activity, 0).findViewById(R.id.sInputSearchBox)).setText("RE");
        // "SIM replacement" and "Recharge"; "Number transfer" holds no "re" past its id
        assertEquals(2, services.getAdapter().getCount());

        activity.serviceViewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView outlets = page(activity, 2, R.id.partner_list);
        EditText outletSearch = (EditText) page(activity, 2).findViewById(R.id.oInputSearchBox);
        // No partner outlet matches 2 once the ids are skipped, and clearing the box brings back
        // all three outlets.
        outletSearch.setText("2");
        assertEquals(0, outlets.getAdapter().getCount());
        outletSearch.setText("");
        assertEquals(3, outlets.getAdapter().getCount());
    }

    @Test
    public void filtersFollowTheirRules() {
        // Bill payment alone matched four stores in the first test, so narrowing to two here shows
        // that a store must offer every ticked service.
        data.serviceHashMap.put("13 Bill payment", true);
        data.serviceHashMap.put("15 Internet setup", true);
        data.filterBySelectedMobileService();
        assertEquals(new TreeSet<>(Arrays.asList("Gulshan Care Centre", "Mirpur Service Point")),
                names(data.selectedStoreList));

        // One ticked touch-point type keeps its two stores; with none ticked the filter keeps six
        // of the eight stores, leaving out the two that the partner filter returns below.
        data.touchPointHashMap.put("02 Retail service point", true);
        data.filterBySelectedTouchPoint();
        assertEquals(new TreeSet<>(Arrays.asList("Banani Service Point", "Mirpur Service Point")),
                names(data.selectedStoreList));
        data.touchPointHashMap.put("02 Retail service point", false);
        data.filterBySelectedTouchPoint();
        assertEquals(6, data.selectedStoreList.size());

        // With no outlet ticked, both partner outlets come back. Grocery and Pharmacy ticked
        // together still give two, and unticking Pharmacy leaves only the grocery store, so an
        // outlet matches any ticked type.
        data.filterBySelectedPartnerOutlet();
        assertEquals(new TreeSet<>(Arrays.asList("Farmgate Pharmacy", "Mohakhali Traders")),
                names(data.selectedStoreList));
        data.outletHashMap.put("21 Grocery", true);
        data.outletHashMap.put("20 Pharmacy", true);
        data.filterBySelectedPartnerOutlet();
        assertEquals(2, data.selectedStoreList.size());
        data.outletHashMap.put("20 Pharmacy", false);
        data.filterBySelectedPartnerOutlet();
        assertEquals(new TreeSet<>(Arrays.asList("Mohakhali Traders")), names(data.selectedStoreList));
    }
}
