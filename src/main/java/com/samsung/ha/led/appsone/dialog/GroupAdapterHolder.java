/*
 * Holds a plain group cell's title view, kept as its tag.
 */
package com.samsung.ha.led.appsone.dialog;

import android.widget.TextView;

public class GroupAdapterHolder {

	public TextView title;
	
	public GroupAdapterHolder() {
	}

}
