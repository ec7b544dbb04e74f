/*
 * Screen for creating a lighting entry: the user types a name, picks one of eight fixture types,
 * may choose a group, and flips option sliders whose on/off state comes back through a Handler.
 * onCreate runs a fixed order: set the layout and create the preference store, read the bulb_id
 * extra, bind views, attach listeners, load groups and bulbs, build the popup toast, then apply
 * the initial screen state. Saving writes a DTOLighting through AccessSharedPreference and stores
 * the returned id in SharedData.NSLD. It then links that id to the single bulb given by bulb_id,
 * or, when bulb_id keeps its default 100, to every bulb in bulbSelectItems.
 */
package com.samsung.ha.led.appsone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dialog.DialogSelectBulb_AddLightingOther;
import com.samsung.ha.led.appsone.dialog.DialogSelectGroup_addlightingOther;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.ActivityInterface;
import com.samsung.ha.led.appsone.util.HSeekBarOther;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.appsone.util.SharedData.LIGHTING_TYPE;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;

public class AddLightingOther_Activity extends Activity implements ActivityInterface, OnClickListener{
	public static final String TAG = "default setting activity";
	
	ImageButton btn_action_back;
	TextView text_action_title;
	Button btn_action_cancel;
	Button btn_action_save;
	
	EditText edit_lighting_name;
	Button btn_add_floorstand,btn_add_downlight,btn_add_ceilinglight,btn_add_bracket;
	Button btn_add_pendant,btn_add_spotlight,btn_add_tablestand,btn_add_track;
	/**
	 * Filled by setTypeButtons during setEventListener; setLightingState clears every button in
	 * it, so it must be filled before modifyXmlResources calls setLightingState.
	 */
	ArrayList<Button> typeButtons;
	LinearLayout layout_selected_group;
	TextView text_selected_group_name;
	/**
	 * Each slider gets sHandler and an id in getXmlResources; the ids 2, 3 and 4 are arg1 values
	 * that HSeekBarHandeler maps to optionStateOn indices 1, 2 and 3.
	 */
	HSeekBarOther hseek_timer,hseek_incoming,hseek_shake;
	TextView text_timer_on,text_timer_off,text_timer_time;
	TextView text_incoming_on,text_incoming_off;
	TextView text_shake_on,text_shake_off;
	TextView text_timer,text_incoming,text_night;
	InputMethodManager immKeyboard;
	
	
	//커스텀 Toast 
	private View     mPopupViewToast;
	private PopupWindow mPopupWindowToast;
	
	/**
	 * Created as a field so it already exists when getXmlResources hands it to the sliders.
	 */
	public HSeekBarHandeler sHandler = new HSeekBarHandeler();
	
	
	//기능 관련..
	SharedData.LIGHTING_TYPE nLightingType = LIGHTING_TYPE.FLOORSTAND;
	
	AccessSharedPreference pm;
	
	ArrayList<DTOGroup> groupItems;
	ArrayList<DTOBulb> bulbItems;
	
	DialogSelectGroup_addlightingOther dialogGroup;
	DialogSelectBulb_AddLightingOther dialogBulb;
	
	/**
	 * Zero means no group chosen; pressedSave writes it into slot 1 of the lighting and bulb group
	 * arrays only when it is nonzero. Set by changeGroupData.
	 */
	int groupId = 0;
	/**
	 * 100 is the default for "no bulb passed in"; getIntentValues reads the extra with the same
	 * default, and showBulbDialog and pressedSave branch on it.
	 */
	int bulb_id = 100;
	
	//boolean[] 0= daylight, 1= timer, 2=incoming, 3=night
	boolean[] optionStateOn;
	
	/**
	 * Bulbs whose Bulb number equals bulb_id, built in getBulbData and handed to the bulb dialog
	 * together with bulbItems.
	 */
	ArrayList<DTOBulb> bulbSelectItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because it sets the layout and creates pm; getIntentValues must
		// precede getBulbData, which filters on bulb_id; the toast popup must exist before
		// modifyXmlResources, which may show it.
		super.onCreate(savedInstanceState);
		immKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getSystemService(INPUT_METHOD_SERVICE);
		initView();
		getIntentValues();
		getXmlResources();
		setEventListener();
		
		getGroupData();
		getBulbData();
		
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		modifyXmlResources();
	}
	
	public void getIntentValues(){
		Intent intent = getIntent();
		bulb_id = intent.getIntExtra("bulb_id", 100);
	}
	/**
	 * Loads the saved groups and drops the first entry, so positions in groupItems, and in the
	 * group dialog built from it, are one lower than in the list loadGroup returns. Any exception
	 * is printed and swallowed.
	 */
	public void getGroupData(){
		try{
			groupItems = new ArrayList<DTOGroup>();
			groupItems = pm.loadGroup();
			groupItems.remove(0);
		}catch (Exception ex) {ex.printStackTrace();}
	}
	public void getBulbData(){
		try{
			bulbItems = new ArrayList<DTOBulb>();
			bulbSelectItems = new ArrayList<DTOBulb>();
			bulbItems = pm.loadBulb();
					
			// Keeps only bulbs whose number matches bulb_id; with the default 100 only a bulb
			// numbered 100 would be kept.
			for(int i=0;i<bulbItems.size();i++){
				if(bulbItems.get(i).Bulb == bulb_id){
					bulbSelectItems.add(bulbItems.get(i));
				}
			}
			
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Joins the selected bulb names with commas and no trailing separator: names A, B, C give
	 * "A,B,C", because the comma is skipped when i+1 equals the list size.
	 */
	public void modifySelectedBulbNames(){
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<bulbSelectItems.size();i++){
			buf.append(bulbSelectItems.get(i).BulbName);
			if(bulbSelectItems.size()!=i+1) buf.append(",");
		}
	}
	
	/**
	 * Empty body, so the hardware back key does nothing; the screen closes only through the action
	 * bar buttons.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.a_add_lighting_other_layout);
		// One flag per option, all off until a slider reports otherwise.
		optionStateOn = new boolean[4];
		for(int i=0;i<optionStateOn.length;i++){
			optionStateOn[i] = false;
		}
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
		typeButtons = new ArrayList<Button>();
		
		
		layout_selected_group = (LinearLayout) findViewById(R.id.layout_selected_group);
		text_selected_group_name = (TextView) findViewById(R.id.text_selected_group_name);
		hseek_timer = (HSeekBarOther) findViewById(R.id.hseek_timer);
		hseek_incoming = (HSeekBarOther) findViewById(R.id.hseek_incoming);
		hseek_shake = (HSeekBarOther) findViewById(R.id.hseek_shake);
		
		text_timer_on = (TextView) findViewById(R.id.text_timer_on);
		text_timer_off = (TextView) findViewById(R.id.text_timer_off);
		// The final argument is the id this slider reports as arg1 to sHandler.
		hseek_timer.setTextStateInit(text_timer_on, text_timer_off,sHandler,2);
		
		text_incoming_on = (TextView) findViewById(R.id.text_incoming_on);
		text_incoming_off = (TextView) findViewById(R.id.text_incoming_off);
		hseek_incoming.setTextStateInit(text_incoming_on, text_incoming_off, sHandler,3);
		
		text_shake_on = (TextView) findViewById(R.id.text_shake_on);
		text_shake_off = (TextView) findViewById(R.id.text_shake_off);
		hseek_shake.setTextStateInit(text_shake_on, text_shake_off, sHandler,4);
		
		text_timer_time = (TextView) findViewById(R.id.text_timer_time);
		text_timer = (TextView) findViewById(R.id.text_timer);
		text_incoming = (TextView) findViewById(R.id.text_incoming);
		text_night = (TextView) findViewById(R.id.text_night);
	}

	@Override
	public void modifyXmlResources() {
		ArrayList<DTOLighting> LightingItems = pm.loadLighting();
		
		// finish() does not return early, so the remaining setup below still runs before the
		// activity closes.
		if(LightingItems.size()>=SharedData.LIGHTING_MAX_SIZE){
			makePopupToast(getString(R.string.option_lighting_add_up_to_16_error));
			finish();
		}
		
		text_selected_group_name.setText(R.string.common_no_group);
		
		modifySelectedBulbNames();
		
		
		text_action_title.setText(R.string.action_title_add_lighting);
		
		// Highlights the default type button so the screen matches nLightingType on first show.
		setLightingState(nLightingType);
		
	}

	@Override
	public void setEventListener() {
		btn_action_back.setOnClickListener(this);
		btn_action_save.setOnClickListener(this);
		btn_action_cancel.setOnClickListener(this);
		setTypeButtons(btn_add_floorstand,btn_add_downlight,btn_add_ceilinglight,btn_add_bracket,
						btn_add_pendant,btn_add_spotlight,btn_add_tablestand,btn_add_track);
		
		layout_selected_group.setOnClickListener(this);
		
		text_timer.setOnClickListener(this);
		text_incoming.setOnClickListener(this);
		text_night.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_action_back:
			// The back button saves rather than cancels, so with an empty name it shows the error
			// toast and the screen stays open.
			pressedSave();
			break;
		case R.id.btn_action_cancel:
			// Save and cancel selection are kept mutually exclusive.
			if(btn_action_save.isSelected()) btn_action_save.setSelected(false);
			btn_action_cancel.setSelected(true);
			pressedCancel();
			break;
		case R.id.btn_action_save:
			if(btn_action_cancel.isSelected()) btn_action_cancel.setSelected(false);
			btn_action_save.setSelected(true);
			pressedSave();
			break;
		case R.id.layout_selected_group:
			showGroupDialog();
			break;
		case R.id.text_timer:
			setTimer();
			break;
		case R.id.text_incoming:
			setIncoming();
			break;
		case R.id.text_night:
			setShake();
			break;
		default:
			break;
		}
	}
	
	
	
	public void setTypeButtons(Button...buttons){
		for(Button b : buttons){
			typeButtons.add(b);
			b.setOnClickListener(typeClickListener);
		}
	}
	
	OnClickListener typeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_add_floorstand:
				nLightingType = LIGHTING_TYPE.FLOORSTAND;
				break;
			case R.id.btn_add_downlight:
				nLightingType = LIGHTING_TYPE.DOWNLIGHT;
				break;
			case R.id.btn_add_ceilinglight:
				nLightingType = LIGHTING_TYPE.CEILINGLIGHT;
				break;
			case R.id.btn_add_bracket:
				nLightingType = LIGHTING_TYPE.BRACKET;
				break;
			case R.id.btn_add_pendant:
				nLightingType = LIGHTING_TYPE.PENDANT;
				break;
			case R.id.btn_add_spotlight:
				nLightingType = LIGHTING_TYPE.SPORTLIGHT;
				break;
			case R.id.btn_add_tablestand:
				nLightingType = LIGHTING_TYPE.TABLESTAND;
				break;
			case R.id.btn_add_track:
				nLightingType = LIGHTING_TYPE.TRACK;
				break;
			default:
				break;
			}
			// Redraws the button highlight after every type click so only the chosen type shows as
			// selected.
			setLightingState(nLightingType);
		}
	};
	
	/**
	 * Clears every type button first, then selects the one matching the type.
	 */
	public void setLightingState(LIGHTING_TYPE type){
		for(Button b : typeButtons){
			b.setSelected(false);
		}
		switch(type){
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
		default:
			break;
		}
	}
	
	public void setDaylight(){
	}
	public void setTimer(){
	}
	public void setIncoming(){
	}
	public void setShake(){
	}
	/**
	 * No range check; position must be 0 to 3 to fit optionStateOn.
	 */
	public void setOptionState(final int position,final boolean bState){
		optionStateOn[position] = bState;
	}
	
	public void showGroupDialog(){
		// The dialog is built once and reused, so it keeps the groupItems list it was given on
		// first open.
		if(dialogGroup==null){
			dialogGroup = new DialogSelectGroup_addlightingOther(this, this, groupItems);
		}
		dialogGroup.show();
	}
	
	public void showBulbDialog(){
		// The bulb picker opens only when no bulb id came in the intent.
		if(bulb_id==100){
			if(dialogBulb==null){
				dialogBulb = new DialogSelectBulb_AddLightingOther(this, this, bulbItems,bulbSelectItems);
			}
			dialogBulb.show();
		}	
	}
	/**
	 * arg1 values 1 to 4 select optionStateOn index arg1 minus 1; arg2 equal to 1 turns that
	 * option on and any other value turns it off. Other arg1 values are ignored.
	 */
	public class HSeekBarHandeler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				if(msg.arg2==1){
					setOptionState(0, true);
				}else{
					setOptionState(0, false);
				}
			}else if(msg.arg1==2){
				if(msg.arg2==1){
					setOptionState(1, true);
				}else{
					setOptionState(1, false);
				}
			}else if(msg.arg1==3){
				if(msg.arg2==1){
					setOptionState(2, true);
				}else{
					setOptionState(2, false);
				}
			}else if(msg.arg1==4){
				if(msg.arg2==1){
					setOptionState(3, true);
				}else{
					setOptionState(3, false);
				}
			}
		}
	}
	
	/**
	 * position indexes groupItems after its first loaded entry was removed in getGroupData.
	 */
	public void changeGroupData(int position){
		DTOGroup dto = groupItems.get(position);
		groupId = dto.group;
		text_selected_group_name.setText(dto.name);
	}
	public void changeBulbData(){
		modifySelectedBulbNames();
	}
	
	
	public void pressedCancel(){
		finish();
	}
	public void pressedSave(){
		
		
		// The trimmed name must be non-empty; a name of only spaces shows the error toast and
		// nothing is saved.
		if(!edit_lighting_name.getText().toString().trim().equals("")){
			DTOLighting lighting= new DTOLighting();
			
			lighting.LightingName = edit_lighting_name.getText().toString().trim();
			// Slot 0 is 0, slots 1 up to GROUP_MAX_SIZE-1 are 100, then slot 1 takes groupId if
			// one was chosen. Were GROUP_MAX_SIZE 4 and groupId 7, the array would be 0, 7, 100,
			// 100.
			lighting.LightingGroup[0] = 0;
			{
				for(int i=1;i<SharedData.GROUP_MAX_SIZE;i++){
					lighting.LightingGroup[i] = 100;
				}
			}
			if(groupId!=0){
				lighting.LightingGroup[1] = groupId;
			}
			lighting.LightingImageType = getImageTypeResources();
			lighting.LightingDaylightState = optionStateOn[0];
			lighting.LightingTimerState = optionStateOn[1];
			lighting.LightingIncomingState = optionStateOn[2];
			lighting.LightingNightState = optionStateOn[3];
			
			// The store returns the id given to the new lighting; it is kept in SharedData.NSLD
			// and written into each linked bulb.
			int lightingID = pm.addLightingList(lighting);
			
			SharedData.NSLD = lightingID;

			// Single-bulb path: find the bulb with number bulb_id, set its group slots 0 and 1 the
			// same way as the lighting, point it at the new lighting, and write it back under
			// bulb_id.
			if(bulb_id!=100){
				DTOBulb bulb = new DTOBulb();
				for(int i=0;i<bulbItems.size();i++){
					if(bulbItems.get(i).Bulb == bulb_id){
						bulb = bulbItems.get(i);
						break;
					}
				}
				if(bulb!=null){
					bulb.BulbGroup[0] = 0;
					if(groupId!=0) {
						bulb.BulbGroup[1] = groupId;
					}
					
					bulb.BulbLighting = lightingID;
					pm.modifyBulbWithID(bulb,bulb_id);
				}
			}else{
				// Multi-bulb path: each selected bulb is pointed at the new lighting, and
				// addGroupInBulb runs only when groupId is not already in its BulbGroup; with
				// groupId 0 a bulb holding 0 in any slot counts as already containing it.
				for(int i=0;i<bulbSelectItems.size();i++){
					DTOBulb dto = bulbSelectItems.get(i);
					dto.BulbLighting = lightingID;
					boolean check = false;
					for(int j=0;j<dto.BulbGroup.length;j++){
						if(dto.BulbGroup[j]==groupId)
							check = true;
					}
					if(!check){
						pm.addGroupInBulb(dto, groupId);
					}
					
					pm.modifyBulbWithID(dto,dto.Bulb);
				}
			}
			
			// Hides the soft keyboard before closing so it is not left open over the previous
			// screen.
			if(immKeyboard.isAcceptingText()){
				immKeyboard.hideSoftInputFromWindow(edit_lighting_name.getWindowToken(), 0);
			}
			finish();
		}else{
			
			makePopupToast(getString(R.string.addlighting_insert_name_error));
		}
		
	}
	
	/**
	 * Maps the selected type to the string stored as LightingImageType; a type with no case gives
	 * the empty string.
	 */
	public String getImageTypeResources(){
		String result = "";
		switch(nLightingType){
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
			default:
				break;
		}
		
		return result;
	}
	
	
	public void makePopupToast(String toastText){
		// The single popup view is reused, so each call replaces the text of the previous message.
		TextView mTvPopupToastText = (TextView) mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		
		// The cast applies after the multiply. For example, 2.75 gives 2.75 * 46 = 126 px above
		// the bottom edge.
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 46));

		Runnable eRun = new Runnable() {
			@Override
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};
		// Dismisses the popup after 2000 ms, using a new Handler on each call.
		new Handler().postDelayed(eRun, 2000);
	}
}
