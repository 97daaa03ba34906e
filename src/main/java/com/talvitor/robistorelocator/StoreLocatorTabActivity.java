/*
 * Hosts a two-page store finder: page 0 shows stores as points in a camera-based architect view,
 * and page 1 lists them, both reading the shared data held by BackgroundDataLoader's
 * sDataInstance. The CVIEW extra picks which list fills the left sliding menu: mobile services,
 * touch points or partner outlets. Closing the menu with its button applies that filter and then
 * refreshes both pages through their static entry points. The static context, bData, architectView
 * and storeListView fields are set during creation and read later by static helpers, so those
 * helpers only work after the activity and its fragments have built their views. The activity's
 * onResume sends the user back to SplashActivity whenever the stored language or the loaded data
 * no longer fits.
 */
package com.talvitor.robistorelocator;

import SectionItem.EntryItem;
import SectionItem.Item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvivo.architect.ArchitectView;
import com.talvitor.robistorelocator.data.RootObject;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class StoreLocatorTabActivity extends FragmentActivity {

	/**
	 * Static so the tab buttons and other classes can switch pages without holding the activity.
	 */
	public static ViewPager tabViewPager;
	public RelativeLayout cam_view_tab;
	public RelativeLayout list_view_tab;
	public ImageView cam_view_icon;
	public ImageView list_view_icon;
	public ImageView homeButton;
	public TextView cam_view_txt;
	public TextView list_view_txt;
	public TabSectionsPagerAdapter tabPageAdapter;
	/**
	 * Menu mode read from the CVIEW extra: 0 for mobile services, 1 for touch points, any other
	 * value for partner outlets.
	 */
	public static int cView;
	/**
	 * Shared loader whose sDataInstance holds every list this screen shows and filters; both
	 * fragments read it through this static field.
	 */
	static BackgroundDataLoader bData;
	/**
	 * Application context, stored statically so the nested static fragments and adapters can reach
	 * resources and system services.
	 */
	public static Context context;
	public static ImageView colorLine;
	public ImageView slideMenuButton;
	/**
	 * False until the menu button has been pressed once, so the first press always takes the
	 * opening branch and never runs a filter.
	 */
	public boolean firstCheck;
	/**
	 * Found at the end of onCreate and hidden at once.
	 */
	public static SmoothProgressBar sProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.store_list_tab);
		context = getApplicationContext();
		// getExtras() returns null when the launching intent carries no extras, so callers must
		// always supply CVIEW.
		cView = this.getIntent().getExtras().getInt("CVIEW");
		
		// Must run before the menu adapters below, which read bData.sDataInstance.
		bData = BackgroundDataLoader.getInstance(this);
		
		 boolean hasCompass = StoreLocatorTabActivity.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
		 System.out.println("Compass------>"+ hasCompass);
		homeButton = (ImageView) this.findViewById(R.id.tabView_homeButton);
		homeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StoreLocatorTabActivity.this.finish();
			}
		});
		
		cam_view_tab = (RelativeLayout) this.findViewById(R.id.cameraViewButton);
		list_view_tab = (RelativeLayout) this.findViewById(R.id.listViewButton);
		cam_view_icon = (ImageView) this.findViewById(R.id.camviewicon);
		list_view_icon = (ImageView) this.findViewById(R.id.listviewicon);
		cam_view_txt = (TextView) this.findViewById(R.id.camViewTxt);
		list_view_txt = (TextView) this.findViewById(R.id.listViewTxt);
		
		tabPageAdapter = new TabSectionsPagerAdapter(getSupportFragmentManager());
		tabViewPager = (ViewPager) this.findViewById(R.id.tabPager);
		tabViewPager.setAdapter(tabPageAdapter);
		// Restyles both tab buttons whenever a page becomes current, whether by swiping or by the
		// tab clicks below, so the highlighted tab always matches the visible page.
		tabViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if(position == 0)
				{
					cam_view_tab.setBackgroundResource(R.drawable.tab_button_active);
					cam_view_icon.setBackgroundResource(R.drawable.artabselecticon);
					cam_view_txt.setTextColor(context.getResources().getColor(R.color.white));
					
					list_view_tab.setBackgroundResource(R.drawable.tab_button_dactive);
					list_view_icon.setBackgroundResource(R.drawable.loctabdselecticon);
					list_view_txt.setTextColor(context.getResources().getColor(R.color.lightkGrey));
				}
				else
				{
					list_view_tab.setBackgroundResource(R.drawable.tab_button_active);
					list_view_icon.setBackgroundResource(R.drawable.loctabselecticon);
					list_view_txt.setTextColor(context.getResources().getColor(R.color.white));
					
					cam_view_tab.setBackgroundResource(R.drawable.tab_button_dactive);
					cam_view_icon.setBackgroundResource(R.drawable.artabdselecticon);
					cam_view_txt.setTextColor(context.getResources().getColor(R.color.lightkGrey));
				}
			}
		});
		
		cam_view_tab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabViewPager.setCurrentItem(0, true);
			}
		});
		
		list_view_tab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabViewPager.setCurrentItem(1, true);
			}
		});
		
		// The menu slides over the content from the left; swipe opening is turned off, so only
		// slideMenuButton opens and closes it.
		final SlidingMenu menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(StoreLocatorTabActivity.this, SlidingMenu.SLIDING_CONTENT);
		menu.setSlidingEnabled(false);
		
		if(cView == 0)
		{
			menu.setMenu(R.layout.mobile_services_list);
			final ListView slideListView = (ListView) menu.findViewById(R.id.mServicesList);
			
			MobileServicesListAdapter msa = new MobileServicesListAdapter(StoreLocatorTabActivity.context, bData.sDataInstance.mServicesListData);
			slideListView.setAdapter(msa);
			// Reused for each keystroke and cleared first, so results never pile up across
			// searches.
			final ArrayList<Item> text_sort = new ArrayList<Item>();
	    final EditText searchBox = (EditText)menu.findViewById(R.id.sInputSearchBox);
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				text_sort.clear();
				if(searchBox.getText().length() != 0){
					for (int i = 0; i < bData.sDataInstance.mServicesListData.size(); i++) {
						Item singleItem = bData.sDataInstance.mServicesListData.get(i);
						if(!singleItem.isSection()){
							EntryItem ei = (EntryItem) bData.sDataInstance.mServicesListData.get(i);
							String sText = ei.subtitle.substring(3).toLowerCase();
			    			String gText = searchBox.getText().toString().toLowerCase();
			    			if(sText.startsWith(gText)){
			    				text_sort.add(ei);
			    			}else if(sText.contains(gText)){
			    				text_sort.add(ei);
			    			}			
						}
					}
		    		slideListView.setAdapter(new MobileServicesListAdapter(context, text_sort));
				}else{
					// An emptied search box brings back the full list, headers included.
					slideListView.setAdapter(new MobileServicesListAdapter(context, bData.sDataInstance.mServicesListData));
				}
			}
		});
		}
		else if(cView == 1)
		{
			// Touch points get no search box, only the full list.
			menu.setMenu(R.layout.touch_point_list);
			ListView slideListView = (ListView)menu.findViewById(R.id.touchPointList);
			
			TouchPointListAdapter tpa = new TouchPointListAdapter(context, R.layout.touch_point_list, bData.sDataInstance.rTouchPointListData);
			slideListView.setAdapter(tpa);
		}
		else
		{
			menu.setMenu(R.layout.partner_outlet_list);
			final ListView slideListView = (ListView)menu.findViewById(R.id.partner_list);
			
			PartnerOutletListAdapter paa = new PartnerOutletListAdapter(context, R.layout.partner_outlet_list, bData.sDataInstance.pOutListData);
			slideListView.setAdapter(paa);
			final EditText searchBox_p = (EditText)menu.findViewById(R.id.oInputSearchBox);
			final ArrayList<String> text_sort = new ArrayList<String>();
			searchBox_p.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					text_sort.clear();
					if(searchBox_p.getText().length() != 0){
						for (int i = 0; i < bData.sDataInstance.pOutListData.size(); i++) {
			    			String sText = bData.sDataInstance.pOutListData.get(i).substring(3).toLowerCase();
			    			String gText = searchBox_p.getText().toString().toLowerCase();
			    			if(sText.startsWith(gText)){
			    				text_sort.add(bData.sDataInstance.pOutListData.get(i));
			    			}else if(sText.contains(gText)){
			    				text_sort.add(bData.sDataInstance.pOutListData.get(i));
			    			}			
						}
						slideListView.setAdapter(new PartnerOutletListAdapter(context, R.layout.partner_outlet_list, text_sort));
					}else{
						slideListView.setAdapter(new PartnerOutletListAdapter(context, R.layout.partner_outlet_list, bData.sDataInstance.pOutListData));
					}
				}
			});
		}
		
		firstCheck=false;
		
		slideMenuButton = (ImageView) this.findViewById(R.id.randombutt);
		// The screen height in pixels is kept so the open menu button can stretch to the full
		// display height.
		metrics =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height=metrics.heightPixels;
		// One LayoutParams object is changed in place and set again on each click, switching the
		// button between its two sizes.
		final ViewGroup.LayoutParams params = slideMenuButton
				.getLayoutParams();
		slideMenuButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.toggle();
				if(!menu.isMenuShowing() && firstCheck)
				{
					
					float scale = context.getResources().getDisplayMetrics().density;
					// Converts 50 dp to pixels with rounding; at density 2.0 this is 50 * 2 + 0.5
					// = 100.5, cut to 100 px.
					int px = (int) (50 * scale + 0.5f);
					
					params.height = px;
					params.width = px;
					slideMenuButton.setLayoutParams(params);
					// Each mode filters by its own selection. The AR points and the store list are
					// then rebuilt from the filtered data, so the menu selection shows on both
					// pages.
					if(cView == 0)
					{
						bData.sDataInstance.filterBySelectedMobileService();
						ARViewFragment.loadData();
						StoreLocationListFragment.refreshList();
					}
					else if(cView == 1)
					{
						bData.sDataInstance.filterBySelectedTouchPoint();
						ARViewFragment.loadData();
						StoreLocationListFragment.refreshList();
					}
					else
					{
						bData.sDataInstance.filterBySelectedPartnerOutlet();
						ARViewFragment.loadData();
						StoreLocationListFragment.refreshList();
					}
					
				}
				else
				{
					firstCheck=true;
					
					float scale = context.getResources().getDisplayMetrics().density;
					// 70 dp at density 2.0 is 140 px wide, while the height takes the full screen
					// height measured in onCreate.
					int px = (int) (70 * scale + 0.5f);
					
					
					params.height = height;
					params.width = px;
					slideMenuButton.setLayoutParams(params);
				}
				
			}
		});
		colorLine = (ImageView) this.findViewById(R.id.cLine);
		sProgressBar = (SmoothProgressBar) this.findViewById(R.id.cPb);
		sProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		if(bData != null){
			bData.StopThisNonsense();
		}
		
	}

	DisplayMetrics metrics;
	int height=0;
	
	/**
	 * Supplies a fresh fragment for each of two fixed pages: 0 is the AR view and 1 is the store
	 * list; any other index returns null, though getCount keeps the pager to 0 and 1.
	 */
	public static class TabSectionsPagerAdapter extends FragmentPagerAdapter {

		public TabSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			
			Fragment fragment = null;
			switch(i){
			case 0:
				fragment = new ARViewFragment();
				break;
			case 1:
				fragment = new StoreLocationListFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	/**
	 * Shows the selected stores as points in an architect view that runs a local HTML page, and
	 * feeds it the device location from a Play services LocationClient. Creating the view connects
	 * the client, onConnected calls getLocation to start updates, and each update is sent to the
	 * page's World functions through callJavaScript. Its static fields let the activity call
	 * loadData without a fragment reference.
	 */
	public static class ARViewFragment extends Fragment implements 
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener
	{
		/**
		 * Static so the static callJavaScript and loadData can reach the view; it stays null until
		 * onActivityCreated, and callJavaScript does nothing while it is null.
		 */
		static ArchitectView architectView;
		private LocationListener locationListener;
		private LocationManager locationManager;
		public RelativeLayout noSensorOverLay;
		/**
		 * Holds the last JSON array sent to the page.
		 */
		static JSONArray poiData;
		SeekBar range;
		View view;
		private ConnectivityManager cm;
		private NetworkInfo activeNetwork;
		ImageView refreshButton;
		static TextView updateText;
		ImageView infoButton;
		TextView seekBarTxt;
		RelativeLayout legendsLayout;
		RelativeLayout closeButton;
		RelativeLayout helpButton;
		TextView closeButtonText;
		ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
		ArchitectView.ArchitectConfig architectConfig;
		static FragmentActivity fragmentActivity;
		/**
		 * Set by each location update and read again by the refresh button.
		 */
		Location lastKnownLocaton;
		 private LocationRequest locationrequest;
		 private LocationClient locationclient;
		 
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			fragmentActivity = getActivity();
			locationManager = (LocationManager)StoreLocatorTabActivity.context.getSystemService(Context.LOCATION_SERVICE);
			// A LocationClient is built only when Play services report SUCCESS; otherwise
			// locationclient stays null and every later use is guarded by a null check.
			int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(StoreLocatorTabActivity.context);
			if(resp == ConnectionResult.SUCCESS){
				locationclient = new LocationClient(StoreLocatorTabActivity.context, this, this);
			}else{
				Toast.makeText(StoreLocatorTabActivity.context, "Google Play Service Error " + resp,
						Toast.LENGTH_LONG).show();
				if(GooglePlayServicesUtil.isUserRecoverableError(resp)){
					// Recoverable errors get the platform dialog with request code 9000; other
					// errors log a message and end the app's process.
					GooglePlayServicesUtil.getErrorDialog(resp, getActivity(), 9000).show();
				}else{
					Log.i(getActivity().getClass().getName(), "This device is not supported.");
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
			
			
			view = inflater.inflate(R.layout.ar_view, container, false);
			infoButton = (ImageView) view.findViewById(R.id.infoButton);
			legendsLayout = (RelativeLayout) view.findViewById(R.id.legendsLayout);
			closeButton = (RelativeLayout) view.findViewById(R.id.clsButt);
			helpButton = (RelativeLayout) view.findViewById(R.id.hlpButt);
			  noSensorOverLay = (RelativeLayout) view.findViewById(
	                    R.id.noOverLay);
			refreshButton=(ImageView) view.findViewById(R.id.refreshButt);
			legendsLayout.setVisibility(View.GONE);
			infoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					legendsLayout.setVisibility(View.VISIBLE);
				}
			});
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					legendsLayout.setVisibility(View.GONE);
				}
			});
			helpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri url = Uri.parse("http://www.help.example/augmented-reality-overview/");
					Intent mm = new Intent (Intent.ACTION_VIEW, url);
					startActivity(mm);
				}
			});
			PackageManager manager = StoreLocatorTabActivity.context.getPackageManager();
			boolean hasCompass = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
			boolean hasGyro = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
			
			// A missing compass or gyroscope brings the overlay up, with the refresh button kept
			// above it so it can still be pressed.
			if(!hasCompass || !hasGyro)
	        {
						noSensorOverLay.setVisibility(View.VISIBLE);
						noSensorOverLay.bringToFront();
						refreshButton.bringToFront();
	        }
			return view;	
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			updateText = (TextView) view.findViewById(R.id.notifyTxt);
			seekBarTxt = (TextView) view.findViewById(R.id.seekBarTxt);
			range = (SeekBar) view.findViewById(R.id.seekBar1);
			architectView = (ArchitectView) view.findViewById(R.id.arView);
	        // The view must get its config in onCreate before onPostCreate and before any page is
	        // loaded; the calls below keep that order.
	        architectConfig = new ArchitectView.ArchitectConfig( getResources().getString(R.string.Wiki_Key));
			architectView.onCreate(architectConfig);
			// The bar runs from 0 to 24000 and every reading has 1000 added, giving 1 to 25 km in
			// metres. It starts at the maximum, so the label first reads (24000 + 1000) / 1000 =
			// 25 km.
			range.setMax(24000);
			range.setProgress(24000);
			seekBarTxt.setText(new StringBuilder().append((range.getProgress() + 1000)/1000).append(" km").toString());
	        // Accuracy values below SENSOR_STATUS_ACCURACY_LOW mean unreliable readings; the toast
	        // is shown only while the view and activity are still alive.
	        sensorAccuracyListener = new ArchitectView.SensorAccuracyChangeListener() {
	            @Override
	            public void onCompassAccuracyChanged(int accuracy) {
	                /* UNRELIABLE = 0, LOW = 1, MEDIUM = 2, HIGH = 3 */
	                if ((accuracy < SensorManager.SENSOR_STATUS_ACCURACY_LOW) && architectView != null
	                        && getActivity() != null && !fragmentActivity.isFinishing()) {
	                    Toast.makeText( fragmentActivity, R.string.compass_accuracy_low, Toast.LENGTH_LONG ).show();
	                }
	            }
	        };

	        architectView.registerSensorAccuracyChangeListener( sensorAccuracyListener );
	        if(locationclient != null)
	        {
				// Connecting makes Play services call onConnected, which starts the location
				// updates.
				locationclient.connect();
	        }
	        if ( architectView != null ) {
	        	
	        	architectView.onPostCreate();
	        }
	        
	        
	        try {
	        	if(architectView != null)
	        	{
	        		architectView.load("POI_APP_MODEL/index.html");
	        	}
	        } catch ( IOException e ) {
	            e.printStackTrace();
	        }
	        // The marker listener and the first point load come after the page load has been
	        // started, so marker taps and the first points both go to that page.
	        addMarkerListener();
	        loadData();
	        range.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
	        {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
					callJavaScript("World.updateRadius", new String[] { String.valueOf((seekBar.getProgress() + 1000)) });
					seekBarTxt.setText(new StringBuilder().append((seekBar.getProgress() + 1000)/1000).append(" km").toString());
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
					
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser)
				{
					
				}
			});
	        refreshButton.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					PackageManager manager = StoreLocatorTabActivity.context.getPackageManager();
					boolean hasCompass = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
					boolean hasGyro = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
					if(hasCompass && hasGyro)
			        {			
						noSensorOverLay.setVisibility(View.GONE);
			        }
					if(architectView!=null && lastKnownLocaton!=null)
					{
					    callJavaScript("World.updateLatLon", new String[] {String.valueOf( lastKnownLocaton.getLatitude() ),
													                       String.valueOf( lastKnownLocaton.getLongitude() ),
													                       String.valueOf( lastKnownLocaton.getAltitude() )});
					}
				}

	        });
			
	    }
		
		private void addMarkerListener()
		{
			architectView.registerUrlListener(new ArchitectView.ArchitectUrlListener()
			{
				@Override
				public boolean urlWasInvoked(String uriString)
				{
				    if(uriString.contains("mobile-app://"))
				    {
				    	String ID = uriString.substring("mobile-app://".length());
				    	int idx = Integer.parseInt(ID);
				        bData.sDataInstance.setSelectedStoreInfoFromMarkerID(idx-1);
				        final Intent storeIntent = new Intent(StoreLocatorTabActivity.context, StoreDetailsPager.class);
						startActivity(storeIntent);
						Toast.makeText(StoreLocatorTabActivity.context, "Marker Pressed: " + uriString.substring("mobile-app://".length()),
								Toast.LENGTH_SHORT).show();
				    }
				    return true;
				}
			});
		}
		

		@Override
		public void onResume()
		{
			super.onResume();
			
			if ( architectView != null) {
            	
	        	architectView.onResume();
	        }
			if(locationclient != null)
	        {
				locationclient.connect();
	        }
			
		}

		@Override
		public void onPause()
		{
			super.onPause();
			
			if ( architectView != null) {
            	
	        	architectView.onPause();
	        }
			
			if ( locationclient != null && locationclient.isConnected()) {
				locationclient.removeLocationUpdates(locationListener);
				locationclient.disconnect();
	        }
		}

		@Override
		public void onStop()
		{
			super.onStop();

		}

		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			
			if ( architectView != null ) {
	            if ( sensorAccuracyListener != null ) {
	            	architectView.unregisterSensorAccuracyChangeListener( sensorAccuracyListener );
	            }

	            architectView.onDestroy();
	        }
			if(locationclient != null)
	        {
				locationclient.disconnect();
	        }
		}

		@Override
		public void onLowMemory() 
		{
			super.onLowMemory();
			
			if ( architectView != null ) {
	        	
	        	architectView.onLowMemory();
	        }
		}
		
		 /**
		  * Builds one JSON object per selected store, in list order. The id is the store's index
		  * in that list and the other values are text: latitude and longitude from the store,
		  * empty name and description, altitude "0.0", and the store type id as type.
		  */
		 protected static JSONArray getPoiInformation()
		 {
			 JSONArray pois = new JSONArray();
			 for (int i = 0; i < StoreLocatorTabActivity.bData.sDataInstance.selectedStoreList.size(); i++) {
	                HashMap<String, String> poiInformation = new HashMap<String, String>();
	                 poiInformation.put("id", String.valueOf(i));
	                 poiInformation.put("name", "");
	                 poiInformation.put("description", "");
	                 poiInformation.put("latitude",  String.valueOf(StoreLocatorTabActivity.bData.sDataInstance.selectedStoreList.get(i).Store.latitude));
	                 poiInformation.put("longitude", String.valueOf(StoreLocatorTabActivity.bData.sDataInstance.selectedStoreList.get(i).Store.longitude));
	                 poiInformation.put("altitude", String.valueOf(0.0f));
	                 poiInformation.put("type", String.valueOf(StoreLocatorTabActivity.bData.sDataInstance.selectedStoreList.get(i).Type.id));
	                pois.put( new JSONObject(poiInformation));
	            }
			return pois;
		 }
		 
		 /**
		  * Runs on a background thread started by loadData. When the activity is not finishing, it
		  * sends the current points to World.loadPoisFromJsonData; isLoading stays true while it
		  * runs.
		  */
		 static Runnable loadData = new Runnable()
		{
			@Override
			public void run() 
			{
				isLoading = true;
				if(!fragmentActivity.isFinishing())
				{
		    		poiData = getPoiInformation();
		            callJavaScript("World.loadPoisFromJsonData", new String[] {poiData.toString()});
				}
				isLoading = false;
			}

			
		};
		
		 /**
		  * Set by the runnable while it runs; loadData starts no new thread while it is true.
		  */
		 static boolean isLoading = false;
		 
		 /**
		  * The caller must be on the UI thread because it updates updateText, and
		  * onActivityCreated must already have run so updateText and fragmentActivity are set.
		  * Calls made while a load is running only change the text.
		  */
		 protected static void loadData()
				{
					updateText.setText("Loading Nearby Stores");
					if(!isLoading)
					{
						Thread t = new Thread(loadData);
						t.start();
					}
				}
			@SuppressWarnings("deprecation")
			private void getLocation()
			{		
				
				
				LocationManager locationManager = (LocationManager)StoreLocatorTabActivity.context.getSystemService(Context.LOCATION_SERVICE);
				cm = (ConnectivityManager) fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetwork = cm.getActiveNetworkInfo();
	            // Mobile data alone suggests also turning on Wi-Fi; any type that is neither
	            // mobile nor Wi-Fi suggests turning on both. A Wi-Fi connection or no connection
	            // shows no toast.
	            if(activeNetwork != null)
	            {
	            	if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
	            	{
	            		Toast.makeText(fragmentActivity, "For Best Results Turn on Wifi too.", Toast.LENGTH_LONG).show();
	            	}
	            	else if(activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)
	            	{
	            		Toast.makeText(fragmentActivity, "For Best Results Turn on Wifi and Mobile Internet.", Toast.LENGTH_LONG).show();
	            	}
	            }
	            
				locationListener = new LocationListener()
				{
					@Override
					public void onLocationChanged(Location location) 
					{
						lastKnownLocaton = location;
                        if(architectView != null)
                        {
                        	callJavaScript("World.updateLatLon", new String[] {String.valueOf( lastKnownLocaton.getLatitude() ),
								                        			 		    String.valueOf( lastKnownLocaton.getLongitude() ),
	                                                                           String.valueOf( lastKnownLocaton.getAltitude() )});
                        	// Only stored in the shared data while the view exists, and always
                        	// after the page has been sent the same position.
                        	bData.sDataInstance.mLocation = lastKnownLocaton;
                        	
                        }
					}
				};
					
				
				
				if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) 
						&& !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(R.string.errormsg3).setCancelable(false).setPositiveButton(R.string.errorbutt3, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent settingsIntent = new Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								getActivity().startActivity(settingsIntent);
							}
							
						});
						AlertDialog alert = alertDialogBuilder.create();
						
						alert.show();
				}
				
				locationrequest = LocationRequest.create();
				locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// Asks for updates every 100 ms and accepts them as often as every 1 ms.
				locationrequest.setInterval(100);
				locationrequest.setFastestInterval(1);
				locationclient.requestLocationUpdates(locationrequest, locationListener);
				
                updateText.setText("Acquiring Location...");
			}
				 
        /**
         * Joins the arguments with ", " and wraps them as one call statement; World.updateRadius
         * with {"25000"} becomes "World.updateRadius( 25000 );". The arguments are inserted as
         * written, so a JSON array string arrives as an array literal and numbers arrive as
         * numbers.
         */
        private static void callJavaScript(final String methodName, final String[] arguments) 
        {
            final StringBuilder argumentsString = new StringBuilder("");
            for (int i = 0; i < arguments.length; i++) {
            	argumentsString.append(arguments[i]);
                if (i < arguments.length - 1) {
                	argumentsString.append(", ");
                }
            }
            
            if (ARViewFragment.architectView != null) {
                final String js = ( methodName + "( " + argumentsString.toString() + " );" );
                ARViewFragment.architectView.callJavascript(js);
            }
        }
        
		@Override
		public void onConnected(Bundle connectionHint) {
            getLocation();
		}

		@Override
		public void onDisconnected() {
			
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
		}
	}
	
	/**
	 * Lists the selected stores and opens the details screen for a tapped store. storeListView is
	 * static so refreshList can rebuild the list from outside.
	 */
	public static class StoreLocationListFragment extends Fragment
	{
		static ListView storeListView;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) 
		{
			View view = inflater.inflate(R.layout.store_list, container, false);
			storeListView = (ListView) view.findViewById(R.id.storeList);
			// The adapter is built over the shared selectedStoreList itself; refreshList puts in a
			// new adapter after that list has been filtered.
			final StoreLocationListAdapter storeLocationListAdapter = new StoreLocationListAdapter(StoreLocatorTabActivity.context, R.layout.store_list_item, bData.sDataInstance.selectedStoreList);
			storeListView.setAdapter(storeLocationListAdapter);
			storeListView.setDividerHeight(0);
			storeListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) 
				{
					// The tapped store's position is found again in selectedStoreList with
					// indexOf, so the shared selection follows list order, and the details are
					// then set from that position before StoreDetailsPager opens.
					RootObject storeInfo = (RootObject) parent.getItemAtPosition(position);
					bData.sDataInstance.selectedPositionForStoreList =  bData.sDataInstance.selectedStoreList.indexOf(storeInfo);
					bData.sDataInstance.setSelectedStoreInfoFromListID();
					final Intent storeIntent = new Intent(StoreLocatorTabActivity.context, StoreDetailsPager.class);
					startActivity(storeIntent);
				}
			});
			
			ImageView robiUrlButton = (ImageView) view.findViewById(R.id.listrobilinkbutton);
			robiUrlButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri webpage = Uri.parse("http://www.operator.example/");
					Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
					startActivity(webIntent);
				}
			});
			return view;
		}
		
		/**
		 * Works only after onCreateView has set storeListView. It creates a new adapter so the
		 * list shows the current contents of selectedStoreList.
		 */
		public static void refreshList()
		{
			storeListView.setAdapter(new StoreLocationListAdapter(StoreLocatorTabActivity.context, R.layout.store_list_item, bData.sDataInstance.selectedStoreList));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
		
		SharedPreferences sharedPref = context.getSharedPreferences("Store_Preferences", Context.MODE_PRIVATE);
		// The device language, as a three-letter ISO code, is compared with the one stored under
		// lang_key; a missing key compares against "" and so also restarts at the splash screen.
		String lang = Locale.getDefault().getISO3Language();
		if (!lang.equalsIgnoreCase(sharedPref.getString("lang_key", ""))) {
		 Intent i = new Intent(this, SplashActivity.class);
		 // These flags start SplashActivity as the base of a new task and clear the current one,
		 // so back navigation cannot return to this screen.
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 startActivity(i);
		 finish();
		}
		
		if(bData == null)
		{
			Intent i = new Intent(this, SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
		else if(bData.sDataInstance == null)
		{
			Intent i = new Intent(this, SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
		else
		{
			// Any of the four shared lists being empty also counts as lost data, so the splash
			// screen loads everything again.
			if(bData.sDataInstance.allStoreList.size() == 0 || bData.sDataInstance.mServicesListData.size() == 0 
					|| bData.sDataInstance.pOutListData.size() == 0 || bData.sDataInstance.rTouchPointListData.size() == 0)
			{
				Intent i = new Intent(this, SplashActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		}
	}
}
