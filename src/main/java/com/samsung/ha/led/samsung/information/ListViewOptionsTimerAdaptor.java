/*
 * Builds the rows of the timer lighting list, showing each row's name, lighting image, power image
 * and timer text from ListViewOptionsTimerInformation. A tap on the power button or its frame logs
 * the position, passes it to mLs.writetoInt under "TIMERBTN", and then notifies the listener set
 * through setonPowerBtnClickListener. The listener gets no position, so the tapped row is known
 * only through that key.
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

public class ListViewOptionsTimerAdaptor extends ArrayAdapter<ListViewOptionsTimerInformation> {

	private ArrayList<ListViewOptionsTimerInformation> items;

	Context mContext;

	LibrarySave mLs;

	/**
	 * This listener must be set before any power tap, since the click handlers call it without a
	 * null check.
	 */
	private PowerBtnClickListener mPowerBtnClickListener = null;

	/**
	 * This field keeps its initial value throughout the class, so every callback receives false.
	 */
	private boolean mPowerBtnClick = false;

	public ListViewOptionsTimerAdaptor(Context context, int textViewResourceId,
			ArrayList<ListViewOptionsTimerInformation> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);
	}

	public interface PowerBtnClickListener {
		public void onPowerBtnClick(boolean powerBtnClick);
	}

	public void setonPowerBtnClickListener(PowerBtnClickListener listener) {
		mPowerBtnClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.s_listview_option_timer_lightinglist_row, null);
		}

		// The position is made final for capture by the handlers. Handlers are reattached on each
		// call, so a reused row reports the position it now shows.
		final int pos = position;

		ListViewOptionsTimerInformation p = items.get(position);

		if (p != null) {

			TextView _tvLightName = (TextView) v.findViewById(R.id.tv_lightingname);
			Button _btnLighting = (Button) v.findViewById(R.id.btn_listview_option_timer_lightinglist);
			Button _btnPower = (Button) v.findViewById(R.id.btn_listview_option_timer_onoff);
			FrameLayout _flPower = (FrameLayout) v.findViewById(R.id.fl_listview_option_timer_onoff);
			
			
			TextView _tvLightTimer = (TextView) v.findViewById(R.id.tv_lightingtimer);

			_btnPower.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Log.e("GON", "" + pos);

					// 해당한 리스트의 버튼을 클릭 하면 리스트의 해당한 포지션 값을 저장한다.
					mLs.writetoInt("TIMERBTN", pos);

					mPowerBtnClickListener.onPowerBtnClick(mPowerBtnClick);
				}
			});
			// The frame around the power button triggers the same save-and-notify steps.
			_flPower.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Log.e("GON", "" + pos);

					// 해당한 리스트의 버튼을 클릭 하면 리스트의 해당한 포지션 값을 저장한다.
					mLs.writetoInt("TIMERBTN",pos);

					mPowerBtnClickListener.onPowerBtnClick(mPowerBtnClick);
				}
			});

			_tvLightName.setText(p.getLightingName());
			_btnPower.setBackgroundResource(p.getPowerImage());
			_btnLighting.setBackgroundResource(p.getLightingImage());
			// The timer string is shown exactly as stored, with no formatting here.
			_tvLightTimer.setText(p.getTimerValue());

		}
		return v;
	}

}
