/*
 * Holds one bulb's id, name, address, owning lighting, group slots, dimming and temperature. The
 * constructor and reInitBulbGroup set every group slot to 100.
 */
package com.samsung.ha.led.appsone.dto;

import com.samsung.ha.led.appsone.util.SharedData;

public class DTOBulb {
	
	public int 		Bulb = 100;
	public String 	BulbName = ""; 
	public String 	Address = "";
	public int 		BulbLighting = 100;
	public int[] 	BulbGroup = new int[SharedData.GROUP_MAX_SIZE];
	public int 		Dimming = 1;
	public int 		Temperature = 0;
	
	public DTOBulb() {
		for(int i = 0; i <SharedData.GROUP_MAX_SIZE;i++)
			BulbGroup[i] = 100;		
	}
	
	public void reInitBulbGroup() {
		for(int i = 0; i <SharedData.GROUP_MAX_SIZE;i++) {
			BulbGroup[i] = 100;	
		}
	}

}
