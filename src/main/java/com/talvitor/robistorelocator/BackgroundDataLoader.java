/*
 * Loads store, service, partner-outlet and touch-point data for the app and keeps it in a shared
 * StaticDataClass instance. A single loader is kept in a static field; callers set
 * lastknownuserlocation and a DataListener, then start a load with loadNewStoreData or executenow.
 * DataTask picks a source in the background: the server when a refresh is asked for, when nothing
 * is stored yet, when the device language changed, or when the user has moved far enough.
 * Otherwise it uses the store list cached in the "Store_Preferences" file. Each path first reloads
 * the bundled JSON assets unless a refresh is running. On the main thread the task caches the
 * result and calls the listener.
 */
package com.talvitor.robistorelocator;

import SectionItem.EntryItem;
import SectionItem.SectionItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitor.robistorelocator.data.RootObject;
import com.talvitor.robistorelocator.data.RootPartnerOutlets;
import com.talvitor.robistorelocator.data.RootTouchPoints;
import com.talvitor.robistorelocator.data.ServiceRootObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BackgroundDataLoader {
    /**
     * Replaced on every load by the parsed list, and the same list object is then assigned to
     * sDataInstance.allStoreList.
     */
    public ArrayList<RootObject> rootObjArray = new ArrayList<>();
    public StaticDataClass sDataInstance;
    public Context context;
    public DataListener dListener;
    public String Response;
    /**
     * Must be set before any load starts, because every DataTask path reads its latitude and
     * longitude.
     */
    public LatLng lastknownuserlocation;
    /**
     * Read back from the cached "max_store_distance"; DataTask compares 70% of it with the
     * distance moved since the last server request.
     */
    public double last_max_distance;
    /**
     * When true, DataTask goes to the server without checking the cache and skips reloading the
     * local asset JSON; onPostExecute sets it back to false on success and on failure.
     */
    public boolean refreshCheck = false;
    double distance;
    /**
     * The single shared loader; both getInstance overloads create it only when this is null, while
     * init always replaces it.
     */
    private static BackgroundDataLoader mInstance = null;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * False until a DataTask finishes successfully; onPostExecute then sets it to true.
     */
    private Boolean checkFlag;
    private RootPartnerOutlets pOutData;
    private RootTouchPoints rTouchPointData;
    private ServiceRootObject servicesData;
    private DataTask tempData;

    private BackgroundDataLoader() {
    }

    private BackgroundDataLoader(Context ctx) {
        this.context = ctx;
        checkFlag = false;
        sDataInstance = new StaticDataClass();
        // Uses the same preference file that MainViewActivity reads for "lang_key" and its other
        // flags.
        sharedPref = context.getSharedPreferences("Store_Preferences", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    private BackgroundDataLoader(Context ctx, DataListener activityInstance) {
        this.context = ctx;
        this.dListener = activityInstance;
        checkFlag = false;
        sDataInstance = new StaticDataClass();
        sharedPref = context.getSharedPreferences("Store_Preferences", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    /**
     * The context and listener are used only when no instance exists yet; on later calls both are
     * ignored, so use setDataListener to change the listener.
     */
    public static BackgroundDataLoader getInstance(Context context, DataListener activityInstance) {
        if (mInstance == null) {
            mInstance = new BackgroundDataLoader(context, activityInstance);
        }
        return mInstance;
    }

    /**
     * Always builds a fresh loader with a new StaticDataClass, so data loaded by the previous
     * instance is no longer reached through mInstance.
     */
    public static BackgroundDataLoader init(Context context, DataListener activityInstance) {
        mInstance = new BackgroundDataLoader(context, activityInstance);
        return mInstance;
    }

    /**
     * Creates the loader without a listener; setDataListener must be called before a load
     * finishes, because onPostExecute calls dListener directly.
     */
    public static BackgroundDataLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BackgroundDataLoader(context);
        }
        return mInstance;
    }

    public Boolean getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Boolean check) {
        checkFlag = check;
    }

    //SERVER DATA  LOAD
    public void loadNewStoreData(boolean b) {
        // Passing true forces a server request and skips the asset reload; false lets DataTask
        // choose between the cache and the server.
        refreshCheck = b;
        executenow();
    }

    public void setDataListener(DataListener listener) {
        this.dListener = listener;
    }

    /**
     * Reads the three bundled JSON assets into sDataInstance, marks every service, outlet and
     * touch point as unselected (false) in its hash map, and writes each parsed object back to
     * preferences as JSON.
     */
    public void loadLocalJsonData() {
        try {
            // Clears the previous contents first, so calling this again replaces the data instead
            // of appending duplicates.
            sDataInstance.mServicesListData.clear();
            sDataInstance.pOutListData.clear();
            sDataInstance.rTouchPointListData.clear();
            sDataInstance.serviceHashMap.clear();
            sDataInstance.touchPointHashMap.clear();
            sDataInstance.outletHashMap.clear();

            //  LOAD LOCAL JSON DATA FOR MORE INFO - SERVICES
            InputStream source = context.getResources().getAssets().open("services.json");
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(source);
            Type serviceDataType = new TypeToken<ServiceRootObject>() {
            }.getType();
            servicesData = gson.fromJson(reader, serviceDataType);
            reader.close();
            // The first string of each group becomes a SectionItem header and the rest become
            // EntryItems; for example ["A","b","c"] gives header A, then entries b and c, with b
            // and c mapped to false.
            for (int i = 0; i < servicesData.rootServices.size(); i++) {
                sDataInstance.mServicesListData.add(new SectionItem(servicesData.rootServices.get(i).item.get(0)));

                for (int j = 1; j < servicesData.rootServices.get(i).item.size(); j++) {
                    sDataInstance.mServicesListData.add(new EntryItem(servicesData.rootServices.get(i).item.get(j)));
                    sDataInstance.serviceHashMap.put(servicesData.rootServices.get(i).item.get(j), false);
                }
            }
            // Re-serialises the parsed object rather than copying the asset text; it is only
            // staged here and written by the commit at the end.
            String JsonServiceList = gson.toJson(servicesData, serviceDataType);
            editor.putString("ms_list_data", JsonServiceList);

            // LOAD LOCAL JSON DATA FOR MORE INFO - PARTNER OUTLETS
            InputStream source2 = context.getResources().getAssets().open("pOutlets.json");
            Gson gson2 = new Gson();
            Reader reader2 = new InputStreamReader(source2);
            Type pOutDataType = new TypeToken<RootPartnerOutlets>() {
            }.getType();
            pOutData = gson2.fromJson(reader2, pOutDataType);
            reader2.close();
            // Replaces the list cleared above with the parsed list itself; each outlet object is
            // then a key in outletHashMap.
            sDataInstance.pOutListData = pOutData.pOutList;
            for (int i = 0; i < sDataInstance.pOutListData.size(); i++) {
                sDataInstance.outletHashMap.put(sDataInstance.pOutListData.get(i), false);
            }
            String JsonPOutletList = gson2.toJson(pOutData, pOutDataType);
            editor.putString("po_list_data", JsonPOutletList);

            // LOAD LOCAL JSON DATA FOR TOUCH POINTS
            InputStream source3 = context.getResources().getAssets().open("robiToucPoints.json");
            Gson gson3 = new Gson();
            Reader reader3 = new InputStreamReader(source3);
            Type rTouchPointDataType = new TypeToken<RootTouchPoints>() {
            }.getType();
            rTouchPointData = gson3.fromJson(reader3, rTouchPointDataType);
            reader3.close();
            sDataInstance.rTouchPointListData = rTouchPointData.robiTouchPoints;
            for (int i = 0; i < sDataInstance.rTouchPointListData.size(); i++) {
                sDataInstance.touchPointHashMap.put(sDataInstance.rTouchPointListData.get(i), false);
            }
            String JsonTouchPointList = gson3.toJson(rTouchPointData, rTouchPointDataType);
            editor.putString("tp_list_data", JsonTouchPointList);
            // A single commit writes all three staged strings together.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void StopThisNonsense() {
        // Expects executenow to have run first, since tempData is only assigned there.
        tempData.cancel(true);
    }

    public void executenow() {
        // A new DataTask is built on each call because an AsyncTask instance can be executed only
        // once.
        tempData = new DataTask();
        tempData.execute();
    }

    public interface DataListener {
        public void onSuccess();

        public void onFail();
    }

    /**
     * Picks the data source off the main thread and reports back on it through onPostExecute.
     */
    class DataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // The checks run in priority order: forced refresh, then no cached data ("boolean"
                // flag unset), then a language change, and only then the distance test.
                if (refreshCheck) {
                    /* Refresh requested */
                    if (!getDataFromUrl())
                        return false;
                } else if (!sharedPref.getBoolean("boolean", false)) {
                    /* No store data stored yet */
                    if (!getDataFromUrl())
                        return false;
                } else if (!sharedPref.getString("lang_key", "").equalsIgnoreCase(Locale.getDefault().getISO3Language())) {
                    /* App language changed, call server for data load */
                    if(!getDataFromUrl())
                        return false;
                } else {
                    try {
                        // A missing preference passes null to parseDouble, which throws; the catch
                        // below then falls back to the server.
                        last_max_distance = Double.parseDouble(sharedPref.getString("max_store_distance", null));
                        double last_loc_lat = Double.parseDouble(sharedPref.getString("last_req_lat", null));
                        double last_loc_lng = Double.parseDouble(sharedPref.getString("last_req_lng", null));
                        distance = sDataInstance.getDistance(last_loc_lat, last_loc_lng, lastknownuserlocation.latitude, lastknownuserlocation.longitude);

                        // For example, with last_max_distance 10 the limit is 7: a distance of 5
                        // reuses the cache and a distance of 8 goes to the server.
                        if (distance < (last_max_distance * .7)) {
                            /* Still well inside the last loaded range: reuse stored data */
                            if (!getDataFromSharedPref())
                                return false;
                        }
                    } catch (Exception E) {
                        // Any failure while reading the cached values or the cache itself sends
                        // the request to the server instead.
                        return getDataFromUrl();
                    }
                    if (distance > (last_max_distance * .7)) {
                        /* Outside the last loaded range: load from server */
                        if (!getDataFromUrl())
                            return false;
                    }
                }
            } catch (Exception e) {
                // Any other exception, including one thrown by getDataFromUrl, reports failure to
                // the listener.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground and resets refreshCheck in both
            // branches, so the next load goes through the cache checks again.
            if (result) {
                refreshCheck = false;
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<RootObject>>() {
                }.getType();
                String JsonStoreList = gson.toJson(sDataInstance.allStoreList, collectionType);
                // Only a non-empty list is cached, but checkFlag and onSuccess are still set and
                // called when the list is empty.
                if (sDataInstance.allStoreList.size() > 0) {
                    editor.putString("store_list", JsonStoreList);
                    editor.putBoolean("boolean", true);
                    // The last store in the list supplies max_store_distance and its coordinates;
                    // the user's current location is saved as the point the next distance test
                    // measures from.
                    editor.putString("max_store_distance", sDataInstance.allStoreList.get(sDataInstance.allStoreList.size() - 1).Store.distance + "");
                    editor.putString("max_store_lat", sDataInstance.allStoreList.get(sDataInstance.allStoreList.size() - 1).Store.latitude + "");
                    editor.putString("max_store_lng", sDataInstance.allStoreList.get(sDataInstance.allStoreList.size() - 1).Store.longitude + "");
                    editor.putString("last_req_lat", lastknownuserlocation.latitude + "");
                    editor.putString("last_req_lng", lastknownuserlocation.longitude + "");
                    editor.commit();
                }
                checkFlag = true;
                dListener.onSuccess();
            } else {
                refreshCheck = false;
                dListener.onFail();
            }
        }

        /**
         * Rebuilds allStoreList from the cached "store_list" JSON and returns false when nothing
         * is cached.
         */
        public boolean getDataFromSharedPref() {
            // INITIALLY LOAD STATIC DATA
            if (!refreshCheck)
                loadLocalJsonData();
            boolean returnFlag;
            Gson gson = new Gson();
            Type collectionType = new TypeToken<Collection<RootObject>>() {
            }.getType();
            String m_storeList = sharedPref.getString("store_list", null);
            if (m_storeList == null) {
                /* No store list stored in shared pref */
                returnFlag = false;
            } else {
                // The cached distances are relative to the earlier request point, so
                // updateDistances recomputes them for the current location.
                rootObjArray = gson.fromJson(m_storeList, collectionType);

                sDataInstance.allStoreList = rootObjArray;                                                          // assign array data to static class
                sDataInstance.updateDistances(lastknownuserlocation.latitude, lastknownuserlocation.longitude); // update distances according to new position.
                returnFlag = true;
            }
            return returnFlag;
        }

        /**
         * Requests stores near lastknownuserlocation and returns false when the server gives no
         * usable response; parse and read errors propagate as exceptions.
         */
        public boolean getDataFromUrl() throws IOException {
            // INITIALLY LOAD STATIC DATA
            if (!refreshCheck)
                loadLocalJsonData();
            boolean returnFlag;
            String sourceUrl = null;
            // Only "ben" gets the "/1" suffix; the device's own language is stored as lang_key once
            // the server has answered.
            if (Locale.getDefault().getISO3Language().equalsIgnoreCase("ben")) {
                sourceUrl = context.getString(R.string.storeSearchUrl) + lastknownuserlocation.latitude + "/" + lastknownuserlocation.longitude + "/1";
            } else {
                sourceUrl = context.getString(R.string.storeSearchUrl) + lastknownuserlocation.latitude + "/" + lastknownuserlocation.longitude;
            }
            // Null here means either a non-200 status or an IOException inside getInputStream.
            InputStream source = getInputStream(sourceUrl);
            if (source == null) {
                /* No response from server */
                returnFlag = false;
            } else {
                Gson gson = new Gson();
                Reader reader = new InputStreamReader(source);
                Type collectionType = new TypeToken<Collection<RootObject>>() {
                }.getType();
                rootObjArray = gson.fromJson(reader, collectionType);
                reader.close();
                sDataInstance.allStoreList = rootObjArray;                                                          // assign array data to static class
                // Storing the device language records what language this data was fetched in, so
                // doInBackground and MainViewActivity can detect a change later.
                editor.putString("lang_key", Locale.getDefault().getISO3Language());
                editor.commit();
                returnFlag = true;
            }
            return returnFlag;
        }

        /**
         * Returns the response body stream for a 200 status, or null for any other status or an
         * IOException.
         */
        InputStream getInputStream(String url) {
            InputStream source = null;
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);
            try {
                HttpResponse getResponse = defaultHttpClient.execute(getRequest);
                final int statusCode = getResponse.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w(getClass().getSimpleName(), "Error " + statusCode + " for URL " + url);
                } else {
                    HttpEntity getResponseEntity = getResponse.getEntity();
                    source = getResponseEntity.getContent();
                }
            } catch (IOException e) {
                // Aborts the request so the connection is released after an I/O failure.
                getRequest.abort();
            }
            return source;
        }
    }
}
