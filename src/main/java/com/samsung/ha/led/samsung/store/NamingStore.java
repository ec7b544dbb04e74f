/*
 * Turns stored group and lamp type keys into display names, matching them ignoring case. Both
 * lookups are static and keep their answer in shared static fields, so an unrecognised key returns
 * the name found by the previous matching call, or null before any match. The constructor only
 * creates a LibrarySave from the given context, which the static methods do not use.
 */
package com.samsung.ha.led.samsung.store;

import android.content.Context;

import com.samsung.ha.led.samsung.database.LibrarySave;

public class NamingStore {
    private static String GroupName, DeviceName;

    LibrarySave mLs;

    Context mContext;

    public NamingStore(Context _context) {
        mLs = new LibrarySave(_context);
    }

    public static String getGroupName(String _type) {
        if (_type.equalsIgnoreCase("LivingRoom")) {
            GroupName = "Living Room";
        } else if (_type.equalsIgnoreCase("BedRoom")) {
            GroupName = "Bed Room";
        } else if (_type.equalsIgnoreCase("Kitchen")) {
            GroupName = "Kitchen";
        } else if (_type.equalsIgnoreCase("BathRoom")) {
            GroupName = "Bathroom";
        } else if (_type.equalsIgnoreCase("Group")) {
            // The returned name keeps a trailing space.
            GroupName = "Group ";
        }

        return GroupName;
    }

    /**
     * Most keys expand to spaced words, for example Ceilinglight becomes Ceiling light, while
     * Braket, Track and Pendant come back in the mixed case written here.
     */
    public static String getDeviceName(String _name) {
        if (_name.equalsIgnoreCase("Floor")) {
            DeviceName = "Floor stand";
        } else if (_name.equalsIgnoreCase("Braket")) {
            DeviceName = "Braket";
        } else if (_name.equalsIgnoreCase("Table")) {
            DeviceName = "Table stand";
        } else if (_name.equalsIgnoreCase("Track")) {
            DeviceName = "Track";
        } else if (_name.equalsIgnoreCase("Pendant")) {
            DeviceName = "Pendant";
        } else if (_name.equalsIgnoreCase("Downlight")) {
            DeviceName = "Down light";
        } else if (_name.equalsIgnoreCase("Ceilinglight")) {
            DeviceName = "Ceiling light";
        } else if (_name.equalsIgnoreCase("Spotlight")) {
            DeviceName = "Spot light";
        }

        return DeviceName;
    }

}
