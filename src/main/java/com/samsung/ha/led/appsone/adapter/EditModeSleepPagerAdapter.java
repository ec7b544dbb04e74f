/*
 * Shows a single pager page holding a duration spinner and remembers which spinner entry is
 * chosen. The one holder in holderItems keeps the page's views, so the layout is inflated on the
 * first instantiateItem and reused afterwards. The starting entry comes from the constructor. The
 * spinner listener overwrites duration_position on each pick, and getDurationPosition hands the
 * latest choice back to the caller.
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

import com.samsung.ha.led.R;

import java.util.ArrayList;

public class EditModeSleepPagerAdapter extends PagerAdapter{

	static final String TAG = "EditModeSleepPagerAdapter";
	int duration_position =0;
	ArrayList<ArrayAdapter<CharSequence>> spinerItems;
	Context ctx = null;
	LayoutInflater inflater;
	
	ArrayList<Holder_TimerViewPager>  holderItems;
	
	public EditModeSleepPagerAdapter(Context _ctx,int _duration_position ){
		ctx = _ctx;
		duration_position = _duration_position;
		init();
	}
	
	public void init(){
		inflater = (LayoutInflater)ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		spinerItems =new ArrayList<ArrayAdapter<CharSequence>>();
		holderItems = new ArrayList<Holder_TimerViewPager>();
		
		Holder_TimerViewPager item = new Holder_TimerViewPager()    ;
		holderItems.add(item);
	}
	
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// getCount is 1, so position is 0 and matches the single holder created in init.
		Holder_TimerViewPager mainHolder = holderItems.get(position);
		if(mainHolder.mainView == null ){
			mainHolder.mainView = (LinearLayout)inflater.inflate(R.layout.a_editmodesleep_pager, null);
			mainHolder.spinner_duration =(Spinner)mainHolder.mainView.findViewById(R.id.spinner_duration);
			mainHolder.dSpin = ArrayAdapter.createFromResource(ctx, R.array.spinner_duration, R.layout.a_spinner_selected_item_view);
			mainHolder.dSpin.setDropDownViewResource(R.layout.a_spinner_textonly_item); 
			mainHolder.spinner_duration.setAdapter(mainHolder.dSpin);
		}
		// Runs on every instantiation, so a re-added page shows the stored choice rather than
		// whatever the spinner held before.
		mainHolder.spinner_duration.setSelection(duration_position);	
		mainHolder.spinner_duration.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				duration_position  = position;				
			}
			 @Override
	         public void onNothingSelected(AdapterView<?> parent) {

	         }
		});
		((ViewPager)container).addView(mainHolder.mainView, null);
		
		return mainHolder.mainView;
	}
	public int getDurationPosition(){
		return duration_position;
	}

	@Override
	public boolean isViewFromObject(View pager, Object view) {
		// instantiateItem returns the page view itself as its key, so an identity check decides
		// the match.
		return pager == view;
	}
	  @Override
	    public void destroyItem(ViewGroup container, int position, Object view) {
		  ((ViewPager) container).removeView((View) view);
	    }
	
}
