/*
 * Packs an hour and a minute into one timer byte by adding one entry from each lookup table.
 */
package com.samsung.ha.led.samsung.database;

public class ValuesTimer {
	
	
	private byte _PayloadValue = 0x00;


	private byte[] mHourTabel = new byte[] { (byte)0x00, (byte)0x08, (byte)0x10, (byte)0x18, (byte)0x20, (byte)0x28, (byte) 0x30,
			(byte) 0x38, (byte) 0x40, (byte) 0x48, (byte) 0x50, (byte) 0x58,
			(byte) 0x60, (byte) 0x68, (byte) 0x70,(byte)  0x78,(byte) 0x80, (byte)0x88,
			(byte) 0x90, (byte) 0x98, (byte) 0xA0, (byte) 0xA8, (byte) 0xB0,
			(byte) 0xB8, (byte) 0xC0 };

	private byte[] mMinuteTable = new byte[] { (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05 };

	/**
	 * Hours index mHourTabel directly, valid 0 to 24, while minutes are cut to tens, so 0 to 59
	 * map to indices 0 to 5 and 37, for example, uses index 3. Values outside these ranges throw
	 * ArrayIndexOutOfBoundsException, and the result is also kept in _PayloadValue.
	 */
	public byte getTimeHex(int _hours, int _minutes) {

		int hour = mHourTabel[_hours];
		int minute = mMinuteTable[_minutes / 10];
		_PayloadValue = (byte) (hour + minute);

		return _PayloadValue;

	}

}
