/*
 * Abstract transport between the MTL and the mesh. A subclass sends frames out through sendPacket
 * and passes each incoming frame to frameReceived, which wraps it as an MTL packet and queues it
 * on the MTL.
 */
package com.calterex.mesh;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

/**
 * The transport that carries MTL frames to and from the mesh. A frame is the MTL body, its HMAC
 * and a TTL byte.
 */
abstract class Bearer {
	private final MTL mMtl;

	Bearer(MTL mtl) {
		mMtl = mtl;
		// Registering here links the bearer and the MTL both ways as soon as a bearer exists, so
		// no subclass has to do it.
		mtl.setBearer(this);
	}

	/**
	 * Hands a frame received from the mesh to the MTL.
	 */
	protected void frameReceived(byte[] frame) {
		mMtl.queuePacket(new Packet(Packet.ProtocolId.MTL, frame));
	}

	/**
	 * Connects to the bridge device. MeshService.MESSAGE_LE_CONNECTED and
	 * MESSAGE_LE_DISCONNECTED go to the client handler.
	 */
	abstract void connect(Handler clientHandler, Context context, BluetoothDevice bridgeDevice);

	abstract void closeConnection();

	abstract void setScanEnabled(boolean enable);

	/**
	 * Restarts a running scan.
	 *
	 * @return false if the scan could not be started again.
	 */
	abstract boolean restartScan();

	/**
	 * Sends a frame. Never throws: a frame that cannot be sent is dropped.
	 */
	abstract void sendPacket(byte[] frame);
}
