/*
 * Builds list rows for section headers and service entries, with each entry showing a tick or
 * untick image read from the service map in the BackgroundDataLoader singleton. Clicking an entry
 * row flips its image and writes the new boolean into that map under the entry's subtitle, so the
 * selection outlives row rebuilds and is visible to other users of the singleton. Headers are
 * plain titles with no click handling. updateList swaps in a new item list and asks the list to
 * redraw.
 */
package com.talvitor.robistorelocator;

import SectionItem.EntryItem;
import SectionItem.Item;
import SectionItem.SectionItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the mobile services list.
 */
public class MobileServicesListAdapter extends ArrayAdapter<Item>{

	public Context context;
	public ArrayList<Item> items;
	/**
	 * Static, so every adapter instance shares it; each constructor call reassigns it to the
	 * singleton.
	 */
	static BackgroundDataLoader bData;

	public LayoutInflater inflater;

	public MobileServicesListAdapter(Context context, ArrayList<Item> items) {
		super(context,0,items);

		this.context    = context;
		this.items      = items;

		// singleton to get all the data
		bData = BackgroundDataLoader.getInstance(context);
		
		// layout inflater
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		final Item i        = items.get(position);
		
		
		// A null item returns convertView as given, with nothing bound to it.
		if (i != null) {
			if (i.isSection()) {
				SectionItem si = (SectionItem)i;
				// Every row is inflated fresh rather than reusing convertView, so nothing from a
				// recycled row carries over.
				view = inflater.inflate(R.layout.services_list_section_header, null);

				// Headers get no click or long-click handling, so tapping a section title does
				// nothing.
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);

				final TextView txt = (TextView) view.findViewById(R.id.section_header);
				txt.setText(si.getTitle());
			} else {
				
				/*Getting view */
				
				final EntryItem ei      = (EntryItem)i;
				
				view = inflater.inflate(R.layout.service_list_item, null);
				
				RelativeLayout itemLayout = (RelativeLayout)view.findViewById(R.id.service_item_lay);
		        final ImageView tickButton = (ImageView) view.findViewById(R.id.sTickButton);
		        TextView txt = (TextView) view.findViewById(R.id.service_txt);
				
				/*Getting view End*/
				
				 if(position%2 == 0){
			        	// Position counts headers too, so even positions (0, 2, 4) get
			        	// listrowcolor2 and odd ones white.
			        	itemLayout.setBackgroundColor(context.getResources().getColor(R.color.listrowcolor2));
					}else if(position%2 == 1){
			        	itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
					} 
				 
				 // The map is keyed by the full subtitle; the tag mirrors the image so the click
				 // handler can read the current state from the view instead of the map.
				 if (!bData.sDataInstance.serviceHashMap.get(ei.subtitle)){
	        	   tickButton.setBackgroundResource(R.drawable.untick);
	        	   tickButton.setTag("untick");
		        }else if (bData.sDataInstance.serviceHashMap.get(ei.subtitle)){
		        	   tickButton.setBackgroundResource(R.drawable.tick);
		        	   tickButton.setTag("tick");
		        }
				 
				 // toggle the tick state and store it in the service map
				 itemLayout.setOnClickListener( new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Any tag other than "untick" (compared case-insensitively) counts as
							// ticked and is switched to untick.
							if(((String) tickButton.getTag()).equalsIgnoreCase("untick")){
								tickButton.setBackgroundResource(R.drawable.tick);
								tickButton.setTag("tick");
								bData.sDataInstance.serviceHashMap.put(ei.subtitle, true);
								
							}else {
								tickButton.setBackgroundResource(R.drawable.untick);
								tickButton.setTag("untick");
								bData.sDataInstance.serviceHashMap.put(ei.subtitle, false);
							}
							
						}
					});
				
				if (txt != null) {
					// Only the text after the first three characters is shown, while the full
					// subtitle stays the map key; a subtitle "abcWash" displays as "Wash".
					txt.setText(ei.subtitle.substring(3));
				}		

			}

		}

		return view;

	}




	// Counts the list that getView reads, which updateList may replace.
	@Override
	public int getCount() {
		return items.size();
	}

	public void updateList(ArrayList<Item> text_sort) {


		// getView and getCount read this field, so the new list is what notifyDataSetChanged
		// redraws.
		this.items =text_sort;

		this.notifyDataSetChanged();
	}








}
