/*
 * Lists notifications fetched as JSON. If the BackgroundDataLoader singleton already holds entries
 * they are shown at once, and in both cases NDataTask then fetches the list from the
 * notificationJsonUrl string resource. On success the parsed list replaces the cached one in the
 * singleton and a new NotificationListAdapter is set; on failure an error dialog appears and any
 * cached rows stay. While the task runs, a progress bar takes the place of the color line, and
 * back cancels a task that has not finished.
 */
package com.talvitor.robistorelocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitor.robistorelocator.data.NotificationRootObject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Notification list activity
 */
public class NotificationListActivity extends Activity{

	NDataTask nDataTask;
	/**
	 * Static and shared across instances; onCreate sets it to the singleton before any read.
	 */
	static BackgroundDataLoader bData;
	/**
	 * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread,
	 * which AsyncTask runs only after the background step ends.
	 */
	public ArrayList<NotificationRootObject> n_array;
	ImageView colorLine;
	ImageView backButton;
	ListView n_list_view;
	SmoothProgressBar spb;
	NotificationListAdapter n_adapter;
	public Context context;
	TextView nTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		
		// context get
		context = getApplicationContext();
		
		bData = BackgroundDataLoader.getInstance(NotificationListActivity.this);
		
		nTxt = (TextView)findViewById(R.id.ntextView1);
		// The font file must exist under assets with this exact name, or createFromAsset throws.
		Typeface tf = Typeface.createFromAsset(getAssets(),"Axiata Book.ttf");
		nTxt.setTypeface(tf);

		colorLine = (ImageView) findViewById(R.id.npv_color_image);
		
		//back button
		backButton = (ImageView)findViewById(R.id.n_backButon);
		
		// progress bar
		spb = (SmoothProgressBar)findViewById(R.id.npv_smoothProgressBar);
		
		n_list_view = (ListView)findViewById(R.id.n_listView);
		
		// blank space at the bottom of list
		View footer = new View(context);
		// 72 raw pixels, not dp; passing false for isSelectable keeps the footer from reacting to
		// taps.
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 72));
		n_list_view.addFooterView(footer, null, false);
		
		
		/* back button */
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		

		// Hidden here; the task's onPreExecute shows it again.
		spb.setVisibility(View.GONE);
	
		// Both branches start the same fetch; the only difference is whether cached rows appear
		// while it runs.
		if(bData.sDataInstance.notifications_array.size() > 0){
			n_array = bData.sDataInstance.notifications_array;
			
			n_adapter = new NotificationListAdapter(context, R.layout.notification_list_item, bData.sDataInstance.notifications_array);
			
			   // Keeps images loading during touch scrolling and pauses them during a fling.
			   final PauseOnScrollListener listener = new PauseOnScrollListener(n_adapter.imageLoader, false, true);
			   n_list_view.setOnScrollListener(listener);
			
			n_list_view.setAdapter(n_adapter);
			
			nDataTask = new NDataTask();
			nDataTask.execute();
		}else{
			nDataTask = new NDataTask();
			nDataTask.execute();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// A cancelled task skips onPostExecute, so leaving stops the adapter swap and the error
		// dialog.
		if(!nDataTask.getStatus().equals(AsyncTask.Status.FINISHED)){
			nDataTask.cancel(true);
		}
	}
	
	
	/**
	 * Not cancelable, so only the button closes it.
	 */
	void showErrorBox(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationListActivity.this);
		alertDialogBuilder.setTitle(R.string.errortitle1);
		alertDialogBuilder.setMessage(R.string.errormsg2)
		.setCancelable(false)
		.setPositiveButton(R.string.errorbutt0,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	
	/**
	 * Fetches the notification list as JSON. Any exception, a non-200 reply, a null stream or an
	 * empty reply makes the result false.
	 */
	class NDataTask extends AsyncTask<Void, Void, Boolean>{


		@Override
		protected void onPreExecute() {
			colorLine.setVisibility(View.GONE);
			spb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{

				String json_url = getString(R.string.notificationJsonUrl);

				InputStream source = getInputStream(json_url);

				// A null stream means a non-200 reply or an IOException in getInputStream.
				if(source == null) 
					return false;

				Gson gson = new Gson();
				Reader reader = new InputStreamReader(source);
				// TypeToken keeps the generic element type that erasure would lose; Gson builds an
				// ArrayList for a Collection type, which fits the ArrayList field.
				Type mCollectionType = new TypeToken<Collection<NotificationRootObject>>(){}.getType();
				n_array = gson.fromJson(reader, mCollectionType);
				reader.close();


			}catch (Exception e) {
				// Covers JSON parse errors and failures while reading the stream as well as
				// network ones.
				return false;
			}
			// An empty reply parses to null and counts as a failed fetch.
			return n_array != null;
		}


		@Override
		protected void onPostExecute(Boolean success) {


			colorLine.setVisibility(View.VISIBLE);
			spb.setVisibility(View.GONE);

			if(success){
				
			// Storing the result in the singleton lets the next opening show these rows before its
			// own fetch ends.
			bData.sDataInstance.notifications_array = n_array;
				
				// A fresh adapter is built for every successful fetch, and the scroll listener is
				// rebound to its image loader.
				n_adapter = new NotificationListAdapter(context, R.layout.notification_list_item, n_array);

				   final PauseOnScrollListener listener = new PauseOnScrollListener(n_adapter.imageLoader, false, true);
				   n_list_view.setOnScrollListener(listener);
				
				n_list_view.setAdapter(n_adapter);

			}else{
				showErrorBox();
			}

		}

		/**
		 * Returns the body stream only for status 200; any other status or an IOException gives
		 * null. A new DefaultHttpClient is made for each call.
		 */
		InputStream getInputStream(String url){
			InputStream inputStream = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);

			try{
				HttpResponse getResponse = httpClient.execute(getRequest);
				final int responseCode = getResponse.getStatusLine().getStatusCode();

				if(responseCode != HttpStatus.SC_OK){
					// A non-200 status is only logged with its code and URL; the null return
					// reports it to the caller.
					Log.w(getClass().getSimpleName(), "Error "+responseCode + " for URL "+url);
				}else{
					HttpEntity getResponseEntity = getResponse.getEntity();
					inputStream = getResponseEntity.getContent();
				}
			}catch(IOException e){
				// Aborting releases the connection held by the failed request.
				getRequest.abort();
			}
			return inputStream;	 
		}


	}

}
