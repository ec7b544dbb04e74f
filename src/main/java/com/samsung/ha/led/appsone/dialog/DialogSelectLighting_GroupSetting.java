/*
 * Lets the user pick which lightings belong to the group group_id and stores the result only when
 * OK is pressed. Taps toggle rows through the adapter, except for group 0, where a popup toast
 * shows an error instead. On OK the group is first removed from every stored lighting and bulb,
 * then added back to each selected lighting and to the bulbs loaded for it, all through
 * AccessSharedPreference. Both buttons then ask the activity to reload its lighting data and close
 * the dialog.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;
import com.samsung.ha.led.appsone.adapter.LightingAdapter_GroupSettingOkCancel;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.CustomLog;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;

public class DialogSelectLighting_GroupSetting extends Dialog implements AdapterView.OnItemClickListener  , View.OnClickListener {

	static final String TAG = "DialogSelectLighting_AddGroup";
	private ListView list;
	private LinearLayout rootView_Layout;
	private TextView title;
	boolean nameEditorMode = false;
	LightingAdapter_GroupSettingOkCancel adapter;
	private Button btn_cancel;
	private Button btn_ok;
	private final static int TOAST_VERTICAL_LOCATION = 46;
	private Context ctx;
	private View mPopupViewToast;
	private PopupWindow mPopupWindowToast;
	private Handler mHandlerToast = new Handler();
	ArrayList<DTOLighting> AllItems;
	ArrayList<DTOLighting> SelectItems;
	
	AccessSharedPreference pm;
	
	private GroupSetting_Activity mActivity;
	int group_id;
	
	public DialogSelectLighting_GroupSetting(Context context, GroupSetting_Activity activity, ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems, boolean _nameEditorMode, int _group_id) {
		super(context);
		ctx = context;
		AllItems = _AllItems;
		mActivity = activity;
		SelectItems = _SelectItems;
		nameEditorMode = _nameEditorMode;
		group_id = _group_id;
		init();
	
	}
	
	/**
	 * Unlike the add-mode dialog, the adapter is kept and handed the new selection; AllItems is
	 * only stored here.
	 */
	public void reLoad(ArrayList<DTOLighting> _AllItems, ArrayList<DTOLighting> _SelectItems){
		AllItems = _AllItems;
		SelectItems = _SelectItems;
		adapter.updateSelectedItems(_SelectItems);
		adapter.notifyDataSetChanged();
	}
	
	public void init(){
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		LayoutInflater layInf  =  (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The toast view and its PopupWindow are built once here and reused by every
		// makePopupToast call.
		mPopupViewToast   = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
        mPopupWindowToast    = new PopupWindow(mPopupViewToast, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pm = new AccessSharedPreference(ctx);
        rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_lighting_from_add_group, null);
        list = (ListView)rootView_Layout.findViewById(R.id.list);
        title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
        btn_cancel = (Button) rootView_Layout.findViewById(R.id.btn_cancel);
        btn_ok = (Button) rootView_Layout.findViewById(R.id.btn_ok);
        
		title.setText(R.string.common_select_lighting);
		adapter = new LightingAdapter_GroupSettingOkCancel(ctx, AllItems, SelectItems, group_id);
		list.setAdapter(adapter);
		ViewGroup.LayoutParams param;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		// limit the list height when there are more than nine items
		if(AllItems.size()>9){
			
			param = list.getLayoutParams();
			// 577 dp becomes float pixels that the cast truncates: at density 1.5 that is 865.5,
			// so 865 px.
			param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 577,ctx.getResources().getDisplayMetrics());
            list.setLayoutParams(param);
		}
        setContentView(rootView_Layout, params);
  getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
      CustomLog.e(TAG, "selected items size : "+SelectItems.size());
      setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Group 0 cannot be edited here, so the tap leaves the selection untouched.
		if(group_id != 0)adapter.touchItem(position);
		else makePopupToast(ctx.getString(R.string.setting_group_select_lighting_error));
	}
	
	public void makePopupToast(String toastText){
    	
        // showAtLocation does nothing while the popup is already showing, so any popup still
        // visible is closed first.
        mPopupWindowToast.dismiss();
        TextView mTvPopupToastText = (TextView)  mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
        mTvPopupToastText.setText(toastText);
        
        // The cast applies after the multiply, so a factor of 1.5 gives 1.5 * 46 = 69 px.
        mPopupWindowToast.showAtLocation(mPopupViewToast, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,(int) (Values.DPI_TO_PX * TOAST_VERTICAL_LOCATION));
        
        // hide the toast popup after two seconds
        Runnable eRun = new Runnable() {
            @Override
            public void run() {
                mPopupWindowToast.dismiss();
            }
        };
        // The Handler binds to the looper of the thread that built the dialog, the UI thread. An
        // earlier popup's pending dismiss is dropped first, so it cannot close this one early.
        mHandlerToast.removeCallbacksAndMessages(null);
        mHandlerToast.postDelayed(eRun, 2000);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_cancel:
			break;
			
		case R.id.btn_ok:
			
			if(SelectItems != null)SelectItems.clear();
			// The caller's list is refilled in place rather than replaced, so the activity holding
			// the same list sees the new selection.
			SelectItems.addAll(adapter.getSelectList());
			
			// remove this group from every lighting and bulb
			ArrayList<DTOLighting> all = pm.loadLighting();
			// Clearing everywhere first drops the group from lightings no longer chosen: if group
			// 5 was on A and B and now B and C are selected, A ends without it while B and C get
			// it back below.
			for(int i=0 ; i<all.size() ; i++){
				DTOLighting dto = all.get(i);
				pm.deleteGroupInLighting(dto, group_id);
			}
			ArrayList<DTOBulb> bulbs = pm.loadBulb();
			for(int i=0 ; i<bulbs.size() ; i++){
				DTOBulb bulb = bulbs.get(i);
				pm.deleteGroupInBulb(bulb, group_id);
			}
			
			// add the group to the selected lightings and their bulbs
			for(int i=0 ;i < SelectItems.size() ; i++){
				DTOLighting dto = SelectItems.get(i);
				pm.addGroupInLighting(dto, group_id);
				// The bulbs variable is reused here for the bulbs stored under this one lighting.
				bulbs = pm.loadBulbFromLighting(dto.Lighting);
				for(int j=0 ; j<bulbs.size() ; j++){
					// Only the first BulbGroup slot equal to 100 matters: once one is found, the
					// group is added to that bulb once and the scan stops; a bulb with no such
					// slot is skipped.
					for(int k=0; k<SharedData.GROUP_MAX_SIZE ; k++){
						if(bulbs.get(j).BulbGroup[k] == 100){
							pm.addGroupInBulb(bulbs.get(j), group_id);
							break;
						}
					}
				}
			}
			
			break;
			
		}
		// Reached by both buttons, since the cancel case only breaks out of the switch; so cancel
		// also reloads the activity's data, without storing anything.
		mActivity.changeLightingData();		
		dismiss();
	}
	
	
}
