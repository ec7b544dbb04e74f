/*
 * Builds an MCP packet that sets a light's colour and sends it once, unacknowledged, to one
 * device, a group or, with id 0, all devices.
 */
package com.calterex.mesh;

/**
 * Light model
 */
public final class LightModel {
	protected static final class SET_RGB_NO_ACK {
		/**
		 * Light messages share opcode 0x8A with a sub code at byte 8; the three colour bytes follow.
		 * No TID is written and no reply is awaited.
		 */
		public final static byte OPCODE = (byte) 0x8A;

		public final static byte SUB_CODE = 0x02;
		public final static int OFFSET_SUB_CODE = 8;
		public final static int OFFSET_RED = 9;
		public final static int OFFSET_GREEN = 10;
		public final static int OFFSET_BLUE = 11;
		public final static int LENGTH = 12;
	}

	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Light model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	LightModel(MCP mcp) {
		mcpLayer = mcp;
	}

	/**
	 * Set the colour of a light, with no acknowledgement.
	 *
	 * @param red Red level.
	 * @param green Green level.
	 * @param blue Blue level.
	 * @param deviceId Device or group to address packet to, 0 for all.
	 */
	public void setRgb(byte red, byte green, byte blue, int deviceId) {
		// Java bytes are signed, so a level of 200 is passed as (byte) 200 and sent unchanged.
		Packet packet = mcpLayer.makeMcpPacket(SET_RGB_NO_ACK.LENGTH, SET_RGB_NO_ACK.OPCODE,
				MCP.LOCAL_ADDR, deviceId);
		packet.putField(SET_RGB_NO_ACK.SUB_CODE, SET_RGB_NO_ACK.OFFSET_SUB_CODE);
		packet.putField(red, SET_RGB_NO_ACK.OFFSET_RED);
		packet.putField(green, SET_RGB_NO_ACK.OFFSET_GREEN);
		packet.putField(blue, SET_RGB_NO_ACK.OFFSET_BLUE);
		// State 0 sends through the MTL directly, with no state machine, resend or timeout, so a
		// lost packet stays lost.
		mcpLayer.sendPacket(packet, 0);
	}
}
