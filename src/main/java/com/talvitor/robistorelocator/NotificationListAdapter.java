/*
 * Renders notification rows, each with its details text and a thumbnail loaded through Universal
 * Image Loader, and a spinner shown while the thumbnail loads. Tapping a row's overlay image
 * starts NotificationActivity with the notification's fields packed into extras and "from" set to
 * "app". Image URLs join the notificationImgnUrl string resource, photo_dir, "/" and the photo
 * name, with "thumb_" before the name for the row and "big_" for the popup's "photo". The
 * constructor configures the shared ImageLoader singleton, and NotificationListActivity reads the
 * imageLoader field to attach a pause-on-scroll listener.
 */
package com.talvitor.robistorelocator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitor.robistorelocator.data.NotificationRootObject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * adapter
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationRootObject>{
	
	public Context context;
	/**
	 * The same list reference given to super; getView indexes this field by position.
	 */
	public ArrayList<NotificationRootObject> items;
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	
	
	public NotificationListAdapter(Context context, int textViewResourceId, ArrayList<NotificationRootObject> objects) {
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.items = objects;
		
		// option for new image loader
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .delayBeforeLoading(1000)
 			    .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        
        // Loader threads run at priority NORM_PRIORITY - 2 (5 - 2 = 3), only one size per image is
        // kept in memory, disc files are named by the MD5 of the URL, and the newest request is
        // served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
        
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
		
	}
	 
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		View view = convertView;
		 
		// Recycled rows are reused, so every piece of row state below is set again on each call.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.notification_list_item, null);
		}
		
		ImageView click_lay = (ImageView)view.findViewById(R.id.overLayimageView1);
		
		ImageView img_holder = (ImageView)view.findViewById(R.id.rounded_img_holder);
		final ImageView img_mask = (ImageView)view.findViewById(R.id.image_mask);
		final ProgressBar progbar = (ProgressBar)view.findViewById(R.id.n_item_progressBar);
		TextView txt = (TextView) view.findViewById(R.id.n_item_textView);
        
        // Reset first so a recycled row shows no spinner until its own load starts.
        progbar.setVisibility(View.GONE);
        
    	// Null details clear the text a recycled row still shows.
    	if(items.get(position).Notification.details != null){
    		txt.setText(items.get(position).Notification.details);
		 }else{
			txt.setText("");
		 }
        
		
		  // Replaced on every bind; the final position makes the click open this row's item, not
		  // the one a recycled view last showed.
		  click_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				        Intent i = new Intent(context, NotificationActivity.class);
				        
				        Bundle extras = new Bundle();
				        
				        String alert = items.get(position).Notification.title;
				        String text = items.get(position).Notification.details;
						// For photo_dir "d" and photo "a.jpg" the three URLs end in "d/a.jpg",
						// "d/thumb_a.jpg" and "d/big_a.jpg"; NotificationActivity loads "photo",
						// the big_ one.
						String org_photo = context.getString(R.string.notificationImgnUrl)+items.get(position).Notification.photo_dir+"/"+items.get(position).Notification.photo;
						String thumb_photo = context.getString(R.string.notificationImgnUrl)+items.get(position).Notification.photo_dir+"/thumb_"+items.get(position).Notification.photo ;
						String photo = context.getString(R.string.notificationImgnUrl)+items.get(position).Notification.photo_dir+"/big_"+items.get(position).Notification.photo ;
						// Stored as "redirect"; "1" there makes the popup's learn-more button open
						// SplashActivity.
						String redirect = items.get(position).Notification.notification_type;
						String button_link = items.get(position).Notification.button_link;
						
						extras.putString("alert", alert);
				        extras.putString("text", text);
				        extras.putString("org_photo", org_photo);
				        extras.putString("thumb_photo", thumb_photo);
				        extras.putString("photo", photo);
				        extras.putString("redirect", redirect);
				        extras.putString("button_link", button_link);
				        extras.putString("from", "app");
				        
				        i.putExtras(extras);
				        // NEW_TASK is required because the context may be the application context,
				        // as NotificationListActivity passes, and starting an activity from
				        // outside an activity needs it.
				        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        context.startActivity(i);
				
			}
		});
		
		
		// The same thumbnail URL that was packed as "thumb_photo".
		String item_url = context.getString(R.string.notificationImgnUrl)+items.get(position).Notification.photo_dir+"/thumb_"+items.get(position).Notification.photo ;

		imageLoader.displayImage(item_url,img_holder,options, new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		progbar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		switch (failReason.getType()) {
		default:
		    progbar.setVisibility(View.GONE);
		}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progbar.setVisibility(View.GONE);
		// Brings the mask view above the loaded image so it draws over it.
		img_mask.bringToFront();
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progbar.setVisibility(View.GONE);
		}
		 
		});
		
		return view;
	}

}
