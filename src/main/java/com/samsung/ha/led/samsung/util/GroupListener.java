/*
 * A callback taking an item number, a decrement flag and an association type string.
 */
package com.samsung.ha.led.samsung.util;

public interface GroupListener {
	public void groupsUpdated(int updateItem, boolean decrement, String assocType);
}
