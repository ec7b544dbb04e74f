/*
 * Holds one lighting row's data: a name, a group label, and two drawable resource ids, one for the
 * lighting button and one for the power button. The group is set only in the constructor, while
 * the other three values can be replaced by setters.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewLightingListInformation {

	private int mBtnLightingImage;
	private String mLightingName;
	private int mBtnPowerImage;
	private String mlightingGroup;

	public ListViewLightingListInformation(String _mLightingName, int mLightingImage, int mPowerImage, String _mLightingGroup) {

		mBtnLightingImage = mLightingImage;
		mBtnPowerImage = mPowerImage;
		mLightingName = _mLightingName;
		mlightingGroup = _mLightingGroup;

	}

	public String getLightingGroup() {
		return mlightingGroup;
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
