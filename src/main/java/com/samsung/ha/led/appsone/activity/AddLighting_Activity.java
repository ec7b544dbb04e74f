/*
 * Screen for creating a new lighting entry: the user enters a name, picks one of eight fixture
 * types, can pick a group, and sets option flags with sliders. Saving builds a DTOLighting and
 * stores it through AccessSharedPreference. It then links the matching bulbs to the new lighting
 * id, starts or stops the night service, and writes any incoming-call entries to the database.
 * onCreate must run initView before the data loaders because initView creates pm, and
 * getIntentValues must precede getBulbData because bulb_id filters the bulbs. Slider messages
 * reach HSeekBarHandeler, which writes optionStateOn, and pressedSave reads those flags.
 */
package com.samsung.ha.led.appsone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dialog.DialogSelectBulb_AddLighting;
import com.samsung.ha.led.appsone.dialog.DialogSelectGroup_addlighting;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.service.ServiceCheckManager;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.HSeekBar;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;

public class AddLighting_Activity extends Activity implements ActivityInterface, View.OnClickListener {
	/** Name TAG of Log */
	public static final String TAG = "default setting activity";

	/*
	 * 옵션을 관리하려고 4개 Boolean값을 가진다(0:데라이트,1:타이머,2착신제어,3:쉐이크제어)
	 */
	boolean[] optionStateOn;

	/**
	 * Used only in pressedSave, to hide the soft keyboard before the screen finishes.
	 */
	InputMethodManager _immKeyboard;

	/**
	 * Created in onCreate and replaced by every makePopupToast call, which also schedules the
	 * window's dismissal.
	 */
	private PopupWindow mPopupWindowToast;
	private View mPopupViewToast;
	// 메인 아래 부분
	ImageButton btn_action_back;
	TextView text_action_title;
	Button btn_action_cancel;
	Button btn_action_save;

	// 한개 한개 버튼들
	EditText edit_lighting_name;
	Button btn_add_floorstand;
	Button btn_add_downlight;
	Button btn_add_ceilinglight;
	Button btn_add_bracket;
	Button btn_add_pendant;
	Button btn_add_spotlight;
	Button btn_add_tablestand;
	Button btn_add_track;

	// 커스텀다이얼로그
	DialogSelectGroup_addlighting dialogGroup;
	DialogSelectBulb_AddLighting dialogBulb;

	// 선택된 그룹 뷰
	LinearLayout layout_selected_group;
	TextView text_selected_group_name;

	/**
	 * groupItems holds the loaded groups minus the first entry; bulbItems holds every stored bulb;
	 * bulbSelectItems holds the bulbs whose Bulb id equals bulb_id.
	 */
	ArrayList<DTOGroup> groupItems;
	ArrayList<DTOBulb> bulbItems;
	ArrayList<DTOBulb> bulbSelectItems;

	/**
	 * Filled by setTypeButtons so that setLightingState can clear the highlight on all eight type
	 * buttons.
	 */
	ArrayList<Button> typeButtons;
	/**
	 * Both sliders report through sHandler, tagged 3 for incoming and 4 for shake, and the handler
	 * maps those tags to option slots 2 and 3.
	 */
	HSeekBar hseek_incoming;
	HSeekBar hseek_shake;
	TextView text_incoming_on;
	TextView text_incoming_off;
	TextView text_shake_on;
	TextView text_shake_off;

	TextView text_timer_time;
	TextView text_incoming;
	TextView text_night;

	/**
	 * Replaced by the list returned from OptionIncomingCall_Activity, and saved to the database on
	 * save only if it is non-empty.
	 */
	ArrayList<DTOIncomingCall> incomList;

	// 슬라이딩 핸들러
	public HSeekBarHandeler sHandler = new HSeekBarHandeler();

	AccessSharedPreference pm;

	// 선택된 조명 타입
	SharedData.LIGHTING_TYPE nLightingType = SharedData.LIGHTING_TYPE.FLOORSTAND;
	/**
	 * Zero means no group was chosen, and pressedSave writes a group slot only when this is
	 * non-zero.
	 */
	int groupId = 0;

	Cursor c;

	SDBHelperAdapter sha;
	/**
	 * Stays 100 when the intent has no bulb_id extra; pressedSave and showBulbDialog treat 100 as
	 * "not launched for one bulb".
	 */
	int bulb_id = 100;

	/**
	 * Maps the tapped button's id to a lighting type and then refreshes the highlight; an
	 * unmatched id keeps the previous type.
	 */
	View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_floorstand:
				nLightingType = SharedData.LIGHTING_TYPE.FLOORSTAND;
				break;
			case R.id.btn_add_downlight:
				nLightingType = SharedData.LIGHTING_TYPE.DOWNLIGHT;
				break;
			case R.id.btn_add_ceilinglight:
				nLightingType = SharedData.LIGHTING_TYPE.CEILINGLIGHT;
				break;
			case R.id.btn_add_bracket:
				nLightingType = SharedData.LIGHTING_TYPE.BRACKET;
				break;
			case R.id.btn_add_pendant:
				nLightingType = SharedData.LIGHTING_TYPE.PENDANT;
				break;
			case R.id.btn_add_spotlight:
				nLightingType = SharedData.LIGHTING_TYPE.SPORTLIGHT;
				break;
			case R.id.btn_add_tablestand:
				nLightingType = SharedData.LIGHTING_TYPE.TABLESTAND;
				break;
			case R.id.btn_add_track:
				nLightingType = SharedData.LIGHTING_TYPE.TRACK;
				break;
			}

			setLightingState(nLightingType);
		}
	};

	/**
	 * Set state of selected Lighting Type Button
	 * 
	 * @param type
	 *            LIGHTING_TYPE enum
	 */
	public void setLightingState(SharedData.LIGHTING_TYPE type) {
		// Clears every type button first, so after the switch only the button matching the type
		// stays selected.
		for (Button button : typeButtons)
			button.setSelected(false);

		switch (type) {
		case FLOORSTAND:
			btn_add_floorstand.setSelected(true);
			break;
		case DOWNLIGHT:
			btn_add_downlight.setSelected(true);
			break;
		case CEILINGLIGHT:
			btn_add_ceilinglight.setSelected(true);
			break;
		case BRACKET:
			btn_add_bracket.setSelected(true);
			break;
		case PENDANT:
			btn_add_pendant.setSelected(true);
			break;
		case SPORTLIGHT:
			btn_add_spotlight.setSelected(true);
			break;
		case TABLESTAND:
			btn_add_tablestand.setSelected(true);
			break;
		case TRACK:
			btn_add_track.setSelected(true);
			break;
		}
	}

	/**
	 * Set option state ( i : 0 = daylight , 1 = timer, 2 = incoming , 3 = shaker
	 * ) and set the changed value to boolean array[optionStateOn]
	 * 
	 * @param position
	 *            4개 Option중 1개( daylight, timer, incoming, shaker )
	 * @param state true = ON false = OFF
	 */
	public void setOptionState(int position, boolean state) {
		// Valid positions are 0 to 3 because initView allocates four flags; any other index throws
		// ArrayIndexOutOfBoundsException.
		optionStateOn[position] = state;
	}

	/**
	 * Set popup toast with toast string, then it will show at the bottom of
	 * screen
	 * 
	 * @param toastText
	 *            string of popup toast
	 */
	public void makePopupToast(String toastText) {
		// Each call inflates a fresh view and window and overwrites both fields; the runnable
		// reads the field when it runs, two seconds later.
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView mTvPopupToastText = (TextView) mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		// The cast applies after the multiply, so a factor of 1.5 gives an offset of 69 px.
		mPopupWindowToast.showAtLocation(mPopupViewToast, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 46));

		Runnable eRun = new Runnable() {
			@Override
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};
		// The Handler binds to the calling thread's looper, so the dismissal runs on the UI thread
		// after 2000 ms.
		new Handler().postDelayed(eRun, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 키보드 쇼인
		_immKeyboard = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		getSystemService(Context.INPUT_METHOD_SERVICE);

		// Order matters: initView sets the layout and pm, getXmlResources needs the layout,
		// setEventListener needs the views, and modifyXmlResources needs the loaded data.
		initView();
		getIntentValues();
		getXmlResources();
		setEventListener();
		getGroupData();
		getBulbData();
		modifyXmlResources();

		// These lines run even if modifyXmlResources called finish(), because finish() does not
		// return from onCreate.
		incomList = new ArrayList<DTOIncomingCall>();
		sha = new SDBHelperAdapter(getApplicationContext());
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void getIntentValues() {
		bulb_id = getIntent().getIntExtra("bulb_id", 100);
	}

	public void getGroupData() {
		try {
			groupItems = new ArrayList<DTOGroup>();
			// The fresh list is replaced by the loaded one, and remove(0) drops its first entry;
			// any exception, such as an empty list, is printed and leaves groupItems as assigned
			// so far.
			groupItems = pm.loadGroup();
			groupItems.remove(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getBulbData() {
		try {
			bulbItems = new ArrayList<DTOBulb>();
			bulbSelectItems = new ArrayList<DTOBulb>();
			bulbItems = pm.loadBulb();
			// Keeps every bulb whose id equals bulb_id: with bulb_id 3 and bulbs 1, 3, 5, only
			// bulb 3 is selected.
			for (int i = 0; i < bulbItems.size(); i++) {
				if (bulbItems.get(i).Bulb == bulb_id) {
					bulbSelectItems.add(bulbItems.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the selected bulb names with commas between them, but not after the last: for three
	 * names a comma follows entries 0 and 1, giving "A,B,C".
	 */
	public void modifySelectedBulbNames() {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < bulbSelectItems.size(); i++) {
			buf.append(bulbSelectItems.get(i).BulbName);
			if (bulbSelectItems.size() != i + 1)
				buf.append(",");
		}
	}

	@Override
	public void onBackPressed() {
		// Back runs the save path, so an empty name shows the error toast and keeps the screen
		// open.
		pressedSave();
	}

	@Override
	public void initView() {
		setContentView(R.layout.a_add_lighting_layout);

		// Slots are daylight, timer, incoming and shake, in the same order pressedSave copies them
		// into DTOLighting.
		optionStateOn = new boolean[4];

		// 옵션값들 초기화
		for (int i = 0; i < optionStateOn.length; i++) {
			optionStateOn[i] = false;
		}

		// pm must exist before getGroupData, getBulbData and modifyXmlResources, all of which load
		// through it.
		pm = new AccessSharedPreference(this);
	}

	@Override
	public void getXmlResources() {
		btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);

		text_action_title = (TextView) findViewById(R.id.text_action_title);

		btn_action_cancel = (Button) findViewById(R.id.btn_action_cancel);

		btn_action_save = (Button) findViewById(R.id.btn_action_save);

		edit_lighting_name = (EditText) findViewById(R.id.edit_lighting_name);

		btn_add_floorstand = (Button) findViewById(R.id.btn_add_floorstand);

		btn_add_downlight = (Button) findViewById(R.id.btn_add_downlight);

		btn_add_ceilinglight = (Button) findViewById(R.id.btn_add_ceilinglight);

		btn_add_bracket = (Button) findViewById(R.id.btn_add_bracket);

		btn_add_pendant = (Button) findViewById(R.id.btn_add_pendant);

		btn_add_spotlight = (Button) findViewById(R.id.btn_add_spotlight);

		btn_add_tablestand = (Button) findViewById(R.id.btn_add_tablestand);

		btn_add_track = (Button) findViewById(R.id.btn_add_track);

		// Created empty here and filled in setEventListener, which runs after this method.
		typeButtons = new ArrayList<Button>();

		layout_selected_group = (LinearLayout) findViewById(R.id.layout_selected_group);

		text_selected_group_name = (TextView) findViewById(R.id.text_selected_group_name);

		hseek_incoming = (HSeekBar) findViewById(R.id.hseek_incoming);

		hseek_shake = (HSeekBar) findViewById(R.id.hseek_shake);

		text_incoming_on = (TextView) findViewById(R.id.text_incoming_on);

		text_incoming_off = (TextView) findViewById(R.id.text_incoming_off);

		// The final argument tags this slider's messages; HSeekBarHandeler branches on msg.arg1,
		// so tag 3 routes to option slot 2.
		hseek_incoming.setTextStateInit(text_incoming_on, text_incoming_off, sHandler, 3);

		text_shake_on = (TextView) findViewById(R.id.text_shake_on);

		text_shake_off = (TextView) findViewById(R.id.text_shake_off);

		hseek_shake.setTextStateInit(text_shake_on, text_shake_off, sHandler, 4);

		text_timer_time = (TextView) findViewById(R.id.text_timer_time);

		text_incoming = (TextView) findViewById(R.id.text_incoming);

		text_night = (TextView) findViewById(R.id.text_night);

	}

	@Override
	public void modifyXmlResources() {
		ArrayList<DTOLighting> LightingItems = null;

		LightingItems = pm.loadLighting();

		// At or above LIGHTING_MAX_SIZE a toast is shown and the activity finishes, but the rest
		// of this method still runs.
		if (LightingItems.size() >= SharedData.LIGHTING_MAX_SIZE) {
			Toast.makeText(getApplicationContext(), R.string.option_lighting_add_up_to_16_error, Toast.LENGTH_SHORT).show();
			finish();
		}

		// 그룹이름
		text_selected_group_name.setText(R.string.common_no_group);

		// 선택된 벌브이름들
		modifySelectedBulbNames();

		text_action_title.setText(R.string.action_title_add_lighting);

		// 버튼타입을 지정
		setLightingState(nLightingType);
	}

	@Override
	public void setEventListener() {
		btn_action_back.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		// Registers all eight type buttons in typeButtons and gives each of them
		// typeClickListener.
		setTypeButtons(btn_add_floorstand, btn_add_downlight, btn_add_ceilinglight, btn_add_bracket, btn_add_pendant, btn_add_spotlight, btn_add_tablestand, btn_add_track);

		layout_selected_group.setOnClickListener(this);
		text_incoming.setOnClickListener(this);
		text_night.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			pressedSave();
			break;

		case R.id.btn_action_cancel:
			// Save and cancel act as a pair: selecting one clears the other's selected state
			// before the action runs.
			if (btn_action_save.isSelected())
				btn_action_save.setSelected(false);
			btn_action_cancel.setSelected(true);
			pressedCancel();
			break;

		case R.id.btn_action_save:
			if (btn_action_cancel.isSelected())
				btn_action_cancel.setSelected(false);
			btn_action_save.setSelected(true);
			pressedSave();
			break;

		case R.id.layout_selected_group:
			showGroupDialog();
			break;

		case R.id.text_night:
			setShake();
			break;

		case R.id.text_incoming:
			setIncoming();
			break;

		case R.id.text_timer:
			setTimer();
			break;

		default:
			break;
		}
	}

	/**
	 * Set selectable type buttons
	 * 
	 * @param buttons
	 *            Button array
	 */
	public void setTypeButtons(Button... buttons) {
		for (Button b : buttons) {
			typeButtons.add(b);
			b.setOnClickListener(typeClickListener);
		}
	}

	public void showGroupDialog() {
		// Created once and reused, so the dialog keeps the groupItems list it was built with.
		if (dialogGroup == null)
			dialogGroup = new DialogSelectGroup_addlighting(this, this, groupItems);

		dialogGroup.show();
	}

	public void showBulbDialog() {
		// Bulb selection is offered only when the screen was not opened for a single bulb.
		if (bulb_id == 100) {
			// 통합관리에서만 불률 선택이 된다.
			if (dialogBulb == null)
				dialogBulb = new DialogSelectBulb_AddLighting(this, this, bulbItems, bulbSelectItems);

			dialogBulb.show();
		}
	}

	public void changeBulbData() {
		modifySelectedBulbNames();
	}

	public void changeGroupData(int position) {
		// position indexes groupItems, which no longer holds the first loaded group; the group
		// number is kept for pressedSave.
		DTOGroup dto = groupItems.get(position);
		groupId = dto.group; // 그룹 번호 즉 DB에 있는 그룹
		text_selected_group_name.setText(dto.name);
	}

	public void pressedCancel() {
		finish();
	}

	public void pressedSave() {

		// The name is trimmed first, so input of only spaces counts as empty and shows the error
		// toast.
		if (!edit_lighting_name.getText().toString().trim().equals("")) {
			DTOLighting lighting = new DTOLighting();

			lighting.LightingName = edit_lighting_name.getText().toString().trim();

			// Slot 0 is set to 0 and slots 1 to GROUP_MAX_SIZE-1 to 100; a chosen group then takes
			// slot 1, so groupId 5 gives [0, 5, 100, …].
			lighting.LightingGroup[0] = 0; // setting lights

			for (int i = 1; i < SharedData.GROUP_MAX_SIZE; i++) {
				lighting.LightingGroup[i] = 100;
			}

			if (groupId != 0) {
				lighting.LightingGroup[1] = groupId;
			}

			lighting.LightingImageType = getImageTypeResources();

			// Copies the four option flags by index: 0 daylight, 1 timer, 2 incoming, 3 night
			// (shake slider).
			lighting.LightingDaylightState = optionStateOn[0];
			lighting.LightingTimerState = optionStateOn[1];
			lighting.LightingIncomingState = optionStateOn[2];
			lighting.LightingNightState = optionStateOn[3];

			// The returned id is published to SharedData.NSLD and written into each linked bulb's
			// BulbLighting.
			int lightingID = pm.addLightingList(lighting);
			SharedData.NSLD = lightingID;

			// 야간조명 설정 여부에 따라 서비스 시작/중지
			ServiceCheckManager sm = new ServiceCheckManager(getApplicationContext());
			// Starts or stops the night service depending on the saved night flag.
			if (lighting.LightingNightState) {
				sm.startNightService();
			} else {
				sm.stopNightService();
			}

			if (bulb_id != 100) { // 개별관리를 통해서 실행한 경우
				DTOBulb bulb = new DTOBulb();

				// Takes the first bulb whose id equals bulb_id; the loop breaks on that match.
				int i = 0;
				for (i = 0; i < bulbItems.size(); i++) {
					if (bulbItems.get(i).Bulb == bulb_id) {
						bulb = bulbItems.get(i);
						break;
					}
				}

				if (bulb != null) {
					// Only group slots 0 and 1 are written; slot 1 changes only when a group was
					// chosen, and the bulb is stored under bulb_id.
					bulb.BulbGroup[0] = 0;

					if (groupId != 0) {
						bulb.BulbGroup[1] = groupId;
					}
					bulb.BulbLighting = lightingID;
					pm.modifyBulbWithID(bulb, bulb_id);
				}

			} else { // 그룹관리를 통해서 실행한 경우
				// Each selected bulb gets the new lighting id and is added to groupId only if no
				// BulbGroup slot already holds it, then is stored under its own id.
				for (int i = 0; i < bulbSelectItems.size(); i++) {
					DTOBulb dto = bulbSelectItems.get(i);
					dto.BulbLighting = lightingID;
					boolean check = false;

					for (int j = 0; j < dto.BulbGroup.length; j++) {
						if (dto.BulbGroup[j] == groupId) {
							check = true;
						}
					}

					if (check == false) {
						pm.addGroupInBulb(dto, groupId);
					}
					pm.modifyBulbWithID(dto, dto.Bulb);
				}
			}

			// 착신제어 설정된 경우
			if (incomList.size() > 0) {
				// The incoming-call list is stored against the new lighting id; exceptions are
				// printed and the save still finishes.
				try {
					sha.open();
					sha.setIncomingCall(lightingID, incomList);
					sha.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Hides the keyboard before finish() so it does not stay open over the previous
			// screen.
			if (_immKeyboard.isAcceptingText())
				_immKeyboard.hideSoftInputFromWindow(edit_lighting_name.getWindowToken(), 0);

			finish();
		} else {
			makePopupToast(getString(R.string.addlighting_insert_name_error));
		}

	}

	/**
	 * Turns the selected type into the string stored as LightingImageType; a type not covered by
	 * the switch would give "".
	 */
	public String getImageTypeResources() {
		String result = "";

		switch (nLightingType) {
		case FLOORSTAND:
			result = "Floor";
			break;
		case DOWNLIGHT:
			result = "Downlight";
			break;
		case CEILINGLIGHT:
			result = "Ceilinglight";
			break;
		case BRACKET:
			result = "Braket";
			break;
		case PENDANT:
			result = "Pendant";
			break;
		case SPORTLIGHT:
			result = "Spotlight";
			break;
		case TABLESTAND:
			result = "Table";
			break;
		case TRACK:
			result = "Track";
			break;
		}

		return result;
	}

	public void setDaylight() {

	}

	public void setTimer() {
	}

	public void setIncoming() {
		// Sends the current list so the incoming-call screen can show it; the result returns
		// through onActivityResult with REQUEST_INCOMINGCALL.
		Intent i = new Intent(getApplicationContext(), OptionIncomingCall_Activity.class);

		i.putParcelableArrayListExtra("incom", incomList);
		startActivityForResult(i, SharedData.REQUEST_INCOMINGCALL);
	}

	/**
	 * Forwards directly to setOptionState with the same slot and state.
	 */
	public void checkIncomingDate(int id, boolean state) {
		setOptionState(id, state);
	}

	public void setShake() {
	}

	public void getIncomingCallIntentData(Intent data) {
		// Replaces the list with the returned one; if "from_button" is true the incoming slider is
		// forced on and option slot 2 is set.
		incomList = data.getParcelableArrayListExtra("incom");

		if (data.getBooleanExtra("from_button", false)) {
			hseek_incoming.setState(true);
			setOptionState(2, true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to REQUEST_INCOMINGCALL is handled; every other result or request
		// code is ignored.
		switch (resultCode) {
		case SharedData.RESULT_OK: {
			switch (requestCode) {
			case SharedData.REQUEST_INCOMINGCALL: {
				getIncomingCallIntentData(data);
				break;
			}
			}
		}
		}
	}

	/**
	 * msg.arg1 from 1 to 4 selects option slot arg1-1, and msg.arg2 == 1 sets it on while any
	 * other value sets it off; for example, arg1 4 with arg2 0 clears slot 3. Other arg1 values
	 * are ignored, and incoming "on" goes through checkIncomingDate.
	 */
	public class HSeekBarHandeler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				if (msg.arg2 == 1) {
					setOptionState(0, true);
				} else {
					setOptionState(0, false);
				}
			} else if (msg.arg1 == 2) {
				if (msg.arg2 == 1) {
					setOptionState(1, true);
				} else {
					setOptionState(1, false);
				}
			} else if (msg.arg1 == 3) {
				if (msg.arg2 == 1) {
					checkIncomingDate(2, true);
				} else {
					setOptionState(2, false);
				}
			} else if (msg.arg1 == 4) {
				if (msg.arg2 == 1) {
					setOptionState(3, true);
				} else {
					setOptionState(3, false);
				}
			}
		}
	}
}
