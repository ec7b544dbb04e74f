/*
 * Stand-in for the bridge bulb: a device, which is not rebuilt here. Through Robolectric's Bluetooth
 * shadows it shows in LE scans as the app expects, takes the GATT connection that LeBearer opens,
 * reads the frames LeBearer writes and carries them to the stand-in bulbs behind it, and sends their
 * answers back as notifications, in the same frame format, HMACs and encryption as the library.
 * Unassociated bulbs announce themselves in adverts while an LE scan runs.
 */
package com.calterex.mesh;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class StandInBridge {
	/** How often adverts go out to running LE scans. */
	public static final long ADVERT_INTERVAL_MS = 500;
	/** How long a GATT connection takes to come up. */
	public static final long CONNECT_TIME_MS = 500;
	private static final int GROUP_SLOTS = 4;
	private static final byte TTL = (byte) 0xFF;

	private final BluetoothDevice mDevice;
	/**
	 * Every advert, the bridge's own and its bulbs', reports this one fixed strength; scans of a
	 * real radio see a level that changes from advert to advert.
	 */
	private final int mRssi;
	private final List<StandInBulb> mBulbs = new CopyOnWriteArrayList<StandInBulb>();
	private final List<BluetoothDevice> mBulbDevices = new CopyOnWriteArrayList<BluetoothDevice>();
	private final List<byte[]> mReceived = new CopyOnWriteArrayList<byte[]>();
	private final ExecutorService mRadio = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final MASP mMaspCrypto = new MASP(null, null);

	private volatile BluetoothGatt mGatt;
	private volatile BluetoothGattCallback mAppCallback;
	private BluetoothGattCharacteristic mNotify;
	private boolean mAdvertising;

	private final Runnable mAdvertTask = new Runnable() {
		@Override
		public void run() {
			advertise();
			mMainHandler.postDelayed(this, ADVERT_INTERVAL_MS);
		}
	};

	/**
	 * @param address The bridge's Bluetooth address.
	 * @param name The name it shows in scans ("sBULB" for the app to pick it).
	 * @param rssi The signal strength scans see.
	 */
	public StandInBridge(String address, String name, int rssi) {
		mRssi = rssi;
		mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadow = shadowOf(mDevice);
		shadow.setName(name);
		shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadow.setGattConnectionInterceptor(this::onNewGattConnection);
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/** Adds an unassociated bulb behind the bridge. */
	public StandInBulb addBulb() {
		StandInBulb bulb = new StandInBulb(UUID.randomUUID(), GROUP_SLOTS);
		mBulbDevices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
				String.format("00:11:22:33:%02X:%02X", mBulbs.size() / 256, mBulbs.size() % 256 + 1)));
		mBulbs.add(bulb);
		return bulb;
	}

	public List<StandInBulb> getBulbs() {
		return new ArrayList<StandInBulb>(mBulbs);
	}

	/** Every frame the app wrote to the bridge, in order. */
	public List<byte[]> getReceivedFrames() {
		return new ArrayList<byte[]>(mReceived);
	}

	/** Starts advertising on the main looper, as the radio of a bulb in range would. */
	public void switchOn() {
		if (!mAdvertising) {
			mAdvertising = true;
			mMainHandler.post(mAdvertTask);
		}
	}

	public void switchOff() {
		mAdvertising = false;
		mMainHandler.removeCallbacks(mAdvertTask);
	}

	/** The bridge's own advert (the mesh service 0xFEF1 at bytes 5-6, then its name), and each unassociated bulb's DEVICE_ID. */
	private void advertise() {
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>();
		try {
			for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
				scans.add(scan);
			}
		} catch (ConcurrentModificationException e) {
			// The library restarted its scan from its own thread while this round read the scans: the round is
			// missed, as a radio misses an advert now and then, and the next goes out ADVERT_INTERVAL_MS later.
			return;
		}
		for (BluetoothAdapter.LeScanCallback scan : scans) {
			byte[] name = mDevice.getName().getBytes();
			byte[] record = new byte[7 + 2 + name.length];
			System.arraycopy(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xF1, (byte) 0xFE, (byte) (name.length + 1), 0x09}, 0, record, 0, 9);
			System.arraycopy(name, 0, record, 9, name.length);
			scan.onLeScan(mDevice, mRssi, record);
			for (int i = 0; i < mBulbs.size(); i++) {
				StandInBulb bulb = mBulbs.get(i);
				if (!bulb.isAssociated() && bulb.isAnswering()) {
					byte[] frame = maspFrame(bulb.makeAnnouncement());
					byte[] advert = new byte[4 + frame.length];
					advert[0] = (byte) (3 + frame.length);
					advert[1] = LeBearer.AD_SERVICE_DATA;
					advert[2] = (byte) 0xF1;
					advert[3] = (byte) 0xFE;
					System.arraycopy(frame, 0, advert, 4, frame.length);
					scan.onLeScan(mBulbDevices.get(i), mRssi, advert);
				}
			}
		}
	}

	private void onNewGattConnection(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		final BluetoothGattCallback app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(LeBearer.MESH_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(LeBearer.MTL_WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(LeBearer.MTL_NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(LeBearer.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		// Calls from the app's side pass through here; a write is a frame for the mesh.
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
				app.onMtuChanged(g, mtu, status);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				if (write.getUuid().equals(c.getUuid())) {
					final byte[] frame = c.getValue().clone();
					mReceived.add(frame);
					mRadio.execute(() -> carry(frame));
				}
				app.onCharacteristicWrite(g, c, status);
			}
		});
		mGatt = gatt;
		mAppCallback = app;
		mNotify = notify;
		// A link takes a while to come up, as with a real bulb.
		mMainHandler.postDelayed(() -> shadow.notifyConnection(mDevice.getAddress()), CONNECT_TIME_MS);
	}

	/** Carries a frame from the app to the bulbs, and their answers back. */
	private void carry(byte[] frame) {
		if (frame.length <= MTL.HMAC_SIZE + 1) {
			return;
		}
		byte[] body = Arrays.copyOf(frame, frame.length - MTL.HMAC_SIZE - 1);
		byte[] hmac = Arrays.copyOfRange(frame, body.length, body.length + MTL.HMAC_SIZE);
		try {
			if (Arrays.equals(hmac, MeshSecurity.calcPacketHmac("MASPKEY", body))) {
				mMaspCrypto.decryptPacket(body);
				for (StandInBulb bulb : mBulbs) {
					byte[] answer = bulb.isAnswering() ? bulb.processMasp(body) : null;
					if (answer != null) {
						notifyApp(maspFrame(answer));
					}
				}
				return;
			}
			for (StandInBulb bulb : mBulbs) {
				byte[] key = bulb.getNetworkKey();
				if (key == null || !bulb.isAnswering() || !Arrays.equals(hmac, mcpHmac(key, body))) {
					continue;
				}
				byte[] answer = bulb.processMcp(AesCtrMcp.decryptMCP(body, key));
				if (answer != null) {
					byte[] encrypted = AesCtrMcp.encryptMCP(answer, key);
					notifyApp(frame(encrypted, mcpHmac(key, encrypted)));
				}
			}
		} catch (Exception e) {
			// A frame the bulbs cannot read is dropped, as by radio.
		}
	}

	private byte[] maspFrame(byte[] body) {
		byte[] encrypted = mMaspCrypto.encryptPacket(body);
		return frame(encrypted, MeshSecurity.calcPacketHmac("MASPKEY", encrypted));
	}

	/** The MCP HMAC with the network key that a bulb learned: the network IV, then the packet. */
	private static byte[] mcpHmac(byte[] key, byte[] body) throws Exception {
		byte[] message = new byte[MCP.networkIv.length + body.length];
		System.arraycopy(MCP.networkIv, 0, message, 0, MCP.networkIv.length);
		System.arraycopy(body, 0, message, MCP.networkIv.length, body.length);
		return MeshSecurity.calculateHmac(message, key, MTL.HMAC_SIZE);
	}

	private static byte[] frame(byte[] body, byte[] hmac) {
		byte[] frame = Arrays.copyOf(body, body.length + MTL.HMAC_SIZE + 1);
		System.arraycopy(hmac, 0, frame, body.length, MTL.HMAC_SIZE);
		frame[frame.length - 1] = TTL;
		return frame;
	}

	private void notifyApp(byte[] frame) {
		BluetoothGattCallback app = mAppCallback;
		ShadowBluetoothGatt shadow = mGatt == null ? null : shadowOf(mGatt);
		// Notifications go out whenever the link is up, whether or not the app wrote the client
		// config descriptor. A real GATT server sends them only once that descriptor enables them.
		if (app != null && shadow != null && shadow.isConnected()) {
			mNotify.setValue(frame);
			app.onCharacteristicChanged(mGatt, mNotify, frame);
		}
	}
}
