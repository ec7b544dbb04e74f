/*
 * Holds one row of a settings list: a bulb name, a lighting name, an enabled flag taken from the
 * constructor's third argument, and an int read back by getFindButton. Each setter overwrites one
 * field and its getter returns it unchanged.
 */
package com.samsung.ha.led.samsung.information;

public class ListViewSettingInformation {
    private String mBulbName,mLightingName;
    private boolean mIsEnroll;
    /**
     * Stays 0 until setButton is called.
     */
    private int btn;
    public ListViewSettingInformation(String _mBulbName,
            String _mLightingName, boolean _isEnroll) {
        mBulbName = _mBulbName;
        mLightingName = _mLightingName;
        mIsEnroll   = _isEnroll;
    }

    public void setButtonEnabled(boolean IsEnroll) {
        this.mIsEnroll = IsEnroll;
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

    public boolean getButtonEnabled() {
        return this.mIsEnroll;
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
