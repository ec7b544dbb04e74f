/*
 * Stand-in for com.radiusnetworks.bluetooth.BluetoothCrashResolver, an outside library that no
 * registry here serves. A small replacement written from the app's calls (ActivityMain and
 * SamsungSmartLEDLamp), with only the members they use.
 */
package com.radiusnetworks.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Flushes the Bluetooth adapter's cache of discovered devices, for when LE scans keep reporting a
 * device with stale data (such as a dual-mode type for an LE-only device).
 */
public class BluetoothCrashResolver {
	/** Longest time a flush waits for the classic discovery that refreshes the cache. */
	private static final long FLUSH_TIME_MS = 5000;
	private static final long POLL_MS = 100;

	public interface UpdateNotifier {
		void dataUpdated();
	}

	private final Context mContext;
	private UpdateNotifier mUpdateNotifier;

	public BluetoothCrashResolver(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @param notifier Told when a flush has ended; null for none.
	 */
	public void setUpdateNotifier(UpdateNotifier notifier) {
		mUpdateNotifier = notifier;
	}

	/**
	 * Runs a classic discovery, which makes the adapter look every device up again, and stops it
	 * when it ends or after FLUSH_TIME_MS. Blocks: call it off the main thread.
	 */
	public void forceFlush() {
		BluetoothAdapter adapter =
				((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter != null && adapter.isEnabled() && adapter.startDiscovery()) {
			for (long waited = 0; adapter.isDiscovering() && waited < FLUSH_TIME_MS; waited += POLL_MS) {
				try {
					Thread.sleep(POLL_MS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			adapter.cancelDiscovery();
		}
		UpdateNotifier notifier = mUpdateNotifier;
		if (notifier != null) {
			notifier.dataUpdated();
		}
	}
}
