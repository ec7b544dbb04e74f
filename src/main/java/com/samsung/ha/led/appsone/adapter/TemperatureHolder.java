/*
 * Plain holder for one row's image view and label.
 */
package com.samsung.ha.led.appsone.adapter;

import android.view.View;
import android.widget.TextView;

public class TemperatureHolder {
    public View view_image;
    public TextView spinnerTarget;
}
