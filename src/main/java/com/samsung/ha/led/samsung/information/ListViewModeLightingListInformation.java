/*
 * Holds one mode lighting row's name and two drawable resource ids, used as the lighting button
 * and power button backgrounds; setters can replace all three values.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewModeLightingListInformation {

	private int mBtnLightingImage;
	private String mLightingName;
	private int mBtnPowerImage;

	/**
	 * The parameter order is name, lighting image, power image; both images are ints, so swapped
	 * arguments still compile but show the wrong drawables.
	 */
	public ListViewModeLightingListInformation(String _mLightingName, int mLightingImage, int mPowerImage) {

		mBtnLightingImage = mLightingImage;
		mBtnPowerImage = mPowerImage;
		mLightingName = _mLightingName;

	}

	public void setLightingName(String LightingName) {
		mLightingName = LightingName;
	}

	public void setLightingImage(int LightingImage) {
		mBtnLightingImage = LightingImage;
	}

	public void setPowerImage(int PowerImage) {
		mBtnPowerImage = PowerImage;
	}

	public String getLightingName() {
		return mLightingName;
	}

	public int getLightingImage() {
		return mBtnLightingImage;
	}

	public int getPowerImage() {
		return mBtnPowerImage;
	}

}
