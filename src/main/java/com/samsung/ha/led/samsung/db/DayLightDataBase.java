/*
 * Maps an hour of the day to a single byte from a fixed table: hours 6 through 19 each get their
 * own entry, and every other hour gets one shared byte, including negative values and values above
 * 23. The class holds no state, so any instance returns the same byte for the same hour.
 */
package com.samsung.ha.led.samsung.db;

public class DayLightDataBase {
	
	// Returns the dimming payload for the given hour; outside daytime hours a fixed value is used
	public byte getHourDimmingValue(final int _currenthour){
		
		byte _secondPayload = 0;
		
		if(_currenthour > 5 && _currenthour < 20){
			
			switch(_currenthour){
			case 6:
				_secondPayload = 0x53;
				break;
			case 7:
				_secondPayload = 0x65;
				break;
			case 8:
				_secondPayload = 0x66;
				break;
			case 9:
				_secondPayload = 0x67;
				break;
			case 10:
				// Values above 0x7f need the cast to fit a signed byte, so this one is returned as
				// -57.
				_secondPayload = (byte)0xc7;
				break;
			case 11:
				_secondPayload = (byte)0xc8;
				break;
			case 12:
				_secondPayload = (byte)0xc9;
				break;
			case 13:
				_secondPayload = (byte)0xca;
				break;
			case 14:
				_secondPayload = (byte)0xda;
				break;
			case 15:
				_secondPayload = (byte)0xd9;
				break;
			case 16:
				_secondPayload = (byte)0xc8;
				break;
			case 17:
				_secondPayload = (byte)0x66;
				break;
			case 18:
				_secondPayload = (byte)0x56;
				break;
			case 19:
				_secondPayload = (byte)0x53;
				break;
			case 5:
				_secondPayload = (byte)0x51;
				break;
			default :
				
				break;
			}
		}
		else{
			// Hours such as 0 or 23 fail the range test and get this byte.
			_secondPayload = 0x52;
		}
		return _secondPayload;
		
	}

}
