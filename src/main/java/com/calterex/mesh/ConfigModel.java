/*
 * Builds Config model requests as MCP packets with fixed field offsets. requestInfo writes the
 * info type's ordinal and a fresh TID, then waits for one INFO reply. resetDevice sends a bare
 * eight-byte packet once, with no answer awaited.
 */
package com.calterex.mesh;

/**
 * Config model
 */
public final class ConfigModel {
	/**
	 * Request layout: the info type at byte 8 and the TID at byte 9, ten bytes in all. The bytes
	 * before 8 are left to makeMcpPacket.
	 */
	protected static final class GET_INFO {
		public final static byte OPCODE = 0x0B;
		public final static int OFFSET_INFO = 8;
		public final static int OFFSET_TID = 9;
		public final static int LENGTH = 10;
	}

	protected static final class INFO {
		/** The reply: the info type at byte 8 and its 64-bit value at bytes 9-16. */
		public final static byte OPCODE = 0x0C;
		public final static int OFFSET_INFO = 8;
		public final static int OFFSET_INFORMATION = 9;
		public final static int LENGTH = 17;
	}

	protected static final class RESET_DEVICE {
		/** No reply: a reset device forgets its association and announces itself again. */
		public final static byte OPCODE = 0x03;
		public final static int LENGTH = 8;
	}

	/**
	 * Information that a device can be asked for. The ordinal is the value sent on the wire, so
	 * the constants must not be reordered.
	 */
	public enum DeviceInfo {
		/** The low 64 bits of the mask of models the device supports. */
		MODEL_LOW
	}

	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Config model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	ConfigModel(MCP mcp) {
		mcpLayer = mcp;
	}

	/**
	 * Request information from a device. The reply gives MESSAGE_CONFIG_DEVICE_INFO.
	 *
	 * @param info The information wanted.
	 * @param deviceId Device to address packet to.
	 */
	public void requestInfo(ConfigModel.DeviceInfo info, int deviceId) {
		Packet request = mcpLayer.makeMcpPacket(GET_INFO.LENGTH, GET_INFO.OPCODE, MCP.LOCAL_ADDR, deviceId);
		// The cast keeps the low 8 bits of the ordinal, so MODEL_LOW goes out as 0.
		request.putField((byte) info.ordinal(), GET_INFO.OFFSET_INFO);
		request.putField(mcpLayer.getNextTid(), GET_INFO.OFFSET_TID);
		// The sub code is 0 because INFO has none. The transaction ends when a reply matching
		// INFO.OPCODE arrives or when its resends run out.
		mcpLayer.sendPacketSingleResponse(request, INFO.OPCODE, (byte) 0);
	}

	/**
	 * Reset a device to its unassociated state.
	 *
	 * @param deviceId Device to address packet to.
	 */
	public void resetDevice(int deviceId) {
		Packet request = mcpLayer.makeMcpPacket(RESET_DEVICE.LENGTH, RESET_DEVICE.OPCODE, MCP.LOCAL_ADDR, deviceId);
		// State 0 sends the packet once through the MTL with no state machine, so a lost reset is
		// never retried.
		mcpLayer.sendPacket(request, 0);
	}
}
