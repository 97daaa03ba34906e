/*
 * Holds one list of strings under the field item.
 */
package com.talvitor.robistorelocator.data;

import java.util.ArrayList;

public class RootServices {
	public ArrayList<String> item;
}
