/*
 * Builds Group model requests as MCP packets: one asks how many group ids a device holds for a
 * model, and one sets one of those ids. Each request gets a fresh TID from the MCP layer. Each is
 * sent as a transaction that ends on its own reply opcode, not the request's, or on timeout after
 * its resends.
 */
package com.calterex.mesh;

/**
 * Group model
 */
public final class GroupModel {
	protected static final class GET_NUM_GROUP_IDS {
		public final static byte OPCODE = 0x0D;
		public final static int OFFSET_MODEL_NO = 8;
		public final static int OFFSET_TID = 9;
		public final static int LENGTH = 10;
	}

	protected static final class NUM_GROUP_IDS {
		/** The reply: the model number at byte 8 and the number of group ids at byte 9. */
		public final static byte OPCODE = 0x0E;
		public final static int OFFSET_MODEL_NO = 8;
		public final static int OFFSET_NUM_GROUP_IDS = 9;
		public final static int LENGTH = 10;
	}

	/**
	 * Request layout: model at byte 8, group index at 9, instance at 10, a two-byte group id at
	 * 11-12 and the TID at 13, fourteen bytes in all.
	 */
	protected static final class SET_MODEL_GROUP_ID {
		public final static byte OPCODE = 0x10;
		public final static int OFFSET_MODEL_NO = 8;
		public final static int OFFSET_GROUP_INDEX = 9;
		public final static int OFFSET_INSTANCE = 10;
		public final static int OFFSET_GROUP_ID = 11;
		public final static int OFFSET_TID = 13;
		public final static int LENGTH = 14;
	}

	protected static final class MODEL_GROUP_ID {
		/** The reply has the request's layout without its TID. */
		public final static byte OPCODE = 0x11;
		public final static int LENGTH = 13;
	}

	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Group model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	GroupModel(MCP mcp) {
		mcpLayer = mcp;
	}

	/**
	 * Ask a device how many group ids it has for a model. The reply gives
	 * MESSAGE_GROUP_NUM_GROUPIDS.
	 *
	 * @param modelNo Model number.
	 * @param deviceId Device to address packet to.
	 */
	public void getNumModelGroupIds(int modelNo, int deviceId) {
		// The packet is made at its full LENGTH first, so every later field write lands inside it.
		Packet request = mcpLayer.makeMcpPacket(GET_NUM_GROUP_IDS.LENGTH, GET_NUM_GROUP_IDS.OPCODE,
				MCP.LOCAL_ADDR, deviceId);
		// Only the low 8 bits of modelNo are kept, so 256 would be sent as 0; the same holds for
		// groupIndex and instance below.
		request.putField((byte) modelNo, GET_NUM_GROUP_IDS.OFFSET_MODEL_NO);
		request.putField(mcpLayer.getNextTid(), GET_NUM_GROUP_IDS.OFFSET_TID);
		mcpLayer.sendPacketSingleResponse(request, NUM_GROUP_IDS.OPCODE, (byte) 0);
	}

	/**
	 * Set a group id of a model in a device. The reply gives MESSAGE_GROUP_MODEL_GROUPID.
	 *
	 * @param modelNo Model number.
	 * @param groupIndex Index of the group id to set.
	 * @param instance Model instance.
	 * @param groupId The group id.
	 * @param deviceId Device to address packet to.
	 */
	public void setModelGroupId(int modelNo, int groupIndex, int instance, int groupId, int deviceId) {
		Packet request = mcpLayer.makeMcpPacket(SET_MODEL_GROUP_ID.LENGTH, SET_MODEL_GROUP_ID.OPCODE,
				MCP.LOCAL_ADDR, deviceId);
		request.putField((byte) modelNo, SET_MODEL_GROUP_ID.OFFSET_MODEL_NO);
		request.putField((byte) groupIndex, SET_MODEL_GROUP_ID.OFFSET_GROUP_INDEX);
		request.putField((byte) instance, SET_MODEL_GROUP_ID.OFFSET_INSTANCE);
		// groupId is the only two-byte field, so unlike the one-byte fields it needs an explicit
		// width and byte-order flag.
		request.putField(groupId, SET_MODEL_GROUP_ID.OFFSET_GROUP_ID, 2, true);
		request.putField(mcpLayer.getNextTid(), SET_MODEL_GROUP_ID.OFFSET_TID);
		// The awaited reply is MODEL_GROUP_ID (0x11), so a reply with any other opcode leaves the
		// transaction running.
		mcpLayer.sendPacketSingleResponse(request, MODEL_GROUP_ID.OPCODE, (byte) 0);
	}
}
