/*
 * Caches a checkable row's title and check box for reuse.
 */
package com.samsung.ha.led.appsone.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class GroupAdapterSelectHolder {
	public TextView title;
	public CheckBox checkBox; 
}
