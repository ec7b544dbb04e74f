/*
 * Lets the user edit one stored lighting entry, picked by the "lighting_id" intent extra: its
 * name, fixture type, group and bulb membership, option switches and incoming-call rules. onCreate
 * loads state from shared preferences and the SQLite adapter into fields, and the buttons,
 * dialogs, seek-bar handler and child activities change those fields. Only pressedSave writes them
 * back: it updates the lighting entry and its bulbs, deletes groups that no entry uses, and
 * replaces the incoming-call rows. startTimerToBulb works out a countdown from the stored timer,
 * and a worker thread with a main-thread handler sends it as a three-byte payload three times.
 */
package com.samsung.ha.led.appsone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dialog.DialogSelectBulb_LightingSetting;
import com.samsung.ha.led.appsone.dialog.DialogSelectGroup_LightingSetting;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.dto.DTOTimer;
import com.samsung.ha.led.appsone.service.ServiceCheckManager;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.ControlTimer;
import com.samsung.ha.led.appsone.util.HSeekBarLighting;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.activity.ActivityMainControl;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click listener for the action bar, group row, timer and option views; the eight
 * type buttons share typeClickListener instead.
 */
public class LightingSetting_Activity extends Activity implements ActivityInterface, View.OnClickListener {
	
	public static final String TAG = "LightingSetting_Activity";
	
	/** 타이머 전송용 payload 3바이트 */
	private static byte[] mPayload = {-87, 126, 16};
	
	/** 이전버튼 */
	ImageButton btn_action_back;
	/** 취소버튼 */
	Button mBtnCancel;
	/** 저장버튼 */
	Button mBtnSave;
	/** 타이틀 텍스트 */
	TextView text_action_title;
	/** 조명이름 설정 edittext */
	EditText edit_lighting_name;
	
	/** 버튼 - 간접등 */
	Button btn_add_floorstand;
	/** 버튼 - 매입등 */
	Button btn_add_downlight;
	/** 버튼 - 직부등 */
	Button btn_add_ceilinglight;
	/** 버튼 - 브라켓 */
	Button btn_add_bracket;
	/** 버튼 - 팬던트 */
	Button btn_add_pendant;
	/** 버튼 - 스포트라이트 */
	Button btn_add_spotlight;
	/** 버튼 - 데스크 스탠드 */
	Button btn_add_tablestand;
	/** 버튼 - 트랙 */
	Button btn_add_track;
	
	/** 모든 버튼들 집합  */
	ArrayList<Button> typeButtons;
	
	/** 그룹 선택되어졌을 때 그룹명이 보여지는 레이아웃 */
	LinearLayout layout_selected_group;
	
	/** 선택된 그룹들 */
	TextView text_selected_group_name;
	
	/** 수신전용 수평 시크바 */
	HSeekBarLighting hseek_incoming;
	
	/** 흔들기 온오프 수평 시크바 */
	HSeekBarLighting hseek_shake;
	
	/** 커스텀 수평 시크바 핸들러*/
	public HSeekBarHandeler sHandler = new HSeekBarHandeler();
	
	/** 수신전용 marquee - Text */
	TextView text_incoming;
	
	/** 수신전용 시크바 On 텍스트뷰*/
	TextView text_incoming_on;
	
	/** 수신전용 시크바 Off 텍스트뷰 */
	TextView text_incoming_off;
	
	/** 흔들기 시크바 On 텍스트뷰*/
	TextView text_shake_on;
	
	/** 흔들기 시크바 Off 텍스트뷰 */
	TextView text_shake_off;
	
	/** 야간모드 marquee - Text */
	TextView text_night;
	
	/** 타이머 timer == 0 시작 버튼 */
	Button btn_timer_start;
	
	/** 타이머 시간/타입 표시 Text */
	TextView text_timer_time;
	
	/** 타이머 설정 레이아웃 */
	LinearLayout linear_timer_area;
	
	/** 현재 선택된 조명타입 */
	SharedData.LIGHTING_TYPE nLightingType = SharedData.LIGHTING_TYPE.FLOORSTAND;
	
	/** 빈 그룹번호 */
	int groupId = 0;
	/** 매번 조명을 설정할 때 마다 고유하게 갖는 ID */
	int lighting_id= 100;
	
	/** 조명타입 선택시 이벤트 */
	View.OnClickListener typeClickListener = new View.OnClickListener() {
		
		// A view id outside the eight cases leaves nLightingType as it was, and the highlight is
		// still redrawn for it.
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
	 * 조명타입 선택시 기존 선택 해제 Setter
	 */
	public void setLightingState(SharedData.LIGHTING_TYPE _type){
		// Clears every type button before selecting one, so exactly one stays highlighted once
		// typeButtons has been filled by setEventListener.
		for(Button t : typeButtons) t.setSelected(false);
		switch(_type){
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
	
	/** Group Dialog */
	DialogSelectGroup_LightingSetting dialogGroup;
	/** Bulb Dialog */
	DialogSelectBulb_LightingSetting dialogBulb;

	/**
	 * The group list with its first entry removed in getGroupData; both group dialogs and the
	 * matching in getSelectedGroup read it.
	 */
	ArrayList<DTOGroup> groupItems; // 그룹정보
	/**
	 * Every stored bulb; handed to the bulb dialog as its choices.
	 */
	ArrayList<DTOBulb> bulbItems; // 전구 정보
	/**
	 * Groups ticked for this entry; pressedSave writes them into the lighting's group slots and
	 * into each selected bulb's slots.
	 */
	ArrayList<DTOGroup> groupSelectItems; // 기존 선택된 그룹 정보 
	/**
	 * Bulbs attached to this entry; pressedSave detaches the ones dropped from this list and
	 * attaches the ones in it.
	 */
	ArrayList<DTOBulb> bulbSelectItems;// 기존 선택된 전구들 정보
	
	/**
	 * Back runs the save path instead of closing, so with an empty name the screen stays open and
	 * shows the error toast.
	 */
	@Override
	public void onBackPressed() {
		pressedSave();
	};
	
	/** DTOLighting */
	DTOLighting mDto;
	/** DTOLighting List */
	ArrayList<DTOLighting> mLighting;
	/** DTO Timer */
	DTOTimer tDto;
	/** DTO IncomingCall */
	ArrayList<DTOIncomingCall> incomList;
	
	/** 
	 * true : daylight
	 * true : timer
	 * true : incomming call
	 * true : shake
	 **/
	boolean[] optionStateOn;

	/** SharedPreference */
	AccessSharedPreference pm;
	/** SDBHelper */
	SDBHelperAdapter sha;
	/** Cursor */
	Cursor c;
	
	/**
	 * Index 0 is daylight, 1 timer, 2 incoming call and 3 night mode; these are the values
	 * pressedSave copies into the entry.
	 */
	public void setOptionState(int position, boolean _state){
		optionStateOn[position] = _state;
	}
	
	/**
	 * Used by pressedSave to hide the soft keyboard before the activity finishes.
	 */
	InputMethodManager _immKeyboard;
	private PopupWindow mPopupWindowToast;
	private View mPopupViewToast;
	/**
	 * Shows a text popup near the bottom of the screen and dismisses it after _time milliseconds;
	 * the popup is built in onCreate, so this must not run before onCreate has finished.
	 */
	public void makePopupToast(String _Title, int _time) {
		TextView mTvPopupToastText = (TextView)mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(_Title);
		
		// The y offset is 46 dp changed to pixels with the shared scale factor.
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX * 46));
		
		Runnable eRun = new Runnable() {
			
			@Override
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};
		
		// The Handler is bound to the looper of the calling thread, so the dismiss runs on the UI
		// thread when called from UI code.
		new Handler().postDelayed(eRun, _time);
	}

	/**
	 * Used by pressedSave and the send handler to store per-lighting boolean flags under keys
	 * built by mV.
	 */
	LibrarySave mLs;
	Values mV;
	private View mPopupViewGeneralLoading;
	private PopupWindow mPopupWindowGeneralLoading;
	private TextView mTvPopupGeneralText;

	/**
	 * Sets up popups and the library helpers, then loads and binds data in a fixed order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The input method manager is kept for hiding the keyboard when saving.
		_immKeyboard = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.getSystemService(INPUT_METHOD_SERVICE);
		mPopupViewGeneralLoading = getLayoutInflater().inflate(R.layout.s_popup_general_loading, null);

		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading
				.findViewById(R.id.tv_popup_general_text);

		// LibrarySave var initialized
		mLs = new LibrarySave(this.getBaseContext());
		mV = new Values();
		
		// Order matters: initView creates pm, sha, optionStateOn and incomList; getIntentValues
		// sets lighting_id before any load uses it; views must be found before listeners are set;
		// getMyLighting provides mDto for getSelectedGroup; and modifyXmlResources runs last, when
		// all data is loaded.
		initView();
		getIntentValues();
		getXmlResources();
		setEventListener();// 이벤트 설정
		getGroupData(); // 기존 그룹정보 불러오기
		getBulbData(); // 기존 전구 정보 불러오기
		getMyLighting(); // 기존 조명정보 불러오기
		getSelectedGroup();// 기존 선택된 그룹 정보
		setTimerData();// 기존 선택된 타이머 정보
		setIncomingCall();// 기존 선택된 수신전용 정보
		modifyXmlResources();
		
		// CountDown Timer
		mCdTimerSendCommnad = new CountDownTimer(500, 500) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			// Half a second after being started, this begins the same send sequence that
			// startTimerToBulb starts directly.
			@Override
			public void onFinish() {
				StartorDestroy(true);
			}
		};

		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast,
				null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The cancel and save buttons are found here rather than in getXmlResources, and both go
		// through onClick.
		mBtnCancel = (Button)findViewById(R.id.btn_action_cancel);
		mBtnSave = (Button)findViewById(R.id.btn_action_save);
		
		mBtnCancel.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
	}

	/**
	 * Timer Setter
	 */
	public void setTimerData(){
		// A fresh DTOTimer keeps its default values when no row exists; startTimerToBulb uses its
		// timer_cd to choose between sending and opening the timer screen.
		tDto = new DTOTimer();
		
		try
		{
			sha.open();
			c = sha.getTimer(lighting_id);
			//커서가 null 이 아닐 경우
			if(c != null && c.moveToNext())
			{
				// Column order is code, lighting id, type, hour, minute and duration position;
				// only the first row is read.
				tDto.timer_cd = c.getLong(0);
				tDto.timer_lighting_id = c.getInt(1);
				tDto.timer_type = c.getInt(2);
				tDto.timer_hour = c.getInt(3);
				tDto.timer_min = c.getInt(4);
				tDto.timer_duration_position = c.getInt(5);
				
			}			
			
			c.close();
			sha.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Label text is written only when the loaded timer's lighting id is not 100; otherwise the
		// layout's text stays.
		if(tDto.timer_lighting_id != 100)
		{
			
			String typeName = SharedData.getTimerTypeString(tDto.timer_type);
			// Type strings "Type1" and "Type2" are shown as "Fade In" and "Fade Out"; any other
			// type keeps the string returned by SharedData.
			if(SharedData.getTimerTypeString(tDto.timer_type).equalsIgnoreCase("Type1"))
				typeName = "Fade In";
			else if(SharedData.getTimerTypeString(tDto.timer_type).equalsIgnoreCase("Type2"))
				typeName = "Fade Out";
			
			// Example: hour 7, minute 30, type string "Type1" gives "7 hour, 30 min, Fade In".
			text_timer_time.setText(
					(new StringBuilder())
					.append(tDto.timer_hour)
					.append(" hour, ")
					.append(tDto.timer_min)
					.append(" min, ")
					.append(typeName).toString());
		}
	}
	
	/**
	 * Incoming Call Setter
	 */
	public void setIncomingCall(){
		// Appends rows to incomList, which initView creates empty; this runs once from onCreate.
		try
		{	
			sha.open();
			c = sha.getIncomingCall(lighting_id);
			//커서가 null 이 아닐 경우
			if(c != null)
			{
				
				// Each row becomes one DTOIncomingCall with columns code, lighting id, type,
				// repeat state, duration position, colour position, name and number.
				while(c.moveToNext())
				{
					DTOIncomingCall iDto = new DTOIncomingCall();
					iDto.incomingcall_cd = c.getLong(0);
					iDto.lighting_id = c.getInt(1);
					iDto.incomingcall_type = c.getInt(2);
					iDto.incomingcall_repeat_state = c.getInt(3);
					iDto.duration_position = c.getInt(4);
					iDto.ctt_position = c.getInt(5);
					iDto.name = c.getString(6);
					iDto.num = c.getString(7);
					
					incomList.add(iDto);
				}
			}			
			
			c.close();
			sha.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Selected Group Setter
	 */
	public void getSelectedGroup(){
		// No groups left after "All" was removed, or no stored entry for this id (mDto is made
		// later, in modifyXmlResources), so there is nothing to match.
		if(groupItems.size()== 0 || mDto == null)
			return;
		
		// The entry's group slots hold group numbers, which are matched against the group field of
		// each loaded group.
		int[] groupSlots = mDto.LightingGroup;
		
		// Every slot up to GROUP_MAX_SIZE is checked; slot values that match no loaded group, such
		// as 0 or 100, are skipped.
		for(int i = 0; i < SharedData.GROUP_MAX_SIZE; i++)
		{
			for(int j = 0; j < groupItems.size(); j++)
			{	
				// Example: slots {0, 7, 100, ...} with loaded groups 7 and 9 select only group 7,
				// because group 0 was removed with the first list entry.
				if(groupSlots[i] == groupItems.get(j).group)
				{
					DTOGroup dto = groupItems.get(j);
					if(!groupSelectItems.contains(dto)) //groupSelectItems 에 현재 group과 객체가 같은지 여부판단
					{	
						groupSelectItems.add(dto); //없으면 추가
					}
					// Stops at the first loaded group with that number; contains keeps a group
					// from being added twice when several slots name it.
					break;
				}
			}
		}
		
		
	}
	
	/**
	 * About Intent
	 */
	public void getIntentValues() {
		// Without the extra the id falls back to 100, the same value the code uses to mark empty
		// slots.
		lighting_id = getIntent().getIntExtra("lighting_id", 100);
	}
	
	/** 기존 조명정보 불러오기 */
	public void getMyLighting()
	{
		mLighting = new ArrayList<DTOLighting>();
		// The loaded list replaces the empty one made just above; mDto stays null when no entry
		// has this id.
		mLighting = pm.loadLighting();
		
		for(int i = 0; i < mLighting.size(); i++)
		{
			if(mLighting.get(i).Lighting == lighting_id)
			{
				mDto = mLighting.get(i);
				break;
			}
		}
	}

	/**
	 * Group Setter
	 */
	public void getGroupData() {
		// groupSelectItems starts empty and is filled by getSelectedGroup.
		groupItems = new ArrayList<DTOGroup>();
		groupSelectItems = new ArrayList<DTOGroup>();
		// The list from preferences replaces the empty one made above.
		groupItems = pm.loadGroup();
		// Drops index 0, so the dialogs and matching never show or use that first group; a list
		// with no entries would throw here.
		groupItems.remove(0); // remove All Group
	}

	/**
	 * Bulb Setter
	 */
	public void getBulbData() {
		// bulbSelectItems comes from the bulbs stored against this lighting id, not from the
		// dialog.
		bulbItems = new ArrayList<DTOBulb>();
		bulbSelectItems = new ArrayList<DTOBulb>();
		bulbItems = pm.loadBulb();
		bulbSelectItems = pm.loadBulbFromLighting(lighting_id);
	}
	
	/**
	 * Called first from onCreate; every option starts off until modifyXmlResources copies the
	 * stored states.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.a_lighting_setting_layout);
		optionStateOn = new boolean[4];
		for(int i = 0; i < optionStateOn.length; i++) optionStateOn[i] = false;
		pm = new AccessSharedPreference(this);
		sha = new SDBHelperAdapter(getApplicationContext());
		incomList = new ArrayList<DTOIncomingCall>();
		
	}

	/**
	 * Looks up the views, and the two seek bars get the shared handler with ids 3 and 4, which
	 * HSeekBarHandeler maps to option indexes 2 and 3.
	 */
	@Override
	public void getXmlResources() {
		// Action Bar
		btn_action_back = (ImageButton) findViewById(R.id.btn_action_back);
		text_action_title = (TextView) findViewById(R.id.text_action_title);
		// Lighting Name
		edit_lighting_name = (EditText) findViewById(R.id.edit_lighting_name);
		// Lighting Images
		btn_add_floorstand = (Button) findViewById(R.id.btn_add_floorstand);
		btn_add_downlight = (Button) findViewById(R.id.btn_add_downlight);
		btn_add_ceilinglight = (Button) findViewById(R.id.btn_add_ceilinglight);
		btn_add_bracket = (Button) findViewById(R.id.btn_add_bracket);
		btn_add_pendant = (Button) findViewById(R.id.btn_add_pendant);
		btn_add_spotlight = (Button) findViewById(R.id.btn_add_spotlight);
		btn_add_tablestand = (Button) findViewById(R.id.btn_add_tablestand);
		btn_add_track = (Button) findViewById(R.id.btn_add_track);
		// Left empty here; setEventListener fills it through setTypeButtons.
		typeButtons = new ArrayList<Button>();
		// Selected Group Name
		layout_selected_group = (LinearLayout) findViewById(R.id.layout_selected_group);		
		text_selected_group_name = (TextView)findViewById(R.id.text_selected_group_name);
		// Seek Bars
		hseek_incoming = (HSeekBarLighting) findViewById(R.id.hseek_incoming);
		hseek_shake = (HSeekBarLighting) findViewById(R.id.hseek_shake);
		// Incoming Item
		text_incoming_on = (TextView)findViewById(R.id.text_incoming_on); 
		text_incoming_off = (TextView)findViewById(R.id.text_incoming_off);
		
		// The incoming seek bar reports as id 3, so HSeekBarHandeler updates option index 2 for
		// it.
		hseek_incoming.setTextStateInit(text_incoming_on, text_incoming_off, sHandler, 3);

		// Shake Item
		text_shake_on = (TextView)findViewById(R.id.text_shake_on); 
		text_shake_off = (TextView)findViewById(R.id.text_shake_off);
		
		// The shake seek bar reports as id 4, which drives option index 3, the night-mode state.
		hseek_shake.setTextStateInit(text_shake_on, text_shake_off, sHandler, 4);
		
		
		// Timer Item
		text_timer_time = (TextView)findViewById(R.id.text_timer_time);
		linear_timer_area = (LinearLayout)findViewById(R.id.linear_timer_area);
		
		// Incomming Call Item
		text_incoming = (TextView)findViewById(R.id.text_incoming); 
		btn_timer_start = (Button) findViewById(R.id.btn_timer_start);
		
		
		// Night Mode Item
		text_night = (TextView)findViewById(R.id.text_night); 
		
		
	}

	/**
	 * Shows the loaded entry, or a fresh DTOLighting when this id has none, so mDto is never null
	 * after this.
	 */
	@Override
	public void modifyXmlResources() {
		// Creating mDto here lets pressedSave and the later lookups write into it without null
		// checks.
		if(mDto == null) mDto = new DTOLighting();
		edit_lighting_name.setText(mDto.LightingName);
		// Selected Group Name
		modifySelectedGroupName();		
		// Selected Bulb Names
		modifySelectedBulbNames();
		// Title
		text_action_title.setText(R.string.action_title_lighting_setting);
		// Images
		nLightingType = getImageTypeResourcesFromID(mDto.LightingImageType);
		
		// The type name stored in the entry is turned back into an enum and the matching button is
		// highlighted.
		setLightingState(nLightingType);
		// Option Daylight
		optionStateOn[0] = mDto.LightingDaylightState;
		// Option Timer
		optionStateOn[1] = mDto.LightingTimerState;
		// Option Incoming
		optionStateOn[2] = mDto.LightingIncomingState;
		// Option Night Mode
		optionStateOn[3] = mDto.LightingNightState;
		
		// The seek bars reflect options 2 and 3; daylight and timer have no seek bar on this
		// screen.
		hseek_incoming.setState(optionStateOn[2]);
		hseek_shake.setState(optionStateOn[3]);
	}

	/**
	 * Joins the selected bulb names with commas, putting no comma after the last one.
	 */
	public void modifySelectedBulbNames() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < bulbSelectItems.size(); i++){
			buf.append(bulbSelectItems.get(i).BulbName);
			if(bulbSelectItems.size() != i+1)
				buf.append(",");
		}
	}
	
	/**
	 * Example: groups "Living" and "Kitchen" show "Living,Kitchen"; no selected groups shows the
	 * no-group string.
	 */
	public void modifySelectedGroupName() {
		try
		{
			StringBuffer buf = new StringBuffer();
			for(int i = 0; i < groupSelectItems.size(); i++){
				buf.append(groupSelectItems.get(i).name);
				if(groupSelectItems.size() != i+1)
					buf.append(",");
			}
			// The size check picks the placeholder text when nothing is selected.
			if(groupSelectItems.size() > 0){
				text_selected_group_name.setText(buf);
			}else{
				text_selected_group_name.setText(R.string.common_no_group);
			}
		}catch(Exception e){e.printStackTrace();}	
	}

	/**
	 * Runs after getXmlResources, because it reads the view fields that method assigns.
	 */
	@Override
	public void setEventListener() {
		btn_action_back.setOnClickListener(this);
		// Registers the eight type buttons in a fixed order and gives each the shared type
		// listener.
		setTypeButtons(btn_add_floorstand, btn_add_downlight, 
				btn_add_ceilinglight, 
				btn_add_bracket, btn_add_pendant, 
				btn_add_spotlight, btn_add_tablestand, btn_add_track);
		layout_selected_group.setOnClickListener(this);
		btn_timer_start.setOnClickListener(this);
		linear_timer_area.setOnClickListener(this);
		text_incoming.setOnClickListener(this);

		text_night.setOnClickListener(this);
	}

	/**
	 * The back and save buttons both run the save path; cancel closes without writing anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			pressedSave();
			break;
		// Finishing here leaves preferences and the database exactly as they were when the screen
		// opened.
		case R.id.btn_action_cancel:
			finish();
			break;
		case R.id.btn_action_save:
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
		case R.id.linear_timer_area:
			setTimer();
			break;
		case R.id.btn_timer_start:
			startTimerToBulb();
			break;
			
		}
	}

	/**
	 * Each button is both added to typeButtons, which setLightingState clears, and given
	 * typeClickListener.
	 */
	public void setTypeButtons(Button... _b){
		for(Button b : _b) {
			typeButtons.add(b);
			b.setOnClickListener(typeClickListener);
		}
	}
	
	/**
	 * The dialog is created on first use and then reused, so it keeps working on the same
	 * groupSelectItems list across openings.
	 */
	public void showGroupDialog() {
		if (dialogGroup == null)
			dialogGroup = new DialogSelectGroup_LightingSetting(this, this,
					groupItems, groupSelectItems);
		dialogGroup.show();
	}

	/**
	 * Built on first use and reused, over bulbItems and bulbSelectItems.
	 */
	public void showBulbDialog() {
		if (dialogBulb == null)
			dialogBulb = new DialogSelectBulb_LightingSetting(this, this,
					bulbItems, bulbSelectItems);
		dialogBulb.show();
	}

	/**
	 * DialogGroupLightingSetting 에서도 호출한다.
	 */
	public void changeGroupData() {
		modifySelectedGroupName();
	}

	/**
	 * DialogBulbLightingSetting 에서도 호출한다.
	 */
	public void changeBulbData() {
		modifySelectedBulbNames();
	}
	
	public void pressedCancel(){
		finish();
	}
	
	/**
	 * When the trimmed name is not empty, writes all changes in order (lighting fields, bulbs, the
	 * lighting list, night service, unused groups, incoming calls, the incoming flag) and then
	 * finishes; otherwise it shows a two-second error toast and stays open.
	 */
	public void pressedSave() {
		
			// Check Empty
			if (!edit_lighting_name.getText().toString()
					.trim().equals("")) {
				
				// The untrimmed text is stored, so spaces at the start or end are kept.
				mDto.LightingName = edit_lighting_name.getText().toString();
				mDto.LightingImageType = getImageTypeResources();
				mDto.LightingDaylightState = optionStateOn[0];
				mDto.LightingTimerState = optionStateOn[1];
				mDto.LightingIncomingState = optionStateOn[2];				
				mDto.LightingNightState = optionStateOn[3];
				// Selected Group Initialized
				mDto.reInitLightingGroup(); // 모두 100으로 초기화
				// reInitLightingGroup clears every slot to 100; slot 0 is always 0 and the
				// selected groups follow from slot 1.
				mDto.LightingGroup[0] = 0; // All Group 요건 고정
				// Selected Group Modified
				for (int i = 0; i < groupSelectItems.size(); i++) { 

					// Example: selected groups 7 and 9 give slots {0, 7, 9, 100, ...}.
					mDto.LightingGroup[i + 1] = groupSelectItems.get(i).group; 
				}
				
				// 기존껀 다 지우고
				// Restore Original Data associated with Bulb
				ArrayList<DTOBulb> oriBulbList = pm.loadBulbFromLighting(lighting_id);
				// The bulbs that were attached when the screen opened are read from storage again,
				// not taken from bulbSelectItems.
				for (int i = 0; i < oriBulbList.size(); i++){
					DTOBulb dDto = oriBulbList.get(i);

					// A bulb no longer selected, as judged by DTOBulb's equals, is detached by
					// setting its lighting to 100.
					if(!bulbSelectItems.contains(dDto)){

						dDto.BulbLighting = 100;
						pm.modifyBulbWithID(dDto, dDto.Bulb);
					}
				}
				// 선택된 애들만 업데이트 
				for (int i = 0; i < bulbSelectItems.size(); i++) {
					// Each selected bulb is pointed at this lighting id and given the same group
					// slots as the entry: 0 first, then the selected groups.
					DTOBulb dto = bulbSelectItems.get(i);
					dto.BulbLighting = lighting_id;
					dto.reInitBulbGroup();
					dto.BulbGroup[0] = 0; // All Group 요건 고정
					for (int j = 0; j < groupSelectItems.size(); j++) {
						dto.BulbGroup[j + 1] = groupSelectItems.get(j).group;

					}
					pm.modifyBulbWithID(dto, dto.Bulb);
				}
				// Modify Selected Lighting 		
				
				pm.modifyLightingList(mDto, lighting_id);
				
				// Night mode off stops the night service on every save, so the service follows the
				// saved state.
				ServiceCheckManager sm = new ServiceCheckManager(getApplicationContext());
				if(mDto.LightingNightState)
					sm.startNightService();
				else
					sm.stopNightService();
				
				// remove group, when there is no group
				ArrayList<DTOGroup> dummyGroupItems = new ArrayList<DTOGroup>();
				// Groups left in this list at the end are deleted from preferences.
				ArrayList<DTOGroup> GroupListTobeDeleted = new ArrayList<DTOGroup>();
				ArrayList<DTOGroup> GroupListInUse = new ArrayList<DTOGroup>();
				// All entries are read back after modifyLightingList, so the new group slots of
				// this entry count as in use.
				ArrayList<DTOLighting> AllLighting = pm.loadLighting();
				GroupListTobeDeleted = pm.loadGroup();
				// remove dummy/none Group & All Group
				for(int i = 4; i >= 0; i--){
				
					// Removes indexes 4 down to 0, the first five groups; going downward keeps
					// each index valid while the list shrinks.
					GroupListTobeDeleted.remove(i);
				
				}
				
				// Delete groups that are not being used by any Lighting 
				for(int i=0; i < AllLighting.size(); i++){
					
					// Every stored entry is scanned, not only this one, so a group survives while
					// any entry names it.
					DTOLighting lightingDto = AllLighting.get(i);

					for(int j=0; j < SharedData.GROUP_MAX_SIZE; j++){
						
						// 100 marks an empty slot. Every group named in any entry's slots is moved
						// to GroupListInUse, possibly more than once, and survives; the rest are
						// deleted.
						if(lightingDto.LightingGroup[j] != 100){ 
							
							for(int k=0; k < GroupListTobeDeleted.size(); k++){

								if(lightingDto.LightingGroup[j] == GroupListTobeDeleted.get(k).group){
									
									GroupListInUse.add(GroupListTobeDeleted.get(k));
								}
							}
						}
					}
				}	
				// remove(Object) drops one matching entry for each in-use reference, so duplicates
				// in GroupListInUse are harmless.
				for(int i=0; i < GroupListInUse.size(); i++){
					if(GroupListTobeDeleted.contains(GroupListInUse.get(i)))
						GroupListTobeDeleted.remove(GroupListInUse.get(i));
				}
				// Each group still in the list is deleted by its group number.
				for(int i=0; i < GroupListTobeDeleted.size(); i++){
					pm.deleteGroupInGroupList(GroupListTobeDeleted.get(i).group);
				}
				// The incoming-call rows are replaced with incomList, as AddLighting_Activity saves them.
				try {
					sha.open();
					sha.setIncomingCall(lighting_id, incomList);
					sha.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The incoming flag saved under this id's key follows the seek bar's current
				// state, not optionStateOn[2].
				if(hseek_incoming.getSeekState())
				{
					mLs.writetoBoolean(mV.getStringLightingIncoming(lighting_id), true);
				}
				else if(!hseek_incoming.getSeekState())
				{
					mLs.writetoBoolean(mV.getStringLightingIncoming(lighting_id), false);
				}	
				// Keyboard Hide
				if (_immKeyboard.isAcceptingText()) {
					_immKeyboard.hideSoftInputFromWindow(edit_lighting_name.getWindowToken(), 0);
				}
				// Reached only after every write above, so leaving the screen this way always
				// saves.
				finish();
			} else {
				// An empty or blank name saves nothing.
				makePopupToast(getString(R.string.common_error_insert_lighting_name), 2000);
				return;
			}
		
	}
	/** 이미지 타입을 String 으로 변환 */
	public String getImageTypeResources() {
		// These strings must match the ones getImageTypeResourcesFromID accepts, including
		// "Braket", so a saved type reads back as the same enum.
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
	
	/**
	 * Compares ignoring case; an unmatched string falls back to FLOORSTAND.
	 */
	public SharedData.LIGHTING_TYPE getImageTypeResourcesFromID(String type) {
		// Default for names that match none of the cases below.
		SharedData.LIGHTING_TYPE result = SharedData.LIGHTING_TYPE.FLOORSTAND;
		if (type.equalsIgnoreCase("Floor")){

			result = SharedData.LIGHTING_TYPE.FLOORSTAND;
		}
		else if (type.equalsIgnoreCase("Downlight"))
		{

			result = SharedData.LIGHTING_TYPE.DOWNLIGHT;
		}
		else if (type.equalsIgnoreCase("Ceilinglight"))
		{

			result = SharedData.LIGHTING_TYPE.CEILINGLIGHT;
		}
		else if (type.equalsIgnoreCase("Braket"))
		{
			result = SharedData.LIGHTING_TYPE.BRACKET;
		}
		else if (type.equalsIgnoreCase("Pendant"))
		{
			result = SharedData.LIGHTING_TYPE.PENDANT;
		}
		else if (type.equalsIgnoreCase("Spotlight"))
		{
			result = SharedData.LIGHTING_TYPE.SPORTLIGHT;
		}
		else if (type.equalsIgnoreCase("Table"))
		{

			result = SharedData.LIGHTING_TYPE.TABLESTAND;
		}
		else if (type.equalsIgnoreCase("Track"))
		{

			result = SharedData.LIGHTING_TYPE.TRACK;
		}
		
		return result;
	}
 
	/**
	 * Timer - On/OFF 버튼 눌렀을 때 설정화면 띄움
	 */
	public void setTimer(){
		// Starts the timer screen for this id; the result goes to onActivityResult, which reloads
		// the timer from the database.
		Intent i = new Intent(getApplicationContext(), OptionTimer_Activity.class);
		i.putExtra("lighting_id", lighting_id);
		startActivityForResult(i, SharedData.REQUEST_TIMER);
	}
	
	/**
	 * Incoming - On/OFF 버튼 눌렀을 때 설정화면 띄움
	 */
	public void setIncoming(){
		// The current incoming-call list is passed as a Parcelable list under "incom", and the
		// same key is read back in getIncomingCallIntentData.
		Intent i = new Intent(getApplicationContext(), OptionIncomingCall_Activity.class);
		i.putParcelableArrayListExtra("incom", incomList);
		startActivityForResult(i, SharedData.REQUEST_INCOMINGCALL);
	}
	/**
	 * Night Mode 텍스트 눌렀을 때 호출 (동작 없음)
	 */
	public void setShake(){
	}
	
	/**
	 * Countdown hours and minutes, kept as fields so the send handler can word its final toast.
	 */
	int cacHour = 0;
	int cacMin = 0;
	
	/**
	 * Timer 실행
	 */
	public void startTimerToBulb()
	{	
		// A non-zero timer code means setTimerData found a stored timer; otherwise the timer
		// screen opens so one can be set.
		if(tDto.timer_cd != 0)
		{
			// The current hour and minute are read as text with the device's default time zone and
			// parsed into ints.
			long now = System.currentTimeMillis(); 
			Date date = new Date(now);   
			SimpleDateFormat CurHourFormat = new SimpleDateFormat("HH");
			SimpleDateFormat CurMinuteFormat = new SimpleDateFormat("mm");
			String strCurHour = CurHourFormat.format(date); // 현재시간
			String strCurMinute = CurMinuteFormat.format(date); // 현재분
			
			int mTimeHour = Integer.parseInt(strCurHour);
			int mTimeMin = Integer.parseInt(strCurMinute);
			
			// 현재 분을 10분 단위로 반올림
			float _tempMin = 0.1f;
			// Rounds the current minute to the nearest ten: 37 becomes round(3.7)*10 = 40 and 34
			// becomes 30.
			mTimeMin = (int) (Math.round((mTimeMin*_tempMin)) * (10.00f)); 
			
			cacHour = 0;
			cacMin = 0;
			// Hours until the target, wrapping past midnight: now 22 with target 6 gives 24-22+6 =
			// 8.
			if(tDto.timer_hour > mTimeHour) cacHour = tDto.timer_hour - mTimeHour;
			else if(tDto.timer_hour < mTimeHour) cacHour = 24-mTimeHour+tDto.timer_hour;
			else if(tDto.timer_hour == mTimeHour){
				if(tDto.timer_min > mTimeMin) cacHour = 0;
				else if(tDto.timer_min < mTimeMin) cacHour = 24;
				else if(tDto.timer_min == mTimeMin) cacHour = 0;
			}
			
			// When the target minute is below the rounded minute, an hour is borrowed: now 14:37
			// (rounded 14:40) with target 16:20 gives hour 2, then minutes 60-40+20 = 40 and hour
			// 1, so 1 hour 40 minutes.
			if(tDto.timer_min > mTimeMin) cacMin = tDto.timer_min - mTimeMin;
			else if(tDto.timer_min < mTimeMin) {
				cacMin = 60-mTimeMin+tDto.timer_min;
				cacHour--;
			}
			else if(tDto.timer_min == mTimeMin) cacMin = 0;
			
			// The three payload bytes are rebuilt from the countdown and the timer type before
			// sending.
			ControlTimer cm = new ControlTimer();
			mPayload[0] = cm.getFirstPayload();
			mPayload[1] = cm.getSecondPayload(cacHour, cacMin);
			
			// Types 0 and 1 use fixed arguments 2 and 3 with 1; any other type passes its own type
			// and its duration position plus one.
			if(tDto.timer_type == 0)	
				mPayload[2] = cm.getThirdPayload(2, 1);
			else if(tDto.timer_type == 1)
				mPayload[2] = cm.getThirdPayload(3, 1);
			else
				mPayload[2] = cm.getThirdPayload(tDto.timer_type, tDto.timer_duration_position+1);
			
			// Marks the timer as on in storage and in optionStateOn before the send finishes; the
			// send handler turns both off again for a zero countdown.
			LibrarySave mLs = new LibrarySave(this.getBaseContext());
			Values mV = new Values();
			mLs.writetoBoolean(mV.getStringLightingTimer(lighting_id), true);
			setOptionState(1, true);
				
			StartorDestroy(true);
		}		
		else
		{
			// Same screen and request code as setTimer.
			Intent i = new Intent(getApplicationContext(), OptionTimer_Activity.class);
			i.putExtra("lighting_id", lighting_id);
			startActivityForResult(i, SharedData.REQUEST_TIMER);
		}
	}
	
	/**
	 * Reached from the seek-bar handler when incoming is switched on; it only records the state.
	 */
	public void checkIncomingDate(int id, boolean state){		
		setOptionState(id, state);
	}
	/**
	 * Replaces incomList with the list returned by the incoming-call screen.
	 */
	public void getIncomingCallIntentData(Intent data)
	{
		// Switches the seek bar on only when the result carries "from_button" as true; otherwise
		// the bar is left as it is.
		incomList = data.getParcelableArrayListExtra("incom");
		if(data.getBooleanExtra("from_button", false))
		{
			hseek_incoming.setState(true);
		}
	}
	
	/**
	 * Only RESULT_OK results are handled; any other result code leaves the screen's data
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
	
		case SharedData.RESULT_OK:	
			switch (requestCode) {
			case SharedData.REQUEST_TIMER: setTimerData(); break;
			case SharedData.REQUEST_INCOMINGCALL: getIncomingCallIntentData(data);  break;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /** 시크바 상태 변경 시 옵션 상태를 갱신하는 핸들러 */
    public class HSeekBarHandeler extends Handler{
    	/**
    	 * arg1 picks the option, where 1 to 4 map to indexes 0 to 3, and arg2 equal to 1 means on;
    	 * other arg1 values are ignored.
    	 */
    	@Override
    	public void handleMessage(Message msg) {
    		
    		if(msg.arg1 == 1)
    		{
    			if(msg.arg2 == 1)
        		{
        			setOptionState(0, true);
        			
        		}
        		else
        		{
        			setOptionState(0, false);
        		}
    		}
    		else if(msg.arg1 == 2)
    		{
    			
    			if(msg.arg2 == 1)
        		{
        			setOptionState(1, true);
        		}
        		else
        		{
        			setOptionState(1, false);
        		}
    		}
    		else if(msg.arg1 == 3)
    		{
    			if(msg.arg2 == 1)
        		{
    				checkIncomingDate(2, true);
        		}
        		else
        		{
        			setOptionState(2, false);
        		}
    		}
    		else if(msg.arg1 == 4)
    		{
    			if(msg.arg2 == 1)
        		{
    				setOptionState(3, true);
        		}
        		else
        		{
        			setOptionState(3, false);
        		}
    		}
    		
    	}
    }
    
    /**
 	 * Timer
 	 * 1.선택한 조명아이디값에 해당하는 타이머 정보를 단말 현재시간과 비교 후,
 	 * 2.payload 1/2/3 바이트 값을 지정하여 전송한다.
 	 */
 	 CountDownTimer mCdTimerSendCommnad;
 	 /**
 	  * Created together with the thread by StartorDestroy(true); it runs on the thread that made
 	  * it, which here is the UI thread.
 	  */
 	 SendCommandHandler mSendCommandHandler;
 	 /**
 	  * Keeps sending empty messages to mSendCommandHandler while mBoolThreadOn is true.
 	  */
 	 SendCommandThread mSendCommnadThread;
 	 /**
 	  * Set true by the thread's constructor and false by the handler after three sends, which ends
 	  * the thread's loop.
 	  */
 	 boolean mBoolThreadOn;
	
 	/**
 	 * Reset to 0 on each send start.
 	 */
 	int lightingCount = 0;
 	/**
 	 * Counts payload sends; the handler sends while it is below 3 and finishes the sequence when
 	 * it reaches 3.
 	 */
 	int retrySend = 0;
 /**
  * Shows the full-screen loading popup with the given text; the send handler dismisses it after
  * the third send.
  */
 public void makeGeneralPopup(String _Title) {
		
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading,
				Gravity.CENTER, 0, (int) (Values.DPI_TO_PX * 46));
 }
 /**
  * Passing true starts a fresh send sequence and resets the counters; passing false only clears
  * the flag so the running thread leaves its loop.
  */
 public void StartorDestroy(boolean _on) {
		if (_on == true) {
			// The handler is created before start() is called, so the thread never sees a null
			// handler in its first pass.
			mSendCommnadThread = new SendCommandThread();
			mSendCommandHandler = new SendCommandHandler();
			mSendCommnadThread.start();
			
			lightingCount = 0;
			retrySend = 0;
			makeGeneralPopup("Send..");
			
		} else if (_on == false) {

			mBoolThreadOn = false;
		}
	}
 
 /**
  * Runs for each empty message posted by the thread, about every 180 ms.
  */
 private class SendCommandHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The first three messages each send the current payload, addressed with lighting_id
			// plus one.
			if(retrySend < 3)
			{
				// The payload bytes are read here, so they must already be set by startTimerToBulb
				// before StartorDestroy(true) runs.
				ActivityMainControl.sendCommandFromOther(mPayload[0], mPayload[1], mPayload[2], lighting_id + 1);
				retrySend++;
				
			}
			else if(retrySend == 3)
			{
				// After three sends the thread is stopped, the loading popup closed and the result
				// toast shown.
				mBoolThreadOn = false;
				mPopupWindowGeneralLoading.dismiss();
				
				// A zero countdown is reported as an error and turns the timer flag and option off
				// again.
				if(cacHour == 0 && cacMin == 0)
				{
					makePopupToast("Cannot set timer(Wake-up), " +
							"You have to set the smallest 10 minutes time.", 5000);
					mLs.writetoBoolean(mV.getStringLightingTimer(lighting_id), false);
					setOptionState(1, false);
				}
				else
				{
					String hour = "hours ";
					String min = "minutes";
					
					String ment = "";
					
					// The hour word is singular for 0 or 1, the minute word only for 0: a
					// countdown of 1 hour 40 minutes reads "1hour 40minutes".
					if(cacHour == 0 || cacHour == 1)
						hour = "hour ";
					if(cacMin == 0)
						min = "minute";
					
					if(tDto.timer_type == 0)
					{
						ment = "Lighting will be turned on in "+cacHour+hour+cacMin+min;
					}
						
					else if(tDto.timer_type == 1)
					{
						ment = "Lighting will be turned off in "+cacHour+hour+cacMin+min;
					}
					else if(tDto.timer_type == 2)
					{
						ment = "Lighting will be turned on in "+cacHour+hour+cacMin+min;
					}
					else if(tDto.timer_type == 3)
					{
						ment = "Lighting will be turned off in "+cacHour+hour+cacMin+min;
					}
					
					makePopupToast(getString(R.string.mode_timer_caution_text)+".\n" + ment, 5000);
				}
				
			}
		}
	}

	/**
	 * Runs off the UI thread and only posts messages, so every send and UI change happens in the
	 * handler.
	 */
	public class SendCommandThread extends Thread {
		public SendCommandThread() {
			// Setting the flag in the constructor makes the loop start running even if an earlier
			// false is still stored.
			mBoolThreadOn = true;
		}

		@Override
		public void run() {
			// Exceptions from sending or sleeping are caught and ignored, and the loop goes on
			// until the flag is false.
			while (mBoolThreadOn) {
				try {
					mSendCommandHandler.sendEmptyMessage(0);
					Thread.sleep(180);
				} catch (Exception e) {
					
				}
			}
		}
	}
}
