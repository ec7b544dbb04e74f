/*
 * Untitled dialog offering three actions for a group background image: take a picture, pick one
 * from the gallery, and an optional delete row. The constructor that was used sets isAddGroup,
 * which decides which of the two activities receives the callbacks. Each click is forwarded to
 * that activity when it matches a case, and the dialog is then dismissed.
 */
package com.samsung.ha.led.appsone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddGroup_Activity;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;

/**
 * 그룹 설정 화면 배경이미지 선택 다이얼로그
 */
public class DialogAddImage extends Dialog implements View.OnClickListener {

	private Context ctx;

	private LinearLayout rootView_Layout;

	static final String TAG = "DialogSelectLighting_AddGroup";

	private LinearLayout layout_p_delete;
	private LinearLayout linear_delete;
	private LinearLayout linear_take_a_picture;
	private LinearLayout linear_select_from_gallery;
	private GroupSetting_Activity mActivity;
	private AddGroup_Activity mActivity_add;
	/**
	 * When false, init hides the delete row; this is read only inside init, so changing it later
	 * has no effect on a built dialog.
	 */
	private boolean useDelete = false;

	private boolean isAddGroup = false;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param activity
	 * @param _useDelete
	 */
	public DialogAddImage(Context context, AddGroup_Activity activity,
			boolean _useDelete) {
		super(context);

		ctx = context;

		mActivity_add = activity;

		useDelete = _useDelete;

		// Only this constructor sets the flag, so onClick calls mActivity_add here while mActivity
		// stays null.
		isAddGroup = true;

		init();
	}

	public DialogAddImage(Context context, GroupSetting_Activity activity,
			boolean _useDelete) {
		super(context);

		ctx = context;

		mActivity = activity;

		useDelete = _useDelete;

		// The flag keeps its default of false, so onClick calls mActivity and mActivity_add stays
		// null.
		init();
	}

	/**
	 * 기준 xml 파일을 view 화 시킨다.
	 */
	public void init() {

		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView_Layout = (LinearLayout) li.inflate(
				R.layout.a_dialog_addimage, null);

		linear_take_a_picture = (LinearLayout) rootView_Layout
				.findViewById(R.id.linear_take_a_picture);

		linear_select_from_gallery = (LinearLayout) rootView_Layout
				.findViewById(R.id.linear_select_from_gallery);

		layout_p_delete = (LinearLayout) rootView_Layout
				.findViewById(R.id.layout_p_delete);

		linear_delete = (LinearLayout) rootView_Layout
				.findViewById(R.id.linear_delete);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// GONE takes the row out of the layout as well as hiding it, so the dialog shrinks to the
		// two remaining actions.
		if (useDelete == false) {
			layout_p_delete.setVisibility(View.GONE);
		}

		setContentView(rootView_Layout, params);

		// Fully transparent, so only the inflated layout's own background is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 리스너 등록
		linear_delete.setOnClickListener(this);
		linear_take_a_picture.setOnClickListener(this);
		linear_select_from_gallery.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_take_a_picture:
			if (isAddGroup == false) {
				mActivity.takeAPicture();
			} else {
				mActivity_add.takeAPicture();
			}

			break;

		case R.id.linear_select_from_gallery:
			if (isAddGroup == false) {
				mActivity.selectFromGallery();
			} else {
				mActivity_add.selectFromGallery();
			}
			break;

		default:
			break;

		}
		// Runs after the switch for every click, including the delete row, which matches no case
		// here and only closes the dialog.
		this.dismiss();
	}
}
