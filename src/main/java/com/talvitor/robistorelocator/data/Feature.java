/*
 * Data for one feature: numeric id, name, and created and modified strings.
 */
package com.talvitor.robistorelocator.data;

public class Feature {
	public String created;
	public int id;
	public String modified;
	public String name;
}
