/*
 * Untitled confirmation dialog for deleting a background image by name. As with the image picker,
 * the constructor used sets isAddGroup, which chooses whose deleteImage receives the name. OK
 * passes the current name on and closes the dialog; cancel only closes it, and the back key cannot
 * dismiss it.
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
import com.samsung.ha.led.appsone.activity.AddGroup_Activity;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;

/**
 * 배경 이미지 삭제 확인 다이얼로그
 */
public class DialogCheckDelete_BGImg extends Dialog implements View.OnClickListener {

	private Context ctx;

	private LinearLayout rootView_Layout;

	static final String TAG = "DialogSelectLighting_AddGroup";

	private TextView title;

	private GroupSetting_Activity mActivity;
	private AddGroup_Activity mActivity_add;

	private Button btn_cancel;
	private Button btn_ok;

	private boolean isAddGroup = false;

	/**
	 * Name handed to deleteImage; it is read when OK is clicked, not when the dialog is built.
	 */
	private String deleteImageName;

	public DialogCheckDelete_BGImg(Context context, AddGroup_Activity activity,
			String _deleteImageName) {
		super(context);

		ctx = context;

		mActivity_add = activity;

		deleteImageName = _deleteImageName;

		isAddGroup = true;

		init();
	}

	public DialogCheckDelete_BGImg(Context context,
			GroupSetting_Activity activity, String _deleteImageName) {
		super(context);

		ctx = context;

		mActivity = activity;

		deleteImageName = _deleteImageName;

		init();
	}

	/**
	 * Lets the caller point an existing dialog at a different image before showing it again, since
	 * onClick reads the field at click time.
	 */
	public void setReloadSelectedName(String _deleteImageName) {
		deleteImageName = _deleteImageName;
	}

	public void init() {

		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView_Layout = (LinearLayout) li.inflate(
				R.layout.a_dialog_check_delete_bgimage, null);

		title = (TextView) rootView_Layout.findViewById(R.id.text_dialog_title);

		btn_cancel = (Button) rootView_Layout.findViewById(R.id.btn_cancel);

		btn_ok = (Button) rootView_Layout.findViewById(R.id.btn_ok);

		title.setText(R.string.common_delete);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setContentView(rootView_Layout, params);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// The back key cannot close the dialog, so the user has to press one of the two buttons.
		this.setCancelable(false);

	}

	public void onClick(View v) {
		switch (v.getId()) {

		// With isAddGroup false the call goes to mActivity, otherwise to mActivity_add; only the
		// matching one was set by its constructor.
		case R.id.btn_ok:
			if (isAddGroup == false) {
				mActivity.deleteImage(deleteImageName);
			} else {
				mActivity_add.deleteImage(deleteImageName);
			}
			break;
		default:
			break;
		}

		// Dismisses after either button; a click on btn_cancel reaches this line with no other
		// action.
		this.dismiss();
	}
}
