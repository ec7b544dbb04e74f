package com.samsung.ha.led.samsung.information;

/**
 * One entry in the group delete list: a lighting name and a check flag. The flag is a Boolean
 * object, so it can be null.
 */
public class ListViewOptionGroupDeleteInformation {

	private String mLightingName;
	private Boolean mCheckBox;

	public ListViewOptionGroupDeleteInformation(String _mLighitngName, Boolean _mCheck) {

		mLightingName = _mLighitngName;
		mCheckBox = _mCheck;

	}

	public void setLightingInGroupName(String LightingName) {
		mLightingName = LightingName;
	}

	public void setLightingInGroupCheckBox(Boolean LightingCheck) {
		mCheckBox = LightingCheck;
	}

	public String getLightingInGroupName() {
		return mLightingName;
	}

	public Boolean getLightingInGroupChecked() {
		return mCheckBox;
	}
}
