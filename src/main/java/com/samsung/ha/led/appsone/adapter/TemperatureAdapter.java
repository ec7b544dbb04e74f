/*
 * Lists the spinner_temperature strings as rows of text plus a colour swatch. The swatch drawable
 * is chosen by position for positions 0 to 2. Rows reuse a holder stored in the view tag.
 */
package com.samsung.ha.led.appsone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.ha.led.R;

public class TemperatureAdapter extends BaseAdapter{
	LayoutInflater inflat;
	TemperatureHolder holder;
	Context ctx;
	String[] items;

	public TemperatureAdapter(Context _ctx){
		ctx = _ctx;
		init();
		// getCount and getView read items, so it must be set before the adapter is attached to a
		// view.
		items = ctx.getResources().getStringArray(R.array.spinner_temperature);
	}
	public void init(){
		inflat = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its tagged holder; the text is always reset from items.
		holder = new TemperatureHolder();
		if(convertView==null){
			convertView = inflat.inflate(R.layout.a_spinner_textonly_item, null);
			holder.view_image = convertView.findViewById(R.id.view_image);
			holder.spinnerTarget = (TextView)convertView.findViewById(R.id.spinnerTarget);
			convertView.setTag(holder);
		}else{
			holder = (TemperatureHolder)convertView.getTag();
		}
		holder.spinnerTarget.setText(items[position]);
		
		// Positions from 3 on leave the swatch background unchanged.
		switch (position) {
		case 0:
			holder.view_image.setBackgroundResource(R.drawable.bulb_dropdown_color_2700k);
			break;
		case 1:
			holder.view_image.setBackgroundResource(R.drawable.bulb_dropdown_color_4500k);
			break;
		case 2:
			holder.view_image.setBackgroundResource(R.drawable.bulb_dropdown_color_6500k);
			break;
				

		default:
			break;
		}
		return convertView;
	}

}
