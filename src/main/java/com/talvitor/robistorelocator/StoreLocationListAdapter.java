/*
 * Fills the rows of a store list with each store's name, district and an icon picked from its
 * type's short name, alternating two row background colors. Rows are reused through convertView,
 * and each call looks up the child views again before filling them.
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

import com.talvitor.robistorelocator.data.RootObject;

import java.util.ArrayList;

public class StoreLocationListAdapter extends ArrayAdapter<RootObject>
{
	// This is the listview's context   
	public  Context context;   
	/**
	 * Refers to the same list passed to the superclass, so the adapter's count and getView read
	 * the same entries.
	 */
	public  ArrayList<RootObject> items= new ArrayList<RootObject>();   
	static  BackgroundDataLoader bData;
	private RelativeLayout itemLayout;
	private ImageView storeTypeIcon;
	private TextView  storeName,storeDistrictName;

    public StoreLocationListAdapter(Context context, int textViewResource, ArrayList<RootObject> list) 
    {   
    	super(context, textViewResource, list);    
    	this.items = list;    
    	this.context = context; 
    	bData=BackgroundDataLoader.getInstance(this.context);
    }    
   
    @Override     
    public View getView(int position, View convertView, ViewGroup parent)     
    {    
    
        View view = convertView;  
        // A new row is inflated only when there is no recycled row to reuse.
        if (view == null) 
        {            
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	view = inflater.inflate(R.layout.store_list_item, null);         
        }    
       
        itemLayout = (RelativeLayout)view.findViewById(R.id.lay1);     
        storeName = (TextView)view.findViewById(R.id.nameText);   
        storeDistrictName=(TextView)view.findViewById(R.id.districtName);
        storeTypeIcon=(ImageView) view.findViewById(R.id.typeiconholder);
        
        // Even positions get white and odd positions the second color; positions are never
        // negative, so one of the two branches always runs.
        if (position%2==0) 
        {    
        	itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));   
        } 
        else if(position%2==1)
		{    
            itemLayout.setBackgroundColor(context.getResources().getColor(R.color.listrowcolor2));     
	    }

        // The short name is matched case-insensitively; any type other than the three listed gets
        // the default icon.
        if(items.get(position).Type.short_name.equalsIgnoreCase("WIC"))
        {
        	storeTypeIcon.setBackgroundResource(R.drawable.wicicon);
        }
        else if(items.get(position).Type.short_name.equalsIgnoreCase("RSP"))
        {
        	storeTypeIcon.setBackgroundResource(R.drawable.rspicon);
        }
        else if(items.get(position).Type.short_name.equalsIgnoreCase("RSD"))
        {
         	storeTypeIcon.setBackgroundResource(R.drawable.rsdicon);
        }
        else
        {
        	storeTypeIcon.setBackgroundResource(R.drawable.poicon);
        }
        
        storeName.setText(items.get(position).Store.name);
        storeDistrictName.setText(items.get(position).Store.district);
        
        return view;             
    }   
}
