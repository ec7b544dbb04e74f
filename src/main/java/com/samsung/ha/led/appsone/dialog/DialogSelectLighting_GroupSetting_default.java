/*
 * Lets the user toggle which lightings belong to group group_id, applying each tap at once instead
 * of waiting for a confirm button. A tap goes to the adapter's touchItem and then to the
 * activity's changeLightingData, so the screen refreshes right away; for group 0 a Toast refuses
 * the change. The only button is cancel, which just closes the dialog, and back presses or outside
 * touches do nothing.
 */
package com.samsung.ha.led.appsone.dialog;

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
import android.widget.Toast;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;
import com.samsung.ha.led.appsone.adapter.LightingAdapter_GroupSetting;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class DialogSelectLighting_GroupSetting_default extends Dialog implements AdapterView.OnItemClickListener  , View.OnClickListener {

	static final String TAG = "DialogSelectLighting_AddGroup";
	private ListView list;
	private LinearLayout rootView_Layout;
	private TextView title;
	boolean nameEditorMode = false;
	LightingAdapter_GroupSetting adapter;
	private Button btn_cancel;
	
	private Context ctx;
	ArrayList<DTOLighting> AllItems;
	ArrayList<DTOLighting> SelectItems;
	
	private GroupSetting_Activity mActivity;
	int group_id;
	
	public DialogSelectLighting_GroupSetting_default(Context context, GroupSetting_Activity activity, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems, boolean _nameEditorMode, int _group_id) {
		super(context);
		ctx = context;
		AllItems = _AllItems;
		mActivity = activity;
		SelectItems = _SelectItems;
		nameEditorMode = _nameEditorMode;
		group_id = _group_id;
		init();
	
	}
	
	public void reLoad(ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems){
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		adapter.notifyDataSetChanged();
	}
	
	public void init(){
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		LayoutInflater layInf  =  (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_lighting_from_add_group, null);
        list = (ListView)rootView_Layout.findViewById(R.id.list);
        title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
        btn_cancel = (Button) rootView_Layout.findViewById(R.id.btn_cancel);
        
		title.setText(R.string.common_select_lighting);
		adapter = new LightingAdapter_GroupSetting(ctx, AllItems, SelectItems, group_id);
		list.setAdapter(adapter);
		ViewGroup.LayoutParams param;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		// limit the list height when there are more than four items
		if(AllItems.size()>4){
			
			param = list.getLayoutParams();
			// With five or more lightings the list height is fixed at 208 dp, converted and
			// truncated to pixels: at density 3.0 that is 624 px; fewer rows keep the layout's own
			// height.
			param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208,ctx.getResources().getDisplayMetrics());
            list.setLayoutParams(param);
		}
        setContentView(rootView_Layout, params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
      btn_cancel.setOnClickListener(this);
      // SelectItems must be non-null, since its size is read for the log.
      CustomLog.e(TAG, "selected items size : "+SelectItems.size());
      // Back presses and outside touches are ignored, so cancel is the only way out.
      setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Group 0 is refused here, so neither the adapter nor the activity hears about the tap.
		if (group_id != 0) {
			adapter.touchItem(position);
			// Called after touchItem so the activity reloads once the adapter has handled the tap.
			mActivity.changeLightingData();
		} else
			Toast.makeText(ctx, R.string.error_message_cant_edit_default_group,
					Toast.LENGTH_SHORT).show();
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
