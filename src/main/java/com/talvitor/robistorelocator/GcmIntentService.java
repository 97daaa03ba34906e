/*
 * Turns incoming Google Cloud Messaging intents into a status-bar notification. onHandleIntent
 * reads the message type and, for send-error, deleted and normal message types, hands the extras
 * to sendNotification, which builds an intent that opens NotificationActivity with those extras. A
 * pending-notification count from NotificationCountClass is incremented and shown on the
 * notification. The wakeful intent from GcmBroadcastReceiver is always completed at the end.
 */
package com.talvitor.robistorelocator;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    /**
     * Every notification is posted with this same id, so a new one replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;

    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("RSLIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // The added "from" extra travels with the bundle into the intent that opens
        // NotificationActivity.
        extras.putString("from", "not");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
            }
        }
        // Runs whatever the message type, releasing the wake lock that GcmBroadcastReceiver
        // acquired.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Uses the "alert" extra as the title and attaches all extras to the NotificationActivity
     * intent.
     */
    private void sendNotification(Bundle pushData) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String title_txt = pushData.getString("alert");
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtras(pushData);
        // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so tapping
        // opens the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // No initial delay, then a single 200 ms vibration.
        long[] vibratePattern = {0, 200};
        // The count is raised before building, so the first notification shows 1.
        int notificationCount = NotificationCountClass.getPendingNotificationsCount();
        ++notificationCount;
        NotificationCountClass.setPendingNotificationsCount(notificationCount);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title_txt)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.drawable.notification_icon))
                        .setContentText(getString(R.string.chtkm))
                        .setContentInfo("" + notificationCount)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setSound(alarmSound)
                        .setVibrate(vibratePattern)
                        .setAutoCancel(true)
                        .setLights(Color.RED, 2000, 2000);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
