/*
 * A switch device: it adds one power state to the id, appearance, MAC, group and known fields that
 * Device holds. Both copy paths (the copy constructor and copy) carry the power state over after
 * the base fields, and getDeviceType reports SWITCH.
 */
package com.samsung.ha.led.samsung.util;

import com.calterex.mesh.PowerModel;

public class SwitchDevice extends Device {
	/**
	 * Stays OFF unless the six-argument constructor or setPower supplies another state.
	 */
	private PowerModel.PowerState power = PowerModel.PowerState.OFF;

	public SwitchDevice(int id, int appearance, String mac, boolean isGroup) {
		// Passes false as the known flag, so power keeps its OFF default.
		super(id, appearance, mac, isGroup, false);
	}

	public SwitchDevice(int id, int appearance, String mac, boolean isGroup, boolean isKnown, PowerModel.PowerState power) {
		super(id, appearance, mac, isGroup, isKnown);
		this.power = power;
	}

	public SwitchDevice(SwitchDevice d) {
		super(d);
		this.power = d.power;
	}

	@Override
	public void copy(Device d) {
		super.copy(d);
		// d must be a SwitchDevice; any other Device makes this cast throw ClassCastException
		// after the base fields are already copied.
		SwitchDevice sd = (SwitchDevice)d;
		power = sd.power;
	}

	public PowerModel.PowerState getPower() {
		return power;
	}

	public void setPower(PowerModel.PowerState power) {
		this.power = power;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SWITCH;
	}
	
	@Override
	public String toString() {
		if (isGroup()) {
			// Labels subtract 32768 from the id, so id 32770 prints as "Switch Group 2" or "Switch
			// 2".
			return "Switch Group " + (getDeviceId() - 32768);			
		} else {
			return "Switch " + (getDeviceId() - 32768);
		}
	}

}
