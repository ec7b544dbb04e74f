/*
 * Holds one mode popup row's name and two drawable resource ids, one for the mode lighting button
 * and one for the CCT button. ListViewModePopupAdaptor reads them through the getters on each
 * bind, so a setter change shows once the list redraws.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewModePopupInformation {

	private int mBtnModeLightingImage;
	private String mModeLightingName;
	private int mBtnModeCCTImage;

	public ListViewModePopupInformation(String _mModeLightingName, int mModeLightingImage, int mModeCCTImage) {

		mBtnModeLightingImage = mModeLightingImage;
		mBtnModeCCTImage = mModeCCTImage;
		mModeLightingName = _mModeLightingName;

	}

	public void setModeLightingName(String ModeLightingName) {
		mModeLightingName = ModeLightingName;
	}

	public void setModeLightingImage(int ModeLightingImage) {
		mBtnModeLightingImage = ModeLightingImage;
	}

	public void setModeCCTImage(int ModeCCTImage) {
		mBtnModeCCTImage = ModeCCTImage;
	}

	public String getModeLightingName() {
		return mModeLightingName;
	}

	public int getModeLightingImage() {
		return mBtnModeLightingImage;
	}

	public int getModeCCTImage() {
		return mBtnModeCCTImage;
	}

}
