/*
 * Seeds LibrarySave with sample data: sixteen lightings, their group memberships, six group
 * indices with one named group, and sixty-four bulbs. MakeGroup drives all of it. It calls
 * TestGroupMake once per lighting, which hands each group number to writeLightingGroups, and then
 * writes names, indices and bulb assignments through keys built by Values. Group lists are
 * appended to slots already in the store, so running MakeGroup twice on the same store adds each
 * list again.
 */
package com.samsung.ha.led.samsung.test;

import android.content.Context;
import android.util.Log;

import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.store.ImageStore;

public class MakeTestGroup {

    LibrarySave mLs;
    Values mV;

    Context context;

    public MakeTestGroup(Context _context) {
        context = _context;
        mLs = new LibrarySave(_context);
        mV = new Values();

    }

    public void MakeGroupInfo() {

    }

    /**
     * Group numbers for each lighting, passed to lightings 0 through 15 in order; every list
     * starts with group 0.
     */
    int[] Lighting1 = { 0, 1, 2, 3, 4, 5 };
    int[] Lighting2 = { 0, 6, 7, 8, 9, 10 };
    int[] Lighting3 = { 0, 11, 12, 13};
    int[] Lighting4 = { 0, 11, 12, 13  };
    int[] Lighting5 = { 0, 10, 9, 8, 7, 6 };
    int[] Lighting6 = { 0, 5, 4, 3, 2, 1 };
    int[] Lighting7 = { 0, 2, 4, 6, 8,10 };
    int[] Lighting8 = { 0, 3, 6,9, 12};
    int[] Lighting9 = { 0, 1,2,3,4,5,6,7,8,9,10,11,12,13 };
    int[] Lighting10 = {0,5,7,8,10,12};
    int[] Lighting11 = {0,3,5,8,14,15,16};
    int[] Lighting12 = {0,2,4,6,8};
    int[] Lighting13 = {0,4,12,13};
    int[] Lighting14 = {0,5,7,11,13};
    int[] Lighting15 = {0,3,4,5,7,10};
    int[] Lighting16 = {0,4,5,6,8,9};

    public void MakeGroup() {
        TestGroupMake(0, Lighting1);
        TestGroupMake(1, Lighting2);
        TestGroupMake(2, Lighting3);
        TestGroupMake(3, Lighting4);
        TestGroupMake(4, Lighting5);
        TestGroupMake(5, Lighting6);
        TestGroupMake(6, Lighting7);
        TestGroupMake(7, Lighting8);
        TestGroupMake(8, Lighting9);
        TestGroupMake(9, Lighting10);
        TestGroupMake(10, Lighting11);
        TestGroupMake(11, Lighting12);
        TestGroupMake(12, Lighting13);
        TestGroupMake(13, Lighting14);
        TestGroupMake(14, Lighting15);
        TestGroupMake(15, Lighting16);

        for (int i = 0; i < 16; i++) {
            writeLightingValue(i, "GonS" + (i + 1), Values.Floor);
            mLs.writetoInt(mV.getStringLightingLighting(i), i);
        }

        for (int i = 0; i < 6; i++)
            mLs.writetoInt(mV.getStringGroupGroup(i), i);

        makeGroupName(5, "My Room");

        int count = 0;
        // Each bulb is written before count is advanced, and count moves after every multiple of 4
        // except 0. As a result, bulbs 0 to 4 go to lighting 0, bulbs 5 to 8 go to lighting 1, and
        // so on until bulbs 61 to 63 go to lighting 15.
        for (int i = 0; i < 16 * 4; i++) {

            writeBulbValue(i, "a" + i, count);

            if (i % 4 == 0 && i != 0)
                count++;

        }

    }

    public void writeBulbValue(int _bulbIndex, String _bulbName, int _lighting) {
        mLs.writetoInt(mV.getStringBulbBulb(_bulbIndex), _bulbIndex);
        mLs.writetoString(mV.getStringBulbName(_bulbIndex), _bulbName);
        mLs.writetoInt(mV.getStringBulbLighting(_bulbIndex), _lighting);

    }

    public void writeLightingValue(int _lightingNumber, String _lightingName, String _lightingImageType) {
        mLs.writetoString(mV.getStringLightingName(_lightingNumber), _lightingName);
        mLs.writetoString(mV.getStringLightingImageType(_lightingNumber), _lightingImageType);

    }

    /**
     * Writes _group into the first of 16 slots that still reads the default, then stops. When all
     * 16 slots are used, nothing is written. An equal group that is already stored is not
     * detected, so a duplicate takes another slot.
     */
    public void writeLightingGroups(int _lightingIndex, int _group) {

        // 100 is the default read back for an unused group slot
        for (int i = 0; i < 16; i++) {
            if (mLs.readtoInt(mV.getStringLightingGroups(_lightingIndex, i), 100) == 100) {
                mLs.writetoInt(mV.getStringLightingGroups(_lightingIndex, i), _group);
                Log.e("GON","Lighting I : "+_lightingIndex+" group Index :"+i+ " Set :"+ mLs.readtoInt(mV.getStringLightingGroups(_lightingIndex, i)));
                break;
            }
        }
    }

    public void makeGroupName(int _groupIndex, String _groupName) {
        mLs.writetoString(mV.getStringGroupName(_groupIndex), _groupName);
        mLs.writetoString(mV.getStringGroupIcon(_groupIndex), Values.UserCreated);
        // The background id comes from ImageStore.getBackgroundImage. It is the bedroom background
        // only if Values.Bedroom matches "BedRoom" ignoring case; otherwise it is whatever that
        // method last returned.
        mLs.writetoInt(mV.getStringGroupImage(_groupIndex), ImageStore.getBackgroundImage(Values.Bedroom));
    }


    public void TestGroupMake(int lighting, int[] groups){
        for(int i =0; i<groups.length; i++){
            writeLightingGroups(lighting,groups[i]);
        }
    }

}
