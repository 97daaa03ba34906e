/*
 * Hosts a three-page ViewPager of selectable lists with custom tab headers, plus a find button
 * that filters the shared store data by the visible page's selections before opening
 * StoreLocatorTabActivity. Every page builds its adapter from the static BackgroundDataLoader and
 * static application context set in onCreate, which lets the static nested fragment classes reach
 * them without an outer instance. Page changes and header taps keep the pager and the header
 * highlighting in step. onResume restarts at SplashActivity on a cleared task when the device
 * language differs from the stored one or when the loaded data is absent or empty.
 */
package com.talvitor.robistorelocator;

import SectionItem.EntryItem;
import SectionItem.Item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.Locale;

public class ServicesTabActivity extends FragmentActivity  {
	
	public ServiceTabPagerAdapter sTabPagerAdapter;
	/**
	 * Holds the application context, not the activity, and is static so the static fragment
	 * classes below can build adapters with it.
	 */
	public static Context context;
	/**
	 * Static for the same reason; the fragments and onResume read the lists on its sDataInstance.
	 */
	static BackgroundDataLoader bData;
	
	public RelativeLayout onLoadScreen;
	
	public RelativeLayout mServiceTab;
	public RelativeLayout rTouchPointTab;
	public RelativeLayout pOutletTab;
	
	public ImageView homeButton;
	
	public TextView msText;
	public TextView rtpText;
	public TextView poText;
	
	public RelativeLayout uFindButton;
	public TextView findButtTxt;
		
	public ViewPager serviceViewPager; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_list_tab);
		context = getApplicationContext();
		
		// Pan mode shifts the window when a search box brings up the soft keyboard, instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		onLoadScreen = (RelativeLayout) findViewById(R.id.onLoadScreen);
		// The loading overlay starts hidden; the find button shows it, and onResume hides it again
		// when the user comes back.
		onLoadScreen.setVisibility(View.GONE);

		bData = BackgroundDataLoader.getInstance(this);
		
		homeButton = (ImageView) findViewById(R.id.serviceHomeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mServiceTab = (RelativeLayout) findViewById(R.id.msTab);
		rTouchPointTab = (RelativeLayout) findViewById(R.id.rtpTab);
		pOutletTab = (RelativeLayout) findViewById(R.id.puTab);

		msText = (TextView) findViewById(R.id.mServices);
		rtpText = (TextView) findViewById(R.id.tPoint);
		poText = (TextView) findViewById(R.id.pOutlets);

		sTabPagerAdapter = new ServiceTabPagerAdapter(getSupportFragmentManager());
		serviceViewPager = (ViewPager) findViewById(R.id.servicePager);
		serviceViewPager.setAdapter(sTabPagerAdapter);
		
		serviceViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
									
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Each branch marks one header active with white text and the other two inactive
				// with light grey; any position other than 0 or 1 is treated as the third page.
				if(position == 0){
					mServiceTab.setBackgroundResource(R.drawable.tab_button_active_2);
					msText.setTextColor(context.getResources().getColor(R.color.white));
					rTouchPointTab.setBackgroundResource(R.drawable.tab_button_dactive_2);
					rtpText.setTextColor(context.getResources().getColor(R.color.lightkGrey));
					pOutletTab.setBackgroundResource(R.drawable.tab_button_dactive_2);
					poText.setTextColor(context.getResources().getColor(R.color.lightkGrey));
				}
				else if(position == 1){
					rTouchPointTab.setBackgroundResource(R.drawable.tab_button_active_2);
					rtpText.setTextColor(context.getResources().getColor(R.color.white));
					mServiceTab.setBackgroundResource(R.drawable.tab_button_dactive_2);
					msText.setTextColor(context.getResources().getColor(R.color.lightkGrey));
					pOutletTab.setBackgroundResource(R.drawable.tab_button_dactive_2);
					poText.setTextColor(context.getResources().getColor(R.color.lightkGrey));
				}
				else{
					pOutletTab.setBackgroundResource(R.drawable.tab_button_active_2);
					poText.setTextColor(context.getResources().getColor(R.color.white));
					mServiceTab.setBackgroundResource(R.drawable.tab_button_dactive_2);
					msText.setTextColor(context.getResources().getColor(R.color.lightkGrey));
					rTouchPointTab.setBackgroundResource(R.drawable.tab_button_dactive_2);
					rtpText.setTextColor(context.getResources().getColor(R.color.lightkGrey));
				}			
			}
		});

		// Header taps only move the pager; the highlighting follows from onPageSelected above, so
		// headers and pages stay matched.
		mServiceTab.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				serviceViewPager.setCurrentItem(0, true);										
			}
		});
		
		rTouchPointTab.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				serviceViewPager.setCurrentItem(1, true);										
			}
		});
		
		pOutletTab.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				serviceViewPager.setCurrentItem(2, true);										
			}
		});	
		
		// The starting page is taken from selectedCardPosition on the shared data; values 0, 1 and
		// 2 map to the three pages.
		serviceViewPager.setCurrentItem(bData.sDataInstance.selectedCardPosition, true);
				
		findButtTxt = (TextView) findViewById(R.id.findButtText);
		findButtTxt.setText(R.string.find_store);
		uFindButton = (RelativeLayout) findViewById(R.id.uniFindButt);
		
		uFindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch narrows the shared store data with the filter for the visible page,
				// then starts the locator with CVIEW set to that page index, for example 2 for the
				// third page, which alone also gets a custom transition.
				onLoadScreen.setVisibility(View.VISIBLE);
				if(serviceViewPager.getCurrentItem() == 0){
					bData.sDataInstance.filterBySelectedMobileService();
					Intent i = new Intent(context, StoreLocatorTabActivity.class);
					i.putExtra("CVIEW",serviceViewPager.getCurrentItem());
					startActivity(i);
				}
				else if(serviceViewPager.getCurrentItem() == 1){
					bData.sDataInstance.filterBySelectedTouchPoint();
					Intent i = new Intent(context, StoreLocatorTabActivity.class);
					i.putExtra("CVIEW",serviceViewPager.getCurrentItem());
					startActivity(i);
				}
				else{
					bData.sDataInstance.filterBySelectedPartnerOutlet();
					Intent i = new Intent(context, StoreLocatorTabActivity.class);
					i.putExtra("CVIEW",serviceViewPager.getCurrentItem());
					startActivity(i);
					overridePendingTransition(R.anim.grow_from_top, R.anim.pump_bottom);
				}
			}
		});		
	}
	
	/**
	 * The language check runs first and returns early, so the data checks below run only when the
	 * language matches. An unset lang_key reads as "", which differs from a three-letter code such
	 * as "eng", so a missing preference also restarts at the splash.
	 */
	protected void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(context,"YOUR_FACEBOOK_APP_ID");
		
		onLoadScreen.setVisibility(View.GONE);
				
		SharedPreferences sharedPref = context.getSharedPreferences("Store_Preferences",Context.MODE_PRIVATE);
		
		if(!Locale.getDefault().getISO3Language().equalsIgnoreCase(sharedPref.getString("lang_key", ""))){
			Intent i  = new Intent(this, SplashActivity.class);
	    	// NEW_TASK with CLEAR_TASK discards this task's activities, so the splash starts a
	    	// fresh stack and this screen is not left behind it.
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(i);
	    	finish();
	    	return;
		}
    	    	    
	    if(bData == null){
	    	Intent i  = new Intent(this, SplashActivity.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(i);
	    	finish();
	    }
	    else if(bData.sDataInstance == null){
	    	Intent i  = new Intent(this, SplashActivity.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(i);
	    	finish();
	    }
	    else if((bData.sDataInstance.allStoreList.size() == 0)||(bData.sDataInstance.mServicesListData.size() == 0)||(bData.sDataInstance.pOutListData.size() == 0)||(bData.sDataInstance.rTouchPointListData.size() == 0)){
	    	// Any one of the four lists being empty is handled like missing data and restarts at
	    	// the splash.
	    	Intent i  = new Intent(this, SplashActivity.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(i);
	    	finish();
	    }
	}
	
	public static class ServiceTabPagerAdapter extends FragmentPagerAdapter{

		public ServiceTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Positions 0, 1 and 2 map to the three fragment classes; getCount returns 3, so the
			// pager asks for no other position and the null default is not returned to it.
			Fragment fragment = null;
			
			switch(i){
				case 0:
					fragment =  new MobileServices();
					break;
					
				case 1:	
					fragment =  new RobiTouchPoints();
					break;	
					
				case 2:
					fragment =  new PartnerOutlets();
					break;
			}
			return fragment;			
		}
		
		@Override
		public int getCount() {
			return 3;
		}
	}
	
	public static class MobileServices extends Fragment{
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // The first adapter shows the full list including section items; the search filter
	        // below keeps only entry items, so filtered results have no section headers.
	        View view = inflater.inflate(R.layout.mobile_services_list,container, false);
	        
	        ArrayList<Item> text_sort = new ArrayList<Item>();

	        ListView servicesListView = (ListView) view.findViewById(R.id.mServicesList);      
	        final EditText searchBox = (EditText)view.findViewById(R.id.sInputSearchBox);
	        
	        MobileServicesListAdapter mServiceListAdapter = new MobileServicesListAdapter(context, bData.sDataInstance.mServicesListData);	        
	        servicesListView.setAdapter(mServiceListAdapter);
	        servicesListView.setDividerHeight(0);
	        
	        searchBox.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	     
		            // text_sort is reused across keystrokes: cleared, refilled from the full list
		            // and handed to a new adapter, while an empty box restores the full list.
		            text_sort.clear();
		            if(searchBox.getText().length()!=0){
		        		for(int i = 0; i<bData.sDataInstance.mServicesListData.size(); i++){
		        			Item singleItem = bData.sDataInstance.mServicesListData.get(i);
		        			if (!singleItem.isSection()) {
		                        EntryItem ei = (EntryItem) singleItem;
		        			
			        			// Matching is case-insensitive and skips the first three
			        			// characters of the subtitle, so typing "ban" matches a subtitle
			        			// such as "abcUrban" because "urban" contains "ban".
			        			String sText = (ei.subtitle.substring(3)).toLowerCase();
			        			String gText = (searchBox.getText().toString()).toLowerCase();
			        			
			        			// Both branches add the item the same way, so results keep the
			        			// source order rather than putting prefix matches first.
			        			if(sText.startsWith(gText)){
			        				text_sort.add(ei);
			        			}
			        			else if(sText.contains(gText)){
			        				text_sort.add(ei);
			        			}
		        			}	
		        		}
		        		servicesListView.setAdapter(new MobileServicesListAdapter(context, text_sort));
		            }
		          
		            else{
		            	 servicesListView.setAdapter(new MobileServicesListAdapter(context, bData.sDataInstance.mServicesListData));
		             }
	            }
	        });
	        
	        return view;
	    }
	}
	
	public static class RobiTouchPoints extends Fragment{
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.touch_point_list,container, false);
	        
	        ListView touchPointListView = (ListView) view.findViewById(R.id.touchPointList);
	        // This page has no search box and always shows the full rTouchPointListData list.
	        TouchPointListAdapter touchPointListAdapter = new TouchPointListAdapter(context, R.layout.touch_point_list, bData.sDataInstance.rTouchPointListData);
	        touchPointListView.setAdapter(touchPointListAdapter);	       
	        return view;
	    }
	}
	
	public static class PartnerOutlets extends Fragment{
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.partner_outlet_list,container, false);
	        
	        ArrayList<String> text_sort = new ArrayList<String>();
	        
	        ListView pOutletListView = (ListView) view.findViewById(R.id.partner_list);	        
	        final EditText searchBox = (EditText)view.findViewById(R.id.oInputSearchBox);
	        
	        
	        // Tick states are stored by outlet string in the shared map, so swapping between the
	        // full and filtered adapters below keeps them.
	        PartnerOutletListAdapter pOutletAdapter = new PartnerOutletListAdapter(context, R.layout.partner_outlet_list, bData.sDataInstance.pOutListData);
	        pOutletListView.setAdapter(pOutletAdapter);	       
	        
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
		            if(searchBox.getText().length()!=0){
		        		for(int i = 0; i<bData.sDataInstance.pOutListData.size(); i++){
		        			
		        			// Uses the same three-character skip as the row text in
		        			// PartnerOutletListAdapter, so the search looks at exactly what each
		        			// row shows; results keep source order.
		        			String sText = (bData.sDataInstance.pOutListData.get(i).substring(3)).toLowerCase();
		        			String gText = (searchBox.getText().toString()).toLowerCase();
		        			
		        			if(sText.startsWith(gText)){
		        				text_sort.add(bData.sDataInstance.pOutListData.get(i));
		        			}
		        			else if(sText.contains(gText)){
		        				text_sort.add(bData.sDataInstance.pOutListData.get(i));
		        			}
		        		}
		        		 // Each new adapter is given the same text_sort list, which the next
		        		 // keystroke clears before refilling it.
		        		 pOutletListView.setAdapter(new PartnerOutletListAdapter(context, R.layout.partner_outlet_list, text_sort));
		            }
		            else{
		            	 pOutletListView.setAdapter(new PartnerOutletListAdapter(context, R.layout.partner_outlet_list, bData.sDataInstance.pOutListData));
		             }
	            }
	        });
	        
	        return view;
	    }
	}	
}
