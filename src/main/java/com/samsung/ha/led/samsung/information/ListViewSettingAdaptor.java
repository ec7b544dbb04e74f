/*
 * Builds rows for a bulb list showing each bulb name and lighting name, with a find button on
 * every row. A find tap is handled only when mLs.readtoBoolean("mBoolClickFindBtn") is false; it
 * then stores the row position under "FINDBTN" and calls the find listener. The set button is
 * hidden on each row but is still wired to store "SETBTN" and call the set listener. The class
 * also serves as a long-click listener that shows a toast.
 */
package com.samsung.ha.led.samsung.information;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.ArrayList;

public class ListViewSettingAdaptor extends ArrayAdapter<ListViewSettingInformation> implements View.OnLongClickListener {

	private ArrayList<ListViewSettingInformation> items;

	Context mContext;

	LibrarySave mLs;

	/**
	 * This listener must be set before a find tap passes the guard, because it is called without a
	 * null check.
	 */
	private FindBtnClickListener mFindBtnClickListener = null;

	/**
	 * This flag and mSetBtnClick are never reassigned here, so both callbacks always receive
	 * false.
	 */
	private boolean mFindBtnClick = false;

	private SetBtnClickListener mSetBtnClickListener = null;

	private boolean mSetBtnClick = false;

	public ListViewSettingAdaptor(Context context, int textViewResourceId, ArrayList<ListViewSettingInformation> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

		mLs = new LibrarySave(mContext);
	}

	public interface FindBtnClickListener {
		public void onFindBtnClick(boolean findBtnClick);
	}

	public void setonFindBtnClickListener(FindBtnClickListener listener) {
		mFindBtnClickListener = listener;
	}

	public interface SetBtnClickListener {
		public void onSetBtnClick(boolean setBtnClick);
	}

	public void setonSetBtnClickListener(SetBtnClickListener listener) {
		mSetBtnClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.s_listview_setting_add_bulb_row, null);
		}

		// The position is made final so the handlers can capture it. Rebinding on every call keeps
		// a reused row tied to its current position.
		final int pos = position;
		ListViewSettingInformation p = items.get(position);

		if (p != null) {

			TextView _tvBulbName = (TextView) v.findViewById(R.id.tv_bulbname);
			TextView _tvLightName = (TextView) v.findViewById(R.id.tv_lightingname);
			Button _btnFind = (Button) v.findViewById(R.id.btn_bulbonoff);
			Button _btnSet = (Button) v.findViewById(R.id.btn_set);

			// The set button is hidden on every draw, including for reused rows, so its handler
			// runs only if the button is made visible after getView returns.
			_btnSet.setVisibility(View.GONE);

			// While the flag reads true, a tap does nothing at all: no position is saved and the
			// listener is not called.
			_btnFind.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Log.e("GON", "" + pos);

					// Only forward the click while no find is already in progress
					if (mLs.readtoBoolean("mBoolClickFindBtn") == false) {
						mLs.writetoInt("FINDBTN", pos);

						mFindBtnClickListener.onFindBtnClick(mFindBtnClick);
					}
				}
			});
			_btnSet.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Log.e("GON", "" + pos);
					mLs.writetoInt("SETBTN", pos);

					mSetBtnClickListener.onSetBtnClick(mSetBtnClick);
				}
			});

			// The texts are set only when both text views exist in the inflated row; otherwise a
			// reused row keeps its old text.
			if (_tvBulbName != null && _tvLightName != null) {

				_tvBulbName.setText(p.getBulbName());
				_tvLightName.setText(p.getLightingName());

			}
		}
		return v;
	}

	/**
	 * Returning false tells Android the long click was not consumed. The toast text is fixed.
	 */
	@Override
	public boolean onLongClick(View v) {
		Toast toast = Toast.makeText(mContext, "Asdsa", Toast.LENGTH_SHORT);
		toast.show();
		return false;
	}

}
