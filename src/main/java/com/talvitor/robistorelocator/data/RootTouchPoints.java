/*
 * Holds one list of strings under the field robiTouchPoints.
 */
package com.talvitor.robistorelocator.data;

import java.util.ArrayList;

public class RootTouchPoints {
	public ArrayList<String> robiTouchPoints;
}
