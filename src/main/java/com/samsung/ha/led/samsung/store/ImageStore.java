/*
 * Maps group types, lamp types and on/off or boolean states to Android drawable resource ids for
 * list rows, backgrounds and option toggles. Every method is static and compares its string
 * argument with equalsIgnoreCase, so letter case does not matter, but a null argument throws
 * NullPointerException. The group, tag, background and device lookups keep their answer in shared
 * static fields. A name that matches no branch therefore returns whatever the previous matching
 * call of the same method stored, or 0 before any match. The list, option and list-lighting
 * lookups use locals and depend only on their arguments.
 */
package com.samsung.ha.led.samsung.store;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.Values;

public class ImageStore {
    /**
     * Last result of each matching lookup. It is read back when a later call matches nothing, and
     * every caller in the process shares it.
     */
    private static int GroupIconImage, TagImage, DeviceImage, BackgroundImage;

    /**
     * _press picks the pressed or the normal variant of the same room icon. For example, a type
     * equal to Values.Kitchen ignoring case with _press true gives bulb_icon_kitchen_press, while
     * an unknown type leaves GroupIconImage as it was.
     */
    public static int getGroupIconImage(String _groupIcon, boolean _press) {
        if (_groupIcon.equalsIgnoreCase(Values.Bedroom)) {
            if (_press)
                GroupIconImage = R.drawable.bulb_icon_bed_room_press;
            else if (!_press)
                GroupIconImage = R.drawable.bulb_icon_bed_room_normal;
        } else if (_groupIcon.equalsIgnoreCase(Values.Bathroom)) {
            if (_press)
                GroupIconImage = R.drawable.bulb_icon_bath_room_press;
            else if (!_press)
                GroupIconImage = R.drawable.bulb_icon_bath_room_normal;
        } else if (_groupIcon.equalsIgnoreCase(Values.Kitchen)) {
            if (_press)
                GroupIconImage = R.drawable.bulb_icon_kitchen_press;
            else if (!_press)
                GroupIconImage = R.drawable.bulb_icon_kitchen_normal;
        } else if (_groupIcon.equalsIgnoreCase(Values.Livingroom)) {
            if (_press)
                GroupIconImage = R.drawable.bulb_icon_living_room_press;
            else if (!_press)
                GroupIconImage = R.drawable.bulb_icon_living_room_normal;
        } else if (_groupIcon.equalsIgnoreCase(Values.UserCreated)) {
            if (_press)
                GroupIconImage = R.drawable.bulb_icon_user_created_press;
            else if (!_press)
                GroupIconImage = R.drawable.bulb_icon_user_created_normal;
        } else if (_groupIcon.equalsIgnoreCase(Values.All)) {
            if (_press)
                GroupIconImage = R.drawable.bulb_icon_all_press;
            else if (!_press)
                GroupIconImage = R.drawable.bulb_icon_all_normal;
        }

        return GroupIconImage;
    }

    /**
     * Only 0 counts as off; any other value, negative included, gives the on image.
     */
    public static int getTagImage(int _onoff) {
        if (_onoff == 0) {
            TagImage = R.drawable.smartbulb_off_01;
        } else if (_onoff != 0) {
            TagImage = R.drawable.smartbulb_on_01;
        }

        return TagImage;
    }

    /**
     * Only two type names are recognised; any other returns the background chosen by the last
     * matching call.
     */
    public static int getBackgroundImage(String _type) {
        if (_type.equalsIgnoreCase("LivingRoom")) {
            BackgroundImage = R.drawable.lamp_bluetooth_bg_living_room;
        } else if (_type.equalsIgnoreCase("BedRoom")) {
            BackgroundImage = R.drawable.lamp_bluetooth_bg_bed_room;
        }
        return BackgroundImage;
    }

    /**
     * Type and power state are chosen independently. For example, getLightingImage("Pendant", 0)
     * gives lamp_ic_pendant_off, and a following call with an unrecognised type and 1 still
     * returns that pendant off image because DeviceImage is not reset.
     */
    public static int getLightingImage(String _type, int _onoff) {
        if (_type.equalsIgnoreCase("Floor")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_floor_stand_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_floor_stand_off;
            }
        } else if (_type.equalsIgnoreCase("Braket")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_braket_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_braket_off;
            }
        } else if (_type.equalsIgnoreCase("Table")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_table_stand_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_table_stand_off;
            }
        } else if (_type.equalsIgnoreCase("Track")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_track_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_track_off;
            }
        } else if (_type.equalsIgnoreCase("Pendant")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_pendant_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_pendant_off;
            }
        } else if (_type.equalsIgnoreCase("Downlight")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_downlight_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_downlight_off;
            }
        } else if (_type.equalsIgnoreCase("Ceilinglight")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_ceilinglight_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_ceilinglight_off;
            }
        } else if (_type.equalsIgnoreCase("Spotlight")) {
            if (_onoff != 0) {
                DeviceImage = R.drawable.lamp_ic_spotlight_on;
            } else if (_onoff == 0) {
                DeviceImage = R.drawable.lamp_ic_spotlight_off;
            }
        }
        return DeviceImage;
    }

    /**
     * Uses a local result, so every call returns off for 0 and on for any other dimming value,
     * with nothing carried over between calls.
     */
    public static int getListPower(int _dimming) {
        int _powerImage;
        if (_dimming == 0) {
            _powerImage = R.drawable.list_power_off;
        } else {
            _powerImage = R.drawable.list_power_on;
        }
        return _powerImage;

    }

    /**
     * getShakePower and getTimerPower follow the same pattern: the starting value equals the on
     * branch, so true gives the on image and false gives the off image.
     */
    public static int getIncomingPower(boolean on) {
        int _incomingImage = R.drawable.option_incoming_call_alert_on;
        if (on) {
            _incomingImage = R.drawable.option_incoming_call_alert_on;
        } else if (!on) {
            _incomingImage = R.drawable.option_incoming_call_alert_off;
        }
        return _incomingImage;
    }

    public static int getShakePower(boolean on) {
        int _shakeImage = R.drawable.option_shake_to_turn_on_on;
        if (on) {
            _shakeImage = R.drawable.option_shake_to_turn_on_on;
        } else if (!on) {
            _shakeImage = R.drawable.option_shake_to_turn_on_off;
        }
        return _shakeImage;
    }

    public static int getTimerPower(boolean on) {
        int _timerImage = R.drawable.option_timer_on;
        if (on) {
            _timerImage = R.drawable.option_timer_on;
        } else if (!on) {
            _timerImage = R.drawable.option_timer_off;
        }
        return _timerImage;

    }

    /**
     * Unlike getLightingImage, an unrecognised type falls back to the floor stand list image
     * instead of an earlier result, and there is no on/off variant.
     */
    public static int getListLightingImage(String _type) {
        int _listLightingImage = R.drawable.bulb_set_list_floorstand_normal;

        if (_type.equalsIgnoreCase("Floor")) {
            _listLightingImage = R.drawable.bulb_set_list_floorstand_normal;
        } else if (_type.equalsIgnoreCase("Braket")) {
            _listLightingImage = R.drawable.bulb_set_list_bracket_normal;
        } else if (_type.equalsIgnoreCase("Table")) {
            _listLightingImage = R.drawable.bulb_set_list_tablestand_normal;
        } else if (_type.equalsIgnoreCase("Track")) {
            _listLightingImage = R.drawable.bulb_set_list_track_normal;
        } else if (_type.equalsIgnoreCase("Pendant")) {
            _listLightingImage = R.drawable.bulb_set_list_pendant_normal;
        } else if (_type.equalsIgnoreCase("Downlight")) {
            _listLightingImage = R.drawable.bulb_set_list_downlight_normal;
        } else if (_type.equalsIgnoreCase("Ceilinglight")) {
            _listLightingImage = R.drawable.bulb_set_list_ceilinglight_normal;
        } else if (_type.equalsIgnoreCase("Spotlight")) {
            _listLightingImage = R.drawable.bulb_set_list_spotlight_normal;
        }
        return _listLightingImage;
    }
}
