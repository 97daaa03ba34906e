/*
 * Draws each partner-outlet string as a list row with alternating background colours and a tick
 * icon, and a tap on the row toggles that tick. The tick state is not kept in the row. It lives in
 * outletHashMap on the shared loader instance, keyed by the full item string, so it survives view
 * recycling and the adapter being rebuilt over a filtered list. getView reads the map to draw the
 * icon, and the click listener writes the flipped value back.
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

public class PartnerOutletListAdapter extends ArrayAdapter<String>{

	  public Context context;
	  public final ArrayList<String> items;
	  static BackgroundDataLoader bData;

	    public PartnerOutletListAdapter(Context context,
	          int resource, ArrayList<String> items) {
	        super(context, resource, items);
	        this.context = context;
	        this.items = items;
	        bData = BackgroundDataLoader.getInstance(context);
	        }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        View view = convertView;
	        if (view == null) {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.partner_outlet_list_item, null);
	        }
	        
	        final RelativeLayout pListItemButton = (RelativeLayout) view.findViewById(R.id.partner_item_lay);
	        final ImageView tickButton = (ImageView) view.findViewById(R.id.pTickButton);
	        TextView txt = (TextView) view.findViewById(R.id.partnet_txt);
	        
	        // Even positions get white and odd ones listrowcolor2, so rows 0, 1 and 2 come out
	        // white, alternate colour, white.
	        if(position%2 == 0){
	        	pListItemButton.setBackgroundColor(context.getResources().getColor(R.color.white));
	        }
	        else if(position%2 == 1){
	        	pListItemButton.setBackgroundColor(context.getResources().getColor(R.color.listrowcolor2));
	        }
	        
	        // The icon and tag are reset from the map on every call because a recycled convertView
	        // still carries the tick state of the row it last showed.
	        if(bData.sDataInstance.outletHashMap.get(items.get(position)) == false){
	        	tickButton.setBackgroundResource(R.drawable.untick);
				tickButton.setTag("untick");
	        }
	        
	        else if(bData.sDataInstance.outletHashMap.get(items.get(position)) == true){
	        	tickButton.setBackgroundResource(R.drawable.tick);
				tickButton.setTag("tick");		        	
	        }
	        
	        pListItemButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The tag, not the map, decides which way to flip; it was just set from the
					// map, so both agree when the row is drawn.
					if(((String) tickButton.getTag()).equalsIgnoreCase("untick")){
						tickButton.setBackgroundResource(R.drawable.tick);
						tickButton.setTag("tick");
						bData.sDataInstance.outletHashMap.put(items.get(position), true);
					}
					else{
						tickButton.setBackgroundResource(R.drawable.untick);
						tickButton.setTag("untick");
						bData.sDataInstance.outletHashMap.put(items.get(position), false);
					}					
				}
			});		

	      // The first three characters of each item are dropped for display, while the full string
	      // stays the map key.
	      txt.setText(items.get(position).substring(3));
	        return view;

	    }

	}
