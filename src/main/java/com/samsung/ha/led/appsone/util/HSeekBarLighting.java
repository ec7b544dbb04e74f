/*
 * An on/off switch built on SeekBar for LightingSetting_Activity. A drag released at 50 or more
 * snaps to 100 and turns on; below 50 it snaps to 0 and turns off. The text views show the state,
 * and arg1 = handlerState, arg2 = 1 or 0 goes to the handler. The views and handler come from
 * setTextStateInit and must be set before setTextState or setStateNow runs. getSeekState reads the
 * progress itself rather than stateOn.
 */
package com.samsung.ha.led.appsone.util;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.ha.led.appsone.activity.LightingSetting_Activity;

public class HSeekBarLighting extends SeekBar{
	static final String TAG = "HSeekBar";

	private boolean stateOn = false;
	/**
	 * Updated by onProgressChanged; setStateNow decides from it.
	 */
	private int nowProgress = 0;
	private TextView onText, offText;
	/**
	 * Identifies this bar in the arg1 of the messages it sends.
	 */
	private int handlerState = 0;

	public HSeekBarLighting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInit();
	}

	public HSeekBarLighting(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
	}

	public HSeekBarLighting(Context context) {
		super(context);
		setInit();
	}

	private void setInit() {
		this.setMax(100);
		setStateInit();
		this.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	public void setTextStateInit(TextView on, TextView off, LightingSetting_Activity.HSeekBarHandeler handler, int _handlerState){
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
		// For example, a release at 72 gives progress 100 and arg2 = 1; a release at 20 gives 0
		// and arg2 = 0.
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
		// The handler is called synchronously, not posted to a message queue.
		mHandler.handleMessage(msg);
	}

	/**
	 * Sets progress and text in code without telling the handler.
	 */
	public void setState(boolean check){
		if(check){
			this.setProgress(100);
			stateOn = true;
		}
		else{
			this.setProgress(0);
			stateOn = false;
		}
		setTextState();
	}

	public boolean getSeekState(){
		boolean On;
		
		// Any nonzero progress counts as on, so mid-drag at 30 this returns true even though
		// stateOn is still false.
		if(this.getProgress() == 0){
			On = false;
		}else{
			On = true;
		}
		
		return On;
	}

	private LightingSetting_Activity.HSeekBarHandeler mHandler;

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
