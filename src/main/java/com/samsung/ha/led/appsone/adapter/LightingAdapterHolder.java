/*
 * Holds one selection row's title text and check box for view reuse.
 */
package com.samsung.ha.led.appsone.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class LightingAdapterHolder
{
	
	public TextView title;
	public CheckBox checkBox;
}
