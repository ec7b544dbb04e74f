/*
 * Creates one BluetoothCrashResolver per process in onCreate, after the Application's own setup,
 * and returns that same instance to every caller of the getter.
 */
package com.samsung.ha.led.bluetoothcrashresolver;

import android.app.Application;

import com.radiusnetworks.bluetooth.BluetoothCrashResolver;

/**
 * The app's Application: it holds the one BluetoothCrashResolver that the screens use.
 */
public class SamsungSmartLEDLamp extends Application {
	private BluetoothCrashResolver mBluetoothCrashResolver;

	@Override
	public void onCreate() {
		super.onCreate();
		mBluetoothCrashResolver = new BluetoothCrashResolver(this);
	}

	/**
	 * Returns null if it is called before onCreate has run.
	 */
	public BluetoothCrashResolver getBluetoothCrashResolver() {
		return mBluetoothCrashResolver;
	}
}
