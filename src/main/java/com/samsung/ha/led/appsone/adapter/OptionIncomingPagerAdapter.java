/*
 * Drives a two-page pager of incoming options that share three settings: duration index,
 * temperature index and repeat on/off. Each page's views are inflated once and cached in a holder,
 * and instantiateItem reuses them. A selection on either page's spinner is stored and copied into
 * every page already inflated. The repeat state changes through messages to sHandler, which sets
 * every page's repeat bar. The caller reads the final values through the getters.
 */
package com.samsung.ha.led.appsone.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.HSeekBarOptionIncoming;

import java.util.ArrayList;

public class OptionIncomingPagerAdapter extends PagerAdapter{
	
	static final String TAG = "pagerAdater";

	Context ctx;
	LayoutInflater inflater;
	
	/**
	 * These three values are shared by both pages and are the result the getters report.
	 */
	int duration_position = 0;
	int ctt_position = 0;
	boolean repeat = false;
	/**
	 * Exactly two holders, one per page, created in init so instantiateItem can index this list by
	 * position.
	 */
	ArrayList<Holder_IncomingViewPager> holderItems;
		
		//*	핸들러   	*//
		public HSeekBarHandeler sHandler = new HSeekBarHandeler();
	
		/**
		 * Handed to each page's repeat bar in instantiateItem. A message with arg2 equal to 1
		 * turns repeat on; any other value turns it off.
		 */
		public class HSeekBarHandeler extends Handler{
		    @Override
		    public void handleMessage(Message msg) {
		    	// Updates the shared flag and every repeat bar already inflated, keeping both
		    	// pages in step.
		    	if(msg.arg2==1){
		    		repeat = true;
		    		for(int i=0; i<holderItems.size(); i++){
						if(holderItems.get(i).hseek_repeat!=null){
							holderItems.get(i).hseek_repeat.setState(true);
						}
					}
		    	}
		    	else{
		    		repeat = false;
		    		for(int i=0; i<holderItems.size(); i++){
						if(holderItems.get(i).hseek_repeat!=null){
							holderItems.get(i).hseek_repeat.setState(false);
						}
					}
		    	}
		    }
		};
	
	/**
	 * Set from the page view's height when it is inflated, and returned by getContentsSize.
	 */
	int contentsSize = 0;

	public OptionIncomingPagerAdapter(Context _ctx, int _duration_position, int _ctt_position, int _repeat) {
		ctx = _ctx;
		duration_position = _duration_position;
		ctt_position = _ctt_position;
		// Any nonzero value means repeat is on; getRePeatState maps it back to 1 or 0.
		if(_repeat!=0){
			repeat = true;
		}else{
			repeat = false;
		}
		init();
	}
	
	public void init(){
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		holderItems = new ArrayList<Holder_IncomingViewPager>();
		// The count must match getCount, because instantiateItem looks up holderItems by position.
		for(int i=0; i<2; i++){
			Holder_IncomingViewPager item = new Holder_IncomingViewPager();
			holderItems.add(item);
		}
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflation runs only the first time a position is shown; later calls reuse the cached
		// view and widgets.
		Holder_IncomingViewPager mainHolder = holderItems.get(position);
		
		if(mainHolder.mainView==null){

			
			mainHolder.mainView = (LinearLayout)inflater.inflate(R.layout.a_option_incoming_pager, null);
			mainHolder.tv_instruction = (TextView)mainHolder.mainView.findViewById(R.id.tv_incoming_instruction);
			contentsSize = mainHolder.mainView.getHeight();

			mainHolder.spinner_duration = (Spinner)mainHolder.mainView.findViewById(R.id.spinner_duration);
			mainHolder.dSpin = ArrayAdapter.createFromResource(ctx, R.array.spinner_duration, R.layout.a_spinner_selected_item_view);
			mainHolder.dSpin.setDropDownViewResource(R.layout.a_spinner_textonly_item);
			mainHolder.spinner_duration.setAdapter(mainHolder.dSpin);
			mainHolder.layout_duration = (LinearLayout)mainHolder.mainView.findViewById(R.id.layout_duration);
			// Both pages share one duration listener and one temperature listener, so a change on
			// either page reaches the other.
			mainHolder.spinner_duration.setOnItemSelectedListener(spSelectedListener);
			
			mainHolder.spinner_temperature = (Spinner)mainHolder.mainView.findViewById(R.id.spinner_temperature);
			mainHolder.titles = ctx.getResources().getStringArray(R.array.spinner_temperature);
			mainHolder.tSpin = new TemperatureArrayAdapter(ctx, R.layout.a_spinner_selected_temperature_item, mainHolder.titles);
			mainHolder.tSpin.setDropDownViewResource(R.layout.a_spinner_temperature_item);
			mainHolder.spinner_temperature.setAdapter(mainHolder.tSpin);
			mainHolder.layout_teperature = (LinearLayout)mainHolder.mainView.findViewById(R.id.layout_temperature);
			mainHolder.spinner_temperature.setOnItemSelectedListener(spSelectedListener_tem);
			
			mainHolder.hseek_repeat = (HSeekBarOptionIncoming)mainHolder.mainView.findViewById(R.id.hseek_repeat);
			mainHolder.text_repeat_on = (TextView)mainHolder.mainView.findViewById(R.id.text_repeat_on);
			mainHolder.text_repeat_off = (TextView)mainHolder.mainView.findViewById(R.id.text_repeat_off);
			// Gives the bar its on/off labels, sHandler and the value 1, then sets its starting
			// state from the shared repeat flag.
			mainHolder.hseek_repeat.setTextStateInit(mainHolder.text_repeat_on, mainHolder.text_repeat_off, sHandler, 1);
			mainHolder.hseek_repeat.setState(repeat);
			
		}
		
		// Page 0 shows only the duration row, and page 1 shows both the duration and temperature
		// rows.
		switch (position) {
		case 0:
			mainHolder.tv_instruction.setText(R.string.incoming_mode1);
			mainHolder.layout_duration.setVisibility(View.VISIBLE);
			mainHolder.layout_teperature.setVisibility(View.GONE);
			break;
		case 1:
			mainHolder.tv_instruction.setText(R.string.incoming_mode2);
			mainHolder.layout_duration.setVisibility(View.VISIBLE);
			mainHolder.layout_teperature.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Reapplies the shared selections, so a cached page shown again picks up changes made on
		// the other page.
		mainHolder.spinner_duration.setSelection(duration_position);
		mainHolder.spinner_temperature.setSelection(ctt_position);
		((ViewPager)container).addView(mainHolder.mainView, null);
		// The view itself is the key for this page, which isViewFromObject relies on.
		return mainHolder.mainView;
	}

	public int getDurationPosition(){
		return duration_position;
	}
	
	public int getCttPosition(){
		return ctt_position;
	}

	/**
	 * Turns the flag back into the 1/0 form the constructor takes.
	 */
	public int getRePeatState(){
		if(repeat)
			return 1;
		else
			return 0;
	}
	
	
	public int getContentsSize(){
		return contentsSize;
	}
	
	@Override
	public boolean isViewFromObject(View pager, Object view) {
		return pager == view;
	}
	
	/**
	 * Only detaches the view; the holder keeps it, so instantiateItem can add the same view again
	 * later.
	 */
	@Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        ((ViewPager) container).removeView((View) view);
    }

	//*	리스너   	*//
	
	AdapterView.OnItemSelectedListener spSelectedListener = new AdapterView.OnItemSelectedListener() {
		// Stores the index and sets every inflated page's duration spinner to it. Pages not yet
		// inflated pick it up in instantiateItem.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			duration_position = position;
			for(int i=0; i<holderItems.size(); i++){
				if(holderItems.get(i).spinner_duration!=null){
					holderItems.get(i).spinner_duration.setSelection(duration_position);
				}
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	AdapterView.OnItemSelectedListener spSelectedListener_tem = new AdapterView.OnItemSelectedListener() {
		// Same as the duration listener, but for the temperature index shared by the temperature
		// spinners.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			ctt_position = position;
			for(int i=0; i<holderItems.size(); i++){
				if(holderItems.get(i).spinner_temperature!=null){
					holderItems.get(i).spinner_temperature.setSelection(ctt_position);
				}
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
