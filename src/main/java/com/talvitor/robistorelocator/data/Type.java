/*
 * Store type record whose numeric id RootObject.hasTouchPoint matches against; it also has name
 * and short name.
 */
package com.talvitor.robistorelocator.data;

public class Type {
	public int id;
	public String name;
	public String short_name;
}
