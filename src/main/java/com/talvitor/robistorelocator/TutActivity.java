/*
 * Shows a nine-page tutorial in a ViewPager with a circle page indicator. The adapter creates a
 * new TutorialFragment for each page and passes the page index in its arguments under "POSITION".
 * The fragment uses that index to pick its image and text. Only the first and last pages show the
 * button, which finishes the activity, and each has its own button label.
 */
package com.talvitor.robistorelocator;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

public class TutActivity extends FragmentActivity {
	public TutFragmentAdapter tutAdapter;
	public ViewPager tutPager;
	public CirclePageIndicator tutPagerIndicator;
	/**
	 * Static, and set to the application context in each onCreate.
	 */
	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tut_view_pager);
		context=getApplicationContext();
		tutAdapter=new TutFragmentAdapter(getSupportFragmentManager());
		tutPager=(ViewPager)findViewById(R.id.insPager);
		tutPager.setAdapter(tutAdapter);
		tutPagerIndicator=(CirclePageIndicator)findViewById(R.id.indi);
		tutPagerIndicator.setViewPager(tutPager);
	}
	/**
	 * FragmentStatePagerAdapter keeps only nearby pages as fragments and saves the state of the
	 * others, so getItem may be called again for a page.
	 */
	public static class TutFragmentAdapter extends FragmentStatePagerAdapter{    
		public TutFragmentAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getCount() {
	            // Must match the pages onCreateView handles: indices 0 to 7 are listed, and 8
	            // falls to the final branch.
	            return 9;
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	TutorialFragment tf=new TutorialFragment();
	        	Bundle bundle=new Bundle();
	            // The index goes in the arguments bundle because arguments are kept when the
	            // system recreates the fragment.
	            bundle.putInt("POSITION", position);            
	            tf.setArguments(bundle);
	            return tf;
	        }
	}
	public static class TutorialFragment extends Fragment{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.tut_view_item, container, false);
			final int pos=getArguments().getInt("POSITION");
			RelativeLayout conButt=(RelativeLayout)view.findViewById(R.id.conTutButt);
			ImageView imageItem=(ImageView)view.findViewById(R.id.tItem);
			TextView txt=(TextView)view.findViewById(R.id.tutTxt);
			TextView conbutttxt=(TextView)view.findViewById(R.id.conbuttTxt);
			// The typeface is loaded from assets each time a page view is created.
			Typeface tf = Typeface.createFromAsset(txt.getContext().getAssets(), "Roboto-Thin.ttf");
			txt.setTypeface(tf);
			// Hidden by default. Only pages 0 and 8 show it.
			conButt.setVisibility(View.GONE);
			conButt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					getActivity().finish();
					
				}
				
			});
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        int density= displayMetrics.densityDpi;
	        // Only medium-density screens change the text size, to 32 sp. Other densities keep the
	        // size from the layout.
	        switch (density)
	        {
	       case DisplayMetrics.DENSITY_MEDIUM:
	    	   txt.setTextSize(32f);
	           break;
	        }
			if(pos==0){
				conButt.setVisibility(View.VISIBLE);
				imageItem.setBackgroundResource(R.drawable.ins0);
				// The first page adds "..." to its text and labels the button with the skip
				// string.
				txt.setText(getString(R.string.tTxt0)+"...");
				conbutttxt.setText(R.string.conTutTxtSkip);
				}
			else if(pos==1){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins1);
				txt.setText(R.string.tTxt1);
			}
			else if(pos==2){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins2);
				txt.setText(R.string.tTxt2);
			}
			else if(pos==3){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins3);
				txt.setText(R.string.tTxt3);
			}
			else if(pos==4){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins4);
				txt.setText(R.string.tTxt4);
			}
			else if(pos==5){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins5);
				txt.setText(R.string.tTxt5);
			}
			else if(pos==6){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins6);
				txt.setText(R.string.tTxt6);
			}
			else if(pos==7){
				conButt.setVisibility(View.GONE);
				imageItem.setBackgroundResource(R.drawable.ins7);
				txt.setText(R.string.tTxt7);
			}
			else{
				conbutttxt.setText(R.string.conTutTxt);
				conButt.setVisibility(View.VISIBLE);
				imageItem.setBackgroundResource(R.drawable.ins8);
				txt.setText(R.string.tTxt8);
			}

			return view;
		}
		
	}

}
