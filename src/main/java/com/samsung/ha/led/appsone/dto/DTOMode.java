package com.samsung.ha.led.appsone.dto;

/**
 * Mode record; DTOModeLightings points to it through mode_cd.
 */
public class DTOMode {
	
	//mode_cd ID
	public long mode_cd = 0;
	
	//mode_name Mode name
	public String mode_name = "";

	public DTOMode() {
	}

}
