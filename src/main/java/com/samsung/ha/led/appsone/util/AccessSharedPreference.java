/*
 * Stores a lighting app's groups, lightings and bulbs in one private Android SharedPreferences
 * file. Each record is flattened into keys built as prefix + slot index + field name, and the int
 * 100 marks an empty slot or an empty membership entry. Seeding methods fill every slot, with five
 * preset groups. Add methods claim the first empty slot and return its index, modify methods
 * overwrite a given slot, and load methods rebuild DTO objects from occupied slots, compacting
 * indexed group-membership keys into the DTO arrays. Every method reads the store through the
 * static context, so an instance must be constructed first.
 */
package com.samsung.ha.led.appsone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;

import java.util.ArrayList;

/**
 * Each method opens the store, works through its own Editor and ends with commit, which writes
 * synchronously before returning. No instance state is kept between calls apart from the static
 * context.
 */
public class AccessSharedPreference {
	
	/**
	 * Every read and write in this class uses this file name with MODE_PRIVATE, so all methods
	 * share one store.
	 */
	private static final String PREF_NAME = "samsung_smart_bulb";
	/**
	 * Static, so each new instance replaces the context used by every existing instance, and
	 * methods called before any construction have no context to use.
	 */
	static Context mContext;
	
	/**
	 * Display names written into preset group slots 1 to 4 by setDefaultGroupMake.
	 */
	private final String livingRoomName = "Living room";
	private final String bedRoomName = "Bed room";
	private final String kitchenName = "Kitchen";
	private final String bathroomName = "Bathroom";
	
	/**
	 * Key fragments for bulb records. A key is prefix + slot + field; for example, "Bulb" + 2 +
	 * "BulbName" gives "Bulb2BulbName", and the slot's id key is "Bulb2Bulb".
	 */
	String mPsBulb = "Bulb";
	String mPsBulbName = "BulbName";
	String mPsBulbAddress = "Address";
	String mPsBulbLighting = "BulbLighting";
	String mPsBulbGroup = "BulbGroup";
	String mPsBulbDimming = "Dimming";
	String mPsBulbTemperature = "Temperature";
	
	/**
	 * Key fragments for lighting records, combined the same way; for example, membership entry 1
	 * of lighting slot 3 is "Lighting3LightingGroup1".
	 */
	String mPsLighting = "Lighting";
	String mPsLightingName = "LightingName";
	String mPsLightingGroup = "LightingGroup";
	String mPsLightingDimming = "LightingDimming";
	String mPsLightingTemperature = "LightingTemperature";
	String mPsLightingImageType = "LightingImageType";
	String mPsLightingDaylight = "LightingDaylight";
	String mPsLightingDaylightState = "LightingDaylightState";
	String mPsLightingTimer = "LightingTimer";
	String mPsLightingTimerState = "LightingTimerState";
	String mPsLightingIncoming = "LightingIncoming";
	String mPsLightingIncomingState = "LightingIncomingState";
	String mPsLightingNight = "LightingNight";
	String mPsLightingNightState = "LightingNightState";
	
	/**
	 * Key fragments for group records. Slot 0's id key "Group0Group" also acts as the seeding flag
	 * in setDefaultValuesMake.
	 */
	String mPsGroup = "Group";
	String mPsGroupName = "GroupName";
	String mPsGroupImage = "GroupImage";
	String mPsGroupIcon = "GroupIcon";
	String mPsGroupImageResource = "GroupImageResource";
	String mPsGroupDaylight = "GroupDaylight";
	String mPsGroupDaylightState = "GroupDaylightState";

	/**
	 * Only stores the context; nothing is read or written until a method is called.
	 */
	public AccessSharedPreference (final Context context) {
		mContext = context;
	}
	
	/**
	 * Seeds groups, lightings and bulbs only when the store looks unseeded. Each of the three
	 * calls commits separately, and groups are written first.
	 */
	public void setDefaultValuesMake() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing key yields the default 100, the same value as an empty slot, so a fresh file
		// and a cleared slot 0 both trigger seeding.
		int group_id = sharedPreference.getInt(mPsGroup + 0 + mPsGroup, 100);
		// After seeding, Group0Group holds 0, so later calls skip this block and keep user data.
		if(group_id == 100) {
			setDefaultGroupMake();
			setDefaultLighting();
			setDefaultBulb();
		}
	}
	
	/**
	 * Rewrites every group slot: slots 0 to 4 become fixed presets whose id equals their slot
	 * number, and slots from 5 up to GROUP_MAX_SIZE become empty. Existing user groups in those
	 * slots are discarded.
	 */
	public void setDefaultGroupMake() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		//All group
		editor.remove(mPsGroup + 0 + mPsGroup);
		// Each field is removed and then put in the same editor; at commit the Android editor
		// applies removals before puts, so the new value is what survives.
		editor.putInt(mPsGroup + 0 + mPsGroup, 0);
		editor.remove(mPsGroup + 0 + mPsGroupName);
		editor.putString(mPsGroup + 0 + mPsGroupName, "All");
		editor.remove(mPsGroup + 0 + mPsGroupIcon);
		editor.putString(mPsGroup + 0 + mPsGroupIcon, "");
		editor.remove(mPsGroup + 0 + mPsGroupImage);
		// Image and daylight values start at 100, the same value used as the empty marker
		// elsewhere in this class.
		editor.putInt(mPsGroup + 0 + mPsGroupImage, 100);
		editor.remove(mPsGroup + 0 + mPsGroupDaylight);
		editor.putInt(mPsGroup + 0 + mPsGroupDaylight, 100);
		editor.remove(mPsGroup + 0 + mPsGroupDaylightState);
		editor.putBoolean(mPsGroup + 0 + mPsGroupDaylightState, false);
		editor.remove(mPsGroup + 0 + mPsGroupImageResource);
		editor.putString(mPsGroup + 0 + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		
		//Living room
		editor.remove(mPsGroup + 1 + mPsGroup);
		// The stored id equals the slot index, and the rest of the class relies on this when it
		// uses a record's id as its key index.
		editor.putInt(mPsGroup + 1 + mPsGroup, 1);
		editor.remove(mPsGroup + 1 + mPsGroupName);
		editor.putString(mPsGroup + 1 + mPsGroupName, livingRoomName);
		editor.remove(mPsGroup + 1 + mPsGroupIcon);
		editor.putString(mPsGroup + 1 + mPsGroupIcon, "Living Room");
		editor.remove(mPsGroup + 1 + mPsGroupImage);
		editor.putInt(mPsGroup + 1 + mPsGroupImage, 100);
		editor.remove(mPsGroup + 1 + mPsGroupDaylight);
		editor.putInt(mPsGroup + 1 + mPsGroupDaylight, 100);
		editor.remove(mPsGroup + 1 + mPsGroupDaylightState);
		editor.putBoolean(mPsGroup + 1 + mPsGroupDaylightState, false);
		editor.remove(mPsGroup + 1 + mPsGroupImageResource);
		editor.putString(mPsGroup + 1 + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		
		//Bed room
		editor.remove(mPsGroup + 2 + mPsGroup);
		editor.putInt(mPsGroup + 2 + mPsGroup, 2);
		editor.remove(mPsGroup + 2 + mPsGroupName);
		editor.putString(mPsGroup + 2 + mPsGroupName, bedRoomName);
		editor.remove(mPsGroup + 2 + mPsGroupIcon);
		editor.putString(mPsGroup + 2 + mPsGroupIcon, "Bed Room");
		editor.remove(mPsGroup + 2 + mPsGroupImage);
		editor.putInt(mPsGroup + 2 + mPsGroupImage, 100);
		editor.remove(mPsGroup + 2 + mPsGroupDaylight);
		editor.putInt(mPsGroup + 2 + mPsGroupDaylight, 100);
		editor.remove(mPsGroup + 2 + mPsGroupDaylightState);
		editor.putBoolean(mPsGroup + 2 + mPsGroupDaylightState, false);
		editor.remove(mPsGroup + 2 + mPsGroupImageResource);
		editor.putString(mPsGroup + 2 + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		
		//Kitchen
		editor.remove(mPsGroup + 3 + mPsGroup);
		editor.putInt(mPsGroup + 3 + mPsGroup, 3);
		editor.remove(mPsGroup + 3 + mPsGroupName);
		editor.putString(mPsGroup + 3 + mPsGroupName, kitchenName);
		editor.remove(mPsGroup + 3 + mPsGroupIcon);
		editor.putString(mPsGroup + 3 + mPsGroupIcon, "Kitchen");
		editor.remove(mPsGroup + 3 + mPsGroupImage);
		editor.putInt(mPsGroup + 3 + mPsGroupImage, 100);
		editor.remove(mPsGroup + 3 + mPsGroupDaylight);
		editor.putInt(mPsGroup + 3 + mPsGroupDaylight, 100);
		editor.remove(mPsGroup + 3 + mPsGroupDaylightState);
		editor.putBoolean(mPsGroup + 3 + mPsGroupDaylightState, false);
		editor.remove(mPsGroup + 3 + mPsGroupImageResource);
		editor.putString(mPsGroup + 3 + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		
		//Bathroom
		editor.remove(mPsGroup + 4 + mPsGroup);
		editor.putInt(mPsGroup + 4 + mPsGroup, 4);
		editor.remove(mPsGroup + 4 + mPsGroupName);
		editor.putString(mPsGroup + 4 + mPsGroupName, bathroomName);
		editor.remove(mPsGroup + 4 + mPsGroupIcon);
		editor.putString(mPsGroup + 4 + mPsGroupIcon, "Bathroom");
		editor.remove(mPsGroup + 4 + mPsGroupImage);
		editor.putInt(mPsGroup + 4 + mPsGroupImage, 100);
		editor.remove(mPsGroup + 4 + mPsGroupDaylight);
		editor.putInt(mPsGroup + 4 + mPsGroupDaylight, 100);
		editor.remove(mPsGroup + 4 + mPsGroupDaylightState);
		editor.putBoolean(mPsGroup + 4 + mPsGroupDaylightState, false);
		editor.remove(mPsGroup + 4 + mPsGroupImageResource);
		editor.putString(mPsGroup + 4 + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		
		// Starts at 5 so the presets are left alone; addGroupList searches from the same index.
		for(int i = 5; i < SharedData.GROUP_MAX_SIZE; i++) {
			editor.remove(mPsGroup + i + mPsGroup);
			// Id 100 marks the slot free for addGroupList and hides it from loadGroup.
			editor.putInt(mPsGroup + i + mPsGroup, 100);
			editor.remove(mPsGroup + i + mPsGroupName);
			editor.putString(mPsGroup + i + mPsGroupName, "");
			editor.remove(mPsGroup + i + mPsGroupIcon);
			editor.putString(mPsGroup + i + mPsGroupIcon, "");
			editor.remove(mPsGroup + i + mPsGroupImage);
			editor.putInt(mPsGroup + i + mPsGroupImage, 100);
			editor.remove(mPsGroup + i + mPsGroupDaylight);
			editor.putInt(mPsGroup + i + mPsGroupDaylight, 100);
			editor.remove(mPsGroup + i + mPsGroupDaylightState);
			editor.putBoolean(mPsGroup + i + mPsGroupDaylightState, false);
			editor.remove(mPsGroup + i + mPsGroupImageResource);
			editor.putString(mPsGroup + i + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		}
		// All group slots are written in this single commit.
		editor.commit();
	}
	
	/**
	 * Clears every bulb slot from 0 to BULB_MAX_SIZE - 1, discarding any stored bulbs.
	 */
	public void setDefaultBulb() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		// Only the plain BulbGroup key is written here; membership entries with an index suffix
		// are not touched by this loop.
		for(int j = 0; j < SharedData.BULB_MAX_SIZE; j++) {
			editor.remove(mPsBulb + j + mPsBulb);
			// Id 100 marks the slot free, so addBulbList will reuse it and loadBulb will skip it.
			editor.putInt(mPsBulb + j + mPsBulb, 100);
					
			editor.remove(mPsBulb + j + mPsBulbName);
			editor.putString(mPsBulb + j + mPsBulbName, "");
			
			editor.remove(mPsBulb + j + mPsBulbAddress);
			editor.putString(mPsBulb + j + mPsBulbAddress, "");
			
			editor.remove(mPsBulb + j + mPsBulbLighting);
			editor.putInt(mPsBulb + j + mPsBulbLighting, 100);
			
			editor.remove(mPsBulb + j + mPsBulbGroup);
			editor.putInt(mPsBulb + j + mPsBulbGroup, 100);
			
			editor.remove(mPsBulb + j + mPsBulbDimming);
			editor.putInt(mPsBulb + j + mPsBulbDimming, 100);
			
			editor.remove(mPsBulb + j + mPsBulbTemperature);
			editor.putInt(mPsBulb + j + mPsBulbTemperature, 100);
		}
		editor.commit();
	}
	
	/**
	 * Clears every lighting slot, giving each one an id of 100 and false for all state flags.
	 */
	public void setDefaultLighting() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		// Loop bound LIGHTING_MAX_SIZE matches the one used by addLightingList and loadLighting,
		// so seeding covers every slot they scan.
		for(int j = 0; j < SharedData.LIGHTING_MAX_SIZE; j++) {
			editor.remove(mPsLighting + j + mPsLighting);
			// With id 100, loadLighting and loadLightingItem treat the slot as empty.
			editor.putInt(mPsLighting + j + mPsLighting, 100);
					
			editor.remove(mPsLighting + j + mPsLightingName);
			editor.putString(mPsLighting + j + mPsLightingName, "");
			
			editor.remove(mPsLighting + j + mPsLightingGroup);
			editor.putInt(mPsLighting + j + mPsLightingGroup, 100);
			
			editor.remove(mPsLighting + j + mPsLightingDimming);
			editor.putInt(mPsLighting + j + mPsLightingDimming, 100);
			
			editor.remove(mPsLighting + j + mPsLightingTemperature);
			editor.putInt(mPsLighting + j + mPsLightingTemperature, 100);
			
			editor.remove(mPsLighting + j + mPsLightingImageType);
			editor.putInt(mPsLighting + j + mPsLightingImageType, 100);
			
			editor.remove(mPsLighting + j + mPsLightingDaylight);
			editor.putInt(mPsLighting + j + mPsLightingDaylight, 100);
			
			editor.remove(mPsLighting + j + mPsLightingDaylightState);
			editor.putBoolean(mPsLighting + j + mPsLightingDaylightState, false);
			
			editor.remove(mPsLighting + j + mPsLightingTimer);
			editor.putInt(mPsLighting + j + mPsLightingTimer, 100);
			
			editor.remove(mPsLighting + j + mPsLightingTimerState);
			editor.putBoolean(mPsLighting + j + mPsLightingTimerState, false);
			
			editor.remove(mPsLighting + j + mPsLightingIncoming);
			editor.putInt(mPsLighting + j + mPsLightingIncoming, 100);
			
			editor.remove(mPsLighting + j + mPsLightingIncomingState);
			editor.putBoolean(mPsLighting + j + mPsLightingIncomingState, false);
			
			editor.remove(mPsLighting + j + mPsLightingNight);
			editor.putInt(mPsLighting + j + mPsLightingNight, 100);
			
			editor.remove(mPsLighting + j + mPsLightingNightState);
			editor.putBoolean(mPsLighting + j + mPsLightingNightState, false);
}
		editor.commit();
	}
	
	/**
	 * Linear scan for the first slot whose id key is 100 (or absent); that slot takes the whole
	 * item and its index is returned. Earlier freed slots are reused before later ones.
	 */
	public int addLightingList(DTOLighting item) {
		int index = 100;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		// Example: slots 0 and 1 occupied and slot 2 holding 100 means j = 2 is chosen, and the
		// record is written under keys starting "Lighting2".
		for(int j = 0; j < SharedData.LIGHTING_MAX_SIZE; j++) {
			int temp = sharedPreference.getInt(mPsLighting + j + mPsLighting, 100);
			// The stored id is read from the file, not from the item, so the item's own Lighting
			// field does not affect the choice.
			if(temp == 100) {
				editor.remove(mPsLighting + j + mPsLighting);
				// The slot index itself becomes the record id, and deleteGroupInLighting and
				// addGroupInLighting later use item.Lighting to rebuild these keys.
				editor.putInt(mPsLighting + j + mPsLighting, j);
				
				editor.remove(mPsLighting + j + mPsLightingName);
				editor.putString(mPsLighting + j + mPsLightingName, item.LightingName);
					
				// item.LightingGroup must be non-null and hold at least one element, because
				// element 0 is read for this log.
				CustomLog.e("", "lighting group size : " + item.LightingGroup.length);
				CustomLog.e("", "lighting group[0] : " + item.LightingGroup[0]);
				
				// Every array element is written under its own index, including elements equal to
				// 100, which loaders treat as empty entries.
				for(int i = 0; i < item.LightingGroup.length; i++) {
					editor.remove(mPsLighting + j + mPsLightingGroup + i);
					editor.putInt(mPsLighting + j + mPsLightingGroup + i, item.LightingGroup[i]);
				}
				
				editor.remove(mPsLighting + j + mPsLightingDimming);
				editor.putInt(mPsLighting + j + mPsLightingDimming, item.LightingDimming);
				
				editor.remove(mPsLighting + j + mPsLightingTemperature);
				editor.putInt(mPsLighting + j + mPsLightingTemperature, item.LightingTemperature);
				
				editor.remove(mPsLighting + j + mPsLightingImageType);
				editor.putString(mPsLighting + j + mPsLightingImageType, item.LightingImageType);
				
				editor.remove(mPsLighting + j + mPsLightingDaylight);
				editor.putInt(mPsLighting + j + mPsLightingDaylight, item.LightingDaylight);
				
				editor.remove(mPsLighting + j + mPsLightingDaylightState);
				editor.putBoolean(mPsLighting + j + mPsLightingDaylightState, item.LightingDaylightState);
				
				editor.remove(mPsLighting + j + mPsLightingTimer);
				editor.putInt(mPsLighting + j + mPsLightingTimer, item.LightingTimer);
				
				editor.remove(mPsLighting + j + mPsLightingTimerState);
				editor.putBoolean(mPsLighting + j + mPsLightingTimerState, item.LightingTimerState);
				
				editor.remove(mPsLighting + j + mPsLightingIncoming);
				editor.putInt(mPsLighting + j + mPsLightingIncoming, item.LightingIncoming);
				
				editor.remove(mPsLighting + j + mPsLightingIncomingState);
				editor.putBoolean(mPsLighting + j + mPsLightingIncomingState, item.LightingIncomingState);
				
				editor.remove(mPsLighting + j + mPsLightingNight);
				editor.putInt(mPsLighting + j + mPsLightingNight, item.LightingNight);
				
				editor.remove(mPsLighting + j + mPsLightingNightState);
				editor.putBoolean(mPsLighting + j + mPsLightingNightState, item.LightingNightState);
				
				// index stays 100 unless a free slot was found, so callers compare the result with
				// 100 to detect a full store.
				index = j;
				break;
			}
		}
		editor.commit();
		
		// If all 16 slots are in use, nothing is written and 100, the empty marker, is returned.
		return index;
	}
	
	/**
	 * Overwrites slot id without checking whether it is occupied; writing id into the id key marks
	 * the slot as in use even if it was free.
	 */
	public void modifyLightingList(DTOLighting item, int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		editor.remove(mPsLighting + id + mPsLighting);
		// The id key is rewritten with id itself, keeping the rule that a record's id equals its
		// slot index.
		editor.putInt(mPsLighting + id + mPsLighting, id);
		
		editor.remove(mPsLighting + id + mPsLightingName);
		editor.putString(mPsLighting + id + mPsLightingName, item.LightingName);
		// Only indices 0 to length - 1 are rewritten; membership keys with higher indices keep
		// their previous values and will still be read by loaders.
		for(int i = 0; i < item.LightingGroup.length; i++) {
			editor.remove(mPsLighting + id + mPsLightingGroup + i);
			editor.putInt(mPsLighting + id + mPsLightingGroup + i, item.LightingGroup[i]);
		}
		
		editor.remove(mPsLighting + id + mPsLightingDimming);
		editor.putInt(mPsLighting + id + mPsLightingDimming, item.LightingDimming);
		
		editor.remove(mPsLighting + id + mPsLightingTemperature);
		editor.putInt(mPsLighting + id + mPsLightingTemperature, item.LightingTemperature);
		
		editor.remove(mPsLighting + id + mPsLightingImageType);
		editor.putString(mPsLighting + id + mPsLightingImageType, item.LightingImageType);
		
		editor.remove(mPsLighting + id + mPsLightingDaylight);
		editor.putInt(mPsLighting + id + mPsLightingDaylight, item.LightingDaylight);
		
		editor.remove(mPsLighting + id + mPsLightingDaylightState);
		editor.putBoolean(mPsLighting + id + mPsLightingDaylightState, item.LightingDaylightState);
		
		editor.remove(mPsLighting + id + mPsLightingTimer);
		editor.putInt(mPsLighting + id + mPsLightingTimer, item.LightingTimer);
		
		editor.remove(mPsLighting + id + mPsLightingTimerState);
		editor.putBoolean(mPsLighting + id + mPsLightingTimerState, item.LightingTimerState);
		
		editor.remove(mPsLighting + id + mPsLightingIncoming);
		editor.putInt(mPsLighting + id + mPsLightingIncoming, item.LightingIncoming);
		
		editor.remove(mPsLighting + id + mPsLightingIncomingState);
		editor.putBoolean(mPsLighting + id + mPsLightingIncomingState, item.LightingIncomingState);
		
		editor.remove(mPsLighting + id + mPsLightingNight);
		editor.putInt(mPsLighting + id + mPsLightingNight, item.LightingNight);
		
		editor.remove(mPsLighting + id + mPsLightingNightState);
		editor.putBoolean(mPsLighting + id + mPsLightingNightState, item.LightingNightState);
		
		editor.commit();
	}
	
	/**
	 * Resets a group slot to the empty state instead of deleting its keys, so a later addGroupList
	 * can reuse a slot from 5 upward.
	 */
	public void deleteGroupInGroupList(int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.remove(mPsGroup + id + mPsGroup);
		editor.remove(mPsGroup + id + mPsGroupName);
		editor.remove(mPsGroup + id + mPsGroupIcon);
		editor.remove(mPsGroup + id + mPsGroupImage);
		editor.remove(mPsGroup + id + mPsGroupDaylight);
		editor.remove(mPsGroup + id + mPsGroupDaylightState);
		editor.remove(mPsGroup + id + mPsGroupImageResource);
		
		// For slots 5 and above, id 100 hides the slot from loadGroup; preset slots 0 to 4 are
		// always returned by loadGroup, so a cleared preset comes back with group 100 and an empty
		// name.
		editor.putInt(mPsGroup + id + mPsGroup, 100);
		editor.putString(mPsGroup + id + mPsGroupName, "");
		editor.putString(mPsGroup + id + mPsGroupIcon, "");
		editor.putInt(mPsGroup + id + mPsGroupImage, 100);
		editor.putInt(mPsGroup + id + mPsGroupDaylight, 100);
		editor.putBoolean(mPsGroup + id + mPsGroupDaylightState, false);
		editor.putString(mPsGroup + id + mPsGroupImageResource, "");
		editor.commit();
	}
	
	/**
	 * Removes group id from one lighting's stored membership. The item supplies only the slot
	 * number and how many positions to scan; the values compared come from the file.
	 */
	public void deleteGroupInLighting(DTOLighting item, int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
	
		// Scans positions 0 to item.LightingGroup.length - 1; a matching entry at a higher stored
		// index is not reached.
		for(int i = 0; i < item.LightingGroup.length; i++) {
			// item.Lighting is used as the slot index, which holds because add and modify store
			// the slot index as the id.
			int group_id = sharedPreference.getInt(mPsLighting + item.Lighting + mPsLightingGroup + i, 100);
			if(group_id == id) {
				editor.remove(mPsLighting + item.Lighting + mPsLightingGroup + i);
				editor.putInt(mPsLighting + item.Lighting + mPsLightingGroup + i, 100);
				// Only the first matching position is cleared, so if the same group was added
				// twice, one copy remains.
				break;
			}
		}
		editor.commit();
	}
	
	/**
	 * Same procedure as deleteGroupInLighting, applied to a bulb's indexed BulbGroup keys using
	 * item.Bulb as the slot.
	 */
	public void deleteGroupInBulb(DTOBulb item, int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
	
		for(int i = 0; i < item.BulbGroup.length; i++) {
			int group_id = sharedPreference.getInt(mPsBulb + item.Bulb + mPsBulbGroup + i, 100);
			if(group_id == id) {
				editor.remove(mPsBulb + item.Bulb + mPsBulbGroup + i);
				editor.putInt(mPsBulb + item.Bulb + mPsBulbGroup + i, 100);
				break;
			}
		}
		editor.commit();
	}
	
	/**
	 * Puts group id into the first membership position holding 100 (or absent) within the item's
	 * array length. It does not check whether id is already present, so repeated calls store
	 * duplicates.
	 */
	public void addGroupInLighting(DTOLighting item, int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
	
		for(int i = 0; i < item.LightingGroup.length; i++) {
			int group_id = sharedPreference.getInt(mPsLighting + item.Lighting + mPsLightingGroup + i, 100);
			// If no position is free, the loop ends without writing, and the commit saves an empty
			// edit.
			if(group_id == 100) {
				editor.remove(mPsLighting + item.Lighting + mPsLightingGroup + i);
				editor.putInt(mPsLighting + item.Lighting + mPsLightingGroup + i, id);
				break;
			}
		}
		editor.commit();
	}
	
	/**
	 * Bulb counterpart of addGroupInLighting: first free BulbGroup position within
	 * item.BulbGroup.length receives id.
	 */
	public void addGroupInBulb(DTOBulb item, int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
	
		for(int i = 0; i < item.BulbGroup.length; i++) {
			int group_id = sharedPreference.getInt(mPsBulb + item.Bulb + mPsBulbGroup + i, 100);
			if(group_id == 100) {
				editor.remove(mPsBulb + item.Bulb + mPsBulbGroup + i);
				editor.putInt(mPsBulb + item.Bulb + mPsBulbGroup + i, id);
				break;
			}
		}
		editor.commit();
	}
	
	/**
	 * Same first-free-slot search as addLightingList, over BULB_MAX_SIZE bulb slots, returning the
	 * chosen index or 100 when every slot is occupied.
	 */
	public int addBulbList(DTOBulb bulb) {
		int index = 100;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		// Occupancy is decided only by the id key, so a slot cleared by setDefaultBulb (id 100) is
		// reused even if other fields still hold old values.
		for(int j = 0; j < SharedData.BULB_MAX_SIZE; j++) {
			int temp = sharedPreference.getInt(mPsBulb + j + mPsBulb, 100);
			if(temp == 100) {
				// Assigned before the writes so the stored id and the returned index are the same
				// value.
				index = j;
				editor.remove(mPsBulb + j + mPsBulb);
				editor.putInt(mPsBulb + j + mPsBulb, index);
						
				editor.remove(mPsBulb + j + mPsBulbName);
				editor.putString(mPsBulb + j + mPsBulbName, bulb.BulbName);
				
				editor.remove(mPsBulb + j + mPsBulbAddress);
				editor.putString(mPsBulb + j + mPsBulbAddress, bulb.Address);
				
				editor.remove(mPsBulb + j + mPsBulbLighting);
				editor.putInt(mPsBulb + j + mPsBulbLighting, bulb.BulbLighting);
				
				// Each BulbGroup element is written under its own index; loadBulb later collects
				// the non-100 ones in order.
				for(int i = 0; i < bulb.BulbGroup.length; i++) {
					editor.remove(mPsBulb + j + mPsBulbGroup + i);
					editor.putInt(mPsBulb + j + mPsBulbGroup + i, bulb.BulbGroup[i]);
				}
				
				editor.remove(mPsBulb + j + mPsBulbDimming);
				editor.putInt(mPsBulb + j + mPsBulbDimming, bulb.Dimming);
				
				editor.remove(mPsBulb + j + mPsBulbTemperature);
				editor.putInt(mPsBulb + j + mPsBulbTemperature, bulb.Temperature);
				
				break;
			}
		}
		editor.commit();
		
		return index;
	}
	
	/**
	 * Overwrites bulb slot id with the item's fields and marks it occupied by writing id as its
	 * id, whether or not the slot was in use.
	 */
	public void modifyBulbWithID(DTOBulb item, int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		editor.remove(mPsBulb + id + mPsBulb);
		editor.putInt(mPsBulb + id + mPsBulb, id);
		
		editor.remove(mPsBulb + id + mPsBulbName);
		editor.putString(mPsBulb + id + mPsBulbName, item.BulbName);
		
		editor.remove(mPsBulb + id + mPsBulbAddress);
		editor.putString(mPsBulb + id + mPsBulbAddress, item.Address);
		
		editor.remove(mPsBulb + id + mPsBulbLighting);
		editor.putInt(mPsBulb + id + mPsBulbLighting, item.BulbLighting);
		
		for(int i = 0; i < item.BulbGroup.length; i++) {
			editor.remove(mPsBulb + id + mPsBulbGroup + i);
			editor.putInt(mPsBulb + id + mPsBulbGroup + i, item.BulbGroup[i]);
		}
		
		editor.remove(mPsBulb + id + mPsBulbDimming);
		editor.putInt(mPsBulb + id + mPsBulbDimming, item.Dimming);
		editor.remove(mPsBulb + id + mPsBulbTemperature);
		editor.putInt(mPsBulb + id + mPsBulbTemperature, item.Temperature);
		editor.commit();
	}
	
	/**
	 * Claims the first free group slot from 5 upward, so presets 0 to 4 are never overwritten;
	 * returns the slot index or 100 when slots 5 to GROUP_MAX_SIZE - 1 are all taken.
	 */
	public int addGroupList(DTOGroup item) {
		int index = 100;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		
		// Example: with slots 5 and 6 in use and slot 7 at 100, the new group is stored under
		// "Group7..." keys and 7 is returned.
		for(int j = 5; j < SharedData.GROUP_MAX_SIZE; j++) {
			int group_id = sharedPreference.getInt(mPsGroup + j + mPsGroup, 100);
			if(group_id == 100) {
				Log.e("GON", "ININNININN");
				editor.remove(mPsGroup + j + mPsGroup);
				// The slot index is stored as the group id, matching the presets' rule that id
				// equals slot.
				editor.putInt(mPsGroup + j + mPsGroup, j);
				
				editor.remove(mPsGroup + j + mPsGroupName);
				editor.putString(mPsGroup + j + mPsGroupName, item.name);
				
				editor.remove(mPsGroup + j + mPsGroupIcon);
				editor.putString(mPsGroup + j + mPsGroupIcon, item.Icon);
				
				editor.remove(mPsGroup + j + mPsGroupImage);
				editor.putInt(mPsGroup + j + mPsGroupImage, item.image);
				
				editor.remove(mPsGroup + j + mPsGroupImageResource);
				editor.putString(mPsGroup + j + mPsGroupImageResource, item.imageResourceName);
				
				editor.remove(mPsGroup + j + mPsGroupDaylight);
				editor.putInt(mPsGroup + j + mPsGroupDaylight, item.GroupDaylight);
				
				editor.remove(mPsGroup + j + mPsGroupDaylightState);
				editor.putBoolean(mPsGroup + j + mPsGroupDaylightState, item.GroupDaylightState);
				
				index = j;
				CustomLog.e("shareddata", "i : " + index);
				break;
			}
		}
		editor.commit();
		
		return index;
	}
	
	/**
	 * Overwrites every field of the group at position, including preset slots, and writes position
	 * as its id so the slot counts as occupied.
	 */
	public void modifyGroupList(DTOGroup item, int position) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.remove(mPsGroup + position + mPsGroup);
		// Callers pass the slot index here, so position and group id must be the same number for
		// later lookups by id to find this record.
		editor.putInt(mPsGroup + position + mPsGroup, position);
		
		editor.remove(mPsGroup + position + mPsGroupName);
		editor.putString(mPsGroup + position + mPsGroupName, item.name);
		
		editor.remove(mPsGroup + position + mPsGroupIcon);
		editor.putString(mPsGroup + position + mPsGroupIcon, item.Icon);
		
		editor.remove(mPsGroup + position + mPsGroupImage);
		editor.putInt(mPsGroup + position + mPsGroupImage, item.image);
		CustomLog.e("modify", "item.imageResourceName : " + item.imageResourceName);
		editor.remove(mPsGroup + position + mPsGroupImageResource);
		editor.putString(mPsGroup + position + mPsGroupImageResource, item.imageResourceName);
		
		editor.remove(mPsGroup + position + mPsGroupDaylight);
		editor.putInt(mPsGroup + position + mPsGroupDaylight, item.GroupDaylight);
		
		editor.remove(mPsGroup + position + mPsGroupDaylightState);
		editor.putBoolean(mPsGroup + position + mPsGroupDaylightState, item.GroupDaylightState);
		
		editor.commit();
	}
	
	/**
	 * Returns presets 0 to 4 unconditionally, then user groups from slot 5 upward whose id is not
	 * 100, in slot order. List position therefore equals slot index only for the first five
	 * entries.
	 */
	public ArrayList<DTOGroup> loadGroup() {
		ArrayList<DTOGroup> items = new ArrayList<DTOGroup>();
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		for (int i = 0; i < SharedData.GROUP_MAX_SIZE; i++) {
			// Presets are included even when their id is 100, so the first five list entries
			// always line up with slots 0 to 4.
			if(i < 5) {
				DTOGroup item = new DTOGroup();
				item.group = sharedPreference.getInt(mPsGroup + i + mPsGroup, 100);
				item.name = sharedPreference.getString(mPsGroup + i + mPsGroupName, "");
				item.Icon = sharedPreference.getString(mPsGroup + i + mPsGroupIcon, "");
				item.imageResourceName = sharedPreference.getString(mPsGroup + i + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
				item.image = sharedPreference.getInt(mPsGroup + i + mPsGroupImage, 100);
				item.GroupDaylight = sharedPreference.getInt(mPsGroup + i+ mPsGroupDaylight, 100);
				item.GroupDaylightState = sharedPreference.getBoolean(mPsGroup + i + mPsGroupDaylightState, false);
				items.add(item);
			} else {
				// Free user slots are skipped, so gaps left by deleted groups do not appear in the
				// list.
				if(sharedPreference.getInt(mPsGroup + i + mPsGroup, 100) != 100) {
					DTOGroup item = new DTOGroup();
					item.group = sharedPreference.getInt(mPsGroup + i + mPsGroup, 100);
					item.name = sharedPreference.getString(mPsGroup + i + mPsGroupName, "");
					item.Icon = sharedPreference.getString(mPsGroup + i + mPsGroupIcon, "");
					item.imageResourceName = sharedPreference.getString(mPsGroup + i + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
					item.image = sharedPreference.getInt(mPsGroup + i + mPsGroupImage, 100);
					item.GroupDaylight = sharedPreference.getInt(mPsGroup + i + mPsGroupDaylight, 100);
					item.GroupDaylightState = sharedPreference.getBoolean(mPsGroup + i + mPsGroupDaylightState, false);
					items.add(item);
				}
			}
		}
		
		CustomLog.e("", "items size : " + items.size());
		return items;
	}
	
	/**
	 * Reads slot id directly with no occupancy check; an empty or never-written slot yields group
	 * 100, empty name and icon, and the default image resource name.
	 */
	public DTOGroup loadGroupItem(int id) {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		DTOGroup item = new DTOGroup();
		item.group = sharedPreference.getInt(mPsGroup + id + mPsGroup, 100);
		item.name = sharedPreference.getString(mPsGroup + id + mPsGroupName, "");
		item.Icon = sharedPreference.getString(mPsGroup + id + mPsGroupIcon, "");
		item.imageResourceName = sharedPreference.getString(mPsGroup + id + mPsGroupImageResource, "bulb_add_bed_room_normal.png");
		item.image = sharedPreference.getInt(mPsGroup + id + mPsGroupImage, 100);
		item.GroupDaylight = sharedPreference.getInt(mPsGroup + id + mPsGroupDaylight, 100);
		item.GroupDaylightState = sharedPreference.getBoolean(mPsGroup + id + mPsGroupDaylightState, false);
		
		return item;
	}
	
	
	/**
	 * Builds one DTOBulb per occupied bulb slot, in slot order, skipping slots whose id is 100 or
	 * absent.
	 */
	public ArrayList<DTOBulb> loadBulb() {
		ArrayList<DTOBulb> items = new ArrayList<DTOBulb>();
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		for (int i = 0; i < SharedData.BULB_MAX_SIZE; i++) {
			if(sharedPreference.getInt(mPsBulb + i + mPsBulb, 100) != 100) {
				DTOBulb item = new DTOBulb();
				item.Bulb = sharedPreference.getInt(mPsBulb + i+ mPsBulb, 100);
				item.BulbName = sharedPreference.getString(mPsBulb + i + mPsBulbName, "");
				item.Address = sharedPreference.getString(mPsBulb + i + mPsBulbAddress, "");
				item.BulbLighting = sharedPreference.getInt(mPsBulb + i + mPsBulbLighting, 100);
				
				// temp counts the non-empty membership entries copied so far and is the next write
				// position in item.BulbGroup.
				int temp = 0;
				
				// Scans GROUP_MAX_SIZE indexed keys and packs the non-100 ones to the front.
				// Example: entries 0=100, 1=2, 2=7 give BulbGroup[0]=2 and BulbGroup[1]=7.
				// Positions after temp keep whatever the new DTO already holds.
				for(int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
					if(sharedPreference.getInt(mPsBulb + i + mPsBulbGroup + j, 100) != 100) {
						item.BulbGroup[temp] = sharedPreference.getInt(mPsBulb + i + mPsBulbGroup + j, 100);
						temp++;
					}
				}
				
				item.Dimming = sharedPreference.getInt(mPsBulb + i+ mPsBulbDimming, 100);
				item.Temperature = sharedPreference.getInt(mPsBulb + i + mPsBulbTemperature, 100);
				items.add(item);
			}
		}
		
		CustomLog.e("", "items size : " + items.size());
		return items;
	}
	
	/**
	 * Same reconstruction as loadBulb, limited to occupied slots whose BulbLighting equals id.
	 * Passing 100 returns the bulbs that are not assigned to any lighting.
	 */
	public ArrayList<DTOBulb> loadBulbFromLighting(int id) {
		ArrayList<DTOBulb> items = new ArrayList<DTOBulb>();
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		CustomLog.e("ass", "lighting id : " + id);
		for (int i = 0; i < SharedData.BULB_MAX_SIZE; i++) {
			if(sharedPreference.getInt(mPsBulb + i + mPsBulb, 100) != 100) {
				// The occupancy check runs first, so empty slots, whose BulbLighting is also 100
				// after seeding, are never matched.
				if(sharedPreference.getInt(mPsBulb + i + mPsBulbLighting, 100) == id) {
					DTOBulb item = new DTOBulb();
					item.Bulb = sharedPreference.getInt(mPsBulb + i + mPsBulb, 100);
					item.BulbName = sharedPreference.getString(mPsBulb + i + mPsBulbName, "");
					item.Address = sharedPreference.getString(mPsBulb + i + mPsBulbAddress, "");
					item.BulbLighting = sharedPreference.getInt(mPsBulb + i + mPsBulbLighting, 100);
					
					int temp = 0;
					
					for(int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
						if(sharedPreference.getInt(mPsBulb + i + mPsBulbGroup + j, 100) != 100) {
							item.BulbGroup[temp] = sharedPreference.getInt(mPsBulb + i + mPsBulbGroup + j, 100);
							temp++;
						}
					}
					
					item.Dimming = sharedPreference.getInt(mPsBulb + i+ mPsBulbDimming, 100);
					item.Temperature = sharedPreference.getInt(mPsBulb + i + mPsBulbTemperature, 100);
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Builds one DTOLighting per occupied lighting slot, in slot order, reading every stored field
	 * with 100, "" or false as the default for missing keys.
	 */
	public ArrayList<DTOLighting> loadLighting() {
		ArrayList<DTOLighting> items = new ArrayList<DTOLighting>();
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if(sharedPreference.getInt(mPsLighting + i + mPsLighting, 100) != 100) {
				DTOLighting item = new DTOLighting();
				item.Lighting = sharedPreference.getInt(mPsLighting + i+ mPsLighting, 100);
				item.LightingName = sharedPreference.getString(mPsLighting + i + mPsLightingName, "");
				
				int temp = 0;
				
				// Membership is compacted the same way as in loadBulb: non-100 entries from
				// indices 0 to GROUP_MAX_SIZE - 1 fill LightingGroup from index 0.
				for(int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
					if(sharedPreference.getInt(mPsLighting + i + mPsLightingGroup + j, 100) != 100) {
						item.LightingGroup[temp] = sharedPreference.getInt(mPsLighting + i + mPsLightingGroup + j, 100);
						temp++;
					}
				}
				
				item.LightingDimming = sharedPreference.getInt(mPsLighting + i+ mPsLightingDimming, 100);
				item.LightingTemperature = sharedPreference.getInt(mPsLighting + i + mPsLightingTemperature, 100);
				item.LightingImageType = sharedPreference.getString(mPsLighting + i + mPsLightingImageType, "");
				item.LightingDaylight = sharedPreference.getInt(mPsLighting + i + mPsLightingDaylight, 100);
				item.LightingTimer = sharedPreference.getInt(mPsLighting + i + mPsLightingTimer, 100);
				item.LightingIncoming = sharedPreference.getInt(mPsLighting + i + mPsLightingIncoming, 100);
				item.LightingNight = sharedPreference.getInt(mPsLighting + i + mPsLightingNight, 100);
				item.LightingDaylightState = sharedPreference.getBoolean(mPsLighting + i + mPsLightingDaylightState, false);
				item.LightingTimerState = sharedPreference.getBoolean(mPsLighting + i + mPsLightingTimerState, false);
				item.LightingIncomingState = sharedPreference.getBoolean(mPsLighting + i + mPsLightingIncomingState, false);
				item.LightingNightState = sharedPreference.getBoolean(mPsLighting + i + mPsLightingNightState, false);
				
				items.add(item);
			}
		}
		
		CustomLog.e("", "items size : " + items.size());
		return items;
	}
	
	/**
	 * Loads one lighting slot by index. When the slot is empty, the fresh DTO comes back unfilled,
	 * so its fields keep whatever DTOLighting's constructor sets.
	 */
	public DTOLighting loadLightingItem(int id) {
		DTOLighting item = new DTOLighting();
		SharedPreferences sharedPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		// Occupancy is judged by the id key alone; other fields of an empty slot are not read.
		if(sharedPreference.getInt(mPsLighting + id + mPsLighting, 100) != 100) {
			item.Lighting = sharedPreference.getInt(mPsLighting + id + mPsLighting, 100);
			item.LightingName = sharedPreference.getString(mPsLighting + id + mPsLightingName, "");
			
			int temp = 0;
			
			for(int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
				if(sharedPreference.getInt(mPsLighting + id + mPsLightingGroup + j, 100) != 100) {
					item.LightingGroup[temp] = sharedPreference.getInt(mPsLighting + id + mPsLightingGroup + j, 100);
					temp++;
				}
			}
			
			item.LightingDimming = sharedPreference.getInt(mPsLighting + id + mPsLightingDimming, 100);
			item.LightingTemperature = sharedPreference.getInt(mPsLighting + id + mPsLightingTemperature, 100);
			item.LightingImageType = sharedPreference.getString(mPsLighting + id + mPsLightingImageType, "");
			item.LightingDaylight = sharedPreference.getInt(mPsLighting + id + mPsLightingDaylight, 100);
			item.LightingTimer = sharedPreference.getInt(mPsLighting + id + mPsLightingTimer, 100);
			item.LightingIncoming = sharedPreference.getInt(mPsLighting + id + mPsLightingIncoming, 100);
			item.LightingNight = sharedPreference.getInt(mPsLighting + id + mPsLightingNight, 100);
			item.LightingDaylightState = sharedPreference.getBoolean(mPsLighting + id + mPsLightingDaylightState, false);
			item.LightingTimerState = sharedPreference.getBoolean(mPsLighting + id + mPsLightingTimerState, false);
			item.LightingIncomingState = sharedPreference.getBoolean(mPsLighting + id + mPsLightingIncomingState, false);
			item.LightingNightState = sharedPreference.getBoolean(mPsLighting + id + mPsLightingNightState, false);
			
			return item;
		} else {
			return item;
		}
	}
}
