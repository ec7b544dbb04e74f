/*
 * Adapter that shows a list of DTOAddress entries in a ListView, one text row each. The list
 * passed in is held by reference, not copied, so getCount and getView follow later changes to it
 * once the list view is refreshed.
 */
package com.samsung.ha.led.appsone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dto.DTOAddress;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter{

	ArrayList<DTOAddress> AllItems;

	LayoutInflater inflater;

	Context ctx;

	AddressAdapterHolder holder;

	public AddressAdapter(Context c, ArrayList<DTOAddress> _items) {
		AllItems = _items;

		init(c);
	}

	public void init(Context c) {

		ctx = c;

		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return AllItems.size();
	}

	public Object getItem(int position) {
		return AllItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent){
		// A new holder is built on every call, but it is kept only when a row is inflated; a
		// recycled row replaces it with the holder stored in its tag.
		holder = new AddressAdapterHolder();
		if (convertView == null){
			convertView = inflater.inflate(R.layout.a_popup_cell_basic, null);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else{
			holder = (AddressAdapterHolder)convertView.getTag();
		}
		DTOAddress dto = AllItems.get(position);
		// Row text is the name followed by the number in brackets; for example, name "Kitchen"
		// with num 3 gives "Kitchen (3)".
		holder.title.setText(dto.name + " (" +dto.num+")");
		return convertView;
	}

}
