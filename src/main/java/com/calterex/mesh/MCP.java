/*
 * Carries MCP, the mesh control protocol: it stamps each packet with a 24-bit sequence number, a
 * source address, a destination address and an opcode, and it hands out device addresses and
 * transaction ids from atomic counters. Transmit ids come from destination addresses and receive
 * ids from source addresses, except for opcodes 5 and 10, which use a field in the body. MTL
 * encrypts and decrypts packets through the NETKEY key. MTL also calls isSqnValid on each received
 * body to drop replayed or far-jumping sequence numbers for each source.
 */
package com.calterex.mesh;

import android.os.Handler;
import android.util.SparseArray;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

final class MCP extends UpperProtocolLayer {
	protected static final int BROADCAST_ADDR = 0x0000;
	protected static final int LOCAL_ADDR = 0x8000;

	protected static final int DEVICE_ADDR_BASE = 0x8000;
	protected static final int GROUP_ADDR_BASE  = 0x0000;
	
	private static final String TAG = "Mesh:MCP";	
	
	/**
	 * Starts at LOCAL_ADDR (0x8000), so the first getNextDeviceId returns 0x8001.
	 */
	private AtomicInteger lastAddress = new AtomicInteger(LOCAL_ADDR);
	private AtomicInteger nextSequence = new AtomicInteger(0);
	private AtomicInteger nextTid = new AtomicInteger(0);
	/**
	 * Holds the last accepted sequence number for each source address, and is read and updated
	 * only by isSqnValid.
	 */
	private SparseArray<Long> receivedSqns = new SparseArray<Long>();
	
	final static byte[] networkIv = new byte[MeshSecurity.NETWORK_IV_LENGTH];
	
	MCP(MTL mtlLayer, Handler commandHandler) {
		super(mtlLayer, commandHandler, true);
		// Start sequence numbers at a random value.
        nextSequence.set(new SecureRandom().nextInt() & (int)MAX_SQN);
	}
	
	/**
	 * Factory method to create MCP specific instance of
	 * StateMachine.
	 * 
	 * @return MCP specific instance of StateMachine.
	 */
	@Override
	protected StateMachine getStateMachineInstance(int id) {
		return new McpStateMachine(id, mLocalHandler, mtlLayer);
	}

	@Override
	protected int getUniqueTxId(Packet packet) {
		// Check for communication with special address
		int result = getSpecialId(packet);
		if (result == 0) {
			result =
					packet.getIntField(HEADER.OFFSET_DST_ADDR,
							HEADER.DST_ADDR_LENGTH, 
							true);
		}
		return result;
	}

	@Override
	protected int getUniqueRxId(Packet packet) {
		// Check for communication with special address
		int result = getSpecialId(packet);

		if (result == 0) {     
			result =
					packet.getIntField(HEADER.OFFSET_SRC_ADDR,
							HEADER.SRC_ADDR_LENGTH, 
							true);
		}
		return result;
	}
	
	int getNextDeviceId() {
		return lastAddress.incrementAndGet();		
	}

	/**
	 * Stores one less than the value given, so the next getNextDeviceId returns exactly nextId.
	 */
	void setNextDeviceId(int nextId) {
		lastAddress.set(nextId - 1);
	}

	/**
	 * Masking also covers int overflow of the counter; for example, a counter of 0x1000005 gives
	 * sequence number 5.
	 */
	long getNextSequenceNo() {
		// Keep only the low 24 bits of the sequence number.
		return nextSequence.incrementAndGet() & MAX_SQN;
	}
	

	/**
	 * Wraps every 256 calls: a counter of 256 gives tid 0.
	 */
	byte getNextTid() {
		return (byte) (nextTid.incrementAndGet() & 0xFF);
	}
	
	/**
	 * Each call uses up one sequence number. The header fills bytes 0 to 7 in the order sequence
	 * number, source, destination, opcode, and parameters are left for the caller from byte 8.
	 */
	Packet makeMcpPacket(int length, byte opcode, int source, int destination) {
		Packet result = new Packet(Packet.ProtocolId.MCP, length);
		
		result.putField(getNextSequenceNo(), 
						HEADER.OFFSET_SQN, 
						HEADER.SQN_LENGTH, 
						true);
		result.putField(source, 
						HEADER.OFFSET_SRC_ADDR, 
						HEADER.SRC_ADDR_LENGTH, 
						true);
		result.putField(destination, 
						HEADER.OFFSET_DST_ADDR, 
						HEADER.DST_ADDR_LENGTH, 
						true);
		result.putField(opcode, 
						HEADER.OFFSET_OPCODE);
		return result;
	}
	
	// Packets with opcode 10 or 5 are identified by the 4-byte field at offset 12.
	private int getSpecialId(Packet packet) {
		int result = 0;
		// A result of 0 tells the callers to use an address instead.
		if (packet.getByteField(HEADER.OFFSET_OPCODE) == 10) {
			result = packet.getIntField(12, 
										4, 
										false);
		}
		else if (packet.getByteField(HEADER.OFFSET_OPCODE) == 5) {
			result = packet.getIntField(12, 
										4, 
										false);
		}
		return result;
	}
	
    /**
     * 8 bytes: a packet shorter than the header cannot be parsed.
     */
    static final int MIN_PACKET_SIZE = HEADER.LENGTH;
	
	static final byte OPCODE_TYPE_MASK = (byte)0x80;
	
	static final long SQN_OVERFLOW_MASK = 0xFF000000L;
	static final int MAX_SQN_INCREMENT = 100;
	static final long MAX_SQN = 0xFFFFFF;
	
	static final int MAX_TTL = 255;
	
    final static class HEADER {
        public static final int SQN_LENGTH = 3;
        public static final int SRC_ADDR_LENGTH = 2;
        public static final int DST_ADDR_LENGTH = 2;
        public static final int OPCODE_LENGTH = 1;
    
        public static final int LENGTH = SQN_LENGTH
                                       + SRC_ADDR_LENGTH
                                       + DST_ADDR_LENGTH
                                       + OPCODE_LENGTH;
                
        public static final int OFFSET_SQN = 0;
        public static final int OFFSET_SRC_ADDR = OFFSET_SQN  + SQN_LENGTH;
        public static final int OFFSET_DST_ADDR = OFFSET_SRC_ADDR + SRC_ADDR_LENGTH;
        public static final int OFFSET_OPCODE = OFFSET_DST_ADDR + DST_ADDR_LENGTH;
        public static final int OFFSET_PARAMS = OFFSET_OPCODE + OPCODE_LENGTH;
    }

    @Override
    protected byte[] encryptPacket(byte[] data) throws CryptoFailedException {
        byte[] key = MeshSecurity.getHmacKey("NETKEY");
        return AesCtrMcp.encryptMCP(data, key);
    }
    
    // Decrypt packet in-place
    @Override
    protected void decryptPacket(byte[] data)
            throws CryptoFailedException {
        byte[] key = MeshSecurity.getHmacKey("NETKEY");
        byte[] decryptedData = AesCtrMcp.decryptMCP(data, key);
        // Copies back only data.length bytes, so the caller's array keeps its size.
        System.arraycopy(decryptedData, 0, data, 0, data.length);
    }
    
    /**
     * Accepts a sequence number that is 1 to 100 ahead of the last one from the same source,
     * counted modulo 2^24. A repeat (difference 0) is rejected, and so is a jump of more than 100.
     * A rejected number leaves the stored value as it was. The first packet from a source is
     * always accepted.
     */
    boolean isSqnValid(byte[] data) {
        long receivedSqn = Utils.extractLongField(data, HEADER.OFFSET_SQN, HEADER.SQN_LENGTH, true);
        int srcAddr = Utils.extractIntField(data, HEADER.OFFSET_SRC_ADDR, HEADER.SRC_ADDR_LENGTH, true);

        boolean result = true;
        
        // Sequence numbers from BROADCAST_ADDR are not tracked.
        if (srcAddr != MCP.BROADCAST_ADDR) {

            Long existingSqn = receivedSqns.get(srcAddr);
            if (existingSqn != null) {
                long diff = receivedSqn - existingSqn;
                
                // If the received sqn is smaller it might just have wrapped around.
                if (diff < 0) {
                    // Wraparound example: stored 0xFFFFFE and received 0x000002 give 2 - 16777214
                    // + 16777216 = 4, which is accepted.
                    diff += (MCP.MAX_SQN + 1);
                }
                
                if ((diff > MCP.MAX_SQN_INCREMENT) || (diff < 1)) {
                    result = false;
                } else {
                    // Update the received sqn
                    receivedSqns.put(srcAddr, receivedSqn);
                }
            } else {
                // Update the received sqn
                receivedSqns.put(srcAddr, receivedSqn);
            }
        }
        return result;
    }
	
}
