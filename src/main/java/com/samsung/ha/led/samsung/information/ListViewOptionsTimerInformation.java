package com.samsung.ha.led.samsung.information;

/**
 * Holds one row of the timer lighting list: a name, a timer text, and two drawable resource ids.
 * ListViewOptionsTimerAdaptor uses these ids as the lighting button and power button backgrounds.
 */
public class ListViewOptionsTimerInformation {
	private int					mBtnLightingImage;

	private int				mBtnPowerImage;

	private String mLightingName;

	/**
	 * This value goes straight into the row's timer TextView, and nothing here parses or checks
	 * it.
	 */
	private String mTimerValue;

	public ListViewOptionsTimerInformation(String _mLightingName, int mLightingImage, int mPowerImage, String _mTimerValue) {
		
		mBtnLightingImage = mLightingImage;
		mBtnPowerImage = mPowerImage;
		mLightingName = _mLightingName;
		mTimerValue = _mTimerValue;
		
	}

	public String getTimerValue() {
		return mTimerValue;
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
