/*
 * Holds permission name strings, as constants that code can refer to by name.
 */
package com.talvitor.robistorelocator;

public final class Manifest {
    public static final class permission {
	public static final String C2D_MESSAGE = "com.talvitor.robistorelocator.permission.C2D_MESSAGE";
	public static final String MAPS_RECEIVE = "com.talvitor.robistorelocator.permission.MAPS_RECEIVE";
	}
}
