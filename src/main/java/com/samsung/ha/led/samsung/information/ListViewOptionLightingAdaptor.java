/*
 * Binds lighting entries to rows from the option lighting row layout. Each row gets the name and
 * group text and the lighting button background. Unlike the main lighting list, these rows have no
 * power button and no click handlers.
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

public class ListViewOptionLightingAdaptor extends ArrayAdapter<ListViewOptionLightingInformation> {
	private ArrayList<ListViewOptionLightingInformation> items;
	Context mContext;
	LibrarySave mLs;

	public ListViewOptionLightingAdaptor(Context context, int textViewResourceId, ArrayList<ListViewOptionLightingInformation> items) {

		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// ListView passes null when it has no old row to recycle; otherwise the old row is rebound
		// with the new entry.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.s_listview_option_lightinglist_row, null);
		}

		ListViewOptionLightingInformation p = items.get(position);

		// A null entry skips binding, and the row keeps what it showed before.
		if (p != null) {

			TextView _tvLightName = (TextView) v.findViewById(R.id.tv_lightingname);
			Button _btnLighting = (Button) v.findViewById(R.id.btn_listview_lightinglist_lighting);
			TextView _tvLightGroup = (TextView) v.findViewById(R.id.tv_lightinggroup);

			// The name field shows the entry's getLightingName value.
			_tvLightName.setText(p.getLightingName());

			_btnLighting.setBackgroundResource(p.getLightingImage());

			_tvLightGroup.setText(p.getLightingGroup());
		}
		return v;
	}

}
