/*
 * getView reuses or inflates a row from the group delete row layout, reads the entry at that
 * position, and sets the row's text and check box drawable. The drawable is chosen at bind time,
 * so a flag changed with setGroupCheckBox shows only after the list rebinds that row, for example
 * after notifyDataSetChanged.
 */
package com.samsung.ha.led.samsung.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.ArrayList;

/**
 * Adapter for the group delete list. Each row shows a group name and a check box image that
 * reflects the entry's flag.
 */
public class ListViewOptionGroupDeleteAdaptor extends ArrayAdapter<ListViewOptionGroupDeleteInformation> {
	private ArrayList<ListViewOptionGroupDeleteInformation> items;
	Context mContext;
	LibrarySave mLs;

	public ListViewOptionGroupDeleteAdaptor(Context context, int textViewResourceId, ArrayList<ListViewOptionGroupDeleteInformation> items) {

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
			v = vi.inflate(R.layout.s_listview_option_group_delete_row, null);
		}

		ListViewOptionGroupDeleteInformation p = items.get(position);

		if (p != null) {

			TextView _tvGroupName = (TextView) v.findViewById(R.id.tv_groupname_delete);
			ImageView _btnCheckBox = (ImageView) v.findViewById(R.id.btn_checkbox);

			_tvGroupName.setText(p.getGroupName());
			// A recycled row may still show the previous entry's check box, so both branches set a
			// drawable.
			if (p.getGroupChecked()) {
				_btnCheckBox.setBackgroundResource(R.drawable.check_box_sel_01);
			} else {
				_btnCheckBox.setBackgroundResource(R.drawable.check_box_unsel);
			}
		}
		return v;
	}

}
