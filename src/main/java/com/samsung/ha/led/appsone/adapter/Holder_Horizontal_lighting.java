/*
 * Caches a lighting cell's name label and icon button for reuse.
 */
package com.samsung.ha.led.appsone.adapter;

import android.widget.Button;
import android.widget.TextView;

public class Holder_Horizontal_lighting {
	public TextView 				text_name;
	public Button					btn_icon;
}
