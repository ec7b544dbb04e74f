/*
 * Runs one peer's request-and-answer transactions. startTransaction either begins at once or
 * queues behind the outstanding packet. begin sets the state and expected event, and transmit
 * sends a copy and arms the resend timer on the client handler. processPacket ends the transaction
 * when the packet's event matches; otherwise it runs the current state's action, whose reply is
 * transmitted and resent like a request. Each timer tick spends one send attempt; at none left,
 * the timeout is reported, the machine returns to its initial state and the next queued
 * transaction starts.
 */
package com.calterex.mesh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayDeque;

/**
 * The transaction state machine of one peer. A transaction is a packet sent that waits either for
 * a state flow to end (MASP) or for a single response (MCP). The packet is resent until it is
 * answered; when all its send attempts are used, the transaction times out. Transactions started
 * while one is running wait their turn.
 */
abstract class StateMachine {
	private static final String TAG = "Mesh:StateMachine";

	/** Time between two sends of an unanswered packet. */
	static final long RESEND_INTERVAL_MS = 1000;

	/** No single response is awaited. */
	static final int NO_EVENT = -1;

	private final int mInitialState;
	private final int mId;
	private final Handler mClientHandler;
	private final MTL mTransport;
	/**
	 * Maps each state id to its actions; subclasses fill it through addTransactionState.
	 */
	private final SparseArray<TransactionState> mStates = new SparseArray<TransactionState>();
	/**
	 * Transactions started while one was outstanding wait here in order and start only from
	 * transactionComplete.
	 */
	private final ArrayDeque<Transaction> mPending = new ArrayDeque<Transaction>();

	private int mState;
	/**
	 * The packet the resend timer sends again; null when nothing awaits an answer.
	 */
	private Packet mOutstanding;
	private int mExpectedEvent = NO_EVENT;
	private byte mExpectedOpcode;

	private final Runnable mResendTask = new Runnable() {
		@Override
		public void run() {
			onResendTimer();
		}
	};

	/** A transaction waiting for the running one to end. */
	private static final class Transaction {
		final Packet packet;
		final int state;
		final int expectedEvent;
		final byte expectedOpcode;

		Transaction(Packet packet, int state, int expectedEvent, byte expectedOpcode) {
			this.packet = packet;
			this.state = state;
			this.expectedEvent = expectedEvent;
			this.expectedOpcode = expectedOpcode;
		}
	}

	StateMachine(int initialState, int id, Handler clientHandler, MTL transport) {
		mInitialState = initialState;
		mState = initialState;
		mId = id;
		mClientHandler = clientHandler;
		mTransport = transport;
	}

	protected abstract int getEvent(Packet packet);

	/**
	 * Changes a packet before it is sent again.
	 */
	protected void modifyPacketForResend(Packet packet) {
	}

	/**
	 * Called when a transaction used all its send attempts without an answer.
	 */
	protected void onTransactionTimeout() {
		Message msg = Message.obtain(getClientHandler(), MeshService.MESSAGE_MCP_TIMEOUT);
		Bundle b = new Bundle();
		// Masked to 0-255, so an opcode such as (byte) 0x8A is reported as 138, not -118.
		b.putInt(MeshService.EXTRA_EXPECTED_OPCODE, mExpectedOpcode & 0xFF);
		msg.setData(b);
		msg.sendToTarget();
	}

	protected void addTransactionState(int id, TransactionState state) {
		mStates.put(id, state);
	}

	protected synchronized void setState(int id) {
		mState = id;
	}

	protected MTL getTransport() {
		return mTransport;
	}

	protected Handler getClientHandler() {
		return mClientHandler;
	}

	/**
	 * Ends the running transaction, if any, and starts the next one waiting.
	 */
	protected synchronized void transactionComplete() {
		// Cancels the pending resend first, so a timer that fires later finds nothing outstanding.
		mClientHandler.removeCallbacks(mResendTask);
		mOutstanding = null;
		mExpectedEvent = NO_EVENT;
		// Returns to the initial state, whatever state the transaction had entered.
		mState = mInitialState;
		Transaction next = mPending.poll();
		if (next != null) {
			begin(next);
		}
	}

	/**
	 * Sends a packet that waits for an answer.
	 *
	 * @param state The state to enter, or 0 to stay in the current one.
	 * @param expectedEvent The event that ends the transaction, or NO_EVENT if its actions end it.
	 * @param expectedOpcode The opcode of the awaited response, reported if it times out.
	 */
	synchronized void startTransaction(Packet packet, int state, int expectedEvent, byte expectedOpcode) {
		Transaction transaction = new Transaction(packet, state, expectedEvent, expectedOpcode);
		if (mOutstanding != null) {
			mPending.add(transaction);
		} else {
			begin(transaction);
		}
	}

	private void begin(Transaction transaction) {
		// State 0 keeps the current state; single-response sends use it.
		if (transaction.state != 0) {
			mState = transaction.state;
		}
		mExpectedEvent = transaction.expectedEvent;
		mExpectedOpcode = transaction.expectedOpcode;
		transmit(transaction.packet);
	}

	private void transmit(Packet packet) {
		mOutstanding = packet;
		// A copy goes out, so that a resend changing the packet cannot alter one still queued.
		mTransport.transmitPacket(new Packet(packet.getProtocolId(), packet.getRawData()));
		// Removing before posting keeps one timer per machine, so each send restarts the
		// one-second wait.
		mClientHandler.removeCallbacks(mResendTask);
		mClientHandler.postDelayed(mResendTask, RESEND_INTERVAL_MS);
	}

	/**
	 * Handles a packet received from this machine's peer.
	 */
	synchronized void processPacket(Packet packet) {
		int event = getEvent(packet);
		// This check comes before the state's actions, so a matching answer ends the transaction
		// without running any action for it.
		if (mOutstanding != null && event == mExpectedEvent) {
			transactionComplete();
			return;
		}
		TransactionState state = mStates.get(mState);
		StateAction action = state == null ? null : state.getAction(event);
		if (action == null) {
			Log.d(TAG, "Peer " + mId + ": no action for event " + event
					+ (state == null ? "" : " in " + state.getName()));
			return;
		}
		Packet response = action.process(packet);
		// An action's reply becomes the outstanding packet and is resent until answered, like a
		// request.
		if (response != null) {
			transmit(response);
		}
	}

	private synchronized void onResendTimer() {
		if (mOutstanding == null) {
			return;
		}
		// The count lives on the packet object, so it carries across resends. For example, results
		// 2, 1, 0 give two resends and then a timeout, three seconds after the first send.
		if (mOutstanding.decrementSendAttempts() > 0) {
			// Subclasses may change the packet here, before it is copied and sent again.
			modifyPacketForResend(mOutstanding);
			transmit(mOutstanding);
		} else {
			// The timeout is reported first, because transactionComplete may begin the next queued
			// transaction and overwrite mExpectedOpcode.
			onTransactionTimeout();
			transactionComplete();
		}
	}
}
