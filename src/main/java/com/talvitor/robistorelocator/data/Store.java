/*
 * Data for one store: ids, names, contact and address strings, a bangla flag, latitude and
 * longitude, and the distance RootObject.compareTo sorts by.
 */
package com.talvitor.robistorelocator.data;

public class Store {
	public String address;
	public boolean bangla;
	public String contact_person;
	public String created;
	public String dealer_name;
	public String description;
	public double distance;
	public String district;
	public String division;
	public String id;
	public double latitude;
	public double longitude;
	public String modified;
	public String name;
	public String phone;
	public String thana;
	public String type_id;
	public String website;
}
