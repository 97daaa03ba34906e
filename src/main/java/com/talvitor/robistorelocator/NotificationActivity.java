/*
 * Shows one notification as a popup: its description text, an image loaded by URL through
 * Universal Image Loader, a close button and a learn-more button. All content comes from intent
 * extras ("text", "photo", "redirect", "from", "button_link"), such as those
 * NotificationListAdapter packs. Opening the screen resets the pending notification count to zero.
 * Learn more either opens SplashActivity when redirect is "1" or hands button_link to an outside
 * viewer, and in both cases closes this screen.
 */
package com.talvitor.robistorelocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Notification Description Page
 */
public class NotificationActivity extends Activity {
	
	TextView description;
	ImageView cross_button;
	ImageView img_holder;
	String imgUrl;
	RelativeLayout learn_more;
	RelativeLayout blank_layout;
	String navigateUrl;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	String redirect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_popup);
		
		// Viewing a notification clears the pending count kept by NotificationCountClass.
		NotificationCountClass.setPendingNotificationsCount(0);
		
		// Extras must be present, and "from" and "redirect" must be non-null, since both are
		// compared with equalsIgnoreCase below.
		Bundle extras = getIntent().getExtras();
		redirect = extras.getString("redirect");
		imgUrl = extras.getString("photo");
		description = (TextView) findViewById(R.id.descrip_txt);
		description.setText(extras.getString("text"));
		cross_button = (ImageView) findViewById(R.id.pul_cross_btn); 
		img_holder = (ImageView) findViewById(R.id.imageHolder);
		learn_more = (RelativeLayout) findViewById(R.id.navigate_btn);
		blank_layout = (RelativeLayout) findViewById(R.id.blankImageHolder);
		
		//checking notification redirection type
		if(extras.getString("from").equalsIgnoreCase("app") && redirect.equalsIgnoreCase("1")){
			// Opened from the app's list with redirect "1", the button is hidden; from any other
			// source it stays, and with redirect "1" it then starts SplashActivity.
			learn_more.setVisibility(View.GONE);
		}
		
		// Waits 1000 ms before loading, caches in memory and on disc, decodes as RGB_565 (2 bytes
		// per pixel instead of 4) and fades the image in over 400 ms.
		options = new DisplayImageOptions.Builder()
		  .delayBeforeLoading(1000)
		  .resetViewBeforeLoading(false)
		  .cacheInMemory(true)
		  .cacheOnDisc(true)
		  .imageScaleType(ImageScaleType.EXACTLY)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .displayer(new FadeInBitmapDisplayer(400))
		  .build();
		
		
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
	    .discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		// Configures the process-wide ImageLoader singleton; NotificationListAdapter calls init on
		// the same instance.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		
		
		// The blank placeholder shows while loading and hides on completion; on failure or cancel
		// the image view is hidden and the placeholder stays.
		imageLoader.displayImage(imgUrl,img_holder,options, new SimpleImageLoadingListener() {
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	blank_layout.setVisibility(View.VISIBLE);
	        }
	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            // Only a default branch exists, so every failure type hides the image the same
	            // way.
	            switch (failReason.getType()) {
	                default:
	                    img_holder.setVisibility(View.GONE);
	            }
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	blank_layout.setVisibility(View.GONE);
	        	
	        }
	        
	        @Override
			public void onLoadingCancelled(String imageUri, View view) {
	        	img_holder.setVisibility(View.GONE);
			}
			
	     
	    });
		
		cross_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		learn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Redirect "1" returns into the app; any other value parses button_link as a URI
				// and opens it with ACTION_VIEW.
				if(redirect.equalsIgnoreCase("1")){
					Intent i = new Intent(NotificationActivity.this, SplashActivity.class);
					startActivity(i);
					finish();	
				}else{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("button_link")));
					startActivity(browserIntent);
					finish();
				}
				
			}
		});
		
}
	
	

	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
