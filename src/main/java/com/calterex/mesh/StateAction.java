package com.calterex.mesh;

/**
 * An action in a state flow.
 *
 */
abstract class StateAction {
	/**
	 * Returns either a response or request packet for the caller's state.
	 *
	 * @param packet Rx packet
	 * @return A response or request packet, depending on the caller's state.
	 */
	protected abstract Packet process(Packet packet);
}
