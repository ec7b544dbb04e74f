/*
 * Holds one group row's name and the drawable resource id that ListViewOptionGroupAdaptor sets as
 * its group button background; setters can replace both values.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewOptionGroupInformation {

	private String mGroupName;
	private int mBtnGroupImage;

	public ListViewOptionGroupInformation(String _mGroupName, int mGroupImage) {
		mGroupName = _mGroupName;
		mBtnGroupImage = mGroupImage;
	}

	public void setGroupName(String GroupName) {
		mGroupName = GroupName;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setgroupImage(int groupImage) {
		mBtnGroupImage = groupImage;
	}

	public int getgroupImage() {
		return mBtnGroupImage;
	}
}
