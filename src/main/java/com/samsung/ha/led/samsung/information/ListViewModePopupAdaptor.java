/*
 * Binds mode popup entries to rows from the mode popup row layout. Each row shows the entry's name
 * and takes the backgrounds of its item button and its CCT button from the entry's two drawable
 * ids. No click handling is attached.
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

public class ListViewModePopupAdaptor extends ArrayAdapter<ListViewModePopupInformation> {
	private ArrayList<ListViewModePopupInformation> items;
	Context mContext;
	LibrarySave mLs;

	public ListViewModePopupAdaptor(Context context, int textViewResourceId, ArrayList<ListViewModePopupInformation> items) {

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
			v = vi.inflate(R.layout.s_listview_mode_popup_row, null);
		}

		// items is the same list ArrayAdapter counts, so positions that ListView asks for stay
		// inside it.
		ListViewModePopupInformation p = items.get(position);

		// A null entry skips binding, and the row keeps what it showed before.
		if (p != null) {
			
			TextView _tvModeLightName = (TextView) v.findViewById(R.id.tv_listview_mode_popup_lightingname);
			Button _btnModeLighting = (Button) v.findViewById(R.id.btn_listview_mode_popup_item);
			Button _btnModeCCT = (Button) v.findViewById(R.id.btn_listview_mode_popup_cct);

			_tvModeLightName.setText(p.getModeLightingName());
			_btnModeLighting.setBackgroundResource(p.getModeLightingImage());
			_btnModeCCT.setBackgroundResource(p.getModeCCTImage());
			

		}
		return v;
	}

}
