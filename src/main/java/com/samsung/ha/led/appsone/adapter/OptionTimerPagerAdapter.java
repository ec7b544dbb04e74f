/*
 * Drives a four-page pager of timer modes that share one duration index. Each page's views are
 * inflated once and kept in its holder. The page position decides the instruction text and whether
 * the duration row shows. A selection on any page's spinner is stored and copied into every
 * inflated page, and getDurationPosition returns it.
 */
package com.samsung.ha.led.appsone.adapter;

import android.content.Context;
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

import java.util.ArrayList;

public class OptionTimerPagerAdapter extends PagerAdapter{
	
	static final String TAG = "pagerAdater";

	Context ctx;
	LayoutInflater inflater;
	
	/**
	 * The one setting shared by all pages, taken from the constructor and updated by
	 * spSelectedListener.
	 */
	int duration_position = 0;
	ArrayList<ArrayAdapter<CharSequence>> spinerItems;
	/**
	 * Four holders, one per page, indexed by position.
	 */
	ArrayList<Holder_TimerViewPager> holderItems;

	public OptionTimerPagerAdapter(Context _ctx, int _duration_position) {
		ctx = _ctx;
		duration_position = _duration_position;
		init();
	}
	
	public void init(){
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		spinerItems = new ArrayList<ArrayAdapter<CharSequence>>();
		holderItems = new ArrayList<Holder_TimerViewPager>();
		// Must match getCount, which is 4.
		for(int i=0; i<4; i++){
			Holder_TimerViewPager item = new Holder_TimerViewPager();
			holderItems.add(item);
		}
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The views are built only on the first visit to a position; later visits reuse them.
		Holder_TimerViewPager mainHolder = holderItems.get(position);
		
		if(mainHolder.mainView==null){
			mainHolder.mainView = (LinearLayout)inflater.inflate(R.layout.a_option_timer_pager, null);
			mainHolder.tv_instruction = (TextView)mainHolder.mainView.findViewById(R.id.tv_incoming_instruction);

			mainHolder.spinner_duration = (Spinner)mainHolder.mainView.findViewById(R.id.spinner_duration);
			mainHolder.dSpin = ArrayAdapter.createFromResource(ctx, R.array.spinner_duration, R.layout.a_spinner_selected_item_view);
			mainHolder.dSpin.setDropDownViewResource(R.layout.a_spinner_textonly_item);
			mainHolder.spinner_duration.setAdapter(mainHolder.dSpin);
			mainHolder.layout_duration = (LinearLayout)mainHolder.mainView.findViewById(R.id.layout_duration);
			// One listener is shared by every page's spinner, so a choice made on one page reaches
			// them all.
			mainHolder.spinner_duration.setOnItemSelectedListener(spSelectedListener);
		}
		
		// Pages 0 and 1 hide the duration row; pages 2 and 3 show it.
		switch (position) {
		case 0:
			mainHolder.tv_instruction.setText(R.string.timer_mode_on);
			mainHolder.layout_duration.setVisibility(View.GONE);
			break;
		case 1:
			mainHolder.tv_instruction.setText(R.string.timer_mode_off);
			mainHolder.layout_duration.setVisibility(View.GONE);
			break;
		case 2:
			mainHolder.tv_instruction.setText(R.string.timer_mode_fade_in);
			mainHolder.layout_duration.setVisibility(View.VISIBLE);
			break;
		case 3:
			mainHolder.tv_instruction.setText(R.string.timer_mode_fade_out);
			mainHolder.layout_duration.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Reapplies the shared index, so a cached page shown again reflects choices made
		// elsewhere.
		mainHolder.spinner_duration.setSelection(duration_position);
		((ViewPager)container).addView(mainHolder.mainView, null);
		return mainHolder.mainView;
	}

	public int getDurationPosition(){
		return duration_position;
	}
	
	@Override
	public boolean isViewFromObject(View pager, Object view) {
		return pager == view;
	}
	
	/**
	 * Detaches the view but keeps it in the holder, so the same view can be added again later.
	 */
	@Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        ((ViewPager) container).removeView((View) view);
    }
	
	//*	리스너   	*//
	
	AdapterView.OnItemSelectedListener spSelectedListener = new AdapterView.OnItemSelectedListener() {
		// Stores the index and sets every inflated page's duration spinner to it.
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
}
