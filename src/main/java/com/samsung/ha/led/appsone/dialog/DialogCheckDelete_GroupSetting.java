/*
 * Untitled confirmation dialog for deleting the group shown in GroupSetting_Activity. The button
 * with id btn_cancel is labelled OK and calls deleteGroup; the one with id btn_ok is labelled
 * Cancel and only closes the dialog. Either click dismisses it, and the back key cannot.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;

/**
 * 그룹 설정 화면 삭제 다이얼로그, 그룹 삭제를 위한 다이얼로그
 */
public class DialogCheckDelete_GroupSetting extends Dialog implements android.view.View.OnClickListener {

	private Context ctx;

	private LinearLayout rootView_Layout;

	static final String TAG = "DialogSelectLighting_AddGroup";


	private TextView title;


	private GroupSetting_Activity mActivity;

	private Button btn_cancel;
	private Button btn_ok;
	
	
	public DialogCheckDelete_GroupSetting(Context context, GroupSetting_Activity activity) {
		super(context);

		ctx = context;

		mActivity = activity;

		init();
	}

	

	public void init() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView_Layout = (LinearLayout) li.inflate(
				R.layout.a_dialog_check_delete, null);

		title = (TextView) rootView_Layout.findViewById(R.id.text_dialog_title);

		btn_cancel = (Button) rootView_Layout.findViewById(R.id.btn_cancel);
		
		// These labels, set in code over the layout's text, run opposite to the ids; onClick keys
		// on the id, so the button showing OK is the one that deletes.
		btn_cancel.setText("OK");
		
		btn_ok = (Button) rootView_Layout.findViewById(R.id.btn_ok);

		btn_ok.setText("Cancel");
		
		title.setText(R.string.common_delete);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setContentView(rootView_Layout, params);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		this.setCancelable(false);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
				
		// btn_cancel carries the OK label, so this is the confirming branch.
		case R.id.btn_cancel:
			mActivity.deleteGroup();
			break;
		default:
			break;
		}
		
		// Closes after either button, whether or not deleteGroup ran.
		this.dismiss();
	}
}
