/*
 * A single callback for when association has started; associateWithQrCode in DeviceController
 * takes one.
 */
package com.samsung.ha.led.samsung.util;

public interface AssociationStartedListener {
	public void associationStarted();
}
