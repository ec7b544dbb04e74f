package com.samsung.ha.led.samsung.information;

/**
 * Row data for a lighting list. getLightingName and setLightingName read and write the lighting name,
 * not the group passed to the constructor.
 */
public class ListViewOptionLightingInformation {
	private int			mBtnLightingImage;

	private String mLightingName;

	private String mlightingGroup;

	public ListViewOptionLightingInformation(String _mLightingName, int mLightingImage, String _mLightingGroup) {
		
		mBtnLightingImage = mLightingImage;
		mLightingName = _mLightingName;
		mlightingGroup = _mLightingGroup;
		
	}

	public void setLightingName(String LightingName) {

			mLightingName = LightingName;
		
	}

	public String getLightingName() {

		return mLightingName;

	}
	
	public String getLightingGroup() {
		return mlightingGroup;
	}

	public void setLightingImage(int LightingImage) {
		mBtnLightingImage = LightingImage;
	}

	public int getLightingImage() {
		return mBtnLightingImage;
	}

}
