/*
 * Backs a horizontal strip of lighting cells, each with a name and an icon button whose picture
 * comes from the item's LightingImageType. Tapping a button flips both the item's selected flag in
 * the shared items list and the button's selected state, so the list itself records which
 * lightings are chosen. getView redraws each cell from that flag whenever it is bound.
 */
package com.samsung.ha.led.appsone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dto.DTOLighting;

import java.util.ArrayList;

public class HorizontalListViewAdapter_lighting extends BaseAdapter {
	Context ctx = null;;
	LayoutInflater inflater;
	ArrayList<DTOLighting> items ;
	Holder_Horizontal_lighting holder ;
	
	public HorizontalListViewAdapter_lighting(Context _ctx,ArrayList<DTOLighting> _items) {
		ctx= _ctx ;
		items = _items;
		init();
	}
	public void init(){
		inflater = (LayoutInflater)ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		holder = new Holder_Horizontal_lighting();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.a_horizontal_cell_lighting, null);
			holder.text_name			= (TextView) convertView.findViewById(R.id.text_name); 
			holder.btn_icon        		= (Button) convertView.findViewById(R.id.btn_icon);
			convertView.setTag(holder);
		}else{
			holder = (Holder_Horizontal_lighting) convertView.getTag();
		}
		// Rebind on every call so a recycled view toggles the item it now shows
		holder.btn_icon.setOnClickListener(new mClickListener(position));
		
		DTOLighting dto = items.get(position);
		holder.text_name.setText(dto.LightingName);
		holder.btn_icon.setBackgroundResource(getLightingImage(dto.LightingImageType));
		// Restores the highlight from the item, because a recycled button may still be selected
		// from its previous item.
		holder.btn_icon.setSelected(dto.selected);
		
		return convertView;
	}
    /**
     * Matches the type name ignoring case, so "pendant" and "Pendant" give the same drawable. An
     * unmatched name returns 0, and setBackgroundResource(0) leaves the button with no background.
     */
    public int getLightingImage(String _type){
    	int DeviceImage = 0;
    	if(_type.equalsIgnoreCase("Floor"))
			DeviceImage = R.drawable.bulb_add_floorstand;
		else if(_type.equalsIgnoreCase("Braket"))
			DeviceImage = R.drawable.bulb_add_bracket;
		else if(_type.equalsIgnoreCase("Table"))
			DeviceImage = R.drawable.bulb_add_tablestand;
		else if(_type.equalsIgnoreCase("Track"))
			DeviceImage = R.drawable.bulb_add_track;
		else if(_type.equalsIgnoreCase("Pendant"))
			DeviceImage = R.drawable.bulb_add_pendant;
		else if(_type.equalsIgnoreCase("Downlight"))
			DeviceImage = R.drawable.bulb_add_downlight;
		else if(_type.equalsIgnoreCase("Ceilinglight"))
			DeviceImage = R.drawable.bulb_add_ceilinglight;
		else if(_type.equalsIgnoreCase("Spotlight"))
			DeviceImage = R.drawable.bulb_add_spotlight;
    	
    	return DeviceImage;
    }
	/**
	 * Captures the position passed at bind time; because getView sets a new listener on each bind,
	 * it refers to the item the cell currently shows.
	 */
	class mClickListener implements View.OnClickListener {
		int position =0;

		public mClickListener(int _position) {
			position = _position;
		}
		@Override
		public void onClick(View v) {
			// Updates the model and the view together, so the next getView draws the same state
			// the tap produced.
			if(items.get(position).selected){
				items.get(position).selected =  false;
				v.setSelected(false);
			}else{
				items.get(position).selected =  true;
				v.setSelected(true);
			}
		}

	}
}
