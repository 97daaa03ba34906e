/*
 * Shows a swipeable pager of store detail pages, one per entry in the shared loader's selected
 * store list, opening at the selected store. Each page fills its text from one store entry and
 * shows the straight-line distance from the user's last known location. Each page also embeds a
 * small map with a marker that cannot be panned or zoomed, and tapping it opens directions. The
 * activity sets the static context, loader and unit strings in onCreate; the adapter and the
 * static page class read them later. A page's location client connects in onActivityCreated and
 * onResume; onConnected registers a listener that recomputes the distance and writes the new
 * location back to the loader.
 */
package com.talvitor.robistorelocator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvitor.robistorelocator.data.Feature;

import java.text.DecimalFormat;
import java.util.Locale;

public class StoreDetailsPager extends FragmentActivity
{

	public MyAdapter mAdapter;
	public    ViewPager mPager;
	/**
	 * Application context set in onCreate, used by the static page class for system services and
	 * toasts.
	 */
	public static Context context;
	/**
	 * Shared loader holding the store lists and last user location; the adapter's page count and
	 * every page's content read it.
	 */
	static  BackgroundDataLoader	bData;
	private ConnectivityManager cm;
	private NetworkInfo activeNetwork;
	/**
	 * Replaced from string resources in onCreate.
	 */
	public static String kmTxt=" ...";
	public static String mTxt=" ...";
	/**
	 * Copied from the loader's selected position in onCreate so the pager opens on the store the
	 * user picked.
	 */
	public static int pagerCurrentPosition=0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// After the process was killed the loaded stores are gone, so no page is restored and
		// onResume sends the user back to the splash screen.
		if(savedInstanceState!=null && BackgroundDataLoader.getInstance(getApplicationContext()).sDataInstance.allStoreList.size()==0) savedInstanceState.clear();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail_pager_activity);
		// These statics must be set before the adapter is attached, because getCount and each
		// page's onCreateView read bData.
		context=getApplicationContext();
		bData=BackgroundDataLoader.getInstance(context);
		kmTxt=getString(R.string.kmText);
		mTxt=getString(R.string.mText);
		pagerCurrentPosition=bData.sDataInstance.selectedStorePosition;

		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.detailPager);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.setAdapter(mAdapter);
		// Keeps up to two pages on each side alive, so several pages can each hold their own map
		// and location client at once.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(pagerCurrentPosition, true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no network, which counts as not connected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if(!isConnected)
		{
			Toast.makeText(context, "Enable Internet for updated map and better accuracy.",Toast.LENGTH_SHORT).show();
		}
		// Shown on every resume, whether or not a location provider is on.
		Toast.makeText(context, "Enable GPS for accurate distance information.",Toast.LENGTH_LONG ).show();

		SharedPreferences sharedPref = context.getSharedPreferences("Store_Preferences",Context.MODE_PRIVATE);
		// If the current locale's language differs from the one saved in preferences, or none was
		// saved, the app restarts at the splash screen with the task cleared, so the user cannot
		// return to this pager.
		if (!Locale.getDefault().getISO3Language().equalsIgnoreCase(sharedPref.getString("lang_key", "")))
		{
			Intent i=new Intent(this,SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			// Returning here stops the data checks below from starting a second splash screen.
			return;
		}
		if(bData==null)
		{
			Intent i=new Intent(this,SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
		else if(bData.sDataInstance==null)
		{
			Intent i=new Intent(this,SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
		else if(bData.sDataInstance.allStoreList.size()==0||bData.sDataInstance.mServicesListData.size()==0||bData.sDataInstance.pOutListData.size()==0||bData.sDataInstance.rTouchPointListData.size()==0)
		{
			Intent i=new Intent(this,SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Gives one page per entry in the selected store list; the count is read from the loader on
	 * each call.
	 */
	public static class  MyAdapter extends FragmentStatePagerAdapter
	{

		public MyAdapter(FragmentManager fm) 
		{
			super(fm);
		
		}


		@Override
		public int getCount() 
		{
			return bData.sDataInstance.selectedStoreList.size();
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position)
		{
			StoreDetailsFragment sdf=new StoreDetailsFragment();
			Bundle bundle=new Bundle();
			// The position travels in the arguments bundle, which the framework keeps when it
			// recreates the fragment.
			bundle.putInt("POSITION",position);
			sdf.setArguments(bundle);
			return sdf;
		}

	}

	/**
	 * Detail page for one store; it receives the location client's connection callbacks itself.
	 */
	public static class StoreDetailsFragment extends android.support.v4.app.Fragment implements GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener
	{
		private SupportMapFragment fragment;
		private GoogleMap map;
		private LocationClient locationclient;
		public static CameraPosition lastCameraPosition;
		TextView  remainDistance;
		/**
		 * Set in onCreateView and used by the distance updates and the map setup.
		 */
		LatLng storeLocation;
		public static StoreDetailsFragment mapScreen;
		public static float CAMERA_INITIAL_TILT = 30;
		public static int CAMERA_PADDING=100;
		public static int  arrayPos=0;
		/**
		 * Starts from the loader's last user location and is replaced by each location update.
		 */
		LatLng lastKnownLocaton;
		private LocationRequest locationrequest; 
		private LocationManager locationManager;
		private LocationListener locationListener;


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
		{
			// Inflate the store details layout
			View view =inflater.inflate(R.layout.store_details_view,container,false); 

			Bundle bundle=getArguments();

			// Index into the loader's selected store list.
			int pos=bundle.getInt("POSITION");
			TextView store=(TextView) view.findViewById(R.id.detailname);
			TextView type=(TextView) view.findViewById(R.id.typeName);
			TextView listOfServices=(TextView) view.findViewById(R.id.listofservices);
			final TextView mobileNO=(TextView) view.findViewById(R.id.mobileNo);
			TextView address=(TextView) view.findViewById(R.id.storeAddress);
			TextView description=(TextView) view.findViewById(R.id.des);
			TextView descriptionTxt=(TextView) view.findViewById(R.id.desTxt);
			ImageView descriptionImg=(ImageView) view.findViewById(R.id.lineD);
			remainDistance=(TextView) view.findViewById(R.id.remainDistance);
			String services="";
			remainDistance.setText("Calculating...");

			ImageView crossButton=(ImageView) view.findViewById(R.id.dcButt);
			crossButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					getActivity().finish();
				}
			});

			// The distance below is computed from this location, so the loader must already hold
			// one when a page is built.
			lastKnownLocaton=bData.lastknownuserlocation;
			store.setText(bData.sDataInstance.selectedStoreList.get(pos).Store.name);
			type.setText(bData.sDataInstance.selectedStoreList.get(pos).Type.name);
			// Each feature name is followed by a newline, so features A and B give "A\nB\n".
			for(Feature f:bData.sDataInstance.selectedStoreList.get(pos).Feature)
			{
				services+=f.name+"\n";
			}
			
			// The description label, its text and its divider image are shown or hidden together,
			// depending on whether the description has any text.
			if(bData.sDataInstance.selectedStoreList.get(pos).Store.description.length()>0)
			{
				description.setVisibility(TextView.VISIBLE);
				descriptionTxt.setVisibility(TextView.VISIBLE);
				descriptionImg.setVisibility(ImageView.VISIBLE);
				descriptionTxt.setText(bData.sDataInstance.selectedStoreList.get(pos).Store.description);
			}
			else
			{
				description.setVisibility(TextView.GONE);
				descriptionTxt.setVisibility(TextView.GONE);
				descriptionImg.setVisibility(ImageView.GONE);
			}
			listOfServices.setText(services);
			mobileNO.setText(bData.sDataInstance.selectedStoreList.get(pos).Store.phone);
			address.setText(new StringBuilder().append(bData.sDataInstance.selectedStoreList.get(pos).Store.address).append("\n").toString());
			storeLocation=new LatLng(bData.sDataInstance.selectedStoreList.get(pos).Store.latitude,bData.sDataInstance.selectedStoreList.get(pos).Store.longitude);
			// Values of 1 km or more are shown in km with up to two decimals, e.g. 3.456 gives
			// "3.46"; smaller values become whole metres, e.g. 0.4567 km gives "457".
			double distance = getDistance(lastKnownLocaton.latitude, lastKnownLocaton.longitude, storeLocation.latitude, storeLocation.longitude);
			DecimalFormat df = new DecimalFormat("#.##");
			DecimalFormat dfm = new DecimalFormat("#");
			if(distance>=1) remainDistance.setText(new StringBuilder().append(df.format(distance)).append( " " ).append(kmTxt).toString());
			else remainDistance.setText(new StringBuilder().append(dfm.format(distance*1000)).append(" ").append(mTxt).toString());
			// The call action is attached only when a phone number is shown; ACTION_CALL places
			// the call instead of just opening the dialer.
			if(!mobileNO.getText().toString().equals(""))
			{
				mobileNO.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+mobileNO.getText()));
						startActivity(callIntent);
					}
				});
			}


			// Kept for onResume, which checks whether any location provider is enabled.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			int resp=GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			// The client is created only when Play services are available; otherwise it stays null
			// and the lifecycle methods skip connect and disconnect.
			if (resp==ConnectionResult.SUCCESS)
			{
				locationclient=new LocationClient(context, this, this);
			}
			else
			{
				Toast.makeText(context, "Google Play Service Error "+resp, Toast.LENGTH_LONG).show();
				if (GooglePlayServicesUtil.isUserRecoverableError(resp))
			    {
			       // 9000 is the request code passed to the error dialog.
			       GooglePlayServicesUtil.getErrorDialog(resp, getActivity(), 9000).show();
			    }
			    else {
			        Log.i(getActivity().getClass().getName(), "This device is not supported.");
			        // Ends the whole app process when the device cannot run Play services.
			        android.os.Process.killProcess(android.os.Process.myPid());
			    }
			}

			ImageView robiUrlButton=(ImageView) view.findViewById(R.id.robilinkbutton);
			robiUrlButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobile-operator.example"));
					startActivity(browserIntent);
				}
			});

			return view; 
		}



		@Override
		public void onPause() 
		{
			super.onPause();
			// Updates are removed only from a connected client.
			if( locationclient != null )
			{
				if (locationclient.isConnected()) 
				{
					locationclient.removeLocationUpdates(locationListener);
					locationclient.disconnect();
				}
            }
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if( locationclient != null ) locationclient.disconnect();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// The map is a child of this page; after recreation, findFragmentById returns the
			// existing map, so a second one is not added.
			FragmentManager fm = getChildFragmentManager();
			fragment = (SupportMapFragment) fm.findFragmentById(R.id.the_map);
			if (fragment == null)
			{
				GoogleMapOptions mapOptions = new GoogleMapOptions();
				mapOptions.zOrderOnTop(true);
				fragment = SupportMapFragment.newInstance(mapOptions);
				fm.beginTransaction().replace(R.id.the_map, fragment).commit();
			}
			// onResume also calls connect, so the client is connected from both places.
			if( locationclient != null ) locationclient.connect();
		}

		/**
		 * Haversine distance in km on a sphere of radius 6371 km; e.g. two points on one meridian
		 * 1° apart give dLat = 0.017453 rad and d ≈ 111.19 km.
		 */
		public double getDistance(double lat1, double lng1, double lat2, double lng2) 
		{
			int r = 6371; // Earth radius in km
			double dLat = Math.toRadians(lat2-lat1);
			double dLon = Math.toRadians(lng2-lng1);
			double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * 
					Math.sin(dLon/2) * Math.sin(dLon/2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
			double d = r * c;
			return d;
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
		}

		@Override
		public void onConnected(Bundle connectionHint)
		{
			// Updates can only be requested after the client has connected, so registration
			// happens here.
			getLocation();
		}

		@Override
		public void onDisconnected()
		{
		}

		/**
		 * Builds a listener that refreshes this page's distance text, then asks the client for
		 * high-accuracy updates.
		 */
		private void getLocation()
		{
			LocationManager systemService=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener()
			{
			     public void onLocationChanged(Location location) {
			        // Called when a new location is found.
			        if (location != null) 
			        {
			        	lastKnownLocaton = new LatLng(location.getLatitude(), location.getLongitude());
			        	// Written back to the loader so pages created later start from the newest
			        	// location.
			        	bData.lastknownuserlocation=lastKnownLocaton;
						double distance = getDistance(lastKnownLocaton.latitude, lastKnownLocaton.longitude, storeLocation.latitude, storeLocation.longitude);
						DecimalFormat df = new DecimalFormat("#.##");
						DecimalFormat dfm = new DecimalFormat("#");
						if(distance>=1) remainDistance.setText(new StringBuilder().append(df.format(distance)).append( " " ).append(kmTxt).toString());
						else remainDistance.setText(new StringBuilder().append(dfm.format(distance*1000)).append(" ").append(mTxt).toString());
			        }
			     }
		    };
		    
	        this.locationrequest = LocationRequest.create();
	        this.locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	        // Both intervals are in milliseconds.
	        this.locationrequest.setInterval(100);
	        this.locationrequest.setFastestInterval(1);
	        this.locationclient.requestLocationUpdates(this.locationrequest, locationListener);
		}

		@Override
		public void onResume()
		{
			super.onResume();
			// If neither the network nor the GPS provider is on, a non-cancelable dialog offers
			// only a button that opens the location settings.
			boolean enabled = this.locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) || this.locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
			if( !enabled )
			{
				AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setMessage(R.string.errormsg3).setCancelable(false).setPositiveButton(R.string.errorbutt3,new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int i)
					{
						Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						getActivity().startActivity(callGPSSettingIntent);
					}
				});
				
				AlertDialog alert=alertDialogBuilder.create();
				alert.show();
			}
			
			// The map is fetched and set up once, on the first resume that gets one, and reused on
			// later resumes.
			if(map == null && (map = fragment.getMap()) != null) setUpMap();
			if(this.locationclient!=null) this.locationclient.connect();
		}

		private void setUpMap() 
		{
			this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
			{
				@Override
				public void onMapClick(LatLng arg0) 
				{
					// Opens directions from the last known user location to the store.
					Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+lastKnownLocaton.latitude+","+lastKnownLocaton.longitude+"&daddr="+storeLocation.latitude+","+storeLocation.longitude));
					startActivity(mapIntent);
				}
			});

			this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
			{
				@Override
				public boolean onMarkerClick(Marker arg0)
				{
					Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+lastKnownLocaton.latitude+","+lastKnownLocaton.longitude+"&daddr="+storeLocation.latitude+","+storeLocation.longitude));
					startActivity(mapIntent);
					// Returning true consumes the click, so the map's default marker handling does
					// not run.
					return true;
				}
			});

			this.map.setBuildingsEnabled(true);
			this.map.getUiSettings().setZoomControlsEnabled(false);
			// All gestures are off, so the map works as a fixed preview that can only be tapped.
			this.map.getUiSettings().setAllGesturesEnabled(false);
			this.map.getUiSettings().setCompassEnabled(false);
	    	this.map.addMarker(new MarkerOptions().position(storeLocation).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			// Centers on the store at zoom 14, tilted 45 degrees, facing north.
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(storeLocation, 14f, 45f, 0));
			this.map.moveCamera(cu);
		}
	}
}
