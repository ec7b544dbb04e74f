/*
 * Sits between the bearer and the MASP and MCP layers. A background thread drains a bounded queue
 * and, for each packet, encrypts the payload with its layer, adds an HMAC and appends a trailer
 * byte. On receive, it drops packets whose HMAC is already in a 100-entry history. It then tells
 * MCP and MASP packets apart by which key's HMAC matches, checks and decrypts the body, and passes
 * it up. The constructor stores both HMAC keys and the DH keys before it builds and starts the two
 * layers.
 */
package com.calterex.mesh;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;

final class MTL extends ProtocolLayer {
	private Handler messageHandler = null;
	private Bearer bearer;

    private MCP mcpLayer;
    private MASP maspLayer;
    /**
     * Holds at most 10 packets, so transmitPacket blocks once that many are waiting.
     */
    private ArrayBlockingQueue<Packet> txQueue = new ArrayBlockingQueue<Packet>(10);
    /**
     * Acts as a FIFO of recent HMAC values, because LinkedHashSet iterates in insertion order.
     */
    private LinkedHashSet<Long> packetHistory = new LinkedHashSet<Long>(PACKET_HISTORY_SIZE);

	private static final String TAG = "Mesh:MTL";	
	private static final String NETWORK_KEY_PHRASE = "NETWORK_KEY_HERE";
	private static final int PACKET_HISTORY_SIZE = 100;
	
	/**
	 * Covers the 8-byte HMAC plus one trailing byte that follows each packet body on the bearer.
	 */
	private static final int HEADER_SIZE = 9;

	static final int HMAC_SIZE = 8;
	
	MTL(Handler commandHandler) {
		
		// Kick off transmit thread.
		Runnable txThread = new Runnable() {

			@Override
			public void run() {
				// Transmit all packets received in
				// the transmit queue until interrupted.
				while (!Thread.currentThread().isInterrupted()) {
				    
				    try {
				        // Waits until a packet arrives, and ends the thread once the wait is
				        // interrupted.
				        Packet pkt = txQueue.take();
				        processPacketFromAbove(pkt);
				    } catch (InterruptedException e) {
				        break;
				    }
				}
			}
		};
		(new Thread(txThread)).start();
		
		this.messageHandler = commandHandler;
		
		// Both keys are stored under the names later passed to calcPacketHmac and getHmacKey, so
		// this must happen before any packet is sent or received.
		MeshSecurity.storeHmacKey("MASPKEY", "", "\0MASP");
		MeshSecurity.storeHmacKey("NETKEY", NETWORK_KEY_PHRASE, "\0MCP");
		
		MeshSecurity.generateDhKeys();
		
		maspLayer = new MASP(this, messageHandler);
		mcpLayer = new MCP(this, messageHandler);
		maspLayer.start();
		mcpLayer.start();
	}
	
	void transmitPacket(Packet outgoingPacket) {
	    try {
	        if (txQueue != null) {
	            txQueue.put(outgoingPacket);
	        }
	    } catch (InterruptedException e) {
	        // Puts the interrupt flag back so the caller can still see it; the packet is not
	        // queued.
	        Thread.currentThread().interrupt();
	    }
	}

	void setBearer(Bearer bearer) {
		this.bearer  = bearer;
	}

	Bearer getBearer() {
		return bearer;
	}

	/**
	 * When the history already holds 100 entries, the oldest one is evicted first, which keeps the
	 * size at 100.
	 */
	private synchronized void addSeenPacket(long hmac) {
	    if (packetHistory.size() >= PACKET_HISTORY_SIZE) {
	        Long first = packetHistory.iterator().next();
	        packetHistory.remove(first);
	        packetHistory.add(hmac);
	    } else {
	        packetHistory.add(hmac);
	    }
	}

	    
	synchronized void resetHistory() {
	    packetHistory.clear();
	}
	
	@Override
	void processPacket(Packet packet) {
	    if (!bearer.restartScan()) Log.d(TAG, "Failed to start scan");
		Packet result;
		// Example: 24 bytes received give a 15-byte body, with the HMAC at bytes 15 to 22 and byte
		// 23 ignored.
		final int bodyLength = packet.getDataLength() - HEADER_SIZE;
		if (bodyLength > 0) {
			byte[] body = packet.getArrayField(0, bodyLength, false);
			long hmacVal =               
			        packet.getLongField(body.length, 
			                            HMAC_SIZE, 
			                            false);
			// The HMAC is recorded before it is verified, so a later copy is dropped even if this
			// packet matches no key. Packets this node sent are in the history too, so their
			// echoes are dropped.
			synchronized (this) {
				if (packetHistory.contains(hmacVal)) {
				    return;
				} else {
				    addSeenPacket(hmacVal);
				}
			}
			byte[] hmac = packet.getArrayField(body.length,
									 		   HMAC_SIZE,
									 		   false);

			final byte[] calculatedMcpHmac =
					    MeshSecurity.calcPacketHmac("NETKEY", body);
			if (calculatedMcpHmac != null  
			        && Arrays.equals(hmac, calculatedMcpHmac)) {
				// Length and sequence number are checked on the body before it is decrypted.
				if (body.length < MCP.MIN_PACKET_SIZE) {
					Log.e(TAG, "Bad MCP packet received. Length is too short (length= "
							+ body.length + ")");
					return;
				}
				if (!mcpLayer.isSqnValid(body)) return;
				try {
                    mcpLayer.decryptPacket(body);
                } catch (CryptoFailedException e) {
                    Log.e(TAG, "Failed to decrypt MCP packet. Dropped.");
                    return;
                }
				result = new Packet(Packet.ProtocolId.MCP, body);
				mcpLayer.processReceivedPacket(result);
			} else {
				// When neither key's HMAC matches, the packet is silently discarded.
				final byte[] calculatedMaspHmac =
					    MeshSecurity.calcPacketHmac("MASPKEY", body);
				if (calculatedMaspHmac != null  
				        && Arrays.equals(hmac, calculatedMaspHmac)) {
					maspLayer.decryptPacket(body);
					result = new Packet(Packet.ProtocolId.MASP, body);
					maspLayer.processReceivedPacket(result);
				} 
			}
		}
	}

	void processPacketFromAbove(Packet packet) {
	    byte[] encryptedData = null;
	    byte[] hmac = null;
		if (packet.getProtocolId() == Packet.ProtocolId.MASP) {
		    encryptedData = 
		            maspLayer.encryptPacket(packet.getRawData());
		    if (encryptedData != null) {
		        hmac = MeshSecurity.calcPacketHmac("MASPKEY", encryptedData);
		    }
		} else if (packet.getProtocolId() == Packet.ProtocolId.MCP) {
		    try {
		        encryptedData = mcpLayer.encryptPacket(packet.getRawData());
		    } catch (CryptoFailedException e) {
		    }
		    if (encryptedData != null) {
		        hmac = MeshSecurity.calcPacketHmac("NETKEY", encryptedData);
		    }
		} 
		
	    if (encryptedData == null) {
	        Log.e(TAG, "Encryption failed! Packet not sent.");
	        return;
        } 
	        
	    // The HMAC is computed over the encrypted bytes, which mirrors the receive side, where it
	    // is checked before decryption. Example: a 15-byte MASP packet becomes 24 bytes.
	    byte[] outgoingPacketData = 
	            new byte[encryptedData.length + HEADER_SIZE];
        
        // Recording its own HMAC makes this node ignore the packet if the mesh sends it back.
        addSeenPacket(Utils.extractLongField(hmac, 0, HMAC_SIZE, false));
	    
	    System.arraycopy(encryptedData, 0, 
	                     outgoingPacketData, 0, encryptedData.length);
	    System.arraycopy(hmac, 0, 
	                     outgoingPacketData, encryptedData.length, HMAC_SIZE);
	    
	    
	    // Fills the trailing byte that processPacket skips on receive.
	    outgoingPacketData[outgoingPacketData.length - 1] = (byte)0xFF;
	    bearer.sendPacket(outgoingPacketData);
	}

	MCP getMCP() {
		return mcpLayer;		
	}
	
	MASP getMASP() {
		return maspLayer;
	}
}
