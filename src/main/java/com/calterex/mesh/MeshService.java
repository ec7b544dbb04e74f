package com.calterex.mesh;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * The bridge between a client application and the generic Bluetooth LE mesh
 * library. This hides all the specific message details and bearer-specific
 * implementation from the application.
 * <p>
 *
 * All commands are requests and responses take the form of messages (see
 * {@code MESSAGE_} constants in {@link MeshService}) that are sent via a
 * {@link Handler} supplied by the client application.
 * <p>
 *
 * The service is started when the client application binds to it, using the
 * Android Intent traditionally used to launch services:
 *
 * <pre>
 * {@code
 * Intent intent = new Intent(this, MeshService.class);
 * bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
 * }
 * </pre>
 *
 * {@code mConnection} is an instance of a class that needs to implement
 *
 * <pre>
 * {@code
 * ServiceConnection mConnection = new ServiceConnection() {
 * }
 * </pre>
 *
 * {@code onServiceConnected} will be called when the service has started, at
 * which point the application can initialise the service.
 *
 * <pre>
 * {@code
 * mService = ((MeshService.LocalBinder) service).getService();
 * mService.initLe(mMessageHandler, null);
 * }
 * </pre>
 *
 * Initialisation uses Bluetooth LE with an optional bridge device (see
 * {@link #initLe(Handler, BluetoothDevice)}).
 */
public final class MeshService extends Service {
	/** Message code generated when the LE bearer connects. */
	public final static int MESSAGE_LE_CONNECTED = 0;
	/** Message code generated when the LE bearer disconnects. */
	public final static int MESSAGE_LE_DISCONNECTED = 1;
	/** Message code generated when a device is discovered. */
	public final static int MESSAGE_DEVICE_UUID = 100;
	/** Message code generated when a device is associated. */
	public final static int MESSAGE_DEVICE_ASSOCIATED = 101;
	/** Message code generated when unable to associate a device. */
	protected final static int MESSAGE_ASSOCIATION_FAILED = 102;
	/** Message code generated when an MCP request times out. */
	protected final static int MESSAGE_MCP_TIMEOUT = 200;
	/** Message code generated when an attempt to use a device fails. */
	public final static int MESSAGE_TIMEOUT = 201;
	/** Message code generated when a device's ID is returned. */
	public final static int MESSAGE_DEVICE_ID = 202;
	/** Message code generated when a device's models mask is returned. */
	public final static int MESSAGE_CONFIG_MODELS = 203;
	/** Message code generated when a device's group model state is returned. */
	public final static int MESSAGE_GROUP_NUM_GROUPIDS = 204;
	/** Message code generated when a device's group model state is returned. */
	public final static int MESSAGE_GROUP_MODEL_GROUPID = 205;
	/** Message code generated when bearer model RELAY state is returned. */
	public final static int MESSAGE_RELAY_ACTIVE = 206;
	/** Message code for a version response from the firmware model. */
	public final static int MESSAGE_FIRMWARE_VERSION = 207;
	/** Message code for a light state response from the light model. */
	public final static int MESSAGE_LIGHT_STATE = 208;
	/** Message code for a power state response from the power model. */
	public final static int MESSAGE_POWER_STATE = 209;
	/** Message code for the configuration info response from the config model. */
	public final static int MESSAGE_CONFIG_DEVICE_INFO = 210;
	/** Message code for a ping response from the ping model. */
	public final static int MESSAGE_PING_RESPONSE = 211;
	/** Message code for an attention model response. */
	public final static int MESSAGE_ATTENTION_STATE = 212;

	/** Extra containing device IDs. */
	public final static String EXTRA_DEVICE_ID = "DEVICEID";
	/** Extra containing a UUID. */
	public final static String EXTRA_UUID = "UUID";
	/** Extra containing a UUID hash value. */
	public final static String EXTRA_UUIDHASH_31 = "UUIDHASH31";
	/** Extra containing a UUID hash value. */
	public final static String EXTRA_UUIDHASH_64 = "UUIDHASH64";
	/** Extra containing the message code of the message that was expected when a {@code MESSAGE_TIMEOUT} is sent. */
	public final static String EXTRA_EXPECTED_MESSAGE = "EXPECTEDMESSAGE";
	/** Extra containing the opcode of the request that timed out. */
	protected static final String EXTRA_EXPECTED_OPCODE = "EXPECTEDOPCODE";
	/** Extra providing the index of an item related to the generating message */
	public final static String EXTRA_INDEX = "INDEX";
	/** Extra containing a Mesh model number. */
	public static final String EXTRA_MODEL_NO = "MODELNO";
	/** Extra containing the supports value from the config model. */
	public final static String EXTRA_SUPPORTS = "SUPPORTS";
	/** Extra containing the state of power model */
	public final static String EXTRA_POWER_STATE = "POWERSTATE";
	/** Extra containing a models bitmap. */
	public final static String EXTRA_MODELS_BITMAP = "MODELSBITMAP";
	/** Extra containing the number of group IDs a device supports for a specific model. */
	public final static String EXTRA_NUM_GROUP_IDS = "NUMGROUPIDS";
	/** Extra containing the group id for a model in a group at the given index. */
	public final static String EXTRA_GROUP_ID = "GROUPID";
	/** Extra containing an index of a groupId. */
	public final static String EXTRA_GROUP_INDEX = "GROUPINDEX";
	/** Extra containing the red value of the LightModel. */
	public final static String EXTRA_R = "RED";
	/** Extra containing the green value of the LightModel. */
	public final static String EXTRA_G = "GREEN";
	/** Extra containing the blue value of the LightModel. */
	public final static String EXTRA_B = "BLUE";
	/** Extra containing a level value such as light brightness. */
	public final static String EXTRA_LEVEL = "LEVEL";
	/** Extra containing a colour temperature value of the LightModel. */
	public final static String EXTRA_COLOR_TEMP = "COLORTEMP";
	/** Extra containing a relay active value of the BearerModel. */
	public final static String EXTRA_RELAY_ACTIVE = "RELAYACTIVE";
	/** Extra containing a major firmware version number. */
	public final static String EXTRA_VERSION_MAJOR = "FWVERMAJ";
	/** Extra containing a minor firmware version number. */
	public final static String EXTRA_VERSION_MINOR = "FWVERMIN";
	/** From MCP Config model. */
	public final static String EXTRA_DEVICE_INFORMATION = "DEVICEINFORMATION";
	/** From MCP Config model. */
	public final static String EXTRA_DEVICE_INFO_TYPE = "DEVICEINFO";
	/** Extra containing the TTL at the receiver of a ping response. */
	public final static String EXTRA_PING_TTL_AT_RX = "PINGTTL";
	/** Extra containing the RSSI at the receiver of a ping response. */
	public final static String EXTRA_PING_RSSI_AT_RX = "PINGRSSI";
	/** Extra containing data returned from the ping model. */
	public final static String EXTRA_PING_DATA = "PINGAB";
	/** Extra containing an attention model state flag. */
	public final static String EXTRA_ATTRACT_ATTENTION = "ATTRACTATT";

	private final static String TAG = "Mesh: MeshService";

	private MTL mtl = null;
	private final IBinder mBinder = new LocalBinder();
	private Bearer bearer = null;

	/**
	 * A valid short code is 24 characters: five groups of four code characters divided by four
	 * separators. That leaves the 20 code characters that decodeShortCode reads.
	 */
	private static final int SHORTCODE_LENGTH = 24;
	/**
	 * decodeShortCode treats every (SHORTCODE_NUM_SEPERATORS + 1)th character, at indices 4, 9, 14
	 * and 19, as a separator and never checks what it holds.
	 */
	private static final int SHORTCODE_NUM_SEPERATORS = 4;
	/**
	 * Maps each code character to a value from 0 to 31, so each character carries five bits; the
	 * 0x1f masks in decodeShortCode depend on that range. A character not in the map makes the
	 * whole code invalid.
	 */
	private static final HashMap<Character, Long> shortCodeLookup = new HashMap<Character, Long>();

	private Handler mClientHandler;
	private boolean mDiscoveryEnabled;
	/**
	 * Holds the 31-bit hashes of devices already reported during the current discovery. It is
	 * cleared when discovery is turned off, so the same devices are reported again next time.
	 */
	private HashSet<Integer> mIdentifiedDevices = new HashSet<Integer>();

	// Device Models
	private LightModel mLightModel = null;
	private ConfigModel mConfigModel = null;
	private GroupModel mGroupModel = null;
	private PowerModel mPowerModel = null;
	private BearerModel mBearerModel = null;
	private FirmwareModel mFirmwareModel = null;
	private PingModel mPingModel = null;
	private AttentionModel mAttentionModel = null;

	/**
	 * Receives messages from the MTL.
	 */
	private final MeshMessageHandler mMeshHandler = new MeshMessageHandler(this);

	/**
	 * A class used to launch the Android service.
	 */
	public class LocalBinder extends Binder {
		public MeshService getService() {
			return MeshService.this;
		}
	}

	/**
	 * Handler of incoming messages from the MTL.
	 */
	private static class MeshMessageHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep the service alive after it is destroyed.
		 */
		private final WeakReference<MeshService> mService;

		public MeshMessageHandler(MeshService service) {
			mService = new WeakReference<>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			MeshService parentService = mService.get();
			if (parentService == null) {
				return;
			}
			Message msgToForward;

			// Every branch posts to mClientHandler, so initLe must have been called before the MTL
			// produces any message.
			switch (msg.what) {
				case MESSAGE_DEVICE_UUID:
					// Only forward each discovered device once while discovery is enabled.
					if (parentService.mDiscoveryEnabled) {
						// Duplicates are detected by the 31-bit UUID hash. While discovery is off
						// the message is dropped, not held back.
						int uuidHash = msg.getData().getInt(EXTRA_UUIDHASH_31);
						if (parentService.mIdentifiedDevices.contains(uuidHash)) {
							return;
						}

						msgToForward = Message.obtain(parentService.mClientHandler, msg.what);
						msgToForward.setData(msg.getData());
						msgToForward.sendToTarget();

						// Recorded only after forwarding, so the first sighting of each hash
						// always reaches the client.
						parentService.mIdentifiedDevices.add(uuidHash);
					}
					break;

				case MESSAGE_MCP_TIMEOUT:
					// Translate the opcode of the timed out request into the
					// message code the client was waiting for.

					int expectedOpcode = msg.getData().getInt(EXTRA_EXPECTED_OPCODE);
					// -1 marks an opcode with no mapping; timeouts for such opcodes are not
					// reported to the client at all.
					int expectedMsg = -1;
					switch (expectedOpcode) {
						case 12:
							expectedMsg = MESSAGE_CONFIG_DEVICE_INFO;
							break;

						case 121:
							expectedMsg = MESSAGE_FIRMWARE_VERSION;
							break;

						case 14:
							expectedMsg = MESSAGE_GROUP_NUM_GROUPIDS;
							break;
						default:
					}

					if (expectedMsg != -1) {
						Bundle messageBundle = new Bundle();
						messageBundle.putInt(EXTRA_EXPECTED_MESSAGE, expectedMsg);
						msgToForward = Message.obtain(parentService.mClientHandler,
								MESSAGE_TIMEOUT);
						msgToForward.setData(messageBundle);
						msgToForward.sendToTarget();
					}

					break;

				case MESSAGE_ASSOCIATION_FAILED:
					// Report the failed association as a timeout of the associated message.
					Bundle messageBundle = new Bundle();
					// Same shape as the failure path in associateDevice(int, long), so the client
					// handles delayed and immediate association failures alike.
					messageBundle.putInt(EXTRA_EXPECTED_MESSAGE, MESSAGE_DEVICE_ASSOCIATED);
					msgToForward = Message.obtain(parentService.mClientHandler,
							MESSAGE_TIMEOUT);
					msgToForward.setData(messageBundle);
					msgToForward.sendToTarget();

					break;

				default:
					// All other response messages are passed on directly.
					msgToForward = Message.obtain(parentService.mClientHandler, msg.what);
					msgToForward.setData(msg.getData());
					msgToForward.sendToTarget();
					break;
			}
		}
	}

	/**
	 * Class containing the information decoded from a shortcode.
	 */
	private class AssociationFields {
		/** Lowest 31 bits of device hash. */
		public long deviceHash;
		/** All bits of authorisation code. */
		public long authCode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Android calls onCreate before onBind, so the MTL and every model exist before a client can
	 * reach the service. All models share the one MCP instance taken from the MTL.
	 */
	@Override
	public void onCreate() {
		// Create the MTL.
		mtl = new MTL(mMeshHandler);

		// Create model classes
		mLightModel = new LightModel(mtl.getMCP());
		mConfigModel = new ConfigModel(mtl.getMCP());
		mGroupModel = new GroupModel(mtl.getMCP());
		mPowerModel = new PowerModel(mtl.getMCP());
		mBearerModel = new BearerModel(mtl.getMCP());
		mFirmwareModel = new FirmwareModel(mtl.getMCP());
		mPingModel = new PingModel(mtl.getMCP());
		mAttentionModel = new AttentionModel(mtl.getMCP());
	}

	@Override
	public void onDestroy() {
		// Nothing to close if initLe was never called.
		if (bearer != null) {
			bearer.closeConnection();
		}
	}

	/**
	 * Initialise the service using the LE bearer.
	 *
	 * @param meshMessageHandler Handler object to be notified of generated messages.
	 * @param bridgeDevice Gateway device connected to mesh to use to relay messages.
	 */
	public void initLe(Handler meshMessageHandler, BluetoothDevice bridgeDevice) {
		// Set before connecting so that messages generated by the new bearer already have a
		// target.
		mClientHandler = meshMessageHandler;

		// Calling initLe again replaces the bearer; the old connection is closed first so only one
		// stays open.
		if (bearer != null) {
			bearer.closeConnection();
		}

		bearer = new LeBearer(mtl);

		bearer.connect(mClientHandler, this, bridgeDevice);
	}


	/**
	 * Get the Light Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public LightModel getLightModel() {
		return mLightModel;
	}

	/**
	 * Get the Group Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public GroupModel getGroupModel() {
		return mGroupModel;
	}

	/**
	 * Get the Config Model object for making requests.
	 *
	 * @return Model class
	 */
	public ConfigModel getConfigModel() {
		return mConfigModel;
	}

	/**
	 * Get the Power Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public PowerModel getPowerModel() {
		return mPowerModel;
	}

	/**
	 * Get the Bearer Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public BearerModel getBearerModel() {
		return mBearerModel;
	}

	/**
	 * Get the Firmware Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public FirmwareModel getFirmwareModel() {
		return mFirmwareModel;
	}

	/**
	 * Get the Ping Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public PingModel getPingModel() {
		return mPingModel;
	}

	/**
	 * Get the Attention Model object for making requests / setting state.
	 *
	 * @return Model class
	 */
	public AttentionModel getAttentionModel() {
		return mAttentionModel;
	}

	/**
	 * Convert a MCP model number to a bitmask.
	 *
	 * @param modelNumber Model number.
	 * @return 64-bit mask with correct bit set.
	 */
	public static long getMcpModelMask(int modelNumber) {
		// Subtraction binds tighter than the shift, so this is 1L << (modelNumber - 63). Numbers
		// above 63 fold back into the same 64 bits: 64 gives 1L << 1 (0x2), 70 gives 1L << 7
		// (0x80).
		if (modelNumber > 63) {
			return (1L << modelNumber - 63L);
		}

		// Java uses only the low six bits of a long shift distance, and 0 to 63 map one to one: 19
		// gives 0x80000.
		return (1L << modelNumber);
	}

	/**
	 * Set the device ID of the next device that is associated.
	 */
	public void setNextDeviceId(int id) {
		mtl.getMCP().setNextDeviceId(id);
	}

	/**
	 * Enable or disable discovery of unassociated devices.
	 *
	 * Each discovered device is reported once with a {@link #MESSAGE_DEVICE_UUID}
	 * message while discovery is enabled.
	 *
	 * @param enable Whether to enable or disable discovery.
	 */
	public void setDiscoveryEnabled(boolean enable) {
		// Only a change of state touches the bearer, which must already exist from initLe.
		// Disabling clears the reported set so a later discovery reports every device again.
		if (mDiscoveryEnabled != enable) {
			if (enable == false) {
				bearer.setScanEnabled(false);
				mIdentifiedDevices.clear();
			} else {
				bearer.setScanEnabled(true);
			}

			mDiscoveryEnabled = enable;
		}
	}

	/**
	 * Commission a new device onto the network.
	 *
	 * @param deviceHash Device hash to add to mesh (last 31 bits of hash).
	 * @param authCode Authorisation code of the device.
	 */
	public void associateDevice(int deviceHash, long authCode) {
		// A failure raised here becomes the same MESSAGE_TIMEOUT that MeshMessageHandler sends for
		// MESSAGE_ASSOCIATION_FAILED.
		try {
			mtl.getMASP().associateDevice(deviceHash, authCode);
		} catch (AssociationFailedException e) {
			// If we fail to associate the device, report a timeout of the associated message.
			Bundle messageBundle = new Bundle();
			messageBundle.putInt(EXTRA_EXPECTED_MESSAGE, MESSAGE_DEVICE_ASSOCIATED);
			Message msgToForward = Message.obtain(mClientHandler, MESSAGE_TIMEOUT);
			msgToForward.setData(messageBundle);
			msgToForward.sendToTarget();
		}
	}

	/**
	 * Commission a new device onto the network.
	 *
	 * @param devUUID Device UUID to generate hash from
	 * @param authCode Authorisation code of the device.
	 */
	public void associateDevice(UUID devUUID, long authCode) {

		byte[] uuid = new byte[16];

		// Both halves go into one 16-byte array, and the whole array is then reversed before
		// hashing; changing either step changes the hash passed to associateDevice.
		Utils.putField(devUUID.getMostSignificantBits(), uuid, 0, 8, false);
		Utils.putField(devUUID.getLeastSignificantBits(), uuid, 8, 8, false);
		Utils.reverseBytes(uuid);
		int devHash = MeshSecurity.hashUUID(uuid, false);
		associateDevice(devHash, authCode);
	}

	/**
	 * Commision a new device onto the network.
	 *
	 * This function should be called to associate a device with the network from a short code.
	 *
	 * @param shortCode 24 character code with 4 separators.
	 */
	public void associateDevice(String shortCode) {
		AssociationFields assocFields = decodeShortCode(shortCode);
		// decodeShortCode throws IllegalArgumentException for a wrong-length, unmapped or bad-checksum
		// code. Its deviceHash already fits in 31 bits, so the mask and int cast never give a
		// negative value.
		associateDevice((int) (assocFields.deviceHash & 0x7FFFFFFF), assocFields.authCode);
	}

	/**
	 * Commision a new device onto the network.
	 *
	 * This function should be called if the device hash is already known. The
	 * shortcode is only used to confirm the authentication data.
	 *
	 * @param deviceHash Hash of the Device UUID
	 * @param shortCode 24 character code with 4 separators.
	 * @return Returns true if the association was started, or false if the
	 *         device hash does not match the shortcode.
	 */
	public boolean associateDevice(int deviceHash, String shortCode) {
		AssociationFields assocFields = decodeShortCode(shortCode);

		// Compared against the 31-bit value, so a deviceHash with bit 31 set never matches. An
		// invalid shortcode throws rather than returning false.
		if (deviceHash != (int) (assocFields.deviceHash & 0x7FFFFFFF)) {
			return false; // Hashes don't match, thus the shortcode and deviceHash do not refer to the same device!
		}
		associateDevice((int) (assocFields.deviceHash & 0x7FFFFFFF), assocFields.authCode);

		return true;
	}

	/**
	 * Set the network encryption pass phrase.
	 *
	 * @param passPhrase ASCII string representing the new network key.
	 */
	public void setNetworkPassPhrase(String passPhrase) {
		MeshSecurity.storeHmacKey("NETKEY", passPhrase, "\0MCP");
	}

	/**
	 * Decode a shortcode into deviceHash and authcode.
	 *
	 * @param shortCode 24 character code with 4 separators.
	 * @return Class containing deviceHash and authcode.
	 */
	private AssociationFields decodeShortCode(String shortCode) {
		if (shortCode.length() != SHORTCODE_LENGTH) {
			throw new IllegalArgumentException("Shortcode is not valid.");
		}

		AssociationFields associationFields = new AssociationFields();

		long checksum = 0;

		long[] attentionCodeHex = new long[20];

		// Expand each code character, skipping every fifth character (the separators).
		int x = 0;
		for (int i = 0; i < shortCode.length(); i++) {
			if ((i + 1) % (SHORTCODE_NUM_SEPERATORS + 1) != 0) {
				Long code = shortCodeLookup.get(shortCode.charAt(i));
				if (code == null) {
					throw new IllegalArgumentException("Shortcode is not valid.");
				}

				checksum += code;
				// x counts code characters only, so attentionCodeHex[4] holds the character at
				// string index 5, not the separator at index 4.
				attentionCodeHex[x++] = code;
			}
		}

		// The 20 values must sum to a multiple of 32: a sum of 320 passes, 321 fails.
		// attentionCodeHex[19] takes part only in this check; neither field below uses it.
		if ((checksum % 32) != 0) {
			throw new IllegalArgumentException("Shortcode is not valid - checksum check failed.");
		}

		// 31 bits in all: characters 0 to 5 give five bits each at bits 30 down to 1, and bit 4 of
		// character 6 becomes bit 0. Example: character 6 with value 27 (binary 11011) puts 1 in
		// bit 0 here and 1011 in bits 63 to 60 of authCode.
		associationFields.deviceHash = ((attentionCodeHex[0] & 0x1f) << 26)
				| ((attentionCodeHex[1] & 0x1f) << 21) | ((attentionCodeHex[2] & 0x1f) << 16)
				| ((attentionCodeHex[3] & 0x1f) << 11) | ((attentionCodeHex[4] & 0x1f) << 6)
				| ((attentionCodeHex[5] & 0x1f) << 1) | ((attentionCodeHex[6] & 0x10) >> 4);

		// 64 bits in all: four from character 6 and five from each of characters 7 to 18. The top
		// nibble reaches the sign bit, so authCode may be negative.
		associationFields.authCode = ((attentionCodeHex[6] & 0xF) << 60)
				| ((attentionCodeHex[7] & 0x1F) << 55) | ((attentionCodeHex[8] & 0x1F) << 50)
				| ((attentionCodeHex[9] & 0x1F) << 45) | ((attentionCodeHex[10] & 0x1F) << 40)
				| ((attentionCodeHex[11] & 0x1F) << 35) | ((attentionCodeHex[12] & 0x1F) << 30)
				| ((attentionCodeHex[13] & 0x1F) << 25) | ((attentionCodeHex[14] & 0x1F) << 20)
				| ((attentionCodeHex[15] & 0x1F) << 15) | ((attentionCodeHex[16] & 0x1F) << 10)
				| ((attentionCodeHex[17] & 0x1F) << 5) | (attentionCodeHex[18] & 0x1F);

		return associationFields;
	}

	static {
		// Map characters used to expand their representation.
		shortCodeLookup.put('B', 0L);
		shortCodeLookup.put('b', 1L);
		shortCodeLookup.put('C', 2L);
		shortCodeLookup.put('D', 3L);
		shortCodeLookup.put('d', 4L);
		shortCodeLookup.put('F', 5L);
		shortCodeLookup.put('f', 6L);
		shortCodeLookup.put('G', 7L);
		shortCodeLookup.put('g', 8L);
		shortCodeLookup.put('H', 9L);
		shortCodeLookup.put('h', 10L);
		shortCodeLookup.put('K', 11L);
		shortCodeLookup.put('L', 12L);
		shortCodeLookup.put('M', 13L);
		shortCodeLookup.put('m', 14L);
		shortCodeLookup.put('N', 15L);
		shortCodeLookup.put('n', 16L);
		shortCodeLookup.put('P', 17L);
		shortCodeLookup.put('p', 18L);
		shortCodeLookup.put('R', 19L);
		shortCodeLookup.put('r', 20L);
		shortCodeLookup.put('T', 21L);
		shortCodeLookup.put('t', 22L);
		shortCodeLookup.put('U', 23L);
		shortCodeLookup.put('V', 24L);
		shortCodeLookup.put('W', 25L);
		shortCodeLookup.put('X', 26L);
		shortCodeLookup.put('4', 27L);
		shortCodeLookup.put('5', 28L);
		shortCodeLookup.put('6', 29L);
		shortCodeLookup.put('8', 30L);
		shortCodeLookup.put('9', 31L);
	}
}
