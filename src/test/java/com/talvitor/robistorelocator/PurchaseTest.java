/*
 * Drives the purchase screen's web payment flow. The purchase button hides the form and loads the
 * payment URL with the random number appended, and the page the web view finishes on decides the
 * result. Only a success page carrying that same number and st=yes completes. Other success, fail
 * or cancle returns show a failure toast and close the screen, while any other page leaves it
 * open. Back steps through web history before it closes the screen.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static PurchaseViewActivity purchase() {
        PurchaseViewActivity activity = Robolectric.buildActivity(PurchaseViewActivity.class).setup().get();
        activity.findViewById(R.id.purchase_btn).performClick();
        return activity;
    }

    /** Plays the gateway: the web view finishes loading the given page. */
    private static void finish(PurchaseViewActivity activity, String url) {
        WebView web = activity.findViewById(R.id.purchase_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void purchaseLoadsThePaymentPageAndAPaidReturnCompletes() {
        PurchaseViewActivity activity = purchase();
        WebView web = activity.findViewById(R.id.purchase_web_view);
        assertEquals(View.GONE, activity.findViewById(R.id.purchase_layout_ful).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(activity.getString(R.string.purchaseURL) + PurchaseViewActivity.mainRandomNumber,
                shadowOf(web).getLastLoadedUrl());

        finish(activity, "http://localhost:8765/purchase/success?r=" + PurchaseViewActivity.mainRandomNumber + "&st=yes");
        assertEquals("Transaction Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anyOtherReturnFails() {
        // Each case breaks one condition: a number one too high, st=no with the right number, no
        // query at all, the fail page, and the cancle page; # is replaced by the current number.
        String[] returns = {
            "success?r=" + (PurchaseViewActivity.mainRandomNumber + 1) + "&st=yes",
            "success?r=#&st=no",
            "success",
            "fail?r=1",
            "cancle",
        };
        for (String page : returns) {
            PurchaseViewActivity activity = purchase();
            String url = "http://localhost:8765/purchase/" + page.replace("#", String.valueOf(PurchaseViewActivity.mainRandomNumber));
            finish(activity, url);
            assertEquals(url, "Transaction Failed", ShadowToast.getTextOfLatestToast());
            assertTrue(url, activity.isFinishing());
        }
        // A page that is neither a success, fail nor cancle return leaves the screen open.
        PurchaseViewActivity activity = purchase();
        finish(activity, "http://localhost:8765/purchase/card-form");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backStepsThroughTheWebHistoryFirst() {
        PurchaseViewActivity activity = purchase();
        WebView web = activity.findViewById(R.id.purchase_web_view);
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://localhost:8765/purchase/card-form");
        // The first back goes back in the web history instead of closing; with nothing left behind
        // it, the second back finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
