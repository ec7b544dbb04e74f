/*
 * Builds the three payload bytes of a timer command: a fixed first byte, a time byte from
 * ValuesTimer and a byte combining mode and fade time.
 */
package com.samsung.ha.led.appsone.util;

import com.samsung.ha.led.samsung.database.ValuesTimer;

public class ControlTimer {
	ValuesTimer mVtimer = new ValuesTimer();
	
	byte[] mMode = new byte[]{0x10, 0x20, 0x30, 0x40};
	
	public byte getFirstPayload(){
		return (byte) 0xA9;
	}
	
	public byte getSecondPayload(int _hours, int _minutes){
		return mVtimer.getTimeHex(_hours, _minutes);
	}
	
	// Mode nibble plus fade time
	public byte getThirdPayload(int _mode, int _fadeTime){
		// For example, mode 1 with fade 5 gives 0x20 + 5 = 0x25. _mode must be 0 to 3, and a fade
		// above 15 carries into the mode nibble.
		return (byte) (mMode[_mode] + _fadeTime);
	}
}
