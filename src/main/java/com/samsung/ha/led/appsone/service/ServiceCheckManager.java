/*
 * Starts or stops the service reached by the "NightService" action, depending on whether any saved
 * lighting has its night state on. Both public methods reload the lightings from preferences on
 * every call. startNightService checks whether a service named package name + ".NightSensor" is
 * running and starts the service only if it is not, passing SharedData.shake_hold as an extra.
 */
package com.samsung.ha.led.appsone.service;

import SYVOLIO.HServiceManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.CustomLog;
import com.samsung.ha.led.appsone.util.SharedData;

import java.util.ArrayList;

public class ServiceCheckManager {
	private final String TAG = "ServiceCheckManager";
	/**
	 * Action string for the implicit Intent used to start and stop the service.
	 */
	private String servicename = "NightService"; 
	private Context ctx;

	public ServiceCheckManager(Context _ctx){
		ctx = _ctx;
	}

	// True if any saved lighting has the night state enabled
	private boolean checkOntheNightState(){
		
		boolean isStateOn = false;
		
		AccessSharedPreference pm = new AccessSharedPreference(ctx);
		ArrayList<DTOLighting> lightingItems = new ArrayList<DTOLighting>();
		
		lightingItems=pm.loadLighting();
		
		// An empty list leaves the result false, so the service gets stopped.
		for(int i = 0; i < lightingItems.size(); i++){
			if(lightingItems.get(i).LightingNightState){
				isStateOn = true;
				break;
			}
		}
		
		return isStateOn;
	}

	public void startNightService(){

		if(checkOntheNightState()){
			HServiceManager m = new HServiceManager(ctx);
			// Skips the start when the service is already running, so it is not started twice.
			if(!m.isMyServiceRunning(ctx, ctx.getPackageName() + ".NightSensor")){
				Intent intent = new Intent(servicename);
				intent.putExtra("shake_hold", SharedData.shake_hold);
				// A failed start is only logged and does not reach the caller.
				try{
					ctx.startService(intent);
				}catch (Exception e){
					Log.e("GON","Service Error : " + e.getMessage());
				}
				CustomLog.e(TAG, "startService");
			}
		}else{
			// With no night state on, the service is stopped, as stopNightService does.
			Intent intent = new Intent(servicename);
			intent.putExtra("shake_hold", SharedData.shake_hold);
			ctx.stopService(intent);
			CustomLog.e(TAG, "stopService");
		}
	}

	public void stopNightService(){
		// Does nothing while any lighting still has its night state on.
		if(!checkOntheNightState()){
			try{
				ctx.stopService(new Intent(servicename));
			}catch (Exception e){
				Log.e("GON","Service Error : " + e.getMessage());
			}
			CustomLog.e(TAG, "stopService");
		}
	}
}
