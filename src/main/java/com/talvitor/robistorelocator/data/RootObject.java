/*
 * Pairs a Store with its Feature list and its Type. It filters by selected ids and orders by the
 * store's distance.
 */
package com.talvitor.robistorelocator.data;

import java.util.ArrayList;

public class RootObject implements Comparable<RootObject> {
	public ArrayList<Feature> Feature;
	public Store Store;
	public Type Type;

	// True when the number of matches between the selected ids and this store's features equals the selection size.
	public Boolean hasFeature(ArrayList<Integer> selectedId) {
		// Duplicates count too. Selected [2,2] with one feature of id 2 gives 2 and true; selected
		// [2] with two features of id 2 gives 2 against 1 and false. An empty selection returns
		// true.
		int check = 0;
		for (int i = 0; i < Feature.size(); i++) {
			for (int j = 0; j < selectedId.size(); j++) {
				if (selectedId.get(j).intValue() == Feature.get(i).id) {
					check++;
				}
			}
		}
		return check == selectedId.size();
	}

	/**
	 * True when any selected id equals Type.id; an empty selection returns false.
	 */
	public Boolean hasTouchPoint(ArrayList<Integer> selectedId) {
		for (int j = 0; j < selectedId.size(); j++) {
			if (selectedId.get(j).intValue() == Type.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any selected id matches any feature id. Unlike hasFeature, an empty selection
	 * returns false.
	 */
	public Boolean hasPartnerOutlet(ArrayList<Integer> selectedId) {
		for (int i = 0; i < Feature.size(); i++) {
			for (int j = 0; j < selectedId.size(); j++) {
				if (selectedId.get(j).intValue() == Feature.get(i).id) {
					return true;
				}
			}
		}
		return false;
	}

	// Orders stores by ascending distance.
	@Override
	public int compareTo(RootObject another) {
		double f = Store.distance - another.Store.distance;
		// Uses the sign of the difference instead of casting it, so close distances still order.
		// For example, 0.3 - 0.7 = -0.4 gives -1.
		return f == 0.0 ? 0 : f < 0.0 ? -1 : 1;
	}
}
