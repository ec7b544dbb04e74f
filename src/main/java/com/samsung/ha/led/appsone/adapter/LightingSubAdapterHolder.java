/*
 * Holds a list row's title and subtitle text views.
 */
package com.samsung.ha.led.appsone.adapter;

import android.widget.TextView;

public class LightingSubAdapterHolder {

	public TextView title;
	public TextView sub_title;
}
