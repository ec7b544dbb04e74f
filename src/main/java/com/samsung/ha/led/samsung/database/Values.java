/*
 * Holds app-wide settings as static fields and builds the SharedPreferences key names used with
 * LibrarySave. Most keys join a fixed prefix, an item index and a suffix, so each bulb, lighting,
 * group or mode slot gets its own set of keys; for example, getStringBulbName(2) gives
 * "Bulb2BulbName". The getters and setters touch only static fields, so every new Values()
 * instance sees and changes the same data.
 */
package com.samsung.ha.led.samsung.database;

public class Values {
	
	public static String VERSION = "Smart LED Lamp App. v1.4.4";

	/**
	 * These flags are static and mutable, so a write from any class is visible to all the others
	 * in the process and lasts until the process ends.
	 */
	public static boolean isRestart = false;

	public static boolean isResume = false;
	public static boolean alreadyShowHelp = false;

	public static float DPI_TO_PX;

	public static int widthDivX;
	public static int heightDivY;

	/**
	 * Instance accessors over static fields: setting a value through one Values object changes it
	 * for every other.
	 */
	public int getWidthDivX() {
		return widthDivX;
	}

	public int getHeightDivY() {
		return heightDivY;
	}

	public void setWidthDivX(int _width) {
		widthDivX = _width;
	}

	public void setHeightDivY(int _height) {
		heightDivY = _height;
	}

	public static String LE_MODULE_NAME = "SAMSUNG Lighting";
	public static int TEXT_LENGHT = 20;

	public static int mState = 0;

	public static boolean mBoolDirect = false;

	public static int IsGroup = 0;
	public static int IsLighting = 1;
	public static int RENUM = 0;

	public static boolean GOADDBULB = false;

	public static boolean RE = false;

	public static boolean OPTION = false;
	
	public static boolean RECONNECT = false;
	
	public static boolean FIRST = true;

	public static boolean RESET_BLE= false;
	public static String SLEEP_DURATION_POSITION = "SleepDurationPosition";
	public static String Floor = "Floor";
	public static String Braket = "Braket";
	public static String Table = "Table";
	public static String Pendant = "Pendant";
	public static String Down = "Downlight";
	public static String Ceiling = "Ceilinglight";
	public static String Spot = "Spotlight";
	public static String Livingroom = "Living Room";
	public static String Bedroom = "Bed Room";
	public static String Kitchen = "Kitchen";
	public static String Bathroom = "Bathroom";
	public static String UserCreated = "User Created";
	public static String Group = "Group";
	public static String All = "All";

	/**
	 * Key parts stay private, and callers get whole keys only through the getters below; changing
	 * any of these strings means data stored under the old keys is no longer found.
	 */
	private static String mPsBulb = "Bulb";
	private static String mPsBulbName = "BulbName";
	private static String mPsBulbAddress = "Address";
	private static String mPsBulbLighting = "BulbLighting";
	private static String mPsBulbGroup = "BulbGroup";
	private static String mPsBulbDimming = "Dimming";
	private static String mPsBulbTemperature = "Temperature";
	private static String mPsBulbUUID = "UUID";
	private static String mPsBulbDeviceId = "DeviceId";

	private static String mPsLighting = "Lighting";
	private static String mPsLightingName = "LightingName";
	private static String mPsLightingGroup = "LightingGroup";
	private static String mPsLightingDimming = "LightingDimming";
	private static String mPsLightingTemperature = "LightingTemperature";
	private static String mPsLightingImageType = "LightingImageType";

	

	String mPsLightingTimer = "LightingTimer";
	String mPsLightingTimerState = "LightingTimerState";

	String mPsLightingIncoming = "LightingIncoming";
	String mPsLightingIncomingState = "LightingIncomingState";

	String mPsLightingNight = "LightingNight";
	String mPsLightingNightState = "LightingNightState";
	
	
	

	private static String mPsGroup = "Group";
	private static String mPsGroupName = "GroupName";
	private static String mPsGroupImage = "GroupImage";
	private static String mPsGroupIcon = "GroupIcon";

	private static String mPsMode = "Mode";
	private static String mPsModeIcon = "ModeIcon";
	private static String mPsModeName = "ModeName";
	
	private static String mPsSecurity  = "SECURITY";
	private static String mPsUser = "USER";
	private static String mPsAdmin = "ADMIN";
	private static String mPsUserTpye = "TYPE";
	
	
	
	public String getStringUserType(){return mPsUserTpye;}
	

	public String getStringUser(){return mPsUser;}
	
	public String getStringAdmin(){return mPsAdmin;}
	
	/**
	 * The same text is used as the JSON field name in JsonFileOutput.
	 */
	public String getStringSecurty(){return mPsSecurity;}
	
	
	/**
	 * Timer, incoming and night keys all end in the State suffix; for example,
	 * getStringLightingTimer(1) gives "Lighting1LightingTimerState".
	 */
	public String getStringLightingTimer(int i){ return mPsLighting+i+mPsLightingTimerState;}
	public String getStringLightingIncoming(int i){ return mPsLighting+i+mPsLightingIncomingState;}
	public String getStringLightingNight(int i){ return mPsLighting+i+mPsLightingNightState;}


	/**
	 * Index and suffix join with no separator, so slot 4 gives "Bulb4Bulb"; JsonFileOutput reads
	 * this key with 100 as its default.
	 */
	public String getStringBulbBulb(int i) {
		return mPsBulb + i + mPsBulb;
	};

	public String getStringBulbUUID(int i) {
		return mPsBulb + i + mPsBulbUUID;
	};

public String getStringBulbDeviceId(int i) {
		
		return mPsBulb+i+mPsBulbDeviceId;
		
	};
	
	
	public String getStringLightingLighting(int i){
		
		return mPsLighting+i+mPsLighting;
		
	};


	public String getStringGroupGroup(int i){
		
		return mPsGroup+i+mPsGroup;
		
	};
	

	public String getStringBulbGroup(int i) {
		return mPsBulb + i + mPsBulbGroup;
	};

	public String getStringBulbDimming(int i) {
		return mPsBulb + i + mPsBulbDimming;
	};

	public String getStringBulbLighting(int i) {
		return mPsBulb + i + mPsBulbLighting;
	};

	public String getStringBulbName(int i) {
		return mPsBulb + i + mPsBulbName;
	};

	public String getStringGroupImage(int i) {
		return mPsGroup + i + mPsGroupImage;
	};

	public String getStringLightingName(int i) {
		return mPsLighting + i + mPsLightingName;
	};

	public String getStringLightingGroup(int i) {
		return mPsLighting + i + mPsLightingGroup;
	};

	public String getStringLightingImageType(int i) {
		return mPsLighting + i + mPsLightingImageType;
	};

	public String getStringlightingDimming(int i) {
		return mPsLighting + i + mPsLightingDimming;
	};

	public String getStringlightingTemperature(int i) {
		return mPsLighting + i + mPsLightingTemperature;
	};

	public String getStringGroupIcon(int i) {
		return mPsGroup + i + mPsGroupIcon;
	};

	/**
	 * Builds the same key as getStringGroupImage, for example "Group2GroupImage" for 2, so both
	 * getters read and write one stored value.
	 */
	public String getStringGroupBackgrounImage(int i) {
		return mPsGroup + i + mPsGroupImage;
	};

	public String getStringGroupName(int i) {
		return mPsGroup + i + mPsGroupName;
	};

	/**
	 * Both indexes are appended, so (2, 5) gives "Lighting2LightingGroup5".
	 */
	public String getStringLightingGroups(int _lightingIndex, int _groupindex) {

		return mPsLighting + _lightingIndex + mPsLightingGroup + _groupindex;

	};

	public String getStringModeMode(int i) {
		return mPsMode + i + mPsMode;
	};

	public String getStringModeIcon(int i) {
		return mPsMode + i + mPsModeIcon;
	};

	public String getStringModeName(int i) {
		return mPsMode + i + mPsModeName;
	};

	/**
	 * A fixed key with no index; ActivityHelp_HelpMainPage stores its show-again checkbox state
	 * under it.
	 */
	public String getStringHelpShow() {

		return "SHOW";
	};

}
