/*
 * Untitled dialog listing bulbs for AddLightingOther_Activity, fed with the full list and the
 * already selected list. Both lists are kept by reference and wrapped in a BulbAdapter, created
 * once in init and again on each reLoad. The list height is fixed once there are five or more
 * bulbs, and the dialog closes only through its cancel button.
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
import com.samsung.ha.led.appsone.activity.AddLightingOther_Activity;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

/**
 * dialog for select bulb_addlighting activity
 */
public class DialogSelectBulb_AddLightingOther extends Dialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * context field
	 */
	private Context ctx;

	/**
	 * dialog root view
	 */
	private LinearLayout rootView_Layout;

	/**
	 * TAG
	 */
	static final String TAG = "DialogSelectLighting_AddGroup";

	/**
	 * dialog listview
	 */
	private ListView list;

	/**
	 * 전체 전구 목록
	 */
	ArrayList<DTOBulb> AllItems;

	/**
	 * 선택된 전구 목록
	 */
	ArrayList<DTOBulb> SelectItems;

	/**
	 * dialog's adapter
	 */
	com.samsung.ha.led.appsone.adapter.BulbAdapter adapter;

	/**
	 * parent's activity
	 */
	private AddLightingOther_Activity mActivity;

	/**
	 * cancel button
	 */
	private Button btn_cancel;

	/**
	 * dialog title
	 */
	private TextView title;

	/**
	 * reLoad select Items
	 */
	public void reLoad(ArrayList<DTOBulb> _AllItems,
			ArrayList<DTOBulb> _SelectItems) {
		// The adapter is built again on the new lists, so it shows them.
		AllItems = _AllItems;
		// Safe to call at any time after construction, because the constructor has already run
		// init, which sets list.
		SelectItems = _SelectItems;
		adapter = new com.samsung.ha.led.appsone.adapter.BulbAdapter(ctx, AllItems, SelectItems);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public DialogSelectBulb_AddLightingOther(Context context,
			AddLightingOther_Activity activity, ArrayList<DTOBulb> _AllItems,
			ArrayList<DTOBulb> _SelectItems) {

		super(context);

		ctx = context;
		// 보여지는 화면
		AllItems = _AllItems;
		mActivity = activity;
		// 선택된 화면
		SelectItems = _SelectItems;
		// The lists are stored before init because init builds the adapter from them and logs the
		// selected count; a null list would throw inside init.
		init();
	}

	/**
	 * layout init
	 */
	public void init() {

		/**
		 * 타이틀 바 없는 다이얼로그로 설정한다.
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView_Layout = (LinearLayout) li.inflate(
				R.layout.a_dialog_select_group_from_lighting_setting, null);
		list = (ListView) rootView_Layout.findViewById(R.id.list);
		title = (TextView) rootView_Layout.findViewById(R.id.text_dialog_title);
		btn_cancel = (Button) rootView_Layout.findViewById(R.id.btn_cancel);
		title.setText(R.string.common_selected_bulb);
		adapter = new com.samsung.ha.led.appsone.adapter.BulbAdapter(ctx, AllItems, SelectItems);
		list.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setOnItemClickListener(this);
		// 최대 5개 항목 이상은 스크롤 표기
		if (AllItems.size() > 4) {
			// Five or more bulbs: 208 dp is converted to pixels with the display density (for
			// example 624 px at density 3.0) and the fraction is dropped by the cast. Four or
			// fewer bulbs leave the height from the layout unchanged.
			ViewGroup.LayoutParams param = list.getLayoutParams();
			param.height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208,
							ctx.getResources().getDisplayMetrics());
			list.setLayoutParams(param);
		}
		// The no-title request earlier in init has to precede this call.
		setContentView(rootView_Layout, params);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		btn_cancel.setOnClickListener(this);
		CustomLog.e(TAG, "selected items size : " + SelectItems.size());
		// Disables the back key, leaving btn_cancel as the way to close the dialog.
		this.setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Only dismisses the dialog; no activity method is called here.
			dismiss();
			break;
		default:
			break;
		}
	}
}
