/*
 * Holds one list of strings under the field pOutList.
 */
package com.talvitor.robistorelocator.data;

import java.util.ArrayList;

public class RootPartnerOutlets {
	public ArrayList<String> pOutList;
}
