/*
 * Multi-select dialog for picking lighting entries while adding a group, closed only by its OK or
 * Cancel button because it is not cancelable. The adapter holds the working selection: row taps
 * toggle it through touchItem. The caller's SelectItems list is cleared and refilled from
 * getSelectList only on OK. Both buttons then call changeLightingData on the activity and dismiss.
 * reLoad keeps the existing adapter and hands it only the new selection; the new AllItems list is
 * stored on the dialog but not given to the adapter.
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
import com.samsung.ha.led.appsone.activity.AddGroup_Activity;
import com.samsung.ha.led.appsone.adapter.LightingAdapterOkCancel;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class DialogSelectLighting_AddGroup extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener{
	static final String TAG = "DialogSelectLighting_AddGroup";
	
	private Context ctx;
	LightingAdapterOkCancel adapter;
	private LinearLayout rootView_Layout;
	private AddGroup_Activity mActivity;
	private TextView title;
	private Button btn_cancel;
	private Button btn_ok;

	ArrayList<DTOLighting> AllItems;
	ArrayList<DTOLighting> SelectItems;
	private ListView list;
	public DialogSelectLighting_AddGroup(Context context,AddGroup_Activity activity, ArrayList<DTOLighting> _AllItems,ArrayList<DTOLighting> _SelectItems) {
        super(context);
        this.ctx = context;
        this.AllItems = _AllItems;
        this.mActivity = activity;
        SelectItems = _SelectItems;
        init();
    }
	
	public  void reLoad( ArrayList<DTOLighting> _AllItems,ArrayList<DTOLighting> _SelectItems){
		this.AllItems = _AllItems;
		SelectItems = _SelectItems;
		adapter.updateSelectedItems(_SelectItems);
		adapter.notifyDataSetChanged();
	}
	public void init() {


		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layInf = (LayoutInflater) ctx.getSystemService("layout_inflater");
		rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_lighting_from_add_group, 	null);
		
		list = (ListView)rootView_Layout.findViewById(R.id.list);
		title = (TextView)rootView_Layout.findViewById(R.id.text_dialog_title);
		btn_cancel = (Button)rootView_Layout.findViewById(R.id.btn_cancel);
		btn_ok = (Button)rootView_Layout.findViewById(R.id.btn_ok);
		title.setText(R.string.common_select_lighting);
		adapter = new LightingAdapterOkCancel(ctx,AllItems,SelectItems);
		list.setAdapter(adapter);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		// More than nine entries cap the list at 577 dp, for example 1154 px at density 2.0, so
		// the rest scroll. Nine or fewer keep the layout's height.
		if(AllItems.size() > 9){
			ViewGroup.LayoutParams param = list.getLayoutParams();
			param.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,577, this.ctx.getResources().getDisplayMetrics());
			list.setLayoutParams(param);
		}
		setContentView(rootView_Layout, params);
		
		// \uae30\ubcf8\uc0c9 \uc81c\uac70
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		// SelectItems must be non-null here, since its size is logged.
		CustomLog.e(TAG,"selected items size : "+ SelectItems.size());
		setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the adapter's selection changes; SelectItems stays as it was until OK.
		adapter.touchItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			
			// The list is refilled in place rather than replaced, so the activity sees the result
			// through the reference it passed to the constructor.
			if(SelectItems != null)
				SelectItems.clear();
			SelectItems.addAll(adapter.getSelectList());
			break;

		default:
			break;
		}
		
	
		// Runs for Cancel too, in which case SelectItems keeps its previous contents.
		mActivity.changeLightingData();
		dismiss();
	}
}
