/*
 * Caches the title view of a plain group row for reuse.
 */
package com.samsung.ha.led.appsone.adapter;

import android.widget.TextView;

public class GroupAdapterHolder {
	public TextView title;
}
