/*
 * Holds a list of RootServices, each of which holds a list of strings.
 */
package com.talvitor.robistorelocator.data;

import java.util.ArrayList;

public class ServiceRootObject {
	public ArrayList<RootServices> rootServices;
}
