/*
 * Holds one bulb row's name and the drawable resource id that the adaptor sets as its power button
 * background; setters can replace either value.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewBulbListInformation {

	
	private String mbulbName;
	private int mBtnPowerImage;

	public ListViewBulbListInformation(String _mbulbName, int mPowerImage ) {

		mBtnPowerImage = mPowerImage;
		mbulbName = _mbulbName;

	}

	public void setbulbName(String bulbName) {
		mbulbName = bulbName;
	}

	public void setPowerImage(int PowerImage) {
		mBtnPowerImage = PowerImage;
	}

	public String getbulbName() {
		return mbulbName;
	}

	public int getPowerImage() {
		return mBtnPowerImage;
	}
}
