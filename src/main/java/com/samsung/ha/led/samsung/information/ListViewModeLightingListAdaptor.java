/*
 * Binds mode lighting entries to rows inflated from the same row layout the lighting list uses. It
 * fills only the name text and the lighting and power images. It attaches no click handlers, and
 * the group text view in that layout keeps whatever it held when the row was inflated or last
 * bound.
 */
package com.samsung.ha.led.samsung.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.ArrayList;

public class ListViewModeLightingListAdaptor extends ArrayAdapter<ListViewModeLightingListInformation> {
	private ArrayList<ListViewModeLightingListInformation> items;
	Context mContext;
	LibrarySave mLs;

	public ListViewModeLightingListAdaptor(Context context, int textViewResourceId, ArrayList<ListViewModeLightingListInformation> items) {

		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// ListView passes null when it has no old row to recycle; otherwise the old row is
		// rebound.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.s_listview_lightinglist_row, null);
		}

		ListViewModeLightingListInformation p = items.get(position);

		// A null entry skips binding, and the row keeps what it showed before.
		if (p != null) {
			
			TextView _tvLightName = (TextView) v.findViewById(R.id.tv_lightingname);
			Button _btnLighting = (Button) v.findViewById(R.id.btn_listview_lightinglist_lighting);
			Button _btnPower = (Button) v.findViewById(R.id.btn_listview_lightinglist_onoff);

			_tvLightName.setText(p.getLightingName());
			// The power image goes on the row's on/off button.
			_btnPower.setBackgroundResource(p.getPowerImage());

			_btnLighting.setBackgroundResource(p.getLightingImage());
			

		}
		return v;
	}

}
