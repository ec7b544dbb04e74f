/*
 * Keeps the MCP layer it is built with. The package-private constructor means only mesh package
 * code creates one.
 */
package com.calterex.mesh;

/**
 * Attention model. The app makes no request of it.
 */
public final class AttentionModel {
	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Attention model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	AttentionModel(MCP mcp) {
		mcpLayer = mcp;
	}
}
