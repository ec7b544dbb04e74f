package com.samsung.ha.led.samsung.information;

/**
 * One entry in the group delete list: a group name and a check flag. The flag is a Boolean
 * object, so it can be null.
 */
public class ListViewOptionGroupDeleteInformation {

	private String mGroupName;
	private Boolean mCheckBox;

	public ListViewOptionGroupDeleteInformation(String _mGroupName, Boolean _mCheck) {

		mGroupName = _mGroupName;
		mCheckBox = _mCheck;

	}

	public void setGroupName(String GroupName) {
		mGroupName = GroupName;
	}

	public void setGroupCheckBox(Boolean GroupCheck) {
		mCheckBox = GroupCheck;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public Boolean getGroupChecked() {
		return mCheckBox;
	}
}
