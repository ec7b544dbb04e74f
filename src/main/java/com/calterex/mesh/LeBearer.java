/*
 * Implements the bearer over a GATT link to one bridge device and over LE scanning. After connect,
 * the callbacks run in a fixed order: MTU request, service discovery, enabling notifications, and
 * only when that descriptor write succeeds, MESSAGE_LE_CONNECTED. Outgoing frames are written one
 * at a time, a semaphore holding each write until its callback. Incoming notifications and
 * matching advert service data both go to frameReceived. Any failure on the way reports
 * MESSAGE_LE_DISCONNECTED once, and mClosed then blocks any later connected report.
 */
package com.calterex.mesh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth LE bearer. Frames go to the bridge device by writes to MTL_WRITE_UUID and come back
 * as notifications of MTL_NOTIFY_UUID, one frame each, in the mesh service MESH_SERVICE_UUID
 * (0xFEF1). While scanning, frames are also taken from adverts that carry them as service data
 * of 0xFEF1.
 */
final class LeBearer extends Bearer {
	private static final String TAG = "Mesh:LeBearer";

	static final UUID MESH_SERVICE_UUID = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
	static final UUID MTL_WRITE_UUID = UUID.fromString("0000fef2-0000-1000-8000-00805f9b34fb");
	static final UUID MTL_NOTIFY_UUID = UUID.fromString("0000fef3-0000-1000-8000-00805f9b34fb");
	static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Asked for at connection, so that a whole frame fits in one write or notification. */
	static final int MTU = 64;

	/** Advert data type of service data with a 16-bit UUID. */
	static final int AD_SERVICE_DATA = 0x16;

	private static final long WRITE_TIMEOUT_MS = 1000;

	private Handler mClientHandler;
	private BluetoothAdapter mAdapter;
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	/**
	 * Set only once notifications are enabled and read by sendPacket on the caller's thread;
	 * volatile makes the callback thread's write visible there.
	 */
	private volatile boolean mConnected;
	/**
	 * Never reset once true, so it stops a late descriptor callback from reporting connected after
	 * close and keeps disconnected from reporting twice.
	 */
	private volatile boolean mClosed;
	/**
	 * Guarded by the synchronized scan methods rather than by volatile.
	 */
	private boolean mScanning;
	/**
	 * Holds one permit. It is taken before each characteristic write and released by
	 * onCharacteristicWrite, or released at once if the write does not start.
	 */
	private final Semaphore mWriteLock = new Semaphore(1);

	LeBearer(MTL mtl) {
		super(mtl);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The next step waits for onMtuChanged, so GATT operations follow one another.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.requestMtu(MTU);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED
					|| status != BluetoothGatt.GATT_SUCCESS) {
				// A failed status counts as a disconnect even when the new state says connected.
				disconnected();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			// Discovery starts only after the MTU exchange. If it cannot even start, the link is
			// given up.
			if (!gatt.discoverServices()) {
				disconnected();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(MESH_SERVICE_UUID);
			BluetoothGattCharacteristic notify = null;
			if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
				mWriteCharacteristic = service.getCharacteristic(MTL_WRITE_UUID);
				notify = service.getCharacteristic(MTL_NOTIFY_UUID);
			}
			// Both characteristics must exist and local notification must be enabled. Otherwise
			// the bridge is treated as unusable and the disconnect is reported.
			if (mWriteCharacteristic == null || notify == null
					|| !gatt.setCharacteristicNotification(notify, true)) {
				Log.e(TAG, "Bridge device has no mesh service.");
				disconnected();
				return;
			}
			// Enabling locally does not make the peer notify; the client configuration descriptor
			// must also be written, and its result arrives in onDescriptorWrite.
			BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!gatt.writeDescriptor(config)) {
				disconnected();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				disconnected();
			} else if (!mConnected && !mClosed) {
				// Connected is reported at most once and never after close, since disconnected or
				// closeConnection may have run while the descriptor write was pending.
				mConnected = true;
				Message.obtain(mClientHandler, MeshService.MESSAGE_LE_CONNECTED).sendToTarget();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// Any write completion, successful or not, frees the permit for the next frame.
			mWriteLock.release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (MTL_NOTIFY_UUID.equals(characteristic.getUuid())) {
				frameReceived(characteristic.getValue());
			}
		}
	};

	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Advert data is a list of [length][type][data]; mesh frames are service data of 0xFEF1.
			int i = 0;
			// The loop stops at a zero length byte, which ends the used part of an advert, or when
			// fewer than two bytes remain for length and type.
			while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
				int length = scanRecord[i] & 0xFF;
				// A structure whose stated length runs past the record's end ends the parse. For
				// example, with a 10-byte record, i at 6 and length 4, the structure would need
				// index 10, so no read goes out of bounds.
				if (i + length >= scanRecord.length) {
					break;
				}
				// length > 3 leaves at least one data byte after the type and the two-byte UUID.
				// The UUID is read little-endian, as adverts store it.
				if ((scanRecord[i + 1] & 0xFF) == AD_SERVICE_DATA && length > 3
						&& Utils.extractIntField(scanRecord, i + 2, 2, true) == 0xFEF1) {
					// The frame is bytes i+4 to i+length inclusive. With length 7 at i 0, the type
					// is at 1, the UUID at 2-3, and the frame at 4-7, four bytes.
					frameReceived(Arrays.copyOfRange(scanRecord, i + 4, i + 1 + length));
				}
				// Skips the length byte plus the length it announces.
				i += length + 1;
			}
		}
	};

	@Override
	void connect(Handler clientHandler, Context context, BluetoothDevice bridgeDevice) {
		// The adapter is kept even with no bridge device, so scanning still works without a GATT
		// link.
		mClientHandler = clientHandler;
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (bridgeDevice != null) {
			// autoConnect false asks for a direct connection. All progress then comes back through
			// mGattCallback.
			mGatt = bridgeDevice.connectGatt(context, false, mGattCallback);
		}
	}

	private void disconnected() {
		// mClosed is read before it is set, so only the first call on a live link sends
		// MESSAGE_LE_DISCONNECTED; a later call, or one after closeConnection, sends nothing.
		boolean wasClosed = mClosed;
		mConnected = false;
		mClosed = true;
		if (!wasClosed) {
			Message.obtain(mClientHandler, MeshService.MESSAGE_LE_DISCONNECTED).sendToTarget();
		}
	}

	@Override
	void closeConnection() {
		// Scanning stops first. mClosed is set before the GATT disconnect so that callbacks it
		// triggers report nothing to the client.
		setScanEnabled(false);
		mClosed = true;
		mConnected = false;
		if (mGatt != null) {
			mGatt.disconnect();
			// close releases the GATT client, and nulling mGatt makes sendPacket drop later
			// frames.
			mGatt.close();
			mGatt = null;
		}
	}

	@Override
	synchronized void setScanEnabled(boolean enable) {
		// A null adapter means connect has not run. Asking for the scan state already held does
		// nothing.
		if (mAdapter == null || enable == mScanning) {
			return;
		}
		if (enable) {
			// mScanning follows what startLeScan reports, so a failed start can be tried again.
			mScanning = mAdapter.startLeScan(mScanCallback);
		} else {
			mAdapter.stopLeScan(mScanCallback);
			mScanning = false;
		}
	}

	@Override
	synchronized boolean restartScan() {
		// When no scan is running there is nothing to restart, and that counts as success.
		if (!mScanning) {
			return true;
		}
		try {
			mAdapter.stopLeScan(mScanCallback);
			return mAdapter.startLeScan(mScanCallback);
		} catch (RuntimeException e) {
			// A runtime exception from the adapter is reported as false rather than thrown.
			return false;
		}
	}

	@Override
	void sendPacket(byte[] frame) {
		// mGatt is read once into a local, since closeConnection may null the field from another
		// thread.
		BluetoothGatt gatt = mGatt;
		if (!mConnected || gatt == null) {
			Log.d(TAG, "Not connected: frame dropped.");
			return;
		}
		try {
			// Waits up to one second for the previous write's callback; on timeout it logs and
			// writes anyway.
			if (!mWriteLock.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				Log.e(TAG, "Previous write not acknowledged.");
			}
			mWriteCharacteristic.setValue(frame);
			if (!gatt.writeCharacteristic(mWriteCharacteristic)) {
				// The write never started, so no callback will come to release the permit; it is
				// released here.
				mWriteLock.release();
				Log.e(TAG, "Write failed: frame dropped.");
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag, and the frame is dropped.
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			Log.e(TAG, "Write failed: frame dropped.", e);
		}
	}
}
