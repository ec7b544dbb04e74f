/*
 * A two-state SeekBar for OptionIncomingPagerAdapter. Its range is 0 to 100. When touch ends it
 * settles at 100 or 0, shows one of two text views and reports to the adapter's handler.
 * setTextStateInit supplies the views, the handler and an id, and must come before any state
 * change that shows text or sends a message. setState changes the state without a message.
 */
package com.samsung.ha.led.appsone.util;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.ha.led.appsone.adapter.OptionIncomingPagerAdapter;

public class HSeekBarOptionIncoming extends SeekBar{
	static final String TAG = "HSeekBar";

	private boolean stateOn = false;
	/**
	 * Holds the progress from the latest onProgressChanged until the thumb is released.
	 */
	private int nowProgress = 0;
	private TextView onText, offText;
	/**
	 * Passed as arg1 so the handler knows which bar sent the message.
	 */
	private int handlerState = 0;

	public HSeekBarOptionIncoming(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInit();
	}

	public HSeekBarOptionIncoming(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
	}

	public HSeekBarOptionIncoming(Context context) {
		super(context);
		setInit();
	}

	private void setInit() {
		this.setMax(100);
		setStateInit();
		this.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	public void setTextStateInit(TextView on, TextView off, OptionIncomingPagerAdapter.HSeekBarHandeler handler, int _handlerState){
		onText = on;
		offText = off;
		mHandler = handler;
		handlerState = _handlerState;
		setTextState();
	}

	private void setTextState(){
		if(this.getState()){
			onText.setVisibility(View.VISIBLE);
			offText.setVisibility(View.GONE);
		}else{
			onText.setVisibility(View.GONE);
			offText.setVisibility(View.VISIBLE);
		}
	}

	private boolean getState(){
		return stateOn;
	}

	private void setStateInit(){
		stateOn = false;
		this.setProgress(0);
	}

	// Snaps the bar to fully on or off and reports the new state to the handler
	private void setStateNow(){
		// The cut-off is halfway: 50 snaps on to 100, and 49 snaps off to 0.
		if(nowProgress >=50){
			this.setProgress(100);
			stateOn = true;
		}else{
			this.setProgress(0);
			stateOn = false;
		}
		setTextState();

		Message msg = new Message();
		msg.arg1 = handlerState;
		if(stateOn){
			msg.arg2 = 1;
		}
		else{
			msg.arg2 = 0;
		}
		// Runs the handler immediately on the calling thread; the message is not queued.
		mHandler.handleMessage(msg);
	}

	public void setState(boolean check){
		if(check){
			this.setProgress(100);
			stateOn = true;
		}
		else{
			this.setProgress(0);
			stateOn = false;
		}
		// Only the text views are refreshed; the handler is not notified.
		setTextState();
	}

	private OptionIncomingPagerAdapter.HSeekBarHandeler mHandler;

	SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		public void onStopTrackingTouch(SeekBar seekBar) {
			setStateNow();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			nowProgress = progress;
		}
	};
}
