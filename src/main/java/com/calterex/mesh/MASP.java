/*
 * Builds and identifies MASP association packets, and applies MASP's byte-wise XOR transform to
 * their payloads. The nested constant classes give each opcode's byte layout, and the enclosing
 * layer sizes packets from them. associateDevice records the authorisation code for a UUID hash
 * before it sends the request, and getAuthCode and removeAuthCode later read and clear that entry.
 * Packets are keyed by UUID hash through getUniqueId, so one state machine is created per device.
 * MTL calls encryptPacket on the way out and decryptPacket on the way in.
 */
package com.calterex.mesh;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

final class MASP extends UpperProtocolLayer {
	
	/**
	 * Layout shared by most MASP packets: the opcode at byte 0, a four-byte UUID hash at bytes 1
	 * to 4, and parameters from byte 5 onward, so every LENGTH below is 5 plus that packet's own
	 * fields.
	 */
	protected static final class HEADER {
		public static final int OFFSET_OPCODE = 0;
		public static final int OFFSET_UUID_HASH = 1;
		public static final int UUID_HASH_LENGTH = 4;
		public static final int OFFSET_PARAMS = 5;
	}
	
	/**
	 * Layout for packets with no UUID hash, where the parameters follow the opcode byte directly.
	 */
	protected static final class HEADER_SPECIAL {
		public static final int OFFSET_OPCODE = 0;
		public static final int OFFSET_PARAMS = 1;
	}
	
	protected static final class DEVICE_INQUIRY {
		public static final byte OPCODE = 0x00;
		public static final int OFFSET_MSN = 1;
	}
	
	/**
	 * The 16-byte UUID fills bytes 1 to 16, which puts the MSN at byte 17.
	 */
	protected static final class DEVICE_ID {
		public static final byte OPCODE = 0x01; 
	    public static final int UUID_LENGTH = 16;
		public static final int OFFSET_UUID = 1;
		public static final int OFFSET_MSN = OFFSET_UUID + UUID_LENGTH;
	}
	
	protected static final class ASSOCIATION_REQUEST {
		public static final byte OPCODE = 0x02;
		/**
		 * 15 = 5 header bytes + 1 AC-known flag + 8 algorithm bytes + 1 MSN, which puts the
		 * algorithms at bytes 6 to 13 and the MSN at 14.
		 */
		public static final int LENGTH = 15;
		public static final int AC_KNOWN_LENGTH = 1;
		public static final int ALGORITHMS_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_AC_KNOWN = HEADER.OFFSET_PARAMS + 0;
		public static final int OFFSET_ALGORITHMS = HEADER.OFFSET_PARAMS + AC_KNOWN_LENGTH;
		public static final int OFFSET_MSN = OFFSET_ALGORITHMS + ALGORITHMS_LENGTH;
	}

	protected static final class ASSOCIATION_RESPONSE {
		public static final byte OPCODE = 0x03;
		/**
		 * 7 = 5 header bytes + 1 algorithm byte + 1 MSN.
		 */
		public static final int LENGTH = 7;
		public static final int MSN_LENGTH = 1;
		public static final int ALGORITHM_LENGTH = 1;
		public static final int OFFSET_ALGORITHM = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_ALGORITHM + ALGORITHM_LENGTH;
	}

	protected static final class PUBLIC_KEY_REQUEST {
		public static final byte OPCODE = 0x04;
		/**
		 * 15 = 5 header bytes + 1 part byte + 8 key bytes + 1 MSN, so a key is carried eight bytes
		 * per packet.
		 */
		public static final int LENGTH = 15;
		public static final int PARTOF_LENGTH = 1;
		public static final int PUBLIC_KEY_PART_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_PARTOF = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_PUBLIC_KEY_PART = OFFSET_PARTOF + PARTOF_LENGTH;
		public static final int OFFSET_MSN = OFFSET_PUBLIC_KEY_PART + PUBLIC_KEY_PART_LENGTH;
	}

	protected static final class PUBLIC_KEY_RESPONSE {
		public static final byte OPCODE = 0x05;
		public static final int LENGTH = 15;
		public static final int PARTOF_LENGTH = 1;
		public static final int PUBLIC_KEY_PART_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_PARTOF = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_PUBLIC_KEY_PART = OFFSET_PARTOF + PARTOF_LENGTH;
		public static final int OFFSET_MSN = OFFSET_PUBLIC_KEY_PART + PUBLIC_KEY_PART_LENGTH;
	}
	
	protected static final class CONFIRM_REQUEST {
		public static final byte OPCODE = 0x06;
		/**
		 * 14 = 5 header bytes + 8 confirmation bytes + 1 MSN.
		 */
		public static final int LENGTH = 14;
		public static final int CONFIRMATION_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_CONFIRMATION = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_CONFIRMATION + CONFIRMATION_LENGTH;
	}
	
	protected static final class CONFIRM_RESPONSE {
		public static final byte OPCODE = 0x07;
		public static final int LENGTH = 14;
		public static final int CONFIRMATION_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_CONFIRMATION = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_CONFIRMATION + CONFIRMATION_LENGTH;
	}

	protected static final class RANDOM_REQUEST {
		public static final byte OPCODE = 0x08;
		public static final int LENGTH = 14;
		public static final int RESPONSE_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_RESPONSE = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_RESPONSE + RESPONSE_LENGTH;
	}
	
	protected static final class RANDOM_RESPONSE {
		public static final byte OPCODE = 0x09;
		public static final int LENGTH = 14;
		public static final int RESPONSE_LENGTH = 8;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_RESPONSE = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_RESPONSE + RESPONSE_LENGTH;
	}

	protected static final class ID_DISTRIBUTION {
		public static final byte OPCODE = 0x0a;
		/**
		 * 8 = 5 header bytes + 2 encrypted id bytes + 1 MSN.
		 */
		public static final int LENGTH = 8;
		public static final int ENC_DEVICE_ID_LENGTH = 2;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_ENC_DEVICE_ID = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_ENC_DEVICE_ID + ENC_DEVICE_ID_LENGTH;
	}

	protected static final class ID_ACK {
		public static final byte OPCODE = 0x0b;
		public static final int LENGTH = 6;
		public static final int MSN_LENGTH = 1;
		public static final int OFFSET_MSN = HEADER.OFFSET_PARAMS;
	}

	protected static final class KEY_DISTRIBUTION {
		public static final byte OPCODE = 0x0c;
		/**
		 * 15 = 5 header bytes + 1 part byte + 8 key bytes, with the MSN taking the last byte, at
		 * offset 14.
		 */
		public static final int LENGTH = 15;
		public static final int PARTOF_LENGTH = 1;
		public static final int KEY_LENGTH = 8;
		public static final int OFFSET_PARTOF = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_KEY = OFFSET_PARTOF + PARTOF_LENGTH;
		public static final int OFFSET_MSN = OFFSET_KEY + KEY_LENGTH;
	}

	protected static final class KEY_ACK {
		public static final byte OPCODE = 0x0d;
		/**
		 * 7 = 5 header bytes + 1 part byte + 1 MSN.
		 */
		public static final int LENGTH = 7;
		public static final int PARTOF_LENGTH = 1;
		public static final int OFFSET_PARTOF = HEADER.OFFSET_PARAMS;
		public static final int OFFSET_MSN = OFFSET_PARTOF + PARTOF_LENGTH;
	}

	// Algorithm flags; only the last byte's lowest bit is set.
	private static final byte[] SUPPORTED_ALGORITHMS = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01
	};
	
	/**
	 * Maps each UUID hash to the nonzero authorisation code its association started with. The
	 * concurrent map lets putIfAbsent act as a single check-and-claim, and an entry stays until
	 * removeAuthCode is called.
	 */
	private ConcurrentHashMap<Integer, Long> authCodes =
			new ConcurrentHashMap<Integer, Long>();
		
	final static byte[] networkIv = new byte[MeshSecurity.NETWORK_IV_LENGTH];
	
	MASP(MTL mtlLayer, Handler commandHandler) {
		super(mtlLayer, commandHandler, false);
	}
	
	@Override
	protected StateMachine getStateMachineInstance(int id) {
		// Each unique id gets its own state machine, and all of them share this layer's local
		// handler and the MTL layer.
		return new MaspStateMachine(id, mLocalHandler, mtlLayer);
	}
	
	@Override
	protected int getUniqueTxId(Packet packet) {
		return getUniqueId(packet);
	}

	@Override
	protected int getUniqueRxId(Packet packet) {
		return getUniqueId(packet);
	}
	
	/**
	 * A device inquiry always yields 0. A device id packet yields a hash of its 16-byte UUID, so
	 * it maps to the same id as later packets that carry that hash at bytes 1 to 4. Every other
	 * opcode reads that four-byte hash directly.
	 */
	private int getUniqueId(Packet packet) {
		int result = 0;
		if (packet.getByteField(HEADER.OFFSET_OPCODE) != DEVICE_INQUIRY.OPCODE) {
		    if (packet.getByteField(HEADER.OFFSET_OPCODE) == DEVICE_ID.OPCODE) {
		        final byte[] deviceId = 
		            packet.getArrayField(DEVICE_ID.OFFSET_UUID,
		                                 DEVICE_ID.UUID_LENGTH,
		                                 false);
		        result = MeshSecurity.hashUUID(deviceId, true);
		    } else {
		        result = packet.getIntField(HEADER.OFFSET_UUID_HASH, 
		                                    HEADER.UUID_HASH_LENGTH, 
		                                    false);
		    }
		}
		return result;		
	}
	
	/**
	 * Builds a 15-byte association request for the given UUID hash. It throws before sending if
	 * another association with a nonzero code already holds that hash.
	 */
	protected void associateDevice(int uuidHash, long authorizationCode) 
	        throws AssociationFailedException {
		Packet assRequestPacket = 
				new Packet(Packet.ProtocolId.MASP, ASSOCIATION_REQUEST.LENGTH);

		assRequestPacket.putField(ASSOCIATION_REQUEST.OPCODE, 
								  HEADER.OFFSET_OPCODE);
		assRequestPacket.putField(uuidHash, 
								  HEADER.OFFSET_UUID_HASH, 
								  HEADER.UUID_HASH_LENGTH, 
								  true);
		
		// A code of 0 means none is known: nothing is stored and the AC-known byte is 0. Otherwise
		// the code is claimed in authCodes, and the byte is 1.
		if (authorizationCode != 0) {
		    Long existingAuthCode = authCodes.putIfAbsent(uuidHash, authorizationCode);
		    if (existingAuthCode != null) {
		       throw new AssociationFailedException("Association already in progress with a device with the same authorisation code");
		    }
		    assRequestPacket.putField((byte)0x01, 
		            ASSOCIATION_REQUEST.OFFSET_AC_KNOWN);
		} else {
            assRequestPacket.putField((byte)0x00, 
                    ASSOCIATION_REQUEST.OFFSET_AC_KNOWN);		    
		}
		
		// Copies all eight algorithm flag bytes into bytes 6 to 13.
		assRequestPacket.putField(SUPPORTED_ALGORITHMS,
		                          0,
		                          ASSOCIATION_REQUEST.OFFSET_ALGORITHMS,
		                          ASSOCIATION_REQUEST.ALGORITHMS_LENGTH,
		                          true);

		assRequestPacket.putField((byte)0x00, 
				                  ASSOCIATION_REQUEST.OFFSET_MSN);

		// The ASSOCIATION_RESPONSE opcode is passed along with the packet as the reply that goes
		// with this request.
		sendPacket(assRequestPacket, ASSOCIATION_RESPONSE.OPCODE);
	}
	
	/**
	 * Returns 0 when no code is stored, which matches the meaning of 0 in associateDevice.
	 */
	protected long getAuthCode(int uuidHash) {
	    final Long authCode = authCodes.get(uuidHash);
	    if (authCode == null) {
	        return 0;
	    } else {
	        return authCode;
	    }
	}
	
	protected void removeAuthCode(int uuidHash) {
	    authCodes.remove(uuidHash);
	}

	// Placeholder; fill in the 25-byte key.
	private static final byte[] XOR_KEY = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00};
	
	/**
	 * XORs byte i with XOR_KEY[i]. Any byte past the key's end reuses the key's last byte, so in a
	 * 30-byte array bytes 25 to 29 all use XOR_KEY[24]. XOR undoes itself, so this one routine
	 * serves both directions.
	 */
	private void xorBytes(byte[] data) {
	    
	    for (int i = 0; i < data.length; i++) {
	        int index;
	        if (i < XOR_KEY.length) {
	            index = i;
	        } else {
	            index = XOR_KEY.length - 1;
	        }
	        data[i] = (byte)(data[i] ^ XOR_KEY[index]);
	    }
	}
	
	@Override
	protected byte[] encryptPacket(byte[] data) {
	    // Works on a copy, so the caller's packet data is left unchanged, unlike decryptPacket,
	    // which changes its array in place.
	    byte[] encryptedData = new byte[data.length];
	    System.arraycopy(data, 0, encryptedData, 0, encryptedData.length);
	    xorBytes(encryptedData);
	    return encryptedData;
	}
	
	// Decrypt packet in-place
	@Override
	protected void decryptPacket(byte[] data) {
	    xorBytes(data);
	}
}
