/*
 * Shows touch-point strings in a list, each with a tick image whose state is read from and written
 * to touchPointHashMap in the shared BackgroundDataLoader data, keyed by the full item string.
 * Rows alternate between two background colors. Tapping a row switches the image, its
 * "tick"/"untick" tag and the map entry together.
 */
package com.talvitor.robistorelocator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TouchPointListAdapter extends ArrayAdapter<String>
{
	  public Context context;
	  public final ArrayList<String> items;
	  /**
	   * Static, so every adapter shares it, and each new adapter replaces it with
	   * BackgroundDataLoader.getInstance(context).
	   */
	  static BackgroundDataLoader bData;
	 
	  public TouchPointListAdapter(Context context, int textViewResourceId, ArrayList<String> items)
{
	    super(context, textViewResourceId, items);
	    this.context = context;
	    this.items=items;
	    bData=BackgroundDataLoader.getInstance(context);
	    
	   
	  }
	
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent){
		View result=convertView;   
	    
		// Recycled rows are reused, so every row view below is reset on each bind.
		if (result == null) {
				  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  result = inflater.inflate(R.layout.touch_point_list_item, null);
				  }		 
	  RelativeLayout tListItemButton = (RelativeLayout)result.findViewById(R.id.touch_point_item_lay);
	  final ImageView tickButton=(ImageView)result.findViewById(R.id.tTickButton);
 
	  TextView txt = (TextView)result.findViewById(R.id.touch_point_text);
	
		   if(position%2==0){
			   tListItemButton.setBackgroundColor(context.getResources().getColor(R.color.white));
		   }
		   else if(position%2==1)
			   tListItemButton.setBackgroundColor(context.getResources().getColor(R.color.listrowcolor2));
	   
		   // The Boolean from the map is unboxed, so every item needs an entry in
		   // touchPointHashMap.
		   if(!bData.sDataInstance.touchPointHashMap.get(items.get(position))){
			   tickButton.setBackgroundResource(R.drawable.untick);
				tickButton.setTag("untick");
			   
		   }
		   else if(bData.sDataInstance.touchPointHashMap.get(items.get(position))){
			   tickButton.setBackgroundResource(R.drawable.tick);
				tickButton.setTag("tick");
		   }
		  // A new listener is set on each bind so it captures this position. The tag holds the
		  // current state, because the recycled image can't be read back.
		  tListItemButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(((String) tickButton.getTag()).equalsIgnoreCase("untick")){
					tickButton.setBackgroundResource(R.drawable.tick);
					tickButton.setTag("tick");
					bData.sDataInstance.touchPointHashMap.put(items.get(position),true);
				}
				else{
					tickButton.setBackgroundResource(R.drawable.untick);
					tickButton.setTag("untick");
					bData.sDataInstance.touchPointHashMap.put(items.get(position),false);
				}
				
			}
			  
		  });
		  // The label drops the first three characters of the item, so items must be at least
		  // three characters long.
		  txt.setText(items.get(position).substring(3));
		  return result;

		}
	}
