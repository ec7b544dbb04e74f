/*
 * Builds rows for a bulb delete list, showing each bulb name, lighting name and a selected or
 * unselected check box image from ListViewSettingDeleteInformation. A row view is inflated only
 * when no view is passed back for reuse. The class also acts as a long-click listener that shows a
 * fixed toast.
 */
package com.samsung.ha.led.samsung.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.ArrayList;

public class ListViewSettingDeleteAdaptor extends ArrayAdapter<ListViewSettingDeleteInformation> implements View.OnLongClickListener {

	private ArrayList<ListViewSettingDeleteInformation> items;

	Context mContext;

	LibrarySave mLs;

	public ListViewSettingDeleteAdaptor(Context context, int textViewResourceId,
			ArrayList<ListViewSettingDeleteInformation> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.s_listview_setting_delete_bulb_row, null);
		}
		// The position must index an existing entry in items. Only a null entry is skipped.
		ListViewSettingDeleteInformation p = items.get(position);
		if (p != null) {

			TextView _tvBulbName = (TextView) v.findViewById(R.id.tv_bulbname_delete);
			TextView _tvLightName = (TextView) v.findViewById(R.id.tv_lightingname_delete);
			ImageView _btnCheckBox = (ImageView) v.findViewById(R.id.btn_checkbox);

			// The check box image and both texts are updated only when both text views are found,
			// so otherwise a reused row shows its previous state.
			if (_tvBulbName != null && _tvLightName != null) {

				if (p.getCheckbox())
					_btnCheckBox.setBackgroundResource(R.drawable.check_box_sel_01);
				else
					_btnCheckBox.setBackgroundResource(R.drawable.check_box_unsel);

				_tvBulbName.setText(p.getBulbName());
				_tvLightName.setText(p.getLightingName());

			}
		}
		return v;
	}

	/**
	 * Returning false reports the long click as not consumed, so Android may go on to handle it
	 * elsewhere.
	 */
	@Override
	public boolean onLongClick(View v) {
		Toast toast = Toast.makeText(mContext, "Asdsa", Toast.LENGTH_SHORT);
		toast.show();
		return false;
	}

}
