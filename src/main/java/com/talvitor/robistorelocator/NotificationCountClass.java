package com.talvitor.robistorelocator;

/**
 * Number of pushes that arrived since a notification was last opened.
 */
public class NotificationCountClass {
    private static int pendingNotificationsCount = 0;

    public static int getPendingNotificationsCount() {
        return pendingNotificationsCount;
    }

    public static void setPendingNotificationsCount(int count) {
        pendingNotificationsCount = count;
    }
}
