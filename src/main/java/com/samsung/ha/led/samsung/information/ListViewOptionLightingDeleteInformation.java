/*
 * Holds one row of the lighting delete list: a name, a group label, a check state, and a drawable
 * resource id that ListViewOptionLightingDeleteAdaptor sets as the row's lighting button
 * background.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewOptionLightingDeleteInformation {
	private int		mBtnLightingImage;

	private String mLightingName;

	private String mlightingGroup;
	
	/**
	 * This is a boxed Boolean that the adaptor unboxes when drawing, so it should not be left
	 * null.
	 */
	private Boolean mCheckBox;

	public ListViewOptionLightingDeleteInformation(String _mLighitngName, Boolean _mCheck, int _mLightingImage, String _mLightingGroup) {

		mBtnLightingImage = _mLightingImage;
		mLightingName = _mLighitngName;
		mCheckBox = _mCheck;
		mlightingGroup = _mLightingGroup;

	}

	public void setLightingInGroupName(String LightingName) {

		mLightingName = LightingName;

	}

	public void setLightingInGroupCheckBox(Boolean LightingCheck) {

		mCheckBox = LightingCheck;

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

	public String getLightingInGroupName() {
		return mLightingName;
	}

	public Boolean getLightingInGroupChecked() {
		return mCheckBox;
	}
}
