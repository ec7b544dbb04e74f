/*
 * Holds a checkbox group cell's title and box, kept as its tag.
 */
package com.samsung.ha.led.appsone.dialog;

import android.widget.CheckBox;
import android.widget.TextView;

public class GroupAdapterSelectHolder {
	public TextView title;
	public CheckBox checkBox;

	public GroupAdapterSelectHolder() {
	}
}
