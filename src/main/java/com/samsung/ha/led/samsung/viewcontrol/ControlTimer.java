/*
 * Builds the three bytes of a timer payload: a fixed 0xA9, a time byte from ValuesTimer, and a
 * mode byte plus fade time.
 */
package com.samsung.ha.led.samsung.viewcontrol;

import com.samsung.ha.led.samsung.database.ValuesTimer;

public class ControlTimer {

    ValuesTimer mVtimer;
    byte mMode[]; 

	public ControlTimer(){
		mVtimer = new ValuesTimer();
		mMode = new byte[]{(byte)0x10,(byte)0x20,(byte)0x30,(byte)0x40};
	}
	
	public byte getFirstPayload(){
		return (byte) 0xA9;
	}
	
	public byte getSecondPayload(int _hours, int _minutes){
		return mVtimer.getTimeHex(_hours, _minutes);
	}
	
	/**
	 * _mode must be 0 to 3, and the fade time adds to the mode's high nibble. For example, mode 1
	 * with fade 5 gives 0x25.
	 */
	public byte getThirdPayload(int _mode, int _fadeTime){
		//Sets the timer mode and fading time.
		return (byte) (mMode[_mode] + _fadeTime);
	}
	
}
