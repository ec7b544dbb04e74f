/*
 * A SeekBar used as an on/off switch for AddLightingOther_Activity. When the thumb is released it
 * settles at 100 (on) or 0 (off) by the halfway mark, shows the matching text view and reports to
 * the handler. The state can change only through a user drag. setTextStateInit must run before the
 * first release, since release uses the stored views and handler.
 */
package com.samsung.ha.led.appsone.util;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.ha.led.appsone.activity.AddLightingOther_Activity;

public class HSeekBarOther extends SeekBar{
	static final String TAG = "HSeekBar";

	private boolean stateOn = false;
	/**
	 * The progress recorded while dragging; read once the thumb is released.
	 */
	private int nowProgress = 0;
	private TextView onText, offText;
	/**
	 * Sent back as arg1 to identify this bar.
	 */
	private int handlerState = 0;

	public HSeekBarOther(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInit();
	}

	public HSeekBarOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
	}

	public HSeekBarOther(Context context) {
		super(context);
		setInit();
	}

	private void setInit() {
		this.setMax(100);
		setStateInit();
		this.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	public void setTextStateInit(TextView on, TextView off, AddLightingOther_Activity.HSeekBarHandeler handler, int _handlerState){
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
		// A release at 50 or above gives 100 and arg2 = 1; 49 or below gives 0 and arg2 = 0.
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
		// A direct call that runs synchronously; the message is not posted to a queue.
		mHandler.handleMessage(msg);
	}

	private AddLightingOther_Activity.HSeekBarHandeler mHandler;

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
