/*
 * Keeps devices in one list and answers lookups by linear scan: by id for a single device, or by
 * type and group flag for filtered lists.
 */
package com.samsung.ha.led.samsung.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices and groups known on the mesh network, by device id.
 */
public class DeviceStore {
	private final List<Device> mDevices = new ArrayList<Device>();

	public DeviceStore() {
	}

	/**
	 * @return The device with that id, or null if it is unknown.
	 */
	public Device getDevice(int id) {
		// The first match wins, so if two devices share an id, only the one added earlier is ever
		// returned.
		for (Device device : mDevices) {
			if (device.getDeviceId() == id) {
				return device;
			}
		}
		return null;
	}

	public List<Device> getAllLights() {
		return getAll(Device.DeviceType.LIGHT, false);
	}

	public List<Device> getAllLightGroups() {
		return getAll(Device.DeviceType.LIGHT, true);
	}

	public List<Device> getAllSwitches() {
		return getAll(Device.DeviceType.SWITCH, false);
	}

	private List<Device> getAll(Device.DeviceType type, boolean groups) {
		// A new list is built on each call, so changing it leaves the store unchanged.
		List<Device> result = new ArrayList<Device>();
		for (Device device : mDevices) {
			if (device.getDeviceType() == type && device.isGroup() == groups) {
				result.add(device);
			}
		}
		return result;
	}
}
