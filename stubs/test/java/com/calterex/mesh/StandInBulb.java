/*
 * Stand-in for a bulb of the mesh: a device, which is not rebuilt here. It plays the device side of
 * the mesh protocol as com.calterex.mesh speaks it (MASP association, MCP requests), so that the
 * app's own mesh code runs whole under Robolectric. It sits behind a StandInBridge, which carries
 * its frames. Tests and the start code read its state.
 */
package com.calterex.mesh;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.KeyAgreement;

/**
 * Association is driven by processMasp, which takes each step by request opcode. An association
 * request makes a fresh ECDH key pair on prime192v1 and an 8-byte random. Six 8-byte parts fill
 * the 48-byte remote key, and part 5 derives the shared secret. The confirm and random steps check
 * the app's HMAC. The decrypted device id is stored, and key part 1 sets the network key once that
 * id is non-zero. A failed check or any exception gives null, so the bulb stays silent. Once
 * associated, processMcp answers its id, its groups or broadcast; replies share one SQN counter
 * wrapped by MCP.MAX_SQN. A reset payload or command calls forget, which unassociates the bulb.
 */
public final class StandInBulb {
	/** Models this bulb has: power (19) and light (20). */
	private static final int[] MODELS = {PowerModel.MODEL_NUMBER, 20};
	private static final int KEY_PART = 8;
	private static final int AUTH_SIZE = 8;
	/** The light payload the app sends to reset bulbs (factory reset, delete of all). */
	private static final byte[] RESET_PAYLOAD = {(byte) 0x81, (byte) 0x7E, (byte) 0xBD};

	private final UUID mUuid;
	private final byte[] mWireUuid;
	private final int mUuidHash31;
	private final int mGroupSlots;
	private final SecureRandom mRandom = new SecureRandom();

	private volatile boolean mAnswering = true;
	private int mDeviceId;
	private byte[] mNetworkKey;
	private final Map<Integer, int[]> mModelGroups = new HashMap<Integer, int[]>();
	private byte[] mLastPayload;
	private int mAnnounceMsn;
	private long mSqn;

	// Association in progress.
	private KeyPair mKeyPair;
	private final byte[] mLocalKey = new byte[48];
	private final byte[] mRemoteKey = new byte[48];
	private byte[] mSecret;
	private final byte[] mLocalRandom = new byte[8];
	private byte[] mRemoteConfirmation;
	private final byte[] mEncryptedNetworkKey = new byte[16];

	public StandInBulb(UUID uuid, int groupSlots) {
		mUuid = uuid;
		mGroupSlots = groupSlots;
		// DEVICE_ID carries the UUID's big-endian bytes reversed.
		mWireUuid = new byte[16];
		Utils.putField(uuid.getMostSignificantBits(), mWireUuid, 0, 8, false);
		Utils.putField(uuid.getLeastSignificantBits(), mWireUuid, 8, 8, false);
		Utils.reverseBytes(mWireUuid);
		mUuidHash31 = MeshSecurity.hashUUID(mWireUuid, false);
		mSqn = mRandom.nextInt() & MCP.MAX_SQN;
	}

	public UUID getUuid() {
		return mUuid;
	}

	/** The 31-bit hash the app sees in MESSAGE_DEVICE_UUID. */
	public int getUuidHash() {
		return mUuidHash31;
	}

	public synchronized boolean isAssociated() {
		return mNetworkKey != null;
	}

	/** The device id given at association, 0 before. */
	public synchronized int getDeviceId() {
		return mDeviceId;
	}

	/** The group ids set in any of its models. */
	public synchronized Set<Integer> getGroups() {
		Set<Integer> groups = new TreeSet<Integer>();
		for (int[] slots : mModelGroups.values()) {
			for (int group : slots) {
				if (group != 0) {
					groups.add(group);
				}
			}
		}
		return groups;
	}

	/** The three bytes of the last light command, null if none came. */
	public synchronized byte[] getLastPayload() {
		return mLastPayload == null ? null : mLastPayload.clone();
	}

	/** A bulb that does not answer hears nothing and says nothing, as if out of range. */
	public void setAnswering(boolean answering) {
		mAnswering = answering;
	}

	boolean isAnswering() {
		return mAnswering;
	}

	synchronized byte[] getNetworkKey() {
		return mNetworkKey;
	}

	/** The DEVICE_ID announcement of an unassociated bulb, a new MSN each time. */
	synchronized byte[] makeAnnouncement() {
		byte[] body = new byte[MASP.DEVICE_ID.OFFSET_MSN + 1];
		body[0] = MASP.DEVICE_ID.OPCODE;
		System.arraycopy(mWireUuid, 0, body, MASP.DEVICE_ID.OFFSET_UUID, 16);
		body[MASP.DEVICE_ID.OFFSET_MSN] = (byte) ++mAnnounceMsn;
		return body;
	}

	/**
	 * The device side of association: answers each MASP request addressed to this bulb.
	 *
	 * @return The answer, or null for none.
	 */
	synchronized byte[] processMasp(byte[] p) {
		if (isAssociated() || p.length < MASP.HEADER.OFFSET_PARAMS
				|| Utils.extractIntField(p, MASP.HEADER.OFFSET_UUID_HASH, 4, true) != mUuidHash31) {
			return null;
		}
		try {
			switch (p[0]) {
				case MASP.ASSOCIATION_REQUEST.OPCODE:
					startAssociation();
					return answer(p, MASP.ASSOCIATION_RESPONSE.LENGTH, (byte) 0);
				case MASP.PUBLIC_KEY_REQUEST.OPCODE: {
					int part = p[MASP.PUBLIC_KEY_REQUEST.OFFSET_PARTOF];
					System.arraycopy(p, MASP.PUBLIC_KEY_REQUEST.OFFSET_PUBLIC_KEY_PART, mRemoteKey, part * KEY_PART, KEY_PART);
					if (part == 5) {
						mSecret = sharedSecret();
					}
					byte[] r = answer(p, MASP.PUBLIC_KEY_RESPONSE.LENGTH, (byte) part);
					System.arraycopy(mLocalKey, part * KEY_PART, r, MASP.PUBLIC_KEY_RESPONSE.OFFSET_PUBLIC_KEY_PART, KEY_PART);
					return r;
				}
				case MASP.CONFIRM_REQUEST.OPCODE: {
					mRemoteConfirmation = Arrays.copyOfRange(p, 5, 5 + AUTH_SIZE);
					byte[] r = answer(p, MASP.CONFIRM_RESPONSE.LENGTH, (byte) 0);
					System.arraycopy(confirmation(mLocalKey, mLocalRandom), 0, r, MASP.CONFIRM_RESPONSE.OFFSET_CONFIRMATION, AUTH_SIZE);
					return r;
				}
				case MASP.RANDOM_REQUEST.OPCODE: {
					// The app's confirmation must match its key and random, else the bulb stops.
					byte[] remoteRandom = Arrays.copyOfRange(p, 5, 13);
					if (mSecret == null || !Arrays.equals(mRemoteConfirmation, confirmation(mRemoteKey, remoteRandom))) {
						return null;
					}
					byte[] r = answer(p, MASP.RANDOM_RESPONSE.LENGTH, (byte) 0);
					System.arraycopy(mLocalRandom, 0, r, MASP.RANDOM_RESPONSE.OFFSET_RESPONSE, 8);
					return r;
				}
				case MASP.ID_DISTRIBUTION.OPCODE: {
					byte[] id = MeshSecurity.generateEncrypted(
							Arrays.copyOfRange(p, MASP.ID_DISTRIBUTION.OFFSET_ENC_DEVICE_ID, MASP.ID_DISTRIBUTION.OFFSET_MSN), mSecret, "DeviceID");
					mDeviceId = Utils.extractIntField(id, 0, 2, true);
					return answer(p, MASP.ID_ACK.LENGTH, (byte) 0);
				}
				case MASP.KEY_DISTRIBUTION.OPCODE: {
					int part = p[MASP.KEY_DISTRIBUTION.OFFSET_PARTOF];
					System.arraycopy(p, MASP.KEY_DISTRIBUTION.OFFSET_KEY, mEncryptedNetworkKey, part * KEY_PART, KEY_PART);
					byte[] r = answer(p, MASP.KEY_ACK.LENGTH, (byte) part);
					if (part == 1 && mDeviceId != 0) {
						mNetworkKey = MeshSecurity.generateEncrypted(mEncryptedNetworkKey, mSecret, "NetworkKey");
					}
					return r;
				}
				default:
					return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An answer with the request's opcode + 1 and hash, a parameter at byte 5 (algorithm or
	 * part) and the request's MSN last, so that each resend gets its own answer.
	 */
	private static byte[] answer(byte[] request, int length, byte param) {
		byte[] r = new byte[length];
		r[0] = (byte) (request[0] + 1);
		System.arraycopy(request, 1, r, 1, 4);
		if (length > 6) {
			r[5] = param;
		}
		r[length - 1] = request[request.length - 1];
		return r;
	}

	private void startAssociation() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDH", "SC");
		kpg.initialize(new ECGenParameterSpec("prime192v1"), mRandom);
		mKeyPair = kpg.generateKeyPair();
		ECPoint w = ((ECPublicKey) mKeyPair.getPublic()).getW();
		// Sent as the app sends its own: Y then X, each little-endian.
		System.arraycopy(littleEndian24(w.getAffineY()), 0, mLocalKey, 0, 24);
		System.arraycopy(littleEndian24(w.getAffineX()), 0, mLocalKey, 24, 24);
		mRandom.nextBytes(mLocalRandom);
		mSecret = null;
		mDeviceId = 0;
	}

	private byte[] sharedSecret() throws Exception {
		byte[] y = Arrays.copyOfRange(mRemoteKey, 0, 24);
		byte[] x = Arrays.copyOfRange(mRemoteKey, 24, 48);
		Utils.reverseBytes(x);
		Utils.reverseBytes(y);
		ECPublicKeySpec spec = new ECPublicKeySpec(new ECPoint(new BigInteger(1, x), new BigInteger(1, y)),
				((ECPublicKey) mKeyPair.getPublic()).getParams());
		KeyAgreement agreement = KeyAgreement.getInstance("ECDH", "SC");
		agreement.init(mKeyPair.getPrivate());
		agreement.doPhase(KeyFactory.getInstance("ECDH", "SC").generatePublic(spec), true);
		byte[] secret = agreement.generateSecret();
		Utils.reverseBytes(secret);
		return secret;
	}

	/** HMAC keyed by the random over the key (Y, X) and an auth code of 0, as the app computes it. */
	private static byte[] confirmation(byte[] key, byte[] random) throws InvalidKeyException {
		return MeshSecurity.calculateHmac(Arrays.copyOf(key, key.length + AUTH_SIZE), random, AUTH_SIZE);
	}

	private static byte[] littleEndian24(BigInteger value) {
		byte[] big = value.toByteArray();
		byte[] result = new byte[24];
		for (int i = 0; i < 24 && i < big.length; i++) {
			result[i] = big[big.length - 1 - i];
		}
		return result;
	}

	/**
	 * Handles a decrypted MCP packet if it is addressed to this bulb, a group it is in, or all.
	 *
	 * @return The plain answer, or null for none.
	 */
	synchronized byte[] processMcp(byte[] p) {
		int dst = Utils.extractIntField(p, MCP.HEADER.OFFSET_DST_ADDR, 2, true);
		if (!isAssociated() || p.length <= MCP.HEADER.OFFSET_OPCODE
				|| !(dst == MCP.BROADCAST_ADDR || dst == mDeviceId || getGroups().contains(dst))) {
			return null;
		}
		int src = Utils.extractIntField(p, MCP.HEADER.OFFSET_SRC_ADDR, 2, true);
		byte opcode = p[MCP.HEADER.OFFSET_OPCODE];
		if (opcode == LightModel.SET_RGB_NO_ACK.OPCODE && p.length >= LightModel.SET_RGB_NO_ACK.LENGTH
				&& p[LightModel.SET_RGB_NO_ACK.OFFSET_SUB_CODE] == LightModel.SET_RGB_NO_ACK.SUB_CODE) {
			mLastPayload = Arrays.copyOfRange(p, LightModel.SET_RGB_NO_ACK.OFFSET_RED, LightModel.SET_RGB_NO_ACK.OFFSET_BLUE + 1);
			if (Arrays.equals(mLastPayload, RESET_PAYLOAD)) {
				forget();
			}
		} else if (opcode == ConfigModel.GET_INFO.OPCODE && p.length >= ConfigModel.GET_INFO.LENGTH) {
			byte[] r = reply(ConfigModel.INFO.LENGTH, ConfigModel.INFO.OPCODE, src);
			byte info = p[ConfigModel.GET_INFO.OFFSET_INFO];
			r[ConfigModel.INFO.OFFSET_INFO] = info;
			if (info == ConfigModel.DeviceInfo.MODEL_LOW.ordinal()) {
				long mask = 0;
				for (int model : MODELS) {
					mask |= MeshService.getMcpModelMask(model);
				}
				Utils.putField(mask, r, ConfigModel.INFO.OFFSET_INFORMATION, 8, true);
			}
			return r;
		} else if (opcode == GroupModel.GET_NUM_GROUP_IDS.OPCODE && p.length >= GroupModel.GET_NUM_GROUP_IDS.LENGTH) {
			byte[] r = reply(GroupModel.NUM_GROUP_IDS.LENGTH, GroupModel.NUM_GROUP_IDS.OPCODE, src);
			r[GroupModel.NUM_GROUP_IDS.OFFSET_MODEL_NO] = p[GroupModel.GET_NUM_GROUP_IDS.OFFSET_MODEL_NO];
			r[GroupModel.NUM_GROUP_IDS.OFFSET_NUM_GROUP_IDS] = (byte) (hasModel(p[8]) ? mGroupSlots : 0);
			return r;
		} else if (opcode == GroupModel.SET_MODEL_GROUP_ID.OPCODE && p.length >= GroupModel.SET_MODEL_GROUP_ID.LENGTH) {
			int model = p[GroupModel.SET_MODEL_GROUP_ID.OFFSET_MODEL_NO];
			int index = p[GroupModel.SET_MODEL_GROUP_ID.OFFSET_GROUP_INDEX];
			if (!hasModel(model) || index < 0 || index >= mGroupSlots) {
				return null;
			}
			int[] slots = mModelGroups.get(model);
			if (slots == null) {
				slots = new int[mGroupSlots];
				mModelGroups.put(model, slots);
			}
			slots[index] = Utils.extractIntField(p, GroupModel.SET_MODEL_GROUP_ID.OFFSET_GROUP_ID, 2, true);
			byte[] r = reply(GroupModel.MODEL_GROUP_ID.LENGTH, GroupModel.MODEL_GROUP_ID.OPCODE, src);
			System.arraycopy(p, GroupModel.SET_MODEL_GROUP_ID.OFFSET_MODEL_NO, r, GroupModel.SET_MODEL_GROUP_ID.OFFSET_MODEL_NO,
					GroupModel.MODEL_GROUP_ID.LENGTH - GroupModel.SET_MODEL_GROUP_ID.OFFSET_MODEL_NO);
			return r;
		} else if (opcode == ConfigModel.RESET_DEVICE.OPCODE && dst == mDeviceId) {
			forget();
		}
		return null;
	}

	/** Forgets its association; unassociated, it announces itself again. */
	private void forget() {
		mNetworkKey = null;
		mDeviceId = 0;
		mModelGroups.clear();
		mLastPayload = null;
	}

	private boolean hasModel(int model) {
		for (int m : MODELS) {
			if (m == model) {
				return true;
			}
		}
		return false;
	}

	private byte[] reply(int length, byte opcode, int destination) {
		byte[] r = new byte[length];
		mSqn = (mSqn + 1) & MCP.MAX_SQN;
		Utils.putField(mSqn, r, MCP.HEADER.OFFSET_SQN, MCP.HEADER.SQN_LENGTH, true);
		Utils.putField(mDeviceId, r, MCP.HEADER.OFFSET_SRC_ADDR, 2, true);
		Utils.putField(destination, r, MCP.HEADER.OFFSET_DST_ADDR, 2, true);
		r[MCP.HEADER.OFFSET_OPCODE] = opcode;
		return r;
	}
}
