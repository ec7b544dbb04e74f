/*
 * Groups the views, spinner adapters and titles of one pager page, which has duration and
 * temperature spinners and a repeat control, so they are looked up once and reused. mainView
 * starts null, marking a page that has not been inflated yet.
 */
package com.samsung.ha.led.appsone.adapter;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.ha.led.appsone.util.HSeekBarOptionIncoming;

public class Holder_IncomingViewPager {
	public View mainView = null;
	public TextView tv_instruction = null;

	public Spinner spinner_duration = null;
	public ArrayAdapter<CharSequence> dSpin = null;
	public LinearLayout layout_duration = null;

	public Spinner spinner_temperature = null;
	public TemperatureArrayAdapter tSpin = null;
	public LinearLayout layout_teperature = null;

	public HSeekBarOptionIncoming hseek_repeat;
	public TextView text_repeat_off;
	public TextView text_repeat_on;

	public String[] titles;
	
	public Holder_IncomingViewPager(){
		mainView = null;
	}
}
