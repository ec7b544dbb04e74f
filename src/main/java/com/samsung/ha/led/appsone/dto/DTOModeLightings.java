package com.samsung.ha.led.appsone.dto;

/**
 * Links one lighting to one mode. ctt_value is a signed byte, so it holds only -128 to 127.
 */
public class DTOModeLightings {
	
	//mode_lightings_td_cd ID
	public long mode_lightings_td_cd = 0;
	
	//mode_cd	Mode ID
	public long mode_cd = 0;
	
	//lighting_cd Lighting ID
	public int lighting_cd = 0;
	
	//ctt_value CTT Value
	public byte ctt_value = 0;

	public DTOModeLightings() {
	}

}
