/*
 * Shows the splash layout, creates the loader with this activity as its listener, and registers a
 * location listener whose first fix records the user's position and starts the store load. The
 * location provider is resumed and paused together with the activity. The loader answers through
 * onSuccess, which opens the home screen and closes the launcher, or through onFail, which shows a
 * retry dialog.
 */
package com.talvitor.robistorelocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Launcher: waits for the user's position, then loads the bundled lists and the nearby stores and
 * opens the home screen; a failed load offers to try again.
 */
public class SplashActivity extends Activity implements BackgroundDataLoader.DataListener {

	BackgroundDataLoader bData;
	ILocationProvider locationProvider;
	/**
	 * Keeps later fixes from starting more loads; a retry from the error dialog calls the loader
	 * directly and does not check this flag.
	 */
	boolean loadStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		bData = BackgroundDataLoader.init(getApplicationContext(), this);
		locationProvider = new LocationProvider(this, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Every fix overwrites the loader's last known position, not only the first one.
				bData.lastknownuserlocation = new LatLng(location.getLatitude(), location.getLongitude());
				// Only the first fix starts the load.
				if (!loadStarted) {
					loadStarted = true;
					bData.loadNewStoreData(false);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationProvider.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationProvider.onPause();
	}

	@Override
	public void onSuccess() {
		startActivity(new Intent(this, MainViewActivity.class));
		finish();
	}

	@Override
	public void onFail() {
		// The dialog cannot be cancelled, so its button is the only way out, and that button
		// repeats the load with the same argument as the first attempt.
		new AlertDialog.Builder(this)
				.setTitle(R.string.errortitle1)
				.setMessage(R.string.errormsg1)
				.setCancelable(false)
				.setPositiveButton(R.string.errorbutt1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						bData.loadNewStoreData(false);
					}
				})
				.show();
	}
}
