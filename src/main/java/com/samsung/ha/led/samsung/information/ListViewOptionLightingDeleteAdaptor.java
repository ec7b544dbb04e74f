/*
 * Binds each row of a lighting delete list: for a position it takes a
 * ListViewOptionLightingDeleteInformation from the list and shows its name, group, lighting image
 * and a selected or unselected check box image. A row view is inflated only when the list passes
 * no view to reuse.
 */
package com.samsung.ha.led.samsung.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.ArrayList;

public class ListViewOptionLightingDeleteAdaptor extends ArrayAdapter<ListViewOptionLightingDeleteInformation> {

	/**
	 * getView reads rows from this list by position, so it must hold an entry at every position
	 * the list asks to draw.
	 */
	private ArrayList<ListViewOptionLightingDeleteInformation> items;

	Context mContext;

	LibrarySave mLs;

	public ListViewOptionLightingDeleteAdaptor(Context context, int textViewResourceId,
			ArrayList<ListViewOptionLightingDeleteInformation> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.s_listview_option_lightinglist_delete_row, null);
		}
		
		// A null entry skips all binding, so a reused row would keep the previous row's text and
		// images.
		ListViewOptionLightingDeleteInformation p = items.get(position);
		if (p != null) {

			TextView _tvLighting = (TextView) v.findViewById(R.id.tv_lightingname_delete);
			ImageView _btnCheckBox = (ImageView) v.findViewById(R.id.btn_checkbox);
			Button _btnLighting = (Button) v.findViewById(R.id.btn_listview_lightinglist_delete_lighting);
			TextView _tvLightGroup = (TextView) v.findViewById(R.id.tv_lightinggroup_delete);

			_tvLighting.setText(p.getLightingInGroupName());
			_btnLighting.setBackgroundResource(p.getLightingImage());
			_tvLightGroup.setText(p.getLightingGroup());
			// The Boolean check state is auto-unboxed here, so a row built with a null check value
			// cannot be drawn.
			if (p.getLightingInGroupChecked())
				_btnCheckBox.setBackgroundResource(R.drawable.check_box_sel_01);
			else
				_btnCheckBox.setBackgroundResource(R.drawable.check_box_unsel);

		}
		return v;
	}
}
