/*
 * Shows a list of lightings that the user toggles one by one, for either the add-mode screen or
 * the set-mode screen. The constructor used decides which activity is told: it fills mActivity or
 * mActivity_set, and isSet picks between them on every tap. Each tap goes to the adapter's
 * touchItem and then to that activity's checkItems, so the activity can react to the new
 * selection. Back presses and outside touches do not close the dialog; only the cancel button
 * does.
 */
package com.samsung.ha.led.appsone.dialog;

import SYVOLIO.LightingLinearLayout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddMode_Activity;
import com.samsung.ha.led.appsone.activity.SetMode_Activity;
import com.samsung.ha.led.appsone.adapter.LightingAdapter_AddMode;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class DialogSelectLighting_AddMode extends Dialog implements AdapterView.OnItemClickListener  , View.OnClickListener {

	static final String TAG = "DialogSelectLighting_AddGroup";
	private ListView list;
	private LinearLayout rootView_Layout;
	private TextView title;
	LightingAdapter_AddMode adapter;
	/**
	 * True only when the set-mode constructor built the dialog; then mActivity stays null,
	 * otherwise mActivity_set does.
	 */
	boolean isSet = false;
	private Button btn_cancel;

	private LightingLinearLayout lightingAreaLayout;
	
	private Context ctx;
	ArrayList<DTOLighting> AllItems;
	ArrayList<DTOLighting> SelectItems;
	
	AddMode_Activity mActivity;
	SetMode_Activity mActivity_set;
	
	public DialogSelectLighting_AddMode(Context context, AddMode_Activity _mActivity, LightingLinearLayout _lightingAreaLayout, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems) {
		super(context);
		ctx = context;
		AllItems = _AllItems;
		lightingAreaLayout = _lightingAreaLayout;
		SelectItems = _SelectItems;
		mActivity = _mActivity;
		// The fields are assigned before this call because init reads AllItems, SelectItems and
		// lightingAreaLayout.
		init();
	
	}
	
	public DialogSelectLighting_AddMode(Context context, SetMode_Activity _mActivity_set, LightingLinearLayout _lightingAreaLayout, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems) {
		super(context);
		ctx = context;
		AllItems = _AllItems;
		lightingAreaLayout = _lightingAreaLayout;
		SelectItems = _SelectItems;
		mActivity_set = _mActivity_set;
		isSet = true;
		init();
	
	}
	
	/**
	 * The adapter is built again on the new lists, so it shows them.
	 */
	public void reLoad(ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems){
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		adapter = new LightingAdapter_AddMode(ctx, AllItems, SelectItems, lightingAreaLayout);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public void init(){
		// Must come before setContentView below, since Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		LayoutInflater layInf  =  (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_lighting_from_add_mode, null);
        list = (ListView)rootView_Layout.findViewById(R.id.list);
        title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
        btn_cancel = (Button) rootView_Layout.findViewById(R.id.btn_cancel);
        
		title.setText(R.string.common_select_lighting);
		adapter = new LightingAdapter_AddMode(ctx, AllItems, SelectItems, lightingAreaLayout);
		list.setAdapter(adapter);
		ViewGroup.LayoutParams param;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		// limit the list height when there are more than four items
		if(AllItems.size()>4){
			
			param = list.getLayoutParams();
			// applyDimension returns pixels as a float and the cast truncates them: at density
			// 2.0, 208 dp gives 416 px, and at 1.5 it gives 312 px.
			param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208,ctx.getResources().getDisplayMetrics());
            list.setLayoutParams(param);
		}
        setContentView(rootView_Layout, params);
        // Replacing the window's default background lets only the inflated layout's own shapes
        // show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
      btn_cancel.setOnClickListener(this);
      // SelectItems must not be null here, since its size is read for the log.
      CustomLog.e(TAG, "selected items size : "+SelectItems.size());
      setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomLog.e(TAG, "onitemclick");
		// The activity is told only after the adapter has handled the tap.
		adapter.touchItem(position);
		if(isSet == true){
			mActivity_set.checkItems();
		}else{
			mActivity.checkItems();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_cancel:
			dismiss();
			break;
			
		}
		
		
	}
	
	
	
}
