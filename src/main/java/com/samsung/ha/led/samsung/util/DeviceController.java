/*
 * Operations a device network controller offers: the security key and auth flag, discovery,
 * association by appearance (the overload with a MAC or id returns a boolean), device and group
 * lookup by DeviceType, naming, light colour, group creation and removal. Discovery reports
 * through an AssociationListener, QR association through an AssociationStartedListener, and
 * removal through a RemovedListener.
 */
package com.samsung.ha.led.samsung.util;

import java.util.List;

public interface DeviceController {
	public void setSecurity(String keyStr, boolean authRequired);
	public String getNetworkKeyPhrase();
	public boolean isAuthRequired();
	public void discoverDevices(boolean resetDevices, AssociationListener listener); 
	public void setSelectedDeviceId(int selectedDeviceId);
	public void setDeviceGroups(List<Integer> ids);
	public int getSelectedDeviceId();
	public void associateDevice(int appearance);
	public boolean associateDevice(int appearance, String macOrId);
	public void associateWithQrCode(AssociationStartedListener listener);
	public List<Device> getDevices(Device.DeviceType type);
	public List<Device> getGroups(Device.DeviceType type);
	public void setLightColor(int color, int deviceId);
	public void removeDevice(RemovedListener listener);
	public Device addLightGroup(String name);
	public void setDeviceName(int id, String name);
	public Device getDevice(int id);
	
}
