/*
 * Holds one timer page's views and duration spinner adapter. EditModeSleepPagerAdapter inflates
 * the page only while mainView is null, then reuses these references.
 */
package com.samsung.ha.led.appsone.adapter;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class Holder_TimerViewPager {
	public TextView tv_instruction = null;
	public View mainView = null;
	public Spinner spinner_duration = null;
	public ArrayAdapter<CharSequence> dSpin = null;
	public LinearLayout layout_duration = null;

	public Holder_TimerViewPager(){
		mainView = null;
	}
}
