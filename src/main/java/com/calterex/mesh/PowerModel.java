package com.calterex.mesh;

public final class PowerModel {
	protected static final class STATE_NO_ACK {
		/**
		 * All power messages share opcode 0x89, and the sub code at byte 8 selects the operation.
		 * Acknowledged variants add a TID byte after the payload, so each is one byte longer than
		 * its no-ack twin.
		 */
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x06;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_STATE = 9;
		public final static int LENGTH = 10;
	}

	protected static final class STATE {
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x05;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_STATE = 9;
		public final static int OFFSET_TID = 10;
		public final static int LENGTH = 11;
	}

	protected static final class GET_STATE {
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x04;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_TID = 9;
		public final static int LENGTH = 10;
	}

	protected static final class SET_STATE {
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x01;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_STATE = 9;
		public final static int OFFSET_TID = 10;
		public final static int LENGTH = 11;
	}

	protected static final class SET_STATE_NO_ACK {
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x00;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_STATE = 9;
		public final static int LENGTH = 10;
	}

	protected static final class TOGGLE_STATE {
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x03;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_TID = 9;
		public final static int LENGTH = 10;
	}

	protected static final class TOGGLE_STATE_NO_ACK {
		public final static byte OPCODE = (byte) 0x89;

		public final static byte SUB_CODE = 0x02;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int LENGTH = 9;
	}

	/** The fixed model number for power. */
	public final static int MODEL_NUMBER = 19;

	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Power model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	PowerModel(MCP mcp) {
		mcpLayer = mcp;

	}

	public enum PowerState {
		/**
		 * The ordinal is the value sent on the wire (OFF 0, ON 1, STANDBY 2), so the constants
		 * must not be reordered.
		 */
		OFF, ON, STANDBY
	}

	/**
	 * Set power state.
	 *
	 * @param state New power state
	 * @param deviceId Device to address packet to.
	 */
	public void setPowerState(PowerModel.PowerState state, int deviceId) {
		Packet packet;

		// Uses the no-ack form, so no TID is written. The packet goes through sendPacket rather
		// than sendPacketSingleResponse, and no reply is awaited.
		packet = mcpLayer.makeMcpPacket(SET_STATE_NO_ACK.LENGTH, SET_STATE_NO_ACK.OPCODE,
				MCP.LOCAL_ADDR, deviceId);

		// Write in no-ack subcode
		packet.putField(SET_STATE_NO_ACK.SUB_CODE, SET_STATE_NO_ACK.OFFSET_SUB_CODE);

		packet.putField((byte) state.ordinal(), SET_STATE_NO_ACK.OFFSET_STATE);

		// Send Packet
		mcpLayer.sendPacket(packet, 0);
	}

	/**
	 * Request the power model state from device.
	 *
	 * @param index ID of the state to request
	 * @param deviceId Device to address packet to.
	 */
	public void requestState(byte index, int deviceId) {
		Packet request = mcpLayer.makeMcpPacket(GET_STATE.LENGTH, GET_STATE.OPCODE,
				MCP.LOCAL_ADDR, deviceId);
		request.putField(GET_STATE.SUB_CODE, GET_STATE.OFFSET_SUB_CODE);

		// Get transaction ID
		request.putField(mcpLayer.getNextTid(), GET_STATE.OFFSET_TID);
		// The reply to GET_STATE is a STATE message with sub code 0x05, so that pair is awaited
		// rather than GET_STATE's own.
		mcpLayer.sendPacketSingleResponse(request, STATE.OPCODE, STATE.SUB_CODE);
	}
}
