/*
 * Holds the store locator's shared in-memory state: the full store list and the option lists read
 * as JSON from SharedPreferences, the filtered list shown to the user, and the selection maps for
 * services, touch points and partner outlets. regenerateData fills allStoreList and seeds every
 * map key with false; it needs to run before the filters have anything to work on. updateDistances
 * stamps each store with its distance from a point and re-sorts. The three filter methods read
 * their map and replace selectedStoreList, while the position fields record which store a list row
 * or map marker picked.
 */
package com.talvitor.robistorelocator;

import SectionItem.EntryItem;
import SectionItem.Item;
import SectionItem.SectionItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talvitor.robistorelocator.data.NotificationRootObject;
import com.talvitor.robistorelocator.data.RootObject;
import com.talvitor.robistorelocator.data.RootPartnerOutlets;
import com.talvitor.robistorelocator.data.RootTouchPoints;
import com.talvitor.robistorelocator.data.ServiceRootObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StaticDataClass {

    //#region STATIC CONSTANTS
    public final String SHARED = "Store_Preferences";

    /**
     * Keys inside the SHARED preferences file; regenerateData reads STORE_LIST plus three literal
     * keys for the option lists.
     */
    public final String STORE_LIST = "store_list";
    public final String STORE_BOOLEAN = "boolean";
    public final String MAX_STORE_DISTANCE = "max_store_distance";

    public final String LAST_REQUEST_LAT = "last_req_lat";
    public final String LAST_REQUEST_LNG = "last_req_lng";
    public final String MAX_STORE_LAT = "max_store_lat";
    public final String MAX_STORE_LNG = "max_store_lng";
    //#endregion STATIC CONSTANTS

    //#region LOAD VARIABLES
    public ArrayList<NotificationRootObject> notifications_array = new ArrayList<>();
    /**
     * allStoreList is the master list; after regenerateData selectedStoreList is the same object,
     * so sorting the master also reorders the selection until a filter assigns a new list.
     */
    public ArrayList<RootObject> allStoreList = new ArrayList<>();
    public ArrayList<RootObject> selectedStoreList = new ArrayList<>();

    /**
     * Flat sequence of SectionItem headers, each followed by its EntryItem rows; regenerateData
     * appends to it.
     */
    public ArrayList<Item> mServicesListData = new ArrayList<>();
    public ArrayList<String> rTouchPointListData = new ArrayList<>();
    public ArrayList<String> pOutListData = new ArrayList<>();
    /**
     * Keys are option texts whose token before the first space is a numeric id; the Boolean
     * records whether the user ticked that option.
     */
    public HashMap<String, Boolean> serviceHashMap = new HashMap<>();
    public HashMap<String, Boolean> touchPointHashMap = new HashMap<>();
    public HashMap<String, Boolean> outletHashMap = new HashMap<>();
    //#endregion LOAD VARIABLES

    public int selectedCardPosition;
    public int selectedStorePosition;
    public int selectedPositionForStoreList;
    public int currentDeviceDpi;
    public Location mLocation;

    /**
     * List taps and marker taps both end in selectedStorePosition, so readers need only that one
     * field.
     */
    public void setSelectedStoreInfoFromListID() {
        selectedStorePosition = selectedPositionForStoreList;
    }

    public void setSelectedStoreInfoFromMarkerID(int markerId) {
        selectedStorePosition = markerId;
    }

    /**
     * Recomputes every store's distance in km from (lat, lng), then sorts with RootObject's own
     * Comparable ordering.
     */
    public void updateDistances(double lat, double lng){
        for (RootObject obj: allStoreList) {
            obj.Store.distance = getDistance(lat,lng,obj.Store.latitude,obj.Store.longitude);
        }

        Collections.sort(allStoreList);
    }

    /**
     * Haversine great-circle distance in km; for two points one degree of latitude apart on a
     * meridian, dLat = 0.017453, a ≈ 7.615e-5, c ≈ 0.017453 and d ≈ 6371 × 0.017453 ≈ 111.19.
     */
    public double getDistance(double lat1, double lon1, double lat2, double lon2){
        int Radius = 6371;// radius of earth in Km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = Radius * c;
        return d;
    }

    public void filterBySelectedMobileService (){

        ArrayList<RootObject> filteredList = new ArrayList<>();
        String splitChar = " ";
        ArrayList<Integer> selectedServiceId = new ArrayList<>();

        for (Map.Entry<String, Boolean> entry : serviceHashMap.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            // Takes the text before the first space as the id, so "12 Bill Pay" gives 12; a key
            // with no space throws StringIndexOutOfBoundsException, and a non-numeric prefix
            // throws NumberFormatException.
            int id = Integer.parseInt(key.substring(0, key.indexOf(splitChar)));

            if (value) {
                selectedServiceId.add(id);
            }
        }

        // When at least one service is ticked, a store is kept if hasFeature accepts the ticked
        // ids. When none is ticked, every store except type "PO" (any case) is kept.
        if(selectedServiceId.size()>0) {

            for (int i = 0; i < allStoreList.size(); i++) {

                    Boolean bool = allStoreList.get(i).hasFeature(selectedServiceId);

                    if (bool) {
                        filteredList.add(allStoreList.get(i));
                    }

            }
        }
        else {
            for(int i=0; i<allStoreList.size(); i++){
                if(!allStoreList.get(i).Type.short_name.equalsIgnoreCase("PO")){
                    filteredList.add(allStoreList.get(i));
                }
            }
        }

        // Only the reference is replaced; allStoreList keeps every store, so the next filter
        // starts from the full set again.
        selectedStoreList = filteredList;
    }

    public void filterBySelectedTouchPoint (){

        ArrayList<RootObject> filteredList = new ArrayList<>();
        String splitChar = " ";
        ArrayList<Integer> selectedServiceId = new ArrayList<>();

        for (Map.Entry<String, Boolean> entry : touchPointHashMap.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            int id = Integer.parseInt(key.substring(0, key.indexOf(splitChar)));

            if (value) {
                selectedServiceId.add(id);
            }
        }

        // Same rule as the service filter, but a store is kept when hasTouchPoint accepts the
        // ticked ids.
        if(selectedServiceId.size()>0) {

            for (int i = 0; i < allStoreList.size(); i++) {

                Boolean bool = allStoreList.get(i).hasTouchPoint(selectedServiceId);

                if (bool) {
                    filteredList.add(allStoreList.get(i));
                }

            }
        }
        else {
            for(int i=0; i<allStoreList.size(); i++){
                if(!allStoreList.get(i).Type.short_name.equalsIgnoreCase("PO")){
                    filteredList.add(allStoreList.get(i));
                }
            }
        }
        selectedStoreList = filteredList;
    }

    public void filterBySelectedPartnerOutlet (){

        ArrayList<RootObject> filteredList = new ArrayList<>();
        String splitChar = " ";
        ArrayList<Integer> selectedServiceId = new ArrayList<>();

        for (Map.Entry<String, Boolean> entry : outletHashMap.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            int id = Integer.parseInt(key.substring(0, key.indexOf(splitChar)));

            if (value) {
                selectedServiceId.add(id);
            }
        }

        // Here the default runs the other way: when nothing is ticked, only "PO" stores remain.
        if(selectedServiceId.size()>0) {

            for (int i = 0; i < allStoreList.size(); i++) {

                if(allStoreList.get(i).Type.short_name.equalsIgnoreCase("PO")){

                }

                // With ids ticked, every store is tested, whatever its type.
                Boolean bool = allStoreList.get(i).hasPartnerOutlet(selectedServiceId);

                if (bool) {
                    filteredList.add(allStoreList.get(i));
                }

            }
        }
        else {
            for(int i=0; i<allStoreList.size(); i++){
                if(allStoreList.get(i).Type.short_name.equalsIgnoreCase("PO")){
                    filteredList.add(allStoreList.get(i));
                }
            }
        }
        selectedStoreList = filteredList;
    }

    public void regenerateData(Context context){
        try {

            Gson gson = new Gson();
            SharedPreferences sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);

            // A missing key yields a null string, which Gson turns into null; only
            // JsonSyntaxException is caught below, so a later dereference of a null result
            // propagates.
            String json = sharedPref.getString(STORE_LIST, null);
            Type collectionType = new TypeToken<Collection<RootObject>>(){}.getType();
            allStoreList = gson.fromJson(json, collectionType);
            selectedStoreList = allStoreList;

            json = sharedPref.getString("ms_list_data", null);
            Type serviceDataType = new TypeToken<ServiceRootObject>(){}.getType();
            ServiceRootObject servicesData = gson.fromJson(json,serviceDataType);
            // In each group the first item becomes a header and the rest become entries and map
            // keys; the group ["Payments", "3 Bill Pay", "4 Top up"] gives one header, two rows,
            // and the keys "3 Bill Pay" and "4 Top up". Headers never enter the map, so the
            // filters never parse them as ids.
            for (int i = 0; i<servicesData.rootServices.size(); i++){

                mServicesListData.add(new SectionItem(servicesData.rootServices.get(i).item.get(0)));
                for(int j=1; j<servicesData.rootServices.get(i).item.size(); j++){
                    mServicesListData.add(new EntryItem(servicesData.rootServices.get(i).item.get(j)));
                    serviceHashMap.put(servicesData.rootServices.get(i).item.get(j),false);
                }
            }

            json = sharedPref.getString("po_list_data", null);
            Type pOutDataType = new TypeToken<RootPartnerOutlets>(){}.getType();
            RootPartnerOutlets pOutData = gson.fromJson(json,pOutDataType);
            // The field takes the parsed list object itself, and repeated entries collapse to a
            // single map key.
            pOutListData = pOutData.pOutList;
            for(int i=0; i<pOutListData.size(); i++){
                outletHashMap.put(pOutListData.get(i),false);
            }

            json = sharedPref.getString("tp_list_data", null);
            Type rTouchPointDataType = new TypeToken<RootTouchPoints>(){}.getType();
            RootTouchPoints rTouchPointData = gson.fromJson(json,rTouchPointDataType);
            rTouchPointListData = rTouchPointData.robiTouchPoints;
            for(int i=0; i<rTouchPointListData.size(); i++){
                touchPointHashMap.put(rTouchPointListData.get(i),false);
            }

        }
        catch (JsonSyntaxException e){
            e.printStackTrace();
        }
    }
}
