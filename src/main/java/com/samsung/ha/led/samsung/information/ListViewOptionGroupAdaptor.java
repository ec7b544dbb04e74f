/*
 * Binds group entries to rows from the option group row layout. Each row's button background comes
 * from the entry's drawable id and its text view from the group name. No click handling is
 * attached.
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

public class ListViewOptionGroupAdaptor extends ArrayAdapter<ListViewOptionGroupInformation> {
	private ArrayList<ListViewOptionGroupInformation> items;
	Context mContext;
	LibrarySave mLs;

	public ListViewOptionGroupAdaptor(Context context, int textViewResourceId, ArrayList<ListViewOptionGroupInformation> items) {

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
			v = vi.inflate(R.layout.s_listview_option_gruoplist_row, null);
		}

		ListViewOptionGroupInformation p = items.get(position);

		// A null entry skips binding, and the row keeps what it showed before.
		if (p != null) {

			TextView _tvGroupName = (TextView) v.findViewById(R.id.tv_groupname);
			Button _btnGroup = (Button) v.findViewById(R.id.btn_listview_grouplist_group);

			_btnGroup.setBackgroundResource(p.getgroupImage());
			_tvGroupName.setText(p.getGroupName());

		}
		return v;
	}

}
