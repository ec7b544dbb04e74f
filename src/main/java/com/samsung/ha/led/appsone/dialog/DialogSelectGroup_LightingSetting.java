/*
 * Multi-select dialog for choosing groups from the lighting settings screen, with OK and Cancel
 * buttons. AllItems feeds the adapter, and SelectItems is the caller's list of chosen groups. Row
 * taps only toggle the adapter's own selection through touchItem; the caller's list is rewritten
 * only when OK is pressed. Either button then calls changeGroupData on the activity and dismisses.
 * Because setCancelable(false) is set, the back key and outside taps cannot close it. reLoad can
 * swap in new lists later by building a fresh adapter.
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

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.LightingSetting_Activity;
import com.samsung.ha.led.appsone.adapter.GroupAdapterOkCancel;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class DialogSelectGroup_LightingSetting extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener{
	static final String TAG = "DialogSelectLighting_AddGroup";
	
	private Context ctx;
	GroupAdapterOkCancel adapter;
	private LinearLayout rootView_Layout;
	private LightingSetting_Activity mActivity;
	private TextView title;
	private Button btn_cancel;
	private Button btn_ok;

	ArrayList<DTOGroup> AllItems;
	ArrayList<DTOGroup> SelectItems;
	private ListView list;
	public DialogSelectGroup_LightingSetting(Context context,LightingSetting_Activity activity, ArrayList<DTOGroup> _AllItems,ArrayList<DTOGroup> _SelectItems) {
        super(context);
        this.ctx = context;
        this.AllItems = _AllItems;
        this.mActivity = activity;
        SelectItems = _SelectItems;
        init();
    }
	
	/**
	 * The adapter is built again on the new lists, so it shows them.
	 */
	public  void reLoad( ArrayList<DTOGroup> _AllItems,ArrayList<DTOGroup> _SelectItems){
		this.AllItems = _AllItems;
		SelectItems = _SelectItems;
		adapter = new GroupAdapterOkCancel(ctx,AllItems,SelectItems);
		list.setAdapter(adapter);
		// The selection is pushed to the adapter again right after it is set on the list, then
		// notifyDataSetChanged redraws the rows.
		adapter.updateSelectItems(_SelectItems);
		adapter.notifyDataSetChanged();
	}
	public void init() {


		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layInf = (LayoutInflater) ctx.getSystemService("layout_inflater");
		rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_group_from_lighting_setting, 	null);
		
		list = (ListView)rootView_Layout.findViewById(R.id.list);
		title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
		btn_cancel = (Button)rootView_Layout.findViewById(R.id.btn_cancel);
		btn_ok = (Button)rootView_Layout.findViewById(R.id.btn_ok);
		title.setText(R.string.common_select_group);
		adapter = new GroupAdapterOkCancel(ctx,AllItems,SelectItems);
		list.setAdapter(adapter);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		// Above nine groups the list is capped at 577 dp, for example 1154 px at density 2.0, so
		// longer lists scroll inside that area. Nine or fewer use the layout's own height.
		if(AllItems.size() > 9){
			ViewGroup.LayoutParams param = list.getLayoutParams();
			param.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,577, this.ctx.getResources().getDisplayMetrics());
			list.setLayoutParams(param);
		}
		setContentView(rootView_Layout, params);
		
		// 기본색 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		// Logging reads SelectItems.size(), so the selected list must be non-null when the dialog
		// is built.
		CustomLog.e(TAG,"selected items size : "+ SelectItems.size());
		setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the adapter's working selection changes here; SelectItems keeps its old contents
		// until OK is pressed.
		adapter.touchItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// On OK the caller's list is cleared and refilled in place, so the activity sees the
			// new selection through the same list object it passed in.
			if(SelectItems != null)
				SelectItems.clear();
			SelectItems.addAll(adapter.getSelectedItems());
			break;

		default:
			break;
		}
		// Reached from both buttons: on Cancel the activity is still told to refresh, but
		// SelectItems is left as it was.
		mActivity.changeGroupData();
		dismiss();
	}
}
