/*
 * Holds one row of the incoming lighting list: a name, a group label, and two drawable resource
 * ids. ListViewOptionsIncomingAdaptor sets these ids as the backgrounds of the row's lighting
 * button and power button.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewOptionsIncomingInformation {
	private int					mBtnLightingImage;

	/**
	 * Changing this through setPowerImage switches the power icon, but the change shows only when
	 * the adaptor draws the row again.
	 */
	private int				mBtnPowerImage;

	private String mLightingName;

	private String mlightingGroup;

	public ListViewOptionsIncomingInformation(String _mLightingName, int mLightingImage, int mPowerImage,
			String _mLightingGroup) {
		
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
