/*
 * Matches the caller's number against the numbers saved for lightings that have incoming-call
 * alerts on, once per ring. One shared instance receives phone state changes. RINGING reloads
 * incomList from preferences and the database, then passes the lighting id of each matching entry
 * to getCall. IDLE resets the static isFirstRinging flag and calls finishCall, so the next call is
 * matched again.
 */
package com.samsung.ha.led.appsone.receiver;

import SYVOLIO.StringUtils;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class IncomingCallStateListener extends PhoneStateListener {
	public static final String TAG = IncomingCallStateListener.class.getSimpleName();
	/**
	 * Created by the first getInstance call; later calls return the same object and ignore their
	 * context argument.
	 */
	private static IncomingCallStateListener instance = null;
	/**
	 * Static and shared by all callers; it stays false from the first matched ring until IDLE.
	 */
	private static boolean isFirstRinging = true;

	private SDBHelperAdapter sha;
	private AccessSharedPreference pm;
	private ArrayList<DTOLighting> lightingItems;
	/**
	 * Refilled by setIncomlingNumberSettings and read by onCallStateRinging.
	 */
	private ArrayList<DTOIncomingCall> incomList;
	private Context context;


	private IncomingCallStateListener(Context context)
	{
		Log.e(TAG, "CallStateListener(context:" + context + ")");
		
		sha = new SDBHelperAdapter(context);
		pm = new AccessSharedPreference(context);
		lightingItems = new ArrayList<DTOLighting>();
		incomList = new ArrayList<DTOIncomingCall>();
		this.context=context;
	}

	public static IncomingCallStateListener getInstance(Context context) {
		if (instance == null) {
			instance = new IncomingCallStateListener(context);
		}
		return instance;
		
	}

	// Reloads the registered incoming-call numbers of every lighting with incoming-call alerts enabled
	public void setIncomlingNumberSettings() {
		CustomLog.e(TAG, "setIncomlingNumberSettings");
		
		// Cleared first so entries from an earlier ring do not pile up with the reloaded ones.
		if(incomList !=null)
		incomList.clear();
		
		// The if covers only the clear; loadLighting always runs and replaces the list.
		if(lightingItems!=null)
			lightingItems.clear();
			lightingItems=pm.loadLighting();
			CustomLog.e(TAG, "lightingItems size : "+lightingItems.size());
			for(int i=0; i<lightingItems.size(); i++){
				if(lightingItems.get(i).LightingIncomingState){
					CustomLog.d(TAG,"lighting incoming state ture -> lighting id : "+lightingItems.get(i).Lighting);
				
				// The database is opened and closed once per lighting. An exception is printed and
				// skipped, so the loop goes on to the next lighting.
				try{
					sha.open();
					Cursor c =  sha.getIncomingCall(lightingItems.get(i).Lighting);
					if(c != null)
					{
						while(c.moveToNext())
						{
								DTOIncomingCall iDto = new DTOIncomingCall();


								// Columns are read by position, so they must match the column
								// order of the getIncomingCall query.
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
					c.close();
					sha.close();
				}catch(Exception e){e.printStackTrace();}
						
				}

		}
	}


	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		switch(state) {
		case TelephonyManager.CALL_STATE_IDLE:
			onCallStateIdle();
			break;

		// OFFHOOK only logs, so isFirstRinging stays false through an answered call until IDLE.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			CustomLog.e(TAG, "CALL_STATE_OFFHOOK");
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			onCallStateRinging(incomingNumber);
			break;
		}
	}

	private void onCallStateRinging(String incomingNumber) {
		CustomLog.e(TAG, "CALL_STATE_RINGING");
		// Repeated RINGING callbacks before IDLE skip the lookup. An empty number leaves the flag
		// true, so a later RINGING in the same call can still match.
		if(isFirstRinging==true) {
			CustomLog.e(TAG,"isfirstring");
			if(!StringUtils.isEmpty(incomingNumber)){
				setIncomlingNumberSettings();
				CustomLog.e(TAG,"incoming number not nul");
				CustomLog.e(TAG,"incomingNumber : "+incomingNumber);
				CustomLog.e(TAG,"incomList size : "+incomList.size());
				isFirstRinging = false;
				for(int i=0; i<incomList.size(); i++){
					CustomLog.e(TAG,"incomList.get(i).num : "+incomList.get(i).num.replaceAll("-", ""));
					// Dashes are stripped from the stored number only. For example,
					// "010-1234-5678" becomes "01012345678" and matches only that exact string.
					// Every matching entry calls getCall, so one number saved on two lightings
					// calls it twice.
					if(incomList.get(i).num.replaceAll("-", "").equals(incomingNumber)){
						getCall(incomList.get(i).lighting_id);
				}
				}
			}
		}
	}

	public void getCall(int Lighting_id) {

	}




	private void onCallStateIdle() {
		Log.e(TAG, "CALL_STATE_IDLE");
		// Re-arms the lookup for the next incoming call.
		isFirstRinging = true;
		finishCall();
	}

	public void finishCall() {
		
	}
}
