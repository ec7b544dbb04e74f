/*
 * Keeps the MCP layer it is built with. The package-private constructor leaves creation to mesh
 * package code.
 */
package com.calterex.mesh;

/**
 * Firmware model. The app makes no request of it.
 */
public final class FirmwareModel {
	/** Reference to the MCP layer for sending packets. */
	private MCP mcpLayer = null;

	/**
	 * Creates a Firmware model with a reference to the main MCP layer.
	 *
	 * @param mcp The reference to the main MCP layer for sending packets.
	 */
	FirmwareModel(MCP mcp) {
		mcpLayer = mcp;
	}
}
