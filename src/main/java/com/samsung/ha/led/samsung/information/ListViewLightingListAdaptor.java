/*
 * Binds lighting entries to list rows. getView reuses or inflates a row, reads the entry at that
 * position from the list it shares with ArrayAdapter, and fills in the name, the group text, and
 * the lighting and power images. A click on the power button or its frame saves the row position
 * through LibrarySave under "LIGHTINGBTN" and then calls the listener set by
 * setonPowerBtnClickListener. That listener must be registered before the first click.
 */
package com.samsung.ha.led.samsung.information;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.ArrayList;

public class ListViewLightingListAdaptor extends ArrayAdapter<ListViewLightingListInformation> {
	private ArrayList<ListViewLightingListInformation> items;
	Context mContext;
	LibrarySave mLs;

	public interface PowerBtnClickListener {
		public void onPowerBtnClick(boolean powerBtnClick);
	}

	private PowerBtnClickListener mPowerBtnClickListener = null;
	/**
	 * Nothing in this class changes this field, so the listener always receives false; the clicked
	 * row is known only through the value stored under "LIGHTINGBTN".
	 */
	private boolean mPowerBtnClick = false;

	public ListViewLightingListAdaptor(Context context, int textViewResourceId, ArrayList<ListViewLightingListInformation> items) {

		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);
	}

	public void setonPowerBtnClickListener(PowerBtnClickListener listener) {
		mPowerBtnClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// ListView passes null when it has no old row to recycle; otherwise the old row is
		// rebound, and its click handlers are replaced below.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.s_listview_lightinglist_row, null);
		}
		// pos is final so the anonymous handlers can capture it; each bind installs new handlers,
		// so a recycled row reports its current position and not an earlier one.
		final int pos = position;
		ListViewLightingListInformation p = items.get(position);

		// A null entry skips binding, and the row keeps what it showed before.
		if (p != null) {

			TextView _tvLightName = (TextView) v.findViewById(R.id.tv_lightingname);
			Button _btnLighting = (Button) v.findViewById(R.id.btn_listview_lightinglist_lighting);
			Button _btnPower = (Button) v.findViewById(R.id.btn_listview_lightinglist_onoff);
			FrameLayout _flPower = (FrameLayout) v.findViewById(R.id.fl_listview_lightinglist_onoff);
			TextView _tvLightGroup = (TextView) v.findViewById(R.id.tv_lightinggroup);

			// Store the clicked row position, then notify the listener
			_btnPower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("DEVLOG", "" + pos);
					mLs.writetoInt("LIGHTINGBTN", pos);
					mPowerBtnClickListener.onPowerBtnClick(mPowerBtnClick);

				}
			});

			// Does the same as the button handler, so a tap on either view reports the same row.
			_flPower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("DEVLOG", "" + pos);
					mLs.writetoInt("LIGHTINGBTN", pos);
					mPowerBtnClickListener.onPowerBtnClick(mPowerBtnClick);

				}
			});

			_tvLightName.setText(p.getLightingName());
			_btnPower.setBackgroundResource(p.getPowerImage());
			_btnLighting.setBackgroundResource(p.getLightingImage());
			_tvLightGroup.setText(p.getLightingGroup());
		}
		return v;
	}

}
