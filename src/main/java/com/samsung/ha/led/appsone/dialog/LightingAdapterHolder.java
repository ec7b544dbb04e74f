/*
 * Caches a selection row's title and checkbox views for reuse.
 */
package com.samsung.ha.led.appsone.dialog;

import android.widget.CheckBox;
import android.widget.TextView;

public class LightingAdapterHolder {	
	public TextView title;
	public CheckBox checkBox;
}
