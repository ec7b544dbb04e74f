/*
 * Single-choice group list for the other add-lighting screen, built the same way as the group
 * picker for the plain add-lighting screen. The constructor stores the list and activity, then
 * init inflates the layout and binds the list through GroupAdapter. Tapping a row reports its
 * position to changeGroupData and dismisses. The caller has to read the chosen group from its own
 * list by that position.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddLightingOther_Activity;
import com.samsung.ha.led.appsone.adapter.GroupAdapter;
import com.samsung.ha.led.appsone.dto.DTOGroup;

import java.util.ArrayList;

public class DialogSelectGroup_addlightingOther extends Dialog implements AdapterView.OnItemClickListener{
	private  Context ctx;
	private LinearLayout rootView_Layout;
	private   AddLightingOther_Activity mActivity;
	private ListView list;
	ArrayList<DTOGroup> items;
	
	public DialogSelectGroup_addlightingOther(Context context, AddLightingOther_Activity activity, ArrayList<DTOGroup> _items) {
		super(context);
		this.ctx = context;
		this.items = _items;
		this.mActivity = activity;
        init();
    }

	public void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layInf = (LayoutInflater) ctx.getSystemService("layout_inflater");
		
		rootView_Layout = (LinearLayout)layInf.inflate(R.layout.a_dialog_select_group, 	null);
		list = (ListView)rootView_Layout.findViewById(R.id.list);
		GroupAdapter adapter = new GroupAdapter(ctx, items);
		list.setAdapter(adapter);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		setContentView(rootView_Layout, params);
		
		// 기본색 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes right after reporting, so each opening yields at most one choice, and
		// the activity receives an index rather than the group itself.
		mActivity.changeGroupData(position);
		dismiss();
	}

}
