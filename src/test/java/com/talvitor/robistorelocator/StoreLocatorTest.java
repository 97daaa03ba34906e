/*
 * Exercises StoreLocatorTabActivity under Robolectric, opening it with a CVIEW extra after
 * AppTestSupport.startApp and often after one of StaticDataClass's filters. The AR tab is checked
 * through the ArchitectView stub: its recorded JavaScript is parsed for POI loads, location and
 * radius updates, and its URL listener stands in for a tapped marker. Other tests cover the radius
 * bar and legend, the list tab and its row taps, and the sliding touch-point menu that refilters
 * and reloads both tabs. The refresh button and the camera preview's size and recovery after a
 * camera error are checked as well.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvivo.architect.ArchitectView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {
    /**
     * The shared data object whose filters, selected store list, selected position and last
     * location the tests set and check.
     */
    private StaticDataClass data;

    @Before
    public void start() throws Exception {
        data = AppTestSupport.startApp().sDataInstance;
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    private static ActivityController<StoreLocatorTabActivity> screen(int cView) {
        // CVIEW is passed as given; these tests use 0, 1 and 2, and a later listViewButton click
        // moves the tab pager to item 1.
        Intent intent = new Intent(AppTestSupport.context(), StoreLocatorTabActivity.class).putExtra("CVIEW", cView);
        ActivityController<StoreLocatorTabActivity> screen = Robolectric.buildActivity(StoreLocatorTabActivity.class, intent).setup();
        // Idles the main looper so work the activity posted during setup has run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static StoreLocatorTabActivity open(int cView) {
        return screen(cView).get();
    }

    /**
     * The exact text, spacing included, that opens each POI load call; calls are matched by it.
     */
    private static final String LOAD_POIS = "World.loadPoisFromJsonData( ";

    private static List<String> poiCalls(ArchitectView view) {
        List<String> calls = new ArrayList<>();
        for (String js : view.getJavascript()) {
            if (js.startsWith(LOAD_POIS)) {
                // Cuts the prefix and the closing " );", leaving the JSON argument:
                // "World.loadPoisFromJsonData( [..] );" yields "[..]".
                calls.add(js.substring(LOAD_POIS.length(), js.length() - " );".length()));
            }
        }
        return calls;
    }

    /** The POI JSON of the first load after the given number of loads. */
    private static JSONArray poisAfter(ArchitectView view, int loads) throws Exception {
        // Waits through AppTestSupport.waitFor until more than loads calls are recorded, then
        // parses the one at index loads, so poisAfter(view, 0) is the first load and
        // poisAfter(view, 3) the fourth.
        AppTestSupport.waitFor(() -> poiCalls(view).size() > loads);
        return new JSONArray(poiCalls(view).get(loads));
    }

    @Test
    public void arTabHandsTheSelectedStoresToTheViewAndAMarkerOpensItsStore() throws Exception {
        data.filterBySelectedPartnerOutlet();
        StoreLocatorTabActivity activity = open(2);
        ArchitectView view = activity.findViewById(R.id.arView);
        JSONArray pois = poisAfter(view, 0);
        // The partner outlet filter leaves two stores; each POI carries its store's latitude as a
        // string and, for these stores, type "4".
        assertEquals(2, pois.length());
        assertEquals(String.valueOf(data.selectedStoreList.get(1).Store.latitude), pois.getJSONObject(1).getString("latitude"));
        assertEquals("4", pois.getJSONObject(1).getString("type"));

        AppTestSupport.sendFix(23.75, 90.39);
        // A fix reaches the AR page as updateLatLon with latitude, longitude and 0.0 as the third
        // argument, and is also kept in data.mLocation.
        assertTrue(view.getJavascript().contains("World.updateLatLon( 23.75, 90.39, 0.0 );"));
        assertEquals(23.75, data.mLocation.getLatitude(), 1e-9);

        // Stands in for a tapped marker: here the link number 2 gives selectedStorePosition 1 and
        // opens the details pager.
        view.getUrlListener().urlWasInvoked("mobile-app://2");
        assertEquals(1, data.selectedStorePosition);
        assertEquals(StoreDetailsPager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void radiusBarLegendAndHelpWork() {
        StoreLocatorTabActivity activity = open(0);
        ArchitectView view = activity.findViewById(R.id.arView);
        SeekBar range = activity.findViewById(R.id.seekBar1);
        TextView label = activity.findViewById(R.id.seekBarTxt);
        // The label starts at 25 km before the bar is touched.
        assertEquals("25 km", label.getText().toString());
        range.setProgress(4600);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself to apply the new position.
        shadowOf(range).getOnSeekBarChangeListener().onStopTrackingTouch(range);
        assertEquals("5 km", label.getText().toString());
        // Progress 4600 sends a radius of 5600 to the page, 1000 more, and the label shows it as
        // whole kilometres, 5 km.
        assertTrue(view.getJavascript().contains("World.updateRadius( 5600 );"));

        View legend = activity.findViewById(R.id.legendsLayout);
        assertEquals(View.GONE, legend.getVisibility());
        // The info button shows the legend, its help button starts an ACTION_VIEW intent, and its
        // close button hides it again.
        activity.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        activity.findViewById(R.id.hlpButt).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.clsButt).performClick();
        assertEquals(View.GONE, legend.getVisibility());
    }

    @Test
    public void listRowsShowStoresAndATapOpensThatStore() {
        data.filterBySelectedMobileService();
        StoreLocatorTabActivity activity = open(0);
        activity.findViewById(R.id.listViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // listViewButton moves the static tabViewPager to item 1, where the store list is.
        assertEquals(1, StoreLocatorTabActivity.tabViewPager.getCurrentItem());
        ListView list = activity.findViewById(R.id.storeList);
        // The mobile service filter leaves six stores, one row each.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(data.selectedStoreList.get(2).Store.name, ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        // A tap on row 2 sets selectedStorePosition to 2 and starts the details pager.
        list.performItemClick(row, 2, 2);
        assertEquals(2, data.selectedStorePosition);
        assertEquals(StoreDetailsPager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheMenuAppliesItsFilterAndReloadsBothTabs() throws Exception {
        data.filterBySelectedTouchPoint();
        StoreLocatorTabActivity activity = open(1);
        activity.findViewById(R.id.listViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArchitectView view = activity.findViewById(R.id.arView);
        // Waits for the first POI load so the count taken next is a baseline that the menu's
        // reload must pass.
        poisAfter(view, 0);
        int loads = poiCalls(view).size();
        pickTouchPointInMenu(activity, 2);

        // Touch point 2 in the menu narrows the list to two stores, both with type_id "3".
        assertEquals(2, data.selectedStoreList.size());
        assertEquals("3", data.selectedStoreList.get(0).Store.type_id);
        assertEquals("3", data.selectedStoreList.get(1).Store.type_id);
        // The AR tab gets a new load with two POIs, and the list adapter also shrinks to two rows.
        assertEquals(2, poisAfter(view, loads).length());
        assertEquals(2, ((ListView) activity.findViewById(R.id.storeList)).getAdapter().getCount());
    }

    /** Opens the sliding menu, ticks the given touch point and closes the menu again. */
    private static void pickTouchPointInMenu(StoreLocatorTabActivity activity, int position) {
        // randombutt toggles the sliding menu: the first click opens it, as isShown confirms, and
        // the second closes it, which is when the filter is expected to apply.
        View menuButton = activity.findViewById(R.id.randombutt);
        menuButton.performClick();
        ListView menuList = activity.findViewById(R.id.touchPointList);
        assertTrue(menuList.isShown());
        // The row is built fresh by the adapter with no convertView, and the tick is a click on
        // its touch_point_item_lay view.
        View row = menuList.getAdapter().getView(position, null, menuList);
        row.findViewById(R.id.touch_point_item_lay).performClick();
        menuButton.performClick();
    }

    @Test
    public void aListTapAfterTheMenuOpensTheStoreThatRowShows() {
        data.filterBySelectedTouchPoint();
        StoreLocatorTabActivity activity = open(1);
        activity.findViewById(R.id.listViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickTouchPointInMenu(activity, 2);
        ListView list = activity.findViewById(R.id.storeList);
        View row = list.getAdapter().getView(1, null, list);
        String shown = ((TextView) row.findViewById(R.id.nameText)).getText().toString();
        list.performItemClick(row, 1, 1);
        assertEquals(1, data.selectedStorePosition);
        // After the refilter, the selected position must point at the store that the tapped row
        // shows, so rows and list stay in step.
        assertEquals(shown, data.selectedStoreList.get(data.selectedStorePosition).Store.name);
        assertEquals(StoreDetailsPager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshSendsTheLastFixAndNothingBeforeTheFirst() {
        StoreLocatorTabActivity activity = open(0);
        ArchitectView view = activity.findViewById(R.id.arView);
        View refresh = activity.findViewById(R.id.refreshButt);
        // Before any fix has arrived, refresh sends no updateLatLon at all.
        refresh.performClick();
        assertTrue(view.getJavascript().stream().noneMatch(js -> js.startsWith("World.updateLatLon")));
        AppTestSupport.sendFix(23.75, 90.39);
        int sent = view.getJavascript().size();
        refresh.performClick();
        List<String> js = view.getJavascript();
        // After one fix, a refresh sends exactly one call, updateLatLon with that fix, and nothing
        // else.
        assertEquals(Collections.singletonList("World.updateLatLon( 23.75, 90.39, 0.0 );"), js.subList(sent, js.size()));
    }

    @Test
    public void cameraViewKeepsThePreviewShapeAndPreviewsAgainAfterACameraError() {
        ActivityController<StoreLocatorTabActivity> screen = screen(0);
        // The ArchitectView stub puts the camera view first among its children, and that view
        // holds the SurfaceView as its first child.
        ViewGroup cameraView = (ViewGroup) ((ArchitectView) screen.get().findViewById(R.id.arView)).getChildAt(0);
        SurfaceView surface = (SurfaceView) cameraView.getChildAt(0);
        // the 640x480 preview stands upright in the portrait view, whole, not squeezed to the view
        assertEquals(480, surface.getWidth());
        assertEquals(640, surface.getHeight());

        ((SurfaceHolder.Callback) cameraView).surfaceCreated(surface.getHolder());
        // After surfaceCreated is called by hand, the view's private camera field is read to reach
        // its Camera.
        Camera camera = ReflectionHelpers.getField(cameraView, "camera");
        // Reads the error callback registered on that Camera and reports that the camera server
        // died.
        Camera.ErrorCallback onError = ReflectionHelpers.getField(camera, "mErrorCallback");
        onError.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        // A pause and resume after the error must leave a camera, read again from the field, that
        // is previewing.
        screen.pause().resume();
        Camera reopened = ReflectionHelpers.getField(cameraView, "camera");
        assertTrue(shadowOf(reopened).isPreviewing());
    }
}
