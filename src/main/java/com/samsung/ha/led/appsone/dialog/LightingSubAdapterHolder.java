/*
 * Caches a row's title and subtitle views for reuse.
 */
package com.samsung.ha.led.appsone.dialog;

import android.widget.TextView;

public class LightingSubAdapterHolder {	
	public TextView title;
	public TextView sub_title;
}
