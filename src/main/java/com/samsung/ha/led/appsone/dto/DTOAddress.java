/*
 * Pairs a name with a number string, both empty by default.
 */
package com.samsung.ha.led.appsone.dto;

public class DTOAddress {
	
	public String name = "";
	public String num = "";

	public DTOAddress() {
	}

}
