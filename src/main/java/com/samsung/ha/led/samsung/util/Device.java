/*
 * Holds one mesh node's or group's id, appearance, MAC and two flags, copies them field by field,
 * and serializes them to a JSON string. getDeviceType returns LIGHT for every Device unless a
 * subclass overrides it.
 */
package com.samsung.ha.led.samsung.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device or group of the mesh network.
 */
public class Device {

	public enum DeviceType {
		LIGHT, SWITCH
	}

	private int id;
	private int appearance;
	private String mac;
	private boolean isGroup;
	private boolean isKnown;

	public Device(int id, int appearance, String mac, boolean isGroup, boolean isKnown) {
		this.id = id;
		this.appearance = appearance;
		this.mac = mac;
		this.isGroup = isGroup;
		this.isKnown = isKnown;
	}

	public Device(Device d) {
		copy(d);
	}

	/**
	 * The copy is shallow: the MAC string is shared with the source. A null source throws
	 * NullPointerException.
	 */
	public void copy(Device d) {
		id = d.id;
		appearance = d.appearance;
		mac = d.mac;
		isGroup = d.isGroup;
		isKnown = d.isKnown;
	}

	public DeviceType getDeviceType() {
		return DeviceType.LIGHT;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public int getDeviceId() {
		return id;
	}

	/**
	 * Returns null instead of throwing if any put fails. The type is written as the enum's name,
	 * for example "LIGHT".
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("appearance", appearance);
			json.put("mac", mac);
			json.put("isGroup", isGroup);
			json.put("isKnown", isKnown);
			json.put("type", getDeviceType().name());
		} catch (JSONException e) {
			return null;
		}
		return json.toString();
	}
}
