/*
 * Single-choice dialog that lists groups for the add-lighting screen and reports the tapped row
 * back to it. init builds the view once from the list given to the constructor and shows it
 * through GroupAdapter. A tap calls changeGroupData with the row position and closes the dialog.
 * The activity must therefore resolve the group from the same list by that index.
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
import com.samsung.ha.led.appsone.activity.AddLighting_Activity;
import com.samsung.ha.led.appsone.adapter.GroupAdapter;
import com.samsung.ha.led.appsone.dto.DTOGroup;

import java.util.ArrayList;

public class DialogSelectGroup_addlighting extends Dialog implements AdapterView.OnItemClickListener{
	private  Context ctx;
	private LinearLayout rootView_Layout;
	private   AddLighting_Activity mActivity;
	private ListView list;
	ArrayList<DTOGroup> items;
	
	public DialogSelectGroup_addlighting(Context context, AddLighting_Activity activity, ArrayList<DTOGroup> _items) {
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
		GroupAdapter adapter = new GroupAdapter(ctx,items);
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
		// Only the position is passed, not the group, so the index has meaning only against the
		// list handed to the constructor.
		mActivity.changeGroupData(position);
		dismiss();
	}

}
