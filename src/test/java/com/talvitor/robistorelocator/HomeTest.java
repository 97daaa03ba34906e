/*
 * Checks the home screen after a full start. On the first visit home opens the tutorial, each card
 * and the bell button start their screens, and a later visit does not show the tutorial again.
 * Home sends the user back to the launcher when the stored language differs or the store list is
 * empty. The tutorial checks cover its page count and the button on the first and last pages.
 * Every test starts the app through the shared helper, and the stub server is stopped once after
 * all tests.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackgroundDataLoader bData;

    @Before
    public void start() throws Exception {
        bData = AppTestSupport.startApp();
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    /**
     * Pops the next started activity recorded on the shadow and returns its class name, or null
     * when nothing more was started.
     */
    private static String next(ShadowActivity activity) {
        Intent intent = activity.getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void cardsAndBellOpenTheirScreensAndTutorialShowsOnce() {
        MainViewActivity home = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        assertEquals(TutActivity.class.getName(), next(shadow));

        // Each pair holds a card's view id and the card position it must store in the shared data
        // before the services screen opens.
        int[][] cards = {{R.id.card_layout1, 2}, {R.id.card_click_layout_3, 1}, {R.id.card_click_layout_4, 0}};
        for (int[] card : cards) {
            home.findViewById(card[0]).performClick();
            assertEquals(ServicesTabActivity.class.getName(), next(shadow));
            assertEquals(card[1], bData.sDataInstance.selectedCardPosition);
        }
        home.findViewById(R.id.card_click_layout_2).performClick();
        assertEquals(PurchaseViewActivity.class.getName(), next(shadow));
        home.findViewById(R.id.notify_btn).performClick();
        assertEquals(NotificationListActivity.class.getName(), next(shadow));

        // A second home screen in the same test starts nothing, so the tutorial is expected only
        // on the first visit.
        MainViewActivity again = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        assertNull(next(shadowOf(again)));
    }

    @Test
    public void anotherLanguageSendsTheUserBackToSplash() {
        AppTestSupport.context().getSharedPreferences("Store_Preferences", 0).edit().putString("lang_key", "ben").commit();
        assertBackToSplash();
    }

    @Test
    public void emptyDataSendsTheUserBackToSplash() {
        bData.sDataInstance.allStoreList.clear();
        assertBackToSplash();
    }

    /**
     * When the tutorial is the first activity started, it is skipped, so the check reads the
     * launcher intent that follows it.
     */
    private static void assertBackToSplash() {
        MainViewActivity home = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent.getComponent().getClassName().equals(TutActivity.class.getName())) {
            intent = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tutorialHasNinePagesAndSkipOrLastPageCloses() {
        TutActivity tut = Robolectric.buildActivity(TutActivity.class).setup().get();
        assertEquals(9, tut.tutPager.getAdapter().getCount());
        View skip = tut.tutPager.getChildAt(0).findViewById(R.id.conTutButt);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Idling after each jump lets the pager finish its page change before the last page's
        // fragment is fetched.
        tut.tutPager.setCurrentItem(4, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tut.tutPager.setCurrentItem(8, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TutActivity.TutorialFragment last = (TutActivity.TutorialFragment)
                tut.tutAdapter.instantiateItem(tut.tutPager, 8);
        View done = last.getView().findViewById(R.id.conTutButt);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(tut.isFinishing());
    }
}
