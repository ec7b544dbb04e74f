/*
 * Shows a horizontal row of selectable background-image buttons, built from the names HManager
 * returns, followed by a plus button. The chosen image is held in selectedImage and mirrored by
 * each HImageButton's selected flag, and setGroupBackGround keeps the two in step, falling back to
 * the first button. Adding and deleting an image first change the files through HManager, then
 * update imageButtonList and the child views to match. The plus button and long clicks send a
 * Message to whichever handler the constructor supplied, as chosen by isAddGroup.
 */
package SYVOLIO;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.ha.led.appsone.activity.AddGroup_Activity;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class HLinearLayout extends LinearLayout {

	final String TAG = "HLinearLayout";
	Context ctx;
	/**
	 * Holds the image buttons in the same order as the child views, without the plus button; index
	 * 0 is the fallback selection.
	 */
	ArrayList<HImageButton> imageButtonList;
	ImageButton addPlus;
	HManager hm;
	/**
	 * Reloaded from hm.getImageNames() at the start of each add or delete; its size is what the
	 * plus button checks against max_count.
	 */
	ArrayList<String> imageNames;
	/**
	 * An empty string means nothing is chosen, and setGroupBackGround then replaces it with the
	 * first button's name.
	 */
	String selectedImage = "";
	/** add 액티비티에서 접근가능한 핸들러 */
	AddGroup_Activity.HBackHandler handler_add;
	/** group 액티비티에서 접근 가능한 핸들러 */
	GroupSetting_Activity.HBackHandler handler;
	/**
	 * Only the AddGroup constructor sets this to true, so only one of handler and handler_add is
	 * ever assigned by a given constructor.
	 */
	boolean isAddGroup = false;

	int plus_btn_id;
	int max_count, bulb_add_bed_room_normal, bulb_add_living_room_normal;
	String common_cant_make_more, common_duplicate_image_name,
			default1BGImageName, default2BGImageName, common_nomake;
	int common_button_line;

	/**
	 * Every field is assigned before initView, because initView uses them to build HManager, the
	 * buttons and the plus button's background.
	 */
	public HLinearLayout(Context context, String _imageResourceName,
			GroupSetting_Activity.HBackHandler _handler, int _plus_btn_id,
			int _max_count, String _common_cant_make_more,
			String _common_duplicate_image_name, String _default1BGImageName,
			String _default2BGImageName, int _common_button_line,
			int _bulb_add_bed_room_normal, int _bulb_add_living_room_normal,
			String cantmakeErr) {
		super(context);
		ctx = context;
		selectedImage = _imageResourceName; // selectedImage 초기화
		handler = _handler; // 핸들러 초기화

		plus_btn_id = _plus_btn_id;
		max_count = _max_count;
		common_cant_make_more = _common_cant_make_more;
		common_duplicate_image_name = _common_duplicate_image_name;
		default1BGImageName = _default1BGImageName;
		default2BGImageName = _default2BGImageName;
		common_button_line = _common_button_line;
		bulb_add_bed_room_normal = _bulb_add_bed_room_normal;
		bulb_add_living_room_normal = _bulb_add_living_room_normal;
		common_nomake = cantmakeErr;

		initView();
	}

	public HLinearLayout(Context context, String _imageResourceName,
			AddGroup_Activity.HBackHandler _handler, int _plus_btn_id,
			int _max_count, String _common_cant_make_more,
			String _common_duplicate_image_name, String _default1BGImageName,
			String _default2BGImageName, int _common_button_line,
			int _bulb_add_bed_room_normal, int _bulb_add_living_room_normal,
			String cantmakeErr) {
		super(context);
		ctx = context;
		selectedImage = _imageResourceName; // selectedImage 초기화
		handler_add = _handler; // 핸들러 초기화

		plus_btn_id = _plus_btn_id;
		max_count = _max_count;
		common_cant_make_more = _common_cant_make_more;
		common_duplicate_image_name = _common_duplicate_image_name;
		default1BGImageName = _default1BGImageName;
		default2BGImageName = _default2BGImageName;
		common_button_line = _common_button_line;
		bulb_add_bed_room_normal = _bulb_add_bed_room_normal;
		bulb_add_living_room_normal = _bulb_add_living_room_normal;
		common_nomake = cantmakeErr;
		isAddGroup = true;

		initView();
	}

	/**
	 * Layout-inflation constructors leave the numeric and string fields at their defaults, so
	 * max_count is 0 and the plus button's size check always takes the toast branch.
	 */
	public HLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		ctx = context;

		initView();
	}

	public HLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ctx = context;
		initView();
	}

	private void initView() {

		CustomLog.e(TAG, "init view");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		setBackground(null);
		setOrientation(LinearLayout.HORIZONTAL);
		Resources r = ctx.getResources();
		// Converts dp to pixels and truncates; at density 2.0, 10dp gives 20px and 9dp gives 18px.
		int ten = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, r.getDisplayMetrics());
		int nine = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				9, r.getDisplayMetrics());
		setPadding(ten, nine, ten, nine);
		setLayoutParams(params);

		hm = new HManager(ctx, bulb_add_bed_room_normal,
				bulb_add_living_room_normal, default1BGImageName,
				default2BGImageName);
		// The default folder is prepared before getImageNames, so the first listing sees it.
		hm.makeDefaultFolder();
		imageNames = new ArrayList<String>();
		imageNames = hm.getImageNames();
		CustomLog.e(TAG, "imageFilePath size : " + imageNames.size());
		for (int i = 0; i < imageNames.size(); i++) {
			CustomLog
					.e(TAG, "imageFilePath(" + i + ")  : " + imageNames.get(i));
		}

		imageButtonList = new ArrayList<HImageButton>();

		// One button per stored name, in listing order, each sharing the click and long-click
		// listeners.
		for (int i = 0; i < imageNames.size(); i++) {
			HImageButton hbtn = new HImageButton(ctx, hm.pullImagePath(imageNames.get(i)),
					common_button_line, default1BGImageName, default2BGImageName, 
					bulb_add_bed_room_normal, bulb_add_living_room_normal);

			hbtn.setOnClickListener(backgroundClickListener);
			hbtn.setOnLongClickListener(backgroundLongClickListener);
			imageButtonList.add(hbtn);
			addView(hbtn);
		}

		addPlus = new ImageButton(ctx);
		
		// The plus button is a fixed 77 by 71 dp, with a 10dp left margin separating it from the
		// last image button.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				77, r.getDisplayMetrics());
		
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				71, r.getDisplayMetrics());
		
		int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, r.getDisplayMetrics());
		
		
		LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(
				width, height);

		// set margin in group setting layout
		btn_params.setMargins(marginLeft, 0, 0, 0);
		
		CustomLog.e(TAG, "resource id : " + plus_btn_id);
		addPlus.setBackgroundResource(plus_btn_id);
		
		addPlus.setLayoutParams(btn_params);
		addPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the list as last loaded; with max_count 5 and five names a toast is shown,
				// otherwise a message with arg1 1 goes to the active handler.
				if (imageNames.size() >= max_count) {
					Toast.makeText(ctx, common_nomake,
							Toast.LENGTH_SHORT).show();
				} else {

					Message msg = new Message();
					msg.arg1 = 1;

					if (!isAddGroup)
						handler.handleMessage(msg);
					else
						handler_add.handleMessage(msg);
				}
			}
		});
		addView(addPlus);

		// With an empty selectedImage this selects the first button, so at least one image button
		// must exist here.
		setGroupBackGround(); // init group background
	}

	/**
	 * Returns true only after the file copy succeeds and the new button has been inserted; a full
	 * list, a duplicate name or a failed copy return false without touching the views.
	 */
	public boolean makeImageBackgroound(String tempPath, String imageName) {
		boolean result = false;

		try {

			// 업데이트된 Background Image 정보 가져오기
			imageNames = hm.getImageNames();
			// The limit is checked against the freshly reloaded list, so files changed elsewhere
			// are counted.
			if (imageNames.size() >= max_count) {
				Toast.makeText(ctx, common_cant_make_more,
						Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}

			// 1. imageName 수정
			if (imageName.contains(".")) {
				CustomLog.e(TAG, "확장자 있음");
			} else {
				CustomLog.e(TAG, "확장자 없음");
				// A name without a dot gets ".png", so "sky" becomes "sky.png" while "sky.jpg" is
				// kept; the duplicate check below compares the final name.
				imageName = imageName + ".png";
				CustomLog.e(TAG, "imageName : " + imageName);
			}

			// Exact, case-sensitive match against the stored names.
			for (int i = 0; i < imageNames.size(); i++) {
				if (imageNames.get(i).equals(imageName)) {
					// 또다른 제목을 입력하세요
					Toast.makeText(ctx, common_duplicate_image_name,
							Toast.LENGTH_SHORT).show();
					return result;
				}

			}

			// 2. File Copy 후 결과 받기
			result = hm.copyFile(tempPath, imageName);
			// A failed copy returns before any button is created, so the views stay in step with
			// the files.
			if (result == false) {
				CustomLog.e(TAG, "don't make file");
				return result;
			}

			// 3. Image 파일 경로 재검색
			imageNames = hm.getImageNames();

			// 4. Canvas 변경
			HImageButton hButton = new HImageButton(ctx, hm.pullImagePath(
					imageName), common_button_line, default1BGImageName,default2BGImageName, 
					bulb_add_bed_room_normal, bulb_add_living_room_normal);
			hButton.setOnClickListener(backgroundClickListener);
			hButton.setOnLongClickListener(backgroundLongClickListener);

			imageButtonList.add(hButton);

			CustomLog.e(TAG, "child count : " + getChildCount());

			// Inserts just before the last child so the plus button stays at the end; with three
			// image buttons plus the plus button, the new one goes in at index 3.
			addView(hButton, getChildCount() - 1);

			CustomLog.e(TAG, "child count : " + getChildCount());
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;

	}

	/**
	 * Returns false when the name is not stored or the file delete fails; otherwise returns true,
	 * even if no button carried that name.
	 */
	public boolean deleteImageBackground(String deleteImageName) {

		boolean result = false;

		try {
			// 업데이트된 Background Image 정보 가져오기
			imageNames = hm.getImageNames();

			// 지우려는 이미지가 있는지 비교
			if (imageNames.contains(deleteImageName)) {

			} else {
				return result;
			}

			// 1. 주어진 이름의 Image 경로 삭제
			result = hm.deleteFile(deleteImageName);
			if (result == false) {
				CustomLog.e(TAG, "삭제 실패");
				return result;
			}

			// 3. Image 파일 경로 재검색
			imageNames = hm.getImageNames();

			// 4. Image Button 변경
			for (int i = 0; i < imageButtonList.size(); i++) {

				HImageButton hbtn = imageButtonList.get(i);

				if (hbtn.getName().equals(deleteImageName)) {
					// Clearing selectedImage makes setGroupBackGround pick the first entry of
					// imageButtonList in its place.
					if (hbtn.getSelected()) {
						selectedImage = "";
						setGroupBackGround();
					}

					// The loop breaks right after this removal, so the shifted indices are never
					// read.
					imageButtonList.remove(hbtn);
					removeView(hbtn);

					Drawable d = hbtn.getBackground();

					// The bitmap is recycled only after the button has left the view tree.
					if (d instanceof BitmapDrawable) {
						Bitmap b = ((BitmapDrawable) d).getBitmap();
						b.recycle();
					}

					// Detaches the drawable from the removed button; a file that could not be decoded left none.
					if (d != null)
						d.setCallback(null);

					// DB 갔다오는 코드
					AccessSharedPreference pm = new AccessSharedPreference(ctx);
					// Every saved group that used the deleted image is switched to
					// default1BGImageName and written back under its own group value.
					ArrayList<DTOGroup> tempGroup = pm.loadGroup();
					for (int p = 0; p < tempGroup.size(); p++) {
						if (tempGroup.get(p).imageResourceName
								.equals(deleteImageName)) {
							DTOGroup dto = tempGroup.get(p);
							dto.imageResourceName = default1BGImageName;
							pm.modifyGroupList(dto, dto.group);

						}
					}
					break;
					// DB 갔다오는 코드 끝
				}

			}

			result = true;

		} catch (Exception e) {
			// Any exception during the delete turns into a false result after being logged.
			CustomLog.e(TAG, "error : " + e.getMessage());
			result = false;
		}

		return result;
	}

	public String getSelectedImage() {
		return selectedImage;
	}

	/**
	 * Clears every selected flag first, because setGroupBackGround only sets the matching button
	 * and never clears the others.
	 */
	OnClickListener backgroundClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			for (HImageButton h : imageButtonList) {
				h.setSelected(false);
			}

			HImageButton tBtn = (HImageButton) v;
			selectedImage = tBtn.getName();
			CustomLog.e(TAG, "selectedImage : " + selectedImage);

			setGroupBackGround();
		}
	};

	/**
	 * Selects the pressed button the same way a click does, then reports the long press as not
	 * consumed in both branches.
	 */
	OnLongClickListener backgroundLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			for (HImageButton h : imageButtonList) {
				h.setSelected(false);
			}

			HImageButton tBtn = (HImageButton) v;
			selectedImage = tBtn.getName();
			CustomLog.e(TAG, "longclick : " + selectedImage);

			setGroupBackGround();

			// longClick으로 삭제시도 할 때 그런거 막아주는데...
			if (selectedImage.equals(default1BGImageName)
					|| selectedImage.equals(default2BGImageName))
				return false;

			// Default images return before this point, so only user-added images are sent to a
			// handler with arg1 2 and their name.
			Message msg = new Message();
			msg.arg1 = 2;

			if (!isAddGroup)
				handler.handleMessage(msg, selectedImage);
			else
				handler_add.handleMessage(msg, selectedImage);

			return false;

		}
	};

	/**
	 * If selectedImage is "b.png" and the buttons are [a, b], b is marked; an unknown name leaves
	 * check false and falls back to a, the first button.
	 */
	public void setGroupBackGround() {

		boolean check = false;

		if (!selectedImage.equals("")) {
			for (int i = 0; i < imageButtonList.size(); i++) {
				if (selectedImage.equals(imageButtonList.get(i).getName())) {
					imageButtonList.get(i).setSelected(true);
					check = true;
					break;
				}
			}
		} else {

			// An empty selection marks the first button here; check stays false, so the block
			// below marks it again with the same result.
			selectedImage = imageButtonList.get(0).getName();
			imageButtonList.get(0).setSelected(true);
		}

		if (!check) {
			selectedImage = imageButtonList.get(0).getName();
			imageButtonList.get(0).setSelected(true);
		}
	}

	

}
