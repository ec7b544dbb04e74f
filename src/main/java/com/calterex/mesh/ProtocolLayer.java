package com.calterex.mesh;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A base class for Mesh protocol layers.
 */
abstract class ProtocolLayer {

	/** The size of the queue used to process incoming messages. */
	protected static final int QUEUE_SIZE = 10;
	/** The queue used to process incoming messages. */
	private ArrayBlockingQueue<Packet> rxQueue = new ArrayBlockingQueue<Packet>(QUEUE_SIZE);

	/**
	 * Constructor - creates a thread for processing packets received by the
	 * layer.
	 */
	ProtocolLayer() {
		// One thread per layer takes packets in arrival order, so processPacket never runs
		// concurrently within a layer. It runs only once a packet has been queued.
		Runnable rxThread = new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Packet packet = rxQueue.take();
						processPacket(packet);
					} catch (InterruptedException e) {
					    break;
					}
				}
			}
		};

		(new Thread(rxThread)).start();
	}

	/**
	 * Adds a packet to the Rx queue. It will be processed in order.
	 * @param packet The packet to add.
	 */
	void queuePacket(Packet packet) {
		try {
			if (rxQueue != null) {
				// Blocks while all QUEUE_SIZE slots are full. If the caller is interrupted
				// meanwhile, the packet is not queued.
				rxQueue.put(packet);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Processes an incoming packet.
	 * Implemented by all derived classes.
	 * @param packet The packet to process.
	 */
	abstract void processPacket(Packet packet);
}
