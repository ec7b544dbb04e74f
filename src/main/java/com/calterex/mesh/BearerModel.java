/*
 * Keeps the MCP layer it is built with. Only mesh package code can create one, through the
 * package-private constructor.
 */
package com.calterex.mesh;

/**
 * Bearer model. The app makes no request of it.
 */
public final class BearerModel {
	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Bearer model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	BearerModel(MCP mcp) {
		mcpLayer = mcp;
	}
}
