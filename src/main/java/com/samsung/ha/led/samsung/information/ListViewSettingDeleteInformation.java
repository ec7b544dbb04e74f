/*
 * Holds one row of a delete list: a bulb name, a lighting name, a checked flag and an int read
 * back by getFindButton; every member only stores or returns one field.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewSettingDeleteInformation {
    private String mBulbName,mLightingName;
    private boolean mIsChecked;
    /**
     * Set only through setButton; until then it holds the int default 0.
     */
    private int btn;

    public ListViewSettingDeleteInformation(String _mBulbName,
            String _mLightingName, boolean _isChecked) {
        mBulbName = _mBulbName;
        mLightingName = _mLightingName;
        mIsChecked   = _isChecked;
    }

    public void setCheckbox(boolean IsChecked) {
        this.mIsChecked = IsChecked;
    }
    public void setButton(int btnNew) {
        this.btn = btnNew;
    }

    public void setBulbName(String BulbName) {
        this.mBulbName = BulbName;
    }

    public void setLightingName(String LightingName) {
        this.mLightingName = LightingName;
    }

    public boolean getCheckbox() {
        return this.mIsChecked;
    }

    public String getBulbName() {
        return this.mBulbName;
    }

    public String getLightingName() {
        return this.mLightingName;
    }

    public int getFindButton() {
        return this.btn;
    }

}
