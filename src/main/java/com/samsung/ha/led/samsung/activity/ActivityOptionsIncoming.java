/*
 * Lists each stored lighting with its name, image, group label and incoming-call alert power icon,
 * and lets the user toggle that alert per lighting. onMakeLightingList rebuilds the rows together
 * with the parallel mAlMatchRealLightingId list. The power-button listener maps a row back to a
 * lighting id, stores it in _lightingId, loads that lighting's records and flips its flag. A later
 * REQUEST_INCOMINGCALL result saves the returned records under that same _lightingId.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewOptionsIncomingAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionsIncomingInformation;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.util.ArrayList;

public class ActivityOptionsIncoming extends Activity implements View.OnClickListener {

	private ListViewOptionsIncomingAdaptor mLvAdaptorOptionsIncoming;
	private ListViewOptionsIncomingInformation mLvInformationOptionsIncoming;

	private ImageButton mIbtnActionBack;
	private TextView mTvActionTilte;

	private ListView mLvOptionsIncoming;

	private LibrarySave mLs;

	private ArrayList<ListViewOptionsIncomingInformation> mAlOptionsIncoming;
	private ArrayList<Integer> mAlMatchRealLightingId;

	private Values mV;
	
	SDBHelperAdapter sha;
	ArrayList<DTOIncomingCall>         incomList;
	Cursor c;
	
	/**
	 * Shows a full-screen loading popup centred on the screen with the given text.
	 */
	public void makeGeneralPopup(String _Title) {
		View mPopupViewGeneralLoading = getLayoutInflater().inflate(R.layout.s_popup_general_loading, null);
		PopupWindow mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        TextView mTvPopupGeneralText = (TextView)mPopupViewGeneralLoading.findViewById(R.id.tv_popup_general_text);
        mTvPopupGeneralText.setText(_Title);
        mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
	}

	// ------------------------------------------------------------------------------------------------

	// Get Information
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_options_incoming);

		mLs = new LibrarySave(getBaseContext());
		mV = new Values();
		mAlMatchRealLightingId = new ArrayList<Integer>();

		mAlOptionsIncoming = new ArrayList<ListViewOptionsIncomingInformation>();

		mLvOptionsIncoming = (ListView) findViewById(R.id.lv_options_incomming_lightinglist);

		mLvAdaptorOptionsIncoming = new ListViewOptionsIncomingAdaptor(this,
				R.layout.s_listview_option_incoming_lightinglist_row,
				mAlOptionsIncoming);
		mLvOptionsIncoming.setAdapter(mLvAdaptorOptionsIncoming);

		mTvActionTilte = (TextView) findViewById(R.id.text_action_title);
		mIbtnActionBack = (ImageButton) findViewById(R.id.btn_action_back);

		mTvActionTilte.setText(R.string.option_incoming_call);
		mIbtnActionBack.setOnClickListener(this);

		onMakeLightingList();

		mLvAdaptorOptionsIncoming.setonPowerBtnClickListener(new ListViewOptionsIncomingAdaptor.PowerBtnClickListener() {
			public void onPowerBtnClick(boolean mPowerBtnClick) {
				// The tapped row comes from the "INCOMING" key, not from the callback argument,
				// and is turned into a real lighting id through the parallel list. For example, if
				// only slots 0 and 3 hold lightings, row 1 maps to id 3.
				int _lightingBtn = mLs.readtoInt("INCOMING");
				_lightingId = mAlMatchRealLightingId.get(_lightingBtn);
				setIncomingCall(_lightingId);
			   
				// Both branches read the same flag, so together they invert it.
				if (mLs.readtoBoolean(
						mV.getStringLightingIncoming(_lightingId))) {
					mLs.writetoBoolean(
							mV.getStringLightingIncoming(_lightingId), false);
				} else if (!mLs.readtoBoolean(
						mV.getStringLightingIncoming(_lightingId))) {
					mLs.writetoBoolean(
							mV.getStringLightingIncoming(_lightingId), true);
				}
				onMakeLightingList();
			}
		});
		
		// These are created last, but clicks and activity results arrive only after onCreate
		// returns, so they exist before setIncomingCall or getIncomingCallIntentData use them.
		incomList = new ArrayList<DTOIncomingCall>();
		sha = new SDBHelperAdapter(getApplicationContext());
	}
	
	/**
	 * Refills incomList for one lighting by reading cursor columns 0 to 7 by index, so the column
	 * order must match what getIncomingCall returns. An exception is printed and keeps any rows
	 * already read, and finally closes the cursor and helper.
	 */
	public void setIncomingCall(int lighting_id){
		incomList.clear();
		try{
			sha.open();
			c = sha.getIncomingCall(lighting_id);
			if(c != null){
				while(c.moveToNext()){
					DTOIncomingCall iDto = new DTOIncomingCall();
					iDto.incomingcall_cd = c.getLong(0);
					iDto.lighting_id = c.getInt(1);
					iDto.incomingcall_type = c.getInt(2);
					iDto.incomingcall_repeat_state = c.getInt(3);
					iDto.duration_position = c.getInt(4);
					iDto.ctt_position = c.getInt(5);
					iDto.name = c.getString(6);
					iDto.num = c.getString(7);
					
					incomList.add(iDto);
				}
			}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(c != null){
				c.close();
			}
			sha.close();
		}
	}

	/**
	 * A slot up to LIGHTING_MAX_SIZE is listed only when its lighting value differs from 100, the
	 * fallback passed to readtoInt.
	 */
	public void onMakeLightingList() {
		mAlOptionsIncoming.clear();
		mAlMatchRealLightingId.clear();
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoInt(mV.getStringLightingLighting(i), 100) != 100) {
				String lightingGroup = String.format(getBaseContext()
						.getResources().getString(R.string.group_all));
				
				// Group slot 0 is skipped. Each later slot whose value is not 100 appends that
				// group's name, comma-separated, to the label that starts with the group_all text.
				for (int j = 1; j < SharedData.GROUP_MAX_SIZE; j++
				) {
			if (mLs.readtoInt(mV.getStringLightingGroups(i, j)) != 100) {
				if (lightingGroup.equals("")) {
					lightingGroup = mLs
							.readtoString(mV.getStringGroupName(mLs.readtoInt(mV
									.getStringLightingGroups(i, j))));
				} else {
					lightingGroup = lightingGroup
							+ ","
							+ mLs.readtoString(mV.getStringGroupName(mLs.readtoInt(mV
									.getStringLightingGroups(i, j))));
				}
			}
		}

				// getChars copies all but the last character, which is enough because the label is
				// longer than TEXT_LENGHT. With TEXT_LENGHT 10 and a 15-character label, the
				// result is the first 10 characters plus "...", 13 in all.
				if (lightingGroup.length() > mV.TEXT_LENGHT) {
					char tempLightingGroup[] = new char[lightingGroup.length()];

					lightingGroup.getChars(0, lightingGroup.length() - 1,
							tempLightingGroup, 0);

					lightingGroup = "";

					for (int j = 0; j < mV.TEXT_LENGHT; j++) {
						lightingGroup = lightingGroup + tempLightingGroup[j];
					}

					lightingGroup = lightingGroup + "...";
				}

				mLvInformationOptionsIncoming = new ListViewOptionsIncomingInformation(
						mLs.readtoString(mV.getStringLightingName(i)),
						ImageStore.getListLightingImage(mLs.readtoString(
								mV.getStringLightingImageType(i))),
						ImageStore.getIncomingPower(mLs.readtoBoolean(mV
								.getStringLightingIncoming(i))),lightingGroup);
				// Duplicates are judged by ListViewOptionsIncomingInformation's equals. A skipped
				// row also skips its id, so row k maps to mAlMatchRealLightingId.get(k).
				if (!mAlOptionsIncoming.contains(mLvInformationOptionsIncoming)) {
					mAlOptionsIncoming.add(mLvInformationOptionsIncoming);
					mLvAdaptorOptionsIncoming.notifyDataSetChanged();
					mAlMatchRealLightingId.add(i);
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK result for REQUEST_INCOMINGCALL is handled.
		switch (resultCode) {
			case SharedData.RESULT_OK:
				switch (requestCode) {
				case SharedData.REQUEST_INCOMINGCALL:
					getIncomingCallIntentData(data);
					break;
				}
		}
	}
	
	/*
	 * Intent 데이터 받아올 함수 개별 리스트에 대한 정보만 받아올 수 있음
	 */
	public void getIncomingCallIntentData(Intent data) {

		// The "incom" extra replaces incomList and is written only when it holds at least one
		// record.
		incomList = data.getParcelableArrayListExtra("incom");
		
		int size = incomList.size();
		try{
			if(size > 0){
				sha.open();
				sha.setIncomingCall(_lightingId, incomList);
				sha.close();
				}
		}catch(Exception e){e.printStackTrace();}
	}

	// ------------------------------------------------------------------------------------------------
	
	int _lightingId;
	
}
