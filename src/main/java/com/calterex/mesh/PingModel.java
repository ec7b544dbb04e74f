package com.calterex.mesh;

/**
 * Ping model
 */
public final class PingModel {
	protected static final class PING_REQUEST {
		/**
		 * Request and response share opcode 0x82 and differ only in the sub code at byte 8. That
		 * opcode and sub code pair is what the single-response wait matches on.
		 */
		public final static byte OPCODE = (byte) 0x82;

		public final static byte SUB_CODE = 0x00;
		public final static int OFFSET_SUB_CODE = 8;
		/**
		 * Four bytes, 9 to 12, written with swapEndian true.
		 */
		public final static int OFFSET_ARBITRARY = 9;
		public final static int OFFSET_RSP_TTL = 13;
		public final static int OFFSET_TID = 14;
		public final static int LENGTH = 15;
	}

	protected static final class PING_RESPONSE {
		public final static byte OPCODE = (byte) 0x82;

		public final static byte SUB_CODE = 0x01;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_ARBITRARY = 9;
		/**
		 * The response adds TTL and RSSI at 13 and 14, which moves its TID to byte 15, one past
		 * the request's.
		 */
		public final static int OFFSET_TTL_AT_RX = 13;
		public final static int OFFSET_RSSI_AT_RX = 14;
		public final static int OFFSET_TID = 15;
		public final static int LENGTH = 16;
	}

	/** The fixed model number for ping. */
	public final static int MODEL_NUMBER = 12;

	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Ping model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	PingModel(MCP mcp) {
		mcpLayer = mcp;

	}

	/**
	 * Send the ping.
	 *
	 * @param abData Arbitrary data to be transmitted in the ping request.
	 * @param rspTTL TTL for the response.
	 * @param deviceId Device to address packet to.
	 */
	public void ping(int abData, byte rspTTL, int deviceId) {
		Packet request = mcpLayer.makeMcpPacket(PING_REQUEST.LENGTH, PING_REQUEST.OPCODE,
				MCP.LOCAL_ADDR, deviceId);

		request.putField(PING_REQUEST.SUB_CODE, PING_REQUEST.OFFSET_SUB_CODE);
		request.putField(abData, PING_REQUEST.OFFSET_ARBITRARY, 4, true);
		request.putField(rspTTL, PING_REQUEST.OFFSET_RSP_TTL);

		// Get transaction ID
		// Only the low eight bits of the transaction ID fit the TID byte, so 300 is sent as 44.
		request.putField(mcpLayer.getNextTid(), PING_REQUEST.OFFSET_TID);
		mcpLayer.sendPacketSingleResponse(request, PING_RESPONSE.OPCODE, PING_RESPONSE.SUB_CODE);
	}
}
