/*
 * Runs the screen for creating a lighting mode: the user types a name, picks lightings through a
 * dialog, and touches a palette image to choose a dimming and temperature value. Palette touches
 * show the pixel colour under the finger and turn the last in-bounds point into a byte payload
 * through ControlPallete; the payload is kept in a static field and pushed to the lighting icons
 * when the finger is released. The back key, the back button and the save button show a hint when
 * the name is blank or no lighting is chosen, then start saveBG, which runs pressedSave off the UI
 * thread and closes the screen only if it stored the mode. onCreate's order matters: initView
 * creates the lists, getXmlResources builds lightingAreaLayout on the selected list, and
 * initValues reads the palette bitmap from views found just before.
 */
package com.samsung.ha.led.appsone.activity;

import SYVOLIO.LightingLinearLayout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dialog.DialogSelectLighting_AddMode;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.viewcontrol.ControlPallete;

import java.util.ArrayList;

public class AddMode_Activity extends Activity implements
		ActivityInterface, View.OnClickListener {
	/**
	 * Static, so the last palette payload is shared by every instance of this activity in the
	 * process; getCtt returns it.
	 */
	private static byte mPayload = 0;
	final String TAG = "AddMode_Activity";
	DialogSelectLighting_AddMode dialog;
	private Values mV;
	private ControlPallete mCp;
	ImageButton btn_action_back;
	Button btn_action_cancel;
	Button btn_action_save;
	TextView text_action_title;
	EditText edit_mode_name;
	Button btn_add_lightings;
	Button btn_arr_left;
	Button btn_arr_right;
	LinearLayout linear_lightins;
	LinearLayout linear_no_lightins;
	LinearLayout linear_color_infomation;
	TextView mTvDimming;
	TextView mTvTemperature;
	FrameLayout mFlPallete;
	Button mBtnPixelView;
	Button mBtnPalette;
	private View mPopupViewToast;
	private PopupWindow mPopupWindowToast;

    /**
     * Shows the text in the shared popup at bottom centre, raised by 46 times Values.DPI_TO_PX,
     * and hides it 2000 ms later; it needs mPopupViewToast and mPopupWindowToast, which onCreate
     * sets last.
     */
    public void makePopupToast(String toastText) {
		TextView mTvPopupToastText = (TextView) mPopupViewToast
				.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		mPopupWindowToast.showAtLocation(mTvPopupToastText,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				(int) (Values.DPI_TO_PX * 46));

		Runnable eRun = new Runnable() {
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};

		// new Handler() binds to the calling thread's Looper, so this method has to be called on a
		// looper thread such as the UI thread.
		new Handler().postDelayed(eRun, 2000);
    }
	
	ScrollView scroll_layout;
	HorizontalScrollView horizontal_scroll;
	LightingLinearLayout lightingAreaLayout;
	AccessSharedPreference pm;
	ArrayList<DTOLighting> lightingAllItems, lightingSelectedItems;
	SDBHelperAdapter sha;
	private int mBackgroundX;
	private int mBackgroundY;
	private Drawable _background;
	private Bitmap PalleteImage;
	int _getX;
	int _getY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getXmlResources();
		initValues();
		setEventListener();
		modifyXmlResources();

		// Built after the other setup steps; none of those steps show a popup, so nothing needs it
		// earlier.
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window is destroyed so the popup is not left attached to a window
		// that is going away.
		mPopupWindowToast.dismiss();
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.a_add_mode_layout);
		mCp = new ControlPallete(getApplicationContext());
		mV = new Values();
		pm = new AccessSharedPreference(getApplicationContext());
		lightingAllItems = new ArrayList<DTOLighting>();
		lightingSelectedItems = new ArrayList<DTOLighting>();
		sha = new SDBHelperAdapter(getApplicationContext());
	}

	View.OnTouchListener _palleteListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// Stops the outer ScrollView from taking over the drag, so vertical moves on the
			// palette keep reaching this listener.
			scroll_layout.requestDisallowInterceptTouchEvent(true);
			int result = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// DOWN only previews the colour; it leaves _getX, _getY and the payload unchanged.
				result = PalleteImage.getPixel((int) event.getX(),
						(int) event.getY());
				mBtnPixelView.setBackgroundColor(result);
				break;
			case MotionEvent.ACTION_UP:
				// A point counts only inside (0, width) by (0, height minus 15 × DPI_TO_PX); for
				// example, height 300 and DPI_TO_PX 2 need y below 270. Outside that, the previous
				// _getX/_getY are reused, so releasing off the palette still applies the last
				// valid point.
				if (((int) event.getX() > 0) && ((int) event.getY() > 0)
						&& event.getX() < _background.getIntrinsicWidth()
						&& (event.getY() < _background.getIntrinsicHeight()
								- (15 * Values.DPI_TO_PX))) {
					_getX = (int) event.getX();
					_getY = (int) event.getY();
				}
				mPayload = mCp.setDimmingAndTemperature(_getX, _getY,
						mTvDimming, mTvTemperature);
				// Only release pushes the payload to the lighting icons; MOVE updates the dimming
				// and temperature labels alone.
				lightingAreaLayout.setCttValuesIcons(mPayload);
				break;
			case MotionEvent.ACTION_MOVE:
				if (((int) event.getX() > 0) && ((int) event.getY() > 0)
						&& event.getX() < _background.getIntrinsicWidth()
						&& (event.getY() < _background.getIntrinsicHeight()
								- (15 * Values.DPI_TO_PX))) {
					result = PalleteImage.getPixel((int) event.getX(),
							(int) event.getY());
					mBtnPixelView.setBackgroundColor(result);
					_getX = (int) event.getX();
					_getY = (int) event.getY();
				}
				mPayload = mCp.setDimmingAndTemperature(_getX, _getY,
						mTvDimming, mTvTemperature);
				break;
			}
			// Returning false hands the event on to the button's own onTouchEvent; a clickable
			// Button takes ACTION_DOWN, so MOVE and UP keep coming here.
			return false;
		}

	};

	/**
	 * Needs mFlPallete and mBtnPalette from getXmlResources, and the frame's background has to be
	 * a BitmapDrawable for the cast. The usable height drops 15 × DPI_TO_PX from the bottom,
	 * matching the touch bounds, and integer division gives the grid steps: a 500 by 330 area
	 * yields 100 and 30.
	 */
	public void initValues() {
		mBackgroundX = 0;
		mBackgroundY = 0;
		_getX = 0;
		_getY = 0;

		_background = mFlPallete.getBackground();
		PalleteImage = ((BitmapDrawable) _background).getBitmap();
		mBackgroundX = _background.getIntrinsicWidth();
		mBackgroundY = (int) (_background.getIntrinsicHeight() - (15 * Values.DPI_TO_PX));
		mBtnPalette.setWidth(mBackgroundX);
		mBtnPalette.setHeight(mBackgroundY);
		mV.setWidthDivX(mBackgroundX / 5);
		mV.setHeightDivY(mBackgroundY / 11);
		// Replaces the empty list from initView; the dialog built later in showLightingDialog
		// receives this list.
		lightingAllItems = pm.loadLighting();
	}

	@Override
	public void getXmlResources() {
		btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);
		text_action_title = (TextView) findViewById(R.id.text_action_title);
		btn_action_cancel = (Button) findViewById(R.id.btn_action_cancel);
		btn_action_save = (Button) findViewById(R.id.btn_action_save);
		edit_mode_name = (EditText) findViewById(R.id.edit_mode_name);
		btn_add_lightings = (Button) findViewById(R.id.btn_add_lightings);
		linear_lightins = (LinearLayout) findViewById(R.id.linear_lightins);
		linear_no_lightins = (LinearLayout) findViewById(R.id.linear_no_lightins);
		linear_color_infomation = (LinearLayout) findViewById(R.id.linear_color_infomation);
		mTvDimming = (TextView) findViewById(R.id.tv_dimming);
		mTvTemperature = (TextView) findViewById(R.id.tv_temperature);
		mFlPallete = (FrameLayout) findViewById(R.id.fl_pallete);
		mBtnPixelView = (Button) findViewById(R.id.btn_pixel_view);
		mBtnPalette = (Button) findViewById(R.id.btn_pallete);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		horizontal_scroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		// The layout holds the same lightingSelectedItems instance that the dialog later gets, so
		// choices made in the dialog appear here through the shared list.
		lightingAreaLayout = new LightingLinearLayout(getApplicationContext(),
				this, R.layout.a_horizontal_cell_lighting,
				lightingSelectedItems);
		horizontal_scroll.addView(lightingAreaLayout);
		btn_arr_left = (Button) findViewById(R.id.btn_arr_left);
		btn_arr_right = (Button) findViewById(R.id.btn_arr_right);
	}


	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close the screen directly; only a
		// successful save in saveBG finishes it, and pressedSave checks the name and list again.
		if (edit_mode_name.getText().toString().trim().equals("")) {
			makePopupToast(getString(R.string.mode_add_insert_name_error));
		} else if (lightingSelectedItems.size() == 0) {
			makePopupToast(getString(R.string.mode_add_select_lighting_error));
		}
		new saveBG().execute();
	}

	@Override
	public void modifyXmlResources() {
		text_action_title.setText(R.string.action_title_add_mode);
		checkItems();
	}

	@Override
	public void setEventListener() {
		mBtnPalette.setOnTouchListener(_palleteListener);
		btn_add_lightings.setOnClickListener(this);
		btn_action_back.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
		btn_arr_left.setOnClickListener(this);
		btn_arr_right.setOnClickListener(this);
	}

	public void showLightingDialog() {
		// Built once and reused, so it keeps pointing at the same lists and layout.
		if (dialog == null)
			dialog = new DialogSelectLighting_AddMode(AddMode_Activity.this,
					this, lightingAreaLayout, lightingAllItems,
					lightingSelectedItems);
		dialog.show();
	}

	public void pressedCancel() {
		finish();
	}

	/**
	 * Number of 81 dp cells the row is scrolled by; with more than four selected items it ranges
	 * from 0 to size − 4.
	 */
	int lightingMoveIndexSize = 0;

	public void pressedLeft() {

		// Example: six items at index 2 move to index 1 and scroll to 81 dp in pixels; with four
		// or fewer items the row goes back to 0.
		if (lightingSelectedItems.size() > 4) {
			if (lightingMoveIndexSize > 0)
				lightingMoveIndexSize -= 1;
		} else {
			lightingMoveIndexSize = 0;
		}
		horizontal_scroll
				.smoothScrollTo(
						lightingMoveIndexSize
								* SharedData.getPixFromDp(
										getApplicationContext(), 81), 0);

	}

	public void pressedRight() {
		if (lightingSelectedItems.size() > 4) {
			// Example: with six items the index stops at 2, which puts the last four cells in
			// view.
			if ((lightingSelectedItems.size() - 4) > lightingMoveIndexSize) {
				lightingMoveIndexSize += 1;
			}
		} else {
			lightingMoveIndexSize = 0;
		}
		horizontal_scroll
				.smoothScrollTo(
						lightingMoveIndexSize
								* SharedData.getPixFromDp(
										getApplicationContext(), 81), 0);
	}

	/**
	 * Set once a save has gone through, so a second saveBG started by another tap inserts nothing.
	 */
	boolean saved = false;

	/**
	 * Called from saveBG.doInBackground, so it runs off the UI thread. The saves run one after
	 * another, and once one has stored the mode a later one stores nothing.
	 */
	public boolean pressedSave() {

		boolean result = false;

		// The blank check trims the name, but insertMode receives the untrimmed text.
		if (!saved && !(edit_mode_name.getText().toString().trim().equals(""))
				&& (lightingSelectedItems.size() > 0)) {

			sha.open();
			long idx = sha
					.insertMode(edit_mode_name.getText().toString());
			if (idx != 0) {

				// Each row pairs the new mode id with the cell id and CTT value at the same
				// position i in lightingAreaLayout as in lightingSelectedItems.
				for (int i = 0; i < lightingSelectedItems.size(); i++) {
					sha.insertModeLighting(idx,
							lightingAreaLayout.getlightingIDS(i),
							lightingAreaLayout.getCttValuesIcons(i));
				}
			}
			sha.close();
			result = true;
			saved = true;
		} 
		return result;
	}



	/**
	 * Runs pressedSave in the background; onPostExecute runs on the UI thread and finishes only
	 * when a store was reported. The field is read as this.result because the Void parameter hides
	 * it.
	 */
	class saveBG extends AsyncTask<Void, Void, Void> {
		boolean result = false;
		@Override
		protected Void doInBackground(Void... params) {
			result = pressedSave();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (this.result) {
				finish();
			}
		}
	}

	/**
	 * Switches between the lighting row and the empty-state panel; the colour panel is checked
	 * only when there is at least one item.
	 */
	public void checkItems() {
		if (lightingSelectedItems.size() > 0) {
			linear_lightins.setVisibility(View.VISIBLE);
			linear_no_lightins.setVisibility(View.GONE);
			checkInfo();
		} else {
			linear_lightins.setVisibility(View.GONE);
			linear_no_lightins.setVisibility(View.VISIBLE);
		}
	}

	public void checkInfo() {
		boolean check = false;
		for (int i = 0; i < lightingSelectedItems.size(); i++) {
			// One item with selected set is enough to show the colour panel.
			if (lightingSelectedItems.get(i).selected) {
				check = true;
				break;
			}
		}
		if (check) {
			linear_color_infomation.setVisibility(View.VISIBLE);
		} else {
			linear_color_infomation.setVisibility(View.GONE);
		}
	}

	public byte getCtt() {
		return mPayload;
	}

	@Override
	public void onClick(View v) {
		// Back and save follow the same flow as onBackPressed, except that save shows literal
		// English hints instead of string resources.
		switch (v.getId()) {
		case R.id.btn_action_back:
			if (edit_mode_name.getText().toString().trim().equals("")) {
				makePopupToast(getString(R.string.mode_add_insert_name_error));
			} else if (lightingSelectedItems.size() == 0) {
				makePopupToast(getString(R.string.mode_add_select_lighting_error));
			}
			new saveBG().execute();
			break;
		case R.id.btn_action_cancel:
			pressedCancel();
			break;
		case R.id.btn_action_save:
			if (edit_mode_name.getText().toString().trim().equals("")) {
				makePopupToast("Insert mode name");
			} else if (lightingSelectedItems.size() == 0) {
				makePopupToast("Select lighting");
			}
			new saveBG().execute();
			break;
		case R.id.btn_add_lightings:
			showLightingDialog();
			break;
		case R.id.btn_arr_left:
			pressedLeft();
			break;
		case R.id.btn_arr_right:
			pressedRight();
			break;
		}
	}

	

}
