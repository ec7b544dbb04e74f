/*
 * Callbacks for a found device's UUID and appearance value, and for whether association succeeded.
 */
package com.samsung.ha.led.samsung.util;

import java.util.UUID;

public interface AssociationListener {
	public void newUuid(UUID uuid, int appearanceValue);
	public void deviceAssociated(boolean success);
}
