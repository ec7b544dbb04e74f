/*
 * Holds one lighting's id, name and group slots, its dimming, temperature and image type, and
 * values with on/off states for daylight, timer, night and incoming. It also has a selected flag.
 * The constructor and reInitLightingGroup set every group slot to 100.
 */
package com.samsung.ha.led.appsone.dto;

import com.samsung.ha.led.appsone.util.SharedData;

public class DTOLighting {
	
	public int Lighting = 100;
	public String LightingName = "";
	public int[] LightingGroup = new int[SharedData.GROUP_MAX_SIZE];
	public int LightingDimming = 0;
	public int LightingTemperature = 0;
	public String LightingImageType = "";
	public int LightingDaylight = 0;
	public boolean LightingDaylightState = false;
	public int LightingTimer = 0;
	public boolean LightingTimerState = false;
	public int LightingNight = 0;
	public boolean LightingNightState = false;
	public int LightingIncoming = 0;
	public boolean LightingIncomingState = false;
	public boolean selected = false;
	
	public DTOLighting() {
		for(int i = 0; i <SharedData.GROUP_MAX_SIZE;i++)
			LightingGroup[i] = 100;
	}
	
	public void reInitLightingGroup() {
		for(int i = 0; i <SharedData.GROUP_MAX_SIZE;i++) {
			LightingGroup[i] = 100;	
		}
	}

}
