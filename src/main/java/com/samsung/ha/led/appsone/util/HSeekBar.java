/*
 * A SeekBar used as an on/off switch for AddLighting_Activity. It runs from 0 to 100. When the
 * user lets go, it snaps to 100 or 0, shows the matching text view and sends the state to the
 * handler. setTextStateInit must be called before any state change, because both setTextState and
 * setStateNow use the views and handler it stores.
 */
package com.samsung.ha.led.appsone.util;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.ha.led.appsone.activity.AddLighting_Activity;

public class HSeekBar extends SeekBar{
	static final String TAG = "HSeekBar";

	private boolean stateOn = false;
	/**
	 * The last progress seen during a drag; setStateNow reads it on release.
	 */
	private int nowProgress = 0;
	private TextView onText, offText;
	/**
	 * Sent as arg1 so one handler can tell which bar changed.
	 */
	private int handlerState = 0;

	public HSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInit();
	}

	public HSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
	}

	public HSeekBar(Context context) {
		super(context);
		setInit();
	}

	private void setInit() {
		this.setMax(100);
		setStateInit();
		this.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	public void setTextStateInit(TextView on, TextView off, AddLighting_Activity.HSeekBarHandeler handler, int _handlerState){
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
		// Letting go at 49 gives 0 (off); at 50 it gives 100 (on).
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
		// handleMessage is called directly and runs at once on this thread; the message is not
		// queued.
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
		// Changing the state in code sends no message to the handler.
		setTextState();
	}

	private AddLighting_Activity.HSeekBarHandeler mHandler;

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
