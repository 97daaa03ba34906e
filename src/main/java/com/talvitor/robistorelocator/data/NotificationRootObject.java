/*
 * Wraps one NotificationInfo under the field Notification.
 */
package com.talvitor.robistorelocator.data;

public class NotificationRootObject {
	public NotificationInfo Notification;
}
