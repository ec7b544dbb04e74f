/*
 * Builds the same lighting list as the incoming-call screen for shake-to-turn-on. Each row's power
 * icon reflects its night flag, and toggling a row flips that flag and starts or stops the night
 * service. initValue must run after setContentView because it looks up views, and before
 * onMakeLightingList because it creates the lists and adapter that method fills.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.service.ServiceCheckManager;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewOptionsShakeAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionsShakeInformation;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.util.ArrayList;

public class ActivityOptionsShake extends Activity implements View.OnClickListener {

	private ListViewOptionsShakeAdaptor mLvAdaptorOptionsShake;
	private ListViewOptionsShakeInformation mLvInformationOptionsShake;

	private ImageButton mIbtnback;
	private TextView mTvTitle;

	private ListView mLvOptionsShake;

	private LibrarySave mLs;

	private ArrayList<ListViewOptionsShakeInformation> mAlOptionsShake;
	private ArrayList<Integer> mAlMatchRealLightingId;

	private Values mV;

	public void initValue() {
		mTvTitle = (TextView) findViewById(R.id.text_action_title);
		mTvTitle.setText(R.string.option_shake_to_turn_on);
		
		mIbtnback = (ImageButton) findViewById(R.id.btn_action_back);
		mIbtnback.setOnClickListener(this);

		mAlOptionsShake = new ArrayList<ListViewOptionsShakeInformation>();
		mLvOptionsShake = (ListView) findViewById(R.id.lv_options_shake_lightinglist);
		
		mAlMatchRealLightingId = new ArrayList<Integer>();

		mLs = new LibrarySave(getBaseContext());
		mV = new Values();

		// The adapter receives the base context rather than the activity.
		mLvAdaptorOptionsShake = new ListViewOptionsShakeAdaptor(getBaseContext(),
				R.layout.s_listview_option_shake_lightinglist_row,
				mAlOptionsShake);
		
		mLvOptionsShake.setAdapter(mLvAdaptorOptionsShake);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_options_shakeon);

		initValue();

		onMakeLightingList();

		mLvAdaptorOptionsShake.setonPowerBtnClickListener(new ListViewOptionsShakeAdaptor.PowerBtnClickListener() {
			
			public void onPowerBtnClick(boolean mPowerBtnClick) {
				
				ServiceCheckManager sm = new ServiceCheckManager(getApplicationContext());
				
				// The tapped row comes from the "SHAKE" key and is mapped to a real lighting id
				// through mAlMatchRealLightingId.
				int _lightingBtn = mLs.readtoInt("SHAKE");
				_lightingId = mAlMatchRealLightingId.get(_lightingBtn);

				// False is written before counting, so the toggled lighting already counts as off.
				// With two of three lightings on, turning one off leaves a count of 1 and the
				// service runs on, while turning off the last gives 0.
				if (mLs.readtoBoolean(mV.getStringLightingNight(_lightingId))) {
					mLs.writetoBoolean(mV.getStringLightingNight(_lightingId), false);
					
					// stop the service once no lighting has shake enabled
					int _nightCount=0;
					for(int i=0;i<mAlMatchRealLightingId.size();i++){
						if(mLs.readtoBoolean(mV.getStringLightingNight(mAlMatchRealLightingId.get(i)))){
							_nightCount++;
						}
					}
					
					if(_nightCount==0){
						
						sm.stopNightService();
						
					}
					
				} else if (!mLs.readtoBoolean(mV.getStringLightingNight(_lightingId))) {
					
					mLs.writetoBoolean(mV.getStringLightingNight(_lightingId), true);
					// startNightService is called on every switch-on, even when other lightings
					// already have shake enabled.
					sm.startNightService();
					
				}
				

				onMakeLightingList();
			}
		});
	}

	/**
	 * Works like ActivityOptionsIncoming.onMakeLightingList, except that the power icon comes from
	 * the night flag through ImageStore.getShakePower.
	 */
	public void onMakeLightingList() {
		mAlOptionsShake.clear();
		mAlMatchRealLightingId.clear();
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			
			if (mLs.readtoInt(mV.getStringLightingLighting(i), 100) != 100) {
				String lightingGroup = String.format(getBaseContext()
						.getResources().getString(R.string.group_all));
				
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
				// The first TEXT_LENGHT characters are kept and "..." is appended. Copying all but
				// the last character is enough because the label is already longer than that
				// limit.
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

				mLvInformationOptionsShake = new ListViewOptionsShakeInformation(
						mLs.readtoString(mV.getStringLightingName(i)),
						ImageStore.getListLightingImage(mLs.readtoString(
								mV.getStringLightingImageType(i))),
						ImageStore.getShakePower(mLs.readtoBoolean(mV
								.getStringLightingNight(i))), lightingGroup);
						
				// Each row and its id are added together, so row k maps to
				// mAlMatchRealLightingId.get(k).
				if (!mAlOptionsShake.contains(mLvInformationOptionsShake)) {
					mAlOptionsShake.add(mLvInformationOptionsShake);
					mLvAdaptorOptionsShake.notifyDataSetChanged();
					mAlMatchRealLightingId.add(i);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			finish();
			break;
		}
	}
	/**
	 * Lighting id of the most recent power-button toggle.
	 */
	int _lightingId;
}
