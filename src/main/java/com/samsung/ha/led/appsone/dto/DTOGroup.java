/*
 * Holds one group's id, name, icon and image fields, and its daylight value and state.
 */
package com.samsung.ha.led.appsone.dto;

public class DTOGroup {
	public int group = 100;
	public String name = "";
	public String Icon = "";
	public int image = 0;
	public int GroupDaylight = 0;
	public boolean GroupDaylightState = false;
	public String imageResourceName = "";
	
	public DTOGroup() {
		
	}

}
