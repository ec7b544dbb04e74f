/*
 * A callback taking the removed id and whether that id was a group.
 */
package com.samsung.ha.led.samsung.util;

public interface RemovedListener {
	public void onDeviceRemoved(int id, boolean isGroup);
}
