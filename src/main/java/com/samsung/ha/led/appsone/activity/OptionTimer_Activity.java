/*
 * Lets the user set the timer for one lighting entry: one of four timer types, an hour, a minute
 * in ten-minute steps, and a duration chosen inside the pager adapter. The four type buttons and
 * the four ViewPager pages stand for the same choice and are kept in step through the shared tType
 * field. onCreate runs its setup steps in a fixed order, because each later step uses the views,
 * lighting_id or DTO set up by an earlier one. The timer stored for lighting_id is loaded into
 * mDto and seeds the screen, or the current clock time is used instead. Save, the back button and
 * the hardware back key write the timer and finish with RESULT_OK, while cancel finishes with
 * RESULT_FALSE and writes nothing.
 */
package com.samsung.ha.led.appsone.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.adapter.OptionTimerPagerAdapter;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOTimer;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.appsone.util.SharedData.TIMER_TYPE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OptionTimer_Activity extends FragmentActivity implements ActivityInterface, OnClickListener{
	static final String TAG = "OptionTimer_Activity";
	
	ImageButton 		btn_action_back;
	Button 				btn_action_save;
	Button				btn_action_cancel;
	TextView 			text_action_title;	
	ImageButton 		btn_hour_up;
	ImageButton 		btn_hour_down;
	ImageButton 		btn_min_up;
	ImageButton 		btn_min_down;
	TextView 			text_hour;
	TextView 			text_min;
	ImageButton 		btn_on;
	ImageButton 		btn_off;
	ImageButton 		btn_type1;
	ImageButton 		btn_type2;
	OptionTimerPagerAdapter 		pAdapter;
	ViewPager 			viewPager;
	SDBHelperAdapter	sha;
	
	hourBtnListener	hListener;
	minBtnListener	mListener;
	String timeValues = "";
	int timeHour = 0;
	int timeMin = 0;
	int duration_position = 0;
	/**
	 * Holds the selected type. typeClickListener, positionClick and setSavedTime set it, and
	 * pressedSave maps it to a stored position through SharedData.getTimerPosition.
	 */
	TIMER_TYPE tType = TIMER_TYPE.ON; 
	ArrayList<ImageButton> typeButtons;
	DTOTimer	mDto;
	
	/**
	 * Buttons and pages map by index: 0 ON, 1 OFF, 2 TYPE1, 3 TYPE2. Moving the pager here also
	 * fires onPageSelected, which calls positionClick with the same index and sets the same type
	 * again.
	 */
	View.OnClickListener typeClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_on:
				viewPager.setCurrentItem(0, true);
				tType = TIMER_TYPE.ON;
				break;
			case R.id.btn_off:
				viewPager.setCurrentItem(1, true);
				tType = TIMER_TYPE.OFF;
				break;
			case R.id.btn_type1:
				viewPager.setCurrentItem(2, true);
				tType = TIMER_TYPE.TYPE1;
				break;
			case R.id.btn_type2:
				viewPager.setCurrentItem(3, true);
				tType = TIMER_TYPE.TYPE2;
				break;
			}
			setTimeState(tType);
		}
	};
	
	/**
	 * The hardware back key saves rather than cancels, so leaving the screen this way stores the
	 * current selection.
	 */
	@Override
	public void onBackPressed() {
		pressedSave();
	};
	
	/**
	 * Clears every button in typeButtons before selecting the one for type, so that only one shows
	 * as selected. This works only after setTypeButtons has filled the list.
	 */
	public void setTimeState(TIMER_TYPE type){
		for(ImageButton b:typeButtons){
			b.setSelected(false);
		}
		
		switch(type){
		case ON:
			btn_on.setSelected(true);
			break;
		case OFF:
			btn_off.setSelected(true);
			break;
		case TYPE1:
			btn_type1.setSelected(true);
			break;
		case TYPE2:
			btn_type2.setSelected(true);
			break;
		}
	}
	
	/**
	 * Reverses the index mapping used in typeClickListener. An index outside 0..3 leaves tType
	 * unchanged but still refreshes the buttons. setSavedTime passes the stored type code here, so
	 * stored codes are read as page indices.
	 */
	public void positionClick(int position){
		switch(position){
		case 0:
			tType = TIMER_TYPE.ON;
			break;
		case 1:
			tType = TIMER_TYPE.OFF;
			break;
		case 2:
			tType = TIMER_TYPE.TYPE1;
			break;
		case 3:
			tType = TIMER_TYPE.TYPE2;
			break;
		}
		setTimeState(tType);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Must run before modifyXmlResources, because getMyTimer queries by lighting_id.
		getIntentValues();
		getXmlResources();
		setEventListener();
		modifyXmlResources();
	}
	
	/**
	 * The default used when the intent carries no "lighting_id" extra.
	 */
	int lighting_id = 100;
	
	public void getIntentValues(){
		lighting_id = getIntent().getIntExtra("lighting_id", 100);
	}
	
	Cursor c = null;
	/**
	 * Copies the first row of the query into mDto, reading the columns in this order: id, lighting
	 * id, type, hour, minute, duration position. With no row, mDto keeps the values it was created
	 * with. Exceptions are printed and swallowed.
	 */
	public void getMyTimer(){
		try {
			// This local adapter is separate from the field sha that pressedSave uses.
			SDBHelperAdapter sha = new SDBHelperAdapter(getApplicationContext());
			sha.open();
			c = sha.getTimer(lighting_id);
			if(c != null && c.moveToNext()){
				mDto.timer_cd = c.getLong(0);
				mDto.timer_lighting_id = c.getInt(1);
				mDto.timer_type = c.getInt(2);
				mDto.timer_hour = c.getInt(3);
				mDto.timer_min = c.getInt(4);
				mDto.timer_duration_position = c.getInt(5);
			}
			c.close();
			sha.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.a_option_timer_layout);
		hListener = new hourBtnListener();
		mListener = new minBtnListener();
		typeButtons = new ArrayList<ImageButton>();		
		// Created here so that getMyTimer, which runs later from modifyXmlResources, has an object
		// to fill.
		mDto = new DTOTimer();
		sha = new SDBHelperAdapter(getApplicationContext());
	}

	@Override
	public void getXmlResources() {
		btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);
		btn_action_save = (Button) findViewById(R.id.btn_action_save);
		btn_action_cancel = (Button) findViewById(R.id.btn_action_cancel);
		text_action_title = (TextView) findViewById(R.id.text_action_title);		
		btn_hour_up = (ImageButton) findViewById(R.id.btn_hour_up);
		btn_hour_down = (ImageButton) findViewById(R.id.btn_hour_down);
		btn_min_up = (ImageButton) findViewById(R.id.btn_min_up);
		btn_min_down = (ImageButton) findViewById(R.id.btn_min_down);
		text_hour = (TextView) findViewById(R.id.text_hour);
		text_min = (TextView) findViewById(R.id.text_min);
		
		btn_on = (ImageButton) findViewById(R.id.btn_on);
		btn_off = (ImageButton) findViewById(R.id.btn_off);
		btn_type1 = (ImageButton) findViewById(R.id.btn_type1);
		btn_type2 = (ImageButton) findViewById(R.id.btn_type2);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void setEventListener() {
		btn_action_back.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		btn_hour_up.setOnClickListener(hListener);
		btn_hour_down.setOnClickListener(hListener);
		btn_min_up.setOnClickListener(mListener);
		btn_min_down.setOnClickListener(mListener);		
		// Registers the type buttons in typeButtons as well as giving them a listener, and
		// setTimeState depends on that list.
		setTypeButtons(btn_on, btn_off, btn_type1, btn_type2);
	}
	
	public void setTypeButtons(ImageButton ... buttons){
		for(ImageButton b : buttons){
			typeButtons.add(b);
			b.setOnClickListener(typeClickListener);
		}
	}
	
	@Override
	public void modifyXmlResources() {
		getMyTimer();
		text_action_title.setText(R.string.option_timer);
		duration_position = 0;
		// A loaded lighting id other than 100 means the stored time, duration and type are
		// applied. Otherwise the current clock time is shown with the default ON type.
		if(mDto.timer_lighting_id != 100){
			setSavedTime();
		}else{
			setNowTime();	
		}		
		setHourView();
		setMinView();
		// Must follow the time setup, because the adapter receives duration_position in its
		// constructor. setPagerSettings then moves the pager to the page for tType.
		updateViewPagerUI();
		setPagerSettings();
	}
	
	public void updateViewPagerUI(){
		pAdapter = new OptionTimerPagerAdapter(getApplicationContext(), duration_position);
		viewPager.setAdapter(pAdapter);
	}
	
	public void setPagerSettings(){
		// The listener is attached before setCurrentItem, so the move below also passes through
		// positionClick.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				positionClick(position);
			}			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}			
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
		});
		
		switch(tType){
		case ON:
			viewPager.setCurrentItem(0, true);
			break;
		case OFF:
			viewPager.setCurrentItem(1, true);
			break;
		case TYPE1:
			viewPager.setCurrentItem(2, true);
			break;
		case TYPE2:
			viewPager.setCurrentItem(3, true);
			break;
		}
	}
	
	/**
	 * Reads the hour as 0-23 and the minute, then truncates the minute to a multiple of ten. For
	 * example, 14:37 gives 37*.1 = 3.7, which becomes 3 and then 30, so 14:30 is shown.
	 */
	public void setNowTime(){
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat CurHourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat CurMinuteFormat = new SimpleDateFormat("mm");
		String strCurHour = CurHourFormat.format(date);
		String strCurMinute = CurMinuteFormat.format(date);

		timeHour = Integer.parseInt(strCurHour);
		timeMin = Integer.parseInt(strCurMinute);
		
		// round minutes down to a multiple of ten
		timeMin = (int) (timeMin*.1);
		timeMin = timeMin*10;
		
		setTimeState(tType);
	}
	
	public void setSavedTime(){
		timeHour = mDto.timer_hour;
		timeMin = mDto.timer_min;
		duration_position = mDto.timer_duration_position;
		positionClick(mDto.timer_type);
	}
	
	/**
	 * Wraps from 23 to 0. downHour wraps from 0 to 23.
	 */
	public void upHour(){		
		if(timeHour >= 23){
			timeHour = 00;
		}else{
			++timeHour;
		}
		setHourView();
	}
	
	public void downHour(){		
		if(timeHour <= 0){
			timeHour = 23;
		}else{
			--timeHour;
		}
		setHourView();
	}
	
	/**
	 * Steps by ten and wraps from 50 to 0. downMin wraps from 0 to 50.
	 */
	public void upMin(){
		if(timeMin == 50){
			timeMin = 00;
		}else{
			timeMin += 10;
		}
		setMinView();
	}
	
	public void downMin(){
		if(timeMin == 00){
			timeMin = 50;
		}else{
			timeMin -= 10;
		}
		setMinView();
	}
	
	public void setHourView(){
		text_hour.setText(String.valueOf(timeHour));
	}
	
	/**
	 * Pads to two digits: 0 gives "00", 5 gives "05" and 30 gives "30". The hour view is not
	 * padded.
	 */
	public void setMinView(){
		if(timeMin == 0)
			text_min.setText("00");
		else if(timeMin < 10){
			text_min.setText("0"+String.valueOf(timeMin));
		}else{
			text_min.setText(String.valueOf(timeMin));
		}
	}
	
	public void getTimeValues(){
	}
	
	/**
	 * Builds timeValues from the hour padded to two digits followed by timeMin/10, so 9:40 gives
	 * "09" plus "4", which is "094". The duration saved is read from the adapter, not from the
	 * field. A failed write is only printed, and the screen still finishes with RESULT_OK.
	 */
	public void pressedSave(){
		timeValues = "";
		StringBuffer buf = new StringBuffer();
		if(timeHour < 10)buf.append("0");		
		buf.append(timeHour).append(timeMin / 10);
		timeValues = buf.toString();
		
		int type_position = SharedData.getTimerPosition(tType);
		int duration_position = pAdapter.getDurationPosition();
		try {
			sha.open();
			sha.setTimer(lighting_id, type_position, timeHour, timeMin, duration_position);			
			sha.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setResult(SharedData.RESULT_OK);
		finish();
	}
	
	public void pressedCancel(){
		setResult(SharedData.RESULT_FALSE);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_action_back:
			pressedSave();
			break;
		// Cancel clears the save button's selection and marks itself before finishing with
		// RESULT_FALSE. Save below does the reverse.
		case R.id.btn_action_cancel:
			if(btn_action_save.isSelected()){
				btn_action_save.setSelected(false);
			}
			btn_action_cancel.setSelected(true);
			pressedCancel();
			break;
		case R.id.btn_action_save:
			if(btn_action_cancel.isSelected()){
				btn_action_cancel.setSelected(false);
			}
			btn_action_save.setSelected(true);
			pressedSave();
			break;
		}
	}
	
	/**
	 * Routes the up and down hour buttons to upHour and downHour, and ignores any other view id.
	 */
	class hourBtnListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_hour_up:
				upHour();
				break;
			case R.id.btn_hour_down:
				downHour();
				break;
			}
		}
	}
	
	/**
	 * Routes the up and down minute buttons to upMin and downMin, and ignores any other view id.
	 */
	class minBtnListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_min_up:
				upMin();
				break;
			case R.id.btn_min_down:
				downMin();
				break;
			}
		}
	}	
}
