/*
 * Holds app-wide constants and small stateless helpers. These convert dp to pixels, map
 * lighting-type names to drawable ids, return fixed view ids for list cells, and convert between
 * timer positions, TIMER_TYPE values and display strings. Apart from NSLD, every field is a final
 * constant.
 */
package com.samsung.ha.led.appsone.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.samsung.ha.led.R;

public class SharedData {

	/**
	 * Converts a dp value to pixels using the screen density. The cast truncates, so 3 dp at
	 * density 1.5 gives 4, not 4.5.
	 */
	public static int getPixFromDp(Context cx, int dp) {

		Resources r = cx.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}

	/**
	 * Result codes passed between screens: 1 for success and 0 otherwise.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_FALSE = 0;

	// 중앙 버튼 이미지 (add + button)
	public static final int plus_btn_id = R.drawable.add_plus;

	// lighting picture switch
	public static int getLightingImage(String _type) {
		// Stays 0 when no name matches, so an unlisted type such as "Lamp" returns 0 instead of a
		// drawable id. Matching ignores case, so "floor" and "FLOOR" both pick the floor-stand
		// image. A null type throws NullPointerException at the first comparison.
		int DeviceImage = 0;
		if (_type.equalsIgnoreCase("Floor")) {
			DeviceImage = R.drawable.bulb_add_floorstand;
		} else if (_type.equalsIgnoreCase("Braket")) {
			DeviceImage = R.drawable.bulb_add_bracket;
		} else if (_type.equalsIgnoreCase("Table")) {
			DeviceImage = R.drawable.bulb_add_tablestand;
		} else if (_type.equalsIgnoreCase("Track")) {
			DeviceImage = R.drawable.bulb_add_track;
		} else if (_type.equalsIgnoreCase("Pendant")) {
			DeviceImage = R.drawable.bulb_add_pendant;
		} else if (_type.equalsIgnoreCase("Downlight")) {
			DeviceImage = R.drawable.bulb_add_downlight;
		} else if (_type.equalsIgnoreCase("Ceilinglight")) {
			DeviceImage = R.drawable.bulb_add_ceilinglight;
		} else if (_type.equalsIgnoreCase("Spotlight")) {
			DeviceImage = R.drawable.bulb_add_spotlight;
		}
		return DeviceImage;
	}

	// 버튼 텍스트 form 의 리스트 셀 textview 아이디
	public static int getBtnIconIDS() {
		// These getters return fixed view ids that list-row layouts use for their icon, name and
		// delete-button views.
		return R.id.btn_icon;
	}

	public static int getTextNameIDS() {
		return R.id.text_name;
	}

	public static int getContactsCellTextIDS() {
		return R.id.text_name_num;
	}

	public static int getContactsCellBtnIDS() {
		return R.id.btn_del;
	}

	// 조명등 종류
	public enum LIGHTING_TYPE {
		FLOORSTAND, DOWNLIGHT, CEILINGLIGHT, BRACKET, PENDANT, SPORTLIGHT, TABLESTAND, TRACK
	}

	public enum TIMER_TYPE {
		ON, OFF, TYPE1, TYPE2
	}

	/**
	 * Inverse of getTimerType for positions 0 to 3, e.g. OFF gives 1. A null type throws
	 * NullPointerException at the switch.
	 */
	public static int getTimerPosition(TIMER_TYPE type) {
		int result = 0;

		switch (type) {
		case ON:
			result = 0;
			break;
		case OFF:
			result = 1;
			break;
		case TYPE1:
			result = 2;
			break;
		case TYPE2:
			result = 3;
			break;
		}

		return result;
	}

	public static TIMER_TYPE getTimerType(int pos) {

		// Positions outside 0 to 3, such as -1 or 7, fall back to ON. So
		// getTimerPosition(getTimerType(7)) gives 0, not 7.
		TIMER_TYPE type = null;
		switch (pos) {
		case 0:
			type = TIMER_TYPE.ON;
			break;
		case 1:
			type = TIMER_TYPE.OFF;
			break;
		case 2:
			type = TIMER_TYPE.TYPE1;
			break;
		case 3:
			type = TIMER_TYPE.TYPE2;
			break;
		default:
			type = TIMER_TYPE.ON;
			break;
		}

		return type;
	}

	public static String getTimerTypeString(int pos) {

		// Positions outside 0 to 3 return an empty string, unlike getTimerType, which falls back
		// to ON for them.
		String str = "";
		switch (pos) {
		case 0:

			str = "On";
			break;
		case 1:
			str = "Off";
			break;
		case 2:
			str = "Type1";
			break;
		case 3:
			str = "Type2";
			break;
		}

		return str;
	}

	// INCOMING TYPE 1: On/OFF , 2:CTT change
	public enum INCOMING_TYPE {
		ONOFF, CTTCHANGE
	}
	// bulb max size
	public static final int BULB_MAX_SIZE = 64;

	// group max size
	public static final int GROUP_MAX_SIZE = 17;

	// contacts min, max
	public static final int CONTACTS_MAX = 5;

	// in comming call onoff times
	public static final int INCOMING_MAX = 5;

	// Reqeust codes
	public static final int REQUEST_TIMER = 10;
	/**
	 * Request codes used to tell activity results apart. They must differ from one another.
	 */
	public static final int REQUEST_CONTACTS = 11;
	public static final int REQUEST_INCOMINGCALL = 20;

	// lighting max size
	public static final int LIGHTING_MAX_SIZE = 16;

	// add bg image max
	public static final int BGIMAGE_MAX = 12;

	// default bg image name
	public static final String default1BGImageName = "bulb_add_bed_room_normal.png";
	/**
	 * File names of the default room background images. Two of them share names with the drawable
	 * ids declared further down.
	 */
	public static final String default2BGImageName = "bulb_add_living_room_normal.png";;
	public static final String default3BGImageName = "bulb_add_door_normal.png";;
	public static final String default4BGImageName = "bulb_add_bath_room_normal.png";;
	public static final String default5BGImageName = "bulb_add_kitchen_normal.png";;
	public static final String default6BGImageName = "bulb_add_dress_room_normal.png";;
	public static final String default7BGImageName = "bulb_add_study_room_normal.png";;
	public static final String default8BGImageName = "bulb_add_dining_room_normal.png";;

	// 각 그룹이미지의 종류

	public enum GROUPIMAGE_TYPE {
		LIVING, KITCHEN, BED, BATH
	};

	// group option color
	public static final int common_button_line = R.color.common_button_line;

	/**
	 * Not final, so any class can change this shared value at run time.
	 */
	public static int NSLD = 100;

	public static final int bulb_add_living_room_normal = R.drawable.bulb_add_living_room_normal;

	public static final int bulb_add_bed_room_normal = R.drawable.bulb_add_bed_room_normal;

	public static final int shake_hold = 3000;
}
