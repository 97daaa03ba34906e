/*
 * Data for one notification. Every field is a string, including title, details, photo fields and a
 * button link.
 */
package com.talvitor.robistorelocator.data;

public class NotificationInfo {
	public String button_link;
	public String created;
	public String details;
	public String device_id;
	public String id;
	public String modified;
	public String notification_type;
	public String photo;
	public String photo_dir;
	public String title;
}
