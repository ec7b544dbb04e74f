/*
 * Holds the shared send and receive logic for the layers above the MTL. An outgoing packet either
 * goes straight to the MTL or starts a transaction on the state machine keyed by getUniqueTxId. An
 * incoming packet goes to the machine keyed by getUniqueRxId, created on first use. Encryption, id
 * choice and machine creation are left to subclasses.
 */
package com.calterex.mesh;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

/**
 * A protocol layer above the MTL (MASP or MCP). It keeps one transaction state machine per peer,
 * sends packets through the MTL and hands received packets to the peer's machine.
 */
abstract class UpperProtocolLayer {
	private static final String TAG = "Mesh:UpperProtocolLayer";

	protected MTL mtlLayer;
	protected Handler mLocalHandler;

	/** Whether received packets are also handed to the client through McpMessageProcessor. */
	private final boolean mUseMessageProcessor;

	/**
	 * Maps a peer id to its machine. It is filled lazily by getStateMachine and never emptied, so
	 * each peer keeps one machine for the layer's life.
	 */
	private final SparseArray<StateMachine> mStateMachines = new SparseArray<StateMachine>();

	UpperProtocolLayer(MTL mtlLayer, Handler commandHandler, boolean useMessageProcessor) {
		this.mtlLayer = mtlLayer;
		this.mLocalHandler = commandHandler;
		mUseMessageProcessor = useMessageProcessor;
	}

	/**
	 * Called once both layers exist. The state machines' resend timers run on mLocalHandler, so
	 * there is nothing else to start.
	 */
	void start() {
	}

	protected abstract StateMachine getStateMachineInstance(int id);

	protected abstract int getUniqueTxId(Packet packet);

	protected abstract int getUniqueRxId(Packet packet);

	protected abstract byte[] encryptPacket(byte[] data) throws CryptoFailedException;

	protected abstract void decryptPacket(byte[] data) throws CryptoFailedException;

	/**
	 * Synchronized so that two threads meeting the same new id share one machine instead of each
	 * creating one.
	 */
	private synchronized StateMachine getStateMachine(int id) {
		StateMachine machine = mStateMachines.get(id);
		if (machine == null) {
			machine = getStateMachineInstance(id);
			mStateMachines.put(id, machine);
		}
		return machine;
	}

	/**
	 * Sends a packet.
	 *
	 * @param state 0 to send the packet once with no answer awaited, else the state the peer's
	 *            machine enters to wait for the answer.
	 */
	void sendPacket(Packet packet, int state) {
		if (state == 0) {
			mtlLayer.transmitPacket(packet);
		} else {
			getStateMachine(getUniqueTxId(packet)).startTransaction(packet, state,
					StateMachine.NO_EVENT, (byte) 0);
		}
	}

	/**
	 * Sends a packet and waits for one response with the given opcode (and sub code, for opcodes
	 * with the top bit set).
	 */
	void sendPacketSingleResponse(Packet packet, byte opcode, byte subCode) {
		int event = opcode & 0xFF;
		if ((opcode & MCP.OPCODE_TYPE_MASK) != 0) {
			// Opcodes flagged by OPCODE_TYPE_MASK carry a sub code, so the event joins both: if
			// 0x8A is flagged, sub code 0x02 gives 0x8A02. An unflagged opcode such as 0x0C stays
			// 12.
			event = event << 8 | (subCode & 0xFF);
		}
		// State 0 keeps the machine in its current state while it waits.
		getStateMachine(getUniqueTxId(packet)).startTransaction(packet, 0, event, opcode);
	}

	/**
	 * Hands a received packet to its peer's machine and, for MCP, to the client.
	 */
	void processReceivedPacket(Packet packet) {
		try {
			StateMachine machine = getStateMachine(getUniqueRxId(packet));
			// The machine runs first, so a matching answer has already ended its transaction
			// before the client is told of the packet.
			machine.processPacket(packet);
			if (mUseMessageProcessor) {
				McpMessageProcessor.processEvent(machine.getEvent(packet), mLocalHandler, packet);
			}
		} catch (RuntimeException e) {
			// A runtime exception from either step drops only this packet, so later packets are
			// still received.
			Log.e(TAG, "Received packet dropped.", e);
		}
	}
}
