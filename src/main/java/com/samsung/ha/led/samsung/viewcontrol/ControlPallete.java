/*
 * Turns a touch point on a palette into a colour-temperature code and a dimming level, shows both
 * as text, and returns them packed into one byte. The last computed values stay in fields.
 * saveLightingValue then writes that dimming to storage, so it should follow a
 * setDimmingAndTemperature call; before one, the defaults are used.
 */
package com.samsung.ha.led.samsung.viewcontrol;

import android.content.Context;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

public class ControlPallete {

	Context context;
    LibrarySave mLs;
    Values mV;

	/**
	 * Level from 0 to 10; it is shown and stored multiplied by 10 as a percent.
	 */
	private byte Dimming;
	private byte Temperature;
	
	private int _isGroup = 0;
	private int _isLigthing = 1;
	
	public ControlPallete(Context _context){
		context = _context;
		mLs = new LibrarySave(context);
		mV = new Values();
		Temperature = 0x50;
		Dimming = 10;
	}
	
	/**
	 * Returns the code from the last setDimmingAndTemperature call, or 0x50 before any call.
	 */
	public byte getTemperaturePayload(){
		return Temperature;
	}
	
	public byte setDimmingAndTemperature(int _x, int _y, TextView _dimming, TextView _temperature){
		String TemperatureText;
		
		// The x axis splits into five bands of width divX (codes 0x50, 0x60, 0x70, 0xC0, 0xD0).
		// The y axis splits into bands of height divY, starting from the top.
		int _backgroundDivY = mV.getHeightDivY();
		int _backgroundDivX = mV.getWidthDivX();
		
		//Temperature x axis calculation.
		if(_x <= _backgroundDivX){
			TemperatureText = "WARM";
			Temperature = (byte)0x50;
		}else if(_x> _backgroundDivX && _x<=_backgroundDivX*2){
			TemperatureText = "Neutral-1";
			Temperature = (byte)0x60;
		}else if(_x > _backgroundDivX*2 && _x<=_backgroundDivX*3){
			TemperatureText = "Neutral-2";
			Temperature = (byte)0x70;
		}else if(_x > _backgroundDivX*3 && _x<=_backgroundDivX*4){
			TemperatureText = "Neutral-3";
			Temperature = (byte)0xC0;
		}else if(_x > _backgroundDivX*4){
			TemperatureText = "Cool";
			Temperature = (byte)0xD0;
		}else{
			TemperatureText = "WARM";
			Temperature = (byte)0x50;
		}
		
		//Dimmming y axis calculation.
		if(_y <= _backgroundDivY){
			// Each band further down lowers the level by one; beyond 10 bands it stays 0.
			Dimming = 10;
		}else if(_y> _backgroundDivY && _y <= _backgroundDivY*2){
			Dimming = 9;
		}else if(_y> _backgroundDivY*2 && _y<=_backgroundDivY*3){
			Dimming = 8;
		}else if(_y> _backgroundDivY*3 && _y <= _backgroundDivY*4){
			Dimming = 7;
		}else if(_y> _backgroundDivY*4 && _y<=_backgroundDivY*5){
			Dimming = 6;
		}else if(_y> _backgroundDivY*5 && _y<=_backgroundDivY*6){
			Dimming = 5;
		}else if(_y> _backgroundDivY*6 && _y<=_backgroundDivY*7){
			Dimming = 4;
		}else if(_y> _backgroundDivY*7 && _y<=_backgroundDivY*8){
			Dimming = 3;
		}else if(_y> _backgroundDivY*8 && _y<=_backgroundDivY*9){
			Dimming = 2;
		}else if(_y> _backgroundDivY*9 && _y<=_backgroundDivY*10){
			Dimming = 1;
		}else if(_y> _backgroundDivY*10){
			Dimming = 0;
		}else{
			Dimming = 0;
		}

		_dimming.setText(String.format(context.getResources().getString(R.string.main_brightness))+" "+Dimming*10+"%");
		_temperature.setText(String.format(context.getResources().getString(R.string.main_cct))+" "+TemperatureText);
		
		// Temperature codes have a zero low nibble and the level is at most 10, so the sum packs
		// both. For example, 0xC0 with level 8 gives 0xC8.
		return (byte) (Dimming + Temperature);
	}
	
	public void saveLightingValue(int _groupOrLighting, int _groupOrLightingNumber, boolean _all){
		
		// When _all is false, nothing is written.
		if(_all == true){
			if(_groupOrLighting == _isGroup){
				//It is a group.
				for(int _lightingNum=0; _lightingNum < SharedData.LIGHTING_MAX_SIZE; _lightingNum++){
					// Scans every group slot of every lighting. A lighting whose membership
					// matches the group number gets the current dimming, once per matching slot.
					for(int _groupNum =0; _groupNum < SharedData.GROUP_MAX_SIZE; _groupNum++){
						if(mLs.readtoInt(mV.getStringLightingGroups(_lightingNum,_groupNum)) == _groupOrLightingNumber){
							mLs.writetoInt(mV.getStringlightingDimming(_lightingNum), Dimming*10);
						}
					}
				}
					
			}else if(_groupOrLighting == _isLigthing){
				// Writes the dimming only for the lighting given by number.
				mLs.writetoInt(mV.getStringlightingDimming(_groupOrLightingNumber), Dimming*10);
			}
	    }
		

	}
}
