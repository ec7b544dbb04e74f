package com.samsung.ha.led.appsone.dto;

/**
 * Timer for one lighting; timer_lighting_id starts at 100, like DTOLighting.Lighting.
 */
public class DTOTimer {
	
	//timer_cd Timer ID
	public long timer_cd = 0;
	
	//timer_lighting_id Lighting ID
	public int timer_lighting_id = 100;
	
	//timer_type Timer type
	public int timer_type = 0;
	
	//timer_hour Hour
	public int timer_hour = 0;
	
	//timer_min Minute
	public int timer_min = 0;
	
	//timer_duration_position Duration position
	public int timer_duration_position = 0;

	public DTOTimer() {
	}

}
