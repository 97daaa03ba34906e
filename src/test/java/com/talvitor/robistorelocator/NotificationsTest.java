/*
 * Exercises the notification screens against the stub server. The list activity is checked for its
 * fetch, its rows, the intent a row opens, the kept list on a later visit, and the error dialog
 * when the server is down or its reply is empty. Further checks cover fetches that finish after
 * the list appears or after the user has left. The single notification page is driven through its
 * redirect rules, and a push broadcast is followed through GcmIntentService to the posted
 * notification and its tap intent. Each test starts the app first and stops the server afterwards,
 * so stopping it early affects only that test.
 */
package com.talvitor.robistorelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void start() throws Exception {
        AppTestSupport.startApp();
    }

    @After
    public void stop() {
        AppTestSupport.stopServer();
    }

    /**
     * Waits for both the finished fetch task and an adapter; an adapter alone is not enough,
     * because a kept list can fill the view before the fetch ends.
     */
    private static ListAdapter loadedList(NotificationListActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.n_listView);
        AppTestSupport.waitFor(() -> activity.nDataTask.getStatus() == android.os.AsyncTask.Status.FINISHED
                && list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void listComesFromTheServerAndARowOpensItsNotification() throws Exception {
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        ListAdapter adapter = loadedList(activity);
        // The adapter count is one more than the three notifications the check expects, which the
        // later count of 4 also shows.
        assertEquals(3, adapter.getCount() - 1);
        ListView list = activity.findViewById(R.id.n_listView);
        View row = adapter.getView(1, null, list);
        assertEquals("Get 5 GB for the weekend at half price.",
                ((TextView) row.findViewById(R.id.n_item_textView)).getText().toString());
        ImageView thumb = row.findViewById(R.id.rounded_img_holder);
        // The thumbnail is loaded asynchronously, so the check waits for a drawable instead of
        // reading it at once.
        AppTestSupport.waitFor(() -> thumb.getDrawable() != null);

        // A click on the row's overlay opens the single notification with the row's redirect, an
        // origin of app, and the full picture URL built from the notificationImgnUrl resource.
        row.findViewById(R.id.overLayimageView1).performClick();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("redirect"));
        assertEquals("app", open.getStringExtra("from"));
        assertEquals(activity.getString(R.string.notificationImgnUrl) + "n/big_b.png", open.getStringExtra("photo"));

        // the next visit shows the kept list before the refresh ends
        NotificationListActivity again = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // The count is read without waiting, so a value of 4 shows that the kept list appeared
        // before the new fetch ended; loadedList then lets that fetch finish.
        assertEquals(4, ((ListView) again.findViewById(R.id.n_listView)).getAdapter().getCount());
        loadedList(again);
    }

    @Test
    public void serverDownShowsTheErrorDialog() throws Exception {
        // With the server stopped the fetch fails, and the test expects the errormsg2 dialog.
        AppTestSupport.stopServer();
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.errormsg2), shadowOf(dialog).getMessage().toString());
    }

    /**
     * Holds the fetch runnables that the overridden AsyncTask executor receives instead of running
     * them.
     */
    private final List<Runnable> heldFetches = new ArrayList<>();

    /** Opens the list with its fetch held back until runHeldFetches. */
    private NotificationListActivity openWithFetchHeld() {
        // Swaps the paused AsyncTask executor, so each task submitted while the list opens is only
        // stored in heldFetches.
        ShadowPausedAsyncTask.overrideExecutor(heldFetches::add);
        return Robolectric.buildActivity(NotificationListActivity.class).setup().get();
    }

    /** Runs the held fetches on a worker thread, as a device runs them once the list shows. */
    private void runHeldFetches() throws InterruptedException {
        // The held fetches run on a separate thread, as AsyncTask background work does; the join
        // waits up to 20 s, and the idle afterwards delivers the results posted to the main
        // looper.
        Thread worker = new Thread(() -> heldFetches.forEach(Runnable::run));
        worker.start();
        worker.join(20_000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aFetchThatEndsAfterTheListShowsLoadsIt() throws Exception {
        NotificationListActivity activity = openWithFetchHeld();
        runHeldFetches();
        // No dialog and four rows show that a fetch ending after the list appeared still fills the
        // list.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, ((ListView) activity.findViewById(R.id.n_listView)).getAdapter().getCount());
    }

    @Test
    public void theBackButtonBeforeAFailedFetchEndsLeavesNoDialog() throws Exception {
        AppTestSupport.stopServer();
        NotificationListActivity activity = openWithFetchHeld();
        // Back is pressed while the fetch is held, so the failed fetch completes only after the
        // activity is finishing; no error dialog is expected for a screen that is closing.
        activity.findViewById(R.id.n_backButon).performClick();
        runHeldFetches();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyReplyShowsTheErrorDialogAndTheNextVisitOpens() throws Exception {
        AppTestSupport.stopServer();
        Path data = Files.createTempDirectory("notifications");
        // An empty notifications.json, served by a second server, makes the reply empty rather
        // than failing to connect.
        Files.write(data.resolve("notifications.json"), new byte[0]);
        StubServer emptyServer = new StubServer(data);
        emptyServer.start();
        try {
            Robolectric.buildActivity(NotificationListActivity.class).setup();
            AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // After the error dialog, a new list activity must still open instead of finishing at
            // once.
            assertFalse(Robolectric.buildActivity(NotificationListActivity.class).setup().get().isFinishing());
        } finally {
            emptyServer.stop();
        }
    }

    /**
     * Builds the single notification page from extras like those the list passes; from and
     * redirect select which button behaviour is checked.
     */
    private static NotificationActivity page(String from, String redirect) {
        Bundle extras = new Bundle();
        extras.putString("text", "Recharge at any service point and get a bonus.");
        extras.putString("photo", AppTestSupport.context().getString(R.string.notificationImgnUrl) + "n/big_c.png");
        extras.putString("redirect", redirect);
        extras.putString("from", from);
        extras.putString("button_link", "http://www.operator.example/recharge");
        Intent intent = new Intent(AppTestSupport.context(), NotificationActivity.class).putExtras(extras);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void pageShowsTextAndPictureAndLearnMoreFollowsTheRedirect() throws Exception {
        NotificationActivity browser = page("app", "2");
        assertEquals("Recharge at any service point and get a bonus.",
                ((TextView) browser.findViewById(R.id.descrip_txt)).getText().toString());
        ImageView picture = browser.findViewById(R.id.imageHolder);
        AppTestSupport.waitFor(() -> picture.getDrawable() != null);
        // With from set to app and redirect set to 2, learn more opens the button link in a view
        // intent.
        browser.findViewById(R.id.navigate_btn).performClick();
        Intent link = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.operator.example/recharge", link.getDataString());

        // Redirect 1 from the app hides the button; the same redirect from elsewhere keeps the
        // button, which leads to the launcher and finishes the page.
        assertEquals(View.GONE, page("app", "1").findViewById(R.id.navigate_btn).getVisibility());
        NotificationActivity app = page("not", "1");
        app.findViewById(R.id.navigate_btn).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isFinishing());
    }

    @Test
    public void pushPostsANotificationWithTheRunningCountThatOpensTheNotification() {
        Context context = AppTestSupport.context();
        // The pending count is static and outlives a test, so it is reset here to make the
        // expected counts 1 and then 2.
        NotificationCountClass.setPendingNotificationsCount(0);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("alert", "Weekend data pack").putExtra("text", "Get 5 GB.").putExtra("redirect", "1");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 1; i <= 2; i++) {
            // The broadcast reaches GcmBroadcastReceiver, which starts GcmIntentService;
            // Robolectric only records started services, so the test calls onHandleIntent itself.
            // It then expects the notification's info to show the running count i.
            context.sendBroadcast(push);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildIntentService(GcmIntentService.class, service).get().onHandleIntent(service);
            Notification posted = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
            assertEquals("Weekend data pack", shadowOf(posted).getContentTitle().toString());
            assertEquals(String.valueOf(i), shadowOf(posted).getContentInfo().toString());
        }

        // The tap intent comes from the last posted notification's pending intent. Opening it is
        // expected to reset the pending count to 0 and, for redirect 1 from a push, to show the
        // button.
        Intent tap = shadowOf(shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertNotNull(opened);
        assertEquals(0, NotificationCountClass.getPendingNotificationsCount());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.navigate_btn).getVisibility());
    }
}
