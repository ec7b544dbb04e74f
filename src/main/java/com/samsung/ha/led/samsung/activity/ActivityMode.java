/*
 * Shows a grid of up to 18 lighting-mode tiles and sends the chosen mode to the lights as repeated
 * three-byte frames. Tiles 0 to 4 are fixed modes, and the tiles after them come from mode rows
 * read through SDBHelperAdapter. makeView rebuilds the grid on create, on resume and when delete
 * mode ends. A tile click fills mPayload and mSendAddress, or loads per-lighting values, and calls
 * StartorDestroy(true). SendCommandThread then posts a message every 180 ms, and
 * SendCommandHandler sends one frame per message, records dimming levels and stops after its
 * retries.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddMode_Activity;
import com.samsung.ha.led.appsone.activity.EditModeSleep_Activity;
import com.samsung.ha.led.appsone.activity.SetMode_Activity;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOMode;
import com.samsung.ha.led.appsone.dto.DTOModeLightings;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.JsonFileOutput;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.db.DayLightDataBase;
import com.samsung.ha.led.samsung.viewcontrol.ControlLayout;
import com.samsung.ha.led.samsung.viewcontrol.ControlTimer;

import java.util.ArrayList;
import java.util.Date;

public class ActivityMode extends Activity {
	SendCommandThread mSendCommnadThread;	
	boolean mBoolThreadOn;
	CountDownTimer mCdTimerSendCommnad;
	SendCommandHandler mSendCommandHandler;
	
	private PopupWindow mPopupWindowMode;
	private View mViewMode;
	private TextView mTvTitle;
	private ScrollView mSvMode;
	private Button mBtnActionBack;
	private LinearLayout mLlActionBack;
	private Button mBtnActionMode;
	private Button mBtnActionMore;		
	/**
	 * Tile widgets are indexed by on-screen position 0 to 17, and mBtnModeIcon, mBtnModeText and
	 * mBtnModeDelete share that index.
	 */
	private FrameLayout[] mFlMode = new FrameLayout[18];
	/**
	 * Six rows of tiles; makeView adds or removes rows 3 to 5 depending on how many tiles are
	 * filled.
	 */
	private LinearLayout[] mLlMode = new LinearLayout[6];
	private Button[] mBtnModeIcon = new Button[18];
	private Button[] mBtnModeText = new Button[18];
	private Button[] mBtnModeDelete = new Button[18];
	private PopupWindow mPopupWindowSecurity;
	private View mPopupViewSecurity;
	private TextView mTvPopupTitle;
	private TextView mTvPopupText;
	private Button mBtnPopupOK;
	private Button mBtnPopupCancel;
	private PopupWindow mPopupWindowGeneralLoading;
	private View mPopupViewGeneralLoading;
	private TextView mTvPopupGeneralText;
	private LibrarySave mLs;	
	private Values mV;
	private ControlLayout mCl;
	private Context mContext; 	
	/**
	 * Maps each filled tile position to its storage slot; the slot minus 5 is the index into
	 * modeList.
	 */
	private ArrayList<Integer> mAlModeNum = new ArrayList<Integer>();	
	/**
	 * Number of filled tiles, which is also the position of the "add new" tile while it is below
	 * 18.
	 */
	private int IntSizeOfMode;
	/**
	 * True while delete mode is showing; tile clicks then do nothing, and Back leaves this mode
	 * instead of finishing.
	 */
	private boolean mBoolLongClick;
	


	//Define ArrayList for Load Databases
	ArrayList<DTOMode> modeList;
	/**
	 * Lightings of the user mode last clicked; SendCommandHandler walks this list one entry per
	 * message.
	 */
	ArrayList<DTOModeLightings> modeLightings; 

	View.OnLongClickListener _onModeLongClickListener = new View.OnLongClickListener() {			
		@Override
		public boolean onLongClick(View v) {
			// 1000 marks "no tile matched" and falls outside every range tested below.
			int _clickModeNum = 1000;
			for ( int i = 0; i < 18; i++ ) { 
				if ( mBtnModeIcon[i] == v ) {
					_clickModeNum = i;//i is a number of mode order ((i-5) is a number of real Theme Order.)
				}
			}			
			// A long click on the "add new" tile does not enter delete mode; a long click on any
			// other tile does.
			if ( _clickModeNum != IntSizeOfMode ) {				
				makeDeleteView();
			}
			return false;
		}
	};

	/**
	 * Enters delete mode by hiding the add tile and showing delete buttons only on user tiles,
	 * positions 5 to IntSizeOfMode-1, so the fixed modes 0 to 4 get none. For example, with
	 * IntSizeOfMode 8, buttons 5, 6 and 7 appear and tile 8 is hidden.
	 */
	public void makeDeleteView() {		
		mBoolLongClick = true;
		mBtnActionMode.setVisibility(View.INVISIBLE);
		mBtnActionMore.setText("Done");
		
		mBtnActionMore.setBackgroundColor(Color.TRANSPARENT);
		mBtnActionMore.setEnabled(true);

		// At 18 filled tiles there is no add tile to hide, and index 18 would be past the end of
		// the array.
		if ( IntSizeOfMode < 18 ) {
			mFlMode[IntSizeOfMode].setVisibility(View.INVISIBLE);
		}

		for ( int i = 5; i < IntSizeOfMode; i++ ) {
			mBtnModeDelete[i].setVisibility(View.VISIBLE);
		}
	}
	
   /**
    * Returns the base context, not the application context kept in mContext.
    */
   public Context setContext() {
	   return this.getBaseContext();
   }

	View.OnClickListener _onModeDeleteListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			int _clickModeDeleteNum  = 1000;
			for ( int i = 0; i < 18; i++ ) {
				if ( mBtnModeDelete[i] == v ) {
					_clickModeDeleteNum = i;
				}
			}
			// The popup redraws the grid and re-enters delete mode after one second, by which time
			// deleteMode below has already removed the rows.
			makeGeneralPopupWithAutoClose("Delete..");
			// Tile position to slot to modeList index; for example, position 6 maps to slot 6 and
			// modeList entry 1.
			int _realModeDeleteNum = mAlModeNum.get(_clickModeDeleteNum);
			deleteMode(modeList.get(_realModeDeleteNum-5).mode_cd);						
		}
	};
	
	View.OnClickListener _onModeTextClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			int _clickModeNum = 1000;
			for ( int i = 0; i < 18; i++ ) { 
				if ( mBtnModeText[i] == v ) {
					_clickModeNum = i;//i is a number of mode order ((i-5) is a number of real Theme Order.)
				}
			} 
			// Text taps on fixed tiles: only position 3 opens the sleep editor, and the others do
			// nothing.
			if ( _clickModeNum > 4 ) {}
			else {
				switch ( _clickModeNum ) {
				case 3:
					goEditSleep();
					break;

				default :
					break;
				}
			}
			
			// A text tap on a user tile opens the editor for that mode's mode_cd; the add tile's
			// text, at position IntSizeOfMode, is excluded.
			if ( _clickModeNum > 4 && _clickModeNum < IntSizeOfMode ) {
				int _realModeNum = mAlModeNum.get(_clickModeNum);
				_realModeNum = _realModeNum - 5;
				goSetMode(modeList.get(_realModeNum).mode_cd);
				
			}
		}
	};
	
	public void goAddMode() {	 
		Intent i = new Intent(this, AddMode_Activity.class);
		startActivity(i);					
	}

	public void goEditSleep() {
		Intent i = new Intent(this, EditModeSleep_Activity.class);
		// The sleep editor receives the stored duration position; the caution popup's OK button
		// sends that same value plus one.
		i.putExtra("duration_position", mLs.readtoInt(Values.SLEEP_DURATION_POSITION));
		startActivity(i);
	}

	public void goSetMode(long modeCd) {
		Intent i = new Intent(this, SetMode_Activity.class);
		i.putExtra("mode_cd", modeCd);
		startActivity(i);					
	}
	
	/**
	 * lightingCount is the index of the next lighting to send in custom mode, and retrySend counts
	 * passes or sends done so far. Both are reset by each StartorDestroy(true).
	 */
	int lightingCount =0;
	int retrySend = 0;
	
	/**
	 * Passing true starts a new send run, and passing false only clears the flag, so the thread
	 * ends after its current sleep. The handler is created here on the calling main thread, so
	 * handleMessage runs there and can close the popup. Resetting the counters after start() still
	 * happens before the first handleMessage, because messages queue on the thread that is running
	 * this method.
	 */
	public void StartorDestroy(boolean _on){
		if (_on){
			mSendCommnadThread = new SendCommandThread();
			mSendCommandHandler = new SendCommandHandler();
			mSendCommnadThread.start();
			lightingCount = 0;
			retrySend = 0;
			// The popup stays open until the handler finishes its last retry and dismisses it.
			makeGeneralPopup("Send..");
		} else if (!_on){
			mBoolThreadOn = false;
		}
	}
	/**
	 * Static, so every instance of this activity shares these bytes and the address; tile clicks
	 * and the caution popup write them, and the handler reads them when sending.
	 */
	private static byte[] mPayload = {(byte)0xA5, (byte)0x7E, (byte)0x03};
	private static int mSendAddress= 0;
	/**
	 * Chooses the handler's branch: per-lighting frames from modeLightings, or one frame to
	 * address 0.
	 */
	private boolean mCustomMode= false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Returns true for every key, so no key event reaches the default handling; only Back
		// acts.
		switch ( keyCode ) {

		case KeyEvent.KEYCODE_BACK:
			// In delete mode, Back restores the action bar and redraws, taking the same steps as
			// the Done button.
			if ( mBoolLongClick ) {
				mBtnActionMode.setVisibility(View.VISIBLE);
				mBtnActionMore.setText("");
				mBtnActionMore.setBackgroundResource(R.drawable.device_actionbar_more_dim);
				mBoolLongClick = false;
				makeView();
			} else if ( !mBoolLongClick ) {
				finish();
			}		
			break;

		default :
			break;
		}
		return true;
	}	

	public void makeGeneralPopup ( String _Title ) {	
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading,Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Shows the loading popup and, one second later on the calling thread's looper, redraws the
	 * grid, stays in delete mode and closes the popup.
	 */
	public void makeGeneralPopupWithAutoClose ( String _Title ) {	
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading,Gravity.CENTER, 0, 0);

		Runnable eRun = new Runnable(){
			public void run() {
				makeView();
				makeDeleteView();
				mPopupWindowGeneralLoading.dismiss();  
			}
		};
			
		new Handler().postDelayed(eRun, 1000);		
	}
	
	/**
	 * The OK handler set in onCreate starts the sleep send, and Cancel only closes the popup.
	 */
	public void makeGenearalCautionPopup() {
		mTvPopupTitle.setText(R.string.mode_sleep_caution_title);
		mTvPopupText.setText(R.string.mode_sleep_caution_text);
		mBtnPopupOK.setText("OK");
		mBtnPopupCancel.setText("Cancel");		
		mPopupWindowSecurity.showAtLocation(mPopupViewSecurity,Gravity.CENTER, 0, 0);		
	}

	@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_mode);		
		mContext = getApplicationContext();
		mLs = new LibrarySave(mContext);//Use for Library
		mV = new Values();
		mCl = new ControlLayout();
		modeList = new ArrayList<DTOMode>();	
		modeLightings = new ArrayList<DTOModeLightings>();
		modeList = getAllModeList();
		mCustomMode = false;
		
		// The popups are built before initWidget because initWidget calls makeView, which
		// dismisses mPopupWindowGeneralLoading.
		mPopupViewGeneralLoading = getLayoutInflater().inflate(R.layout.s_popup_general_loading,null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTvPopupGeneralText = (TextView)mPopupViewGeneralLoading.findViewById(R.id.tv_popup_general_text);		
		
		mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_check_ok,null);
		mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTvPopupText = (TextView)mPopupViewSecurity.findViewById(R.id.tv_popup_text);
		mTvPopupTitle = (TextView)mPopupViewSecurity.findViewById(R.id.tv_popup_title);
		mBtnPopupOK = (Button)mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel =  (Button)mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);
		
		mBtnPopupOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindowSecurity.dismiss();
				
				ControlTimer mCt = new ControlTimer();
				
				// The sleep frame comes from ControlTimer with the stored duration position plus
				// one. mCustomMode stays false from the tile click, so the handler sends this
				// frame to address 0.
				mPayload[0] =mCt.getFirstPayload();
				mPayload[1] =mCt.getSecondPayload(0, 10);
				mPayload[2] =mCt.getThirdPayload(3, mLs.readtoInt(Values.SLEEP_DURATION_POSITION) + 1);
				mSendAddress= 0x00;
				StartorDestroy(true);
			}
		});

		mBtnPopupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindowSecurity.dismiss();				
			}
		});	
		
		// Slots 0 to 4 get their own index, never the empty marker 100, so makeView always lists
		// the five fixed modes first.
		for ( int i = 0; i < 5; i++ ) {
			mLs.writetoInt(mV.getStringModeMode(i), i);
		}

		// When started, this timer waits 500 ms and then begins a send run; onTick does nothing.
		mCdTimerSendCommnad = new CountDownTimer(500, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				StartorDestroy(true);
			}
		};

		initWidget();
	}	

	public void makeView() {
		for (int i = 0; i < 18; i++) {
			mFlMode[i].setVisibility(View.INVISIBLE);
			mBtnModeDelete[i].setVisibility(View.INVISIBLE);
		}
		
		mAlModeNum.clear();
		IntSizeOfMode = 0;

		// Slots 5 to 17 are first marked empty with 100 and then refilled in database order, so a
		// deleted mode leaves no gap.
		for ( int i = 5; i < 18; i++ ) {
			mLs.writetoInt(mV.getStringModeMode(i), 100);
			mLs.writetoString(mV.getStringModeName(i), "100");
		}

		modeList.clear();
		modeLightings.clear();
		modeList = getAllModeList();

		// The i-th mode goes to slot i+5; only slots 0 to 17 are scanned below.
		for ( int i = 0; i < modeList.size(); i++ ) {
			mLs.writetoInt(mV.getStringModeMode(i + 5), (i + 5));
			mLs.writetoString(mV.getStringModeName(i + 5),
					modeList.get(i).mode_name);
		}
		
		//UserCreated Themes Show up
		for ( int i = 0; i < 18; i++ ) {
			// Example: with three saved modes, slots 0 to 7 hold values other than 100, so
			// mAlModeNum becomes 0 to 7 and IntSizeOfMode is 8.
			if ( mLs.readtoInt(mV.getStringModeMode(i), 100) != 100 ) {
				mAlModeNum.add(i);
				
			}
		}

		IntSizeOfMode = mAlModeNum.size();
		// Rows 3 to 5 are drawn and then removed again when fewer than 9 tiles are filled.
		for ( int i = 3; i < 6; i++ ) {
			mCl.onDrawMode(mLlMode[i]);
		}

		if ( IntSizeOfMode < 9 ) {
			mCl.onDeleteMode(mLlMode[3]);
			mCl.onDeleteMode(mLlMode[4]);
			mCl.onDeleteMode(mLlMode[5]);
		}
		
		// Below 18, one extra tile is shown at position IntSizeOfMode for adding a mode; at 18,
		// only the filled tiles are shown.
		if ( IntSizeOfMode < 18 ) {
			for ( int i = 0; i < IntSizeOfMode + 1; i++ ) {
				mFlMode[i].setVisibility(View.VISIBLE);
				mBtnModeIcon[i].setOnClickListener(_onModeClickListener);
				mBtnModeIcon[i].setOnLongClickListener(_onModeLongClickListener);
				mBtnModeText[i].setOnClickListener(_onModeTextClickListener);
			}
		} else if ( IntSizeOfMode == 18 ) {
			for ( int i = 0; i < IntSizeOfMode; i++ ) {
				mFlMode[i].setVisibility(View.VISIBLE);
				mBtnModeIcon[i].setOnClickListener(_onModeClickListener);
				mBtnModeIcon[i].setOnLongClickListener(_onModeLongClickListener);
				mBtnModeText[i].setOnClickListener(_onModeTextClickListener);
			}
		}		
		
		// User tiles get the generic icon and their saved name, falling back to "User Created".
		for ( int i = 5; i < IntSizeOfMode; i++ ) {
			mBtnModeIcon[i].setBackgroundResource(R.drawable.mode_user_created);
			mBtnModeText[i].setText(mLs.readtoString(mV.getStringModeName(mAlModeNum.get(i)), "User Created"));			
		}

		if ( IntSizeOfMode < 18 ) {
			mBtnModeIcon[IntSizeOfMode].setBackgroundResource(R.drawable.mode_add);
			mBtnModeText[IntSizeOfMode].setText(R.string.mode_add_new);			
		}	
		
		// Also closes any loading popup left open by a delete.
		mPopupWindowGeneralLoading.dismiss();
	}


	/**
	 * Redraws on each return, so modes added, edited or deleted in other screens appear.
	 */
	protected void onResume() {
		super.onResume();  // Always call the superclass method first
		mPopupWindowGeneralLoading.dismiss();
		 makeView();
	}

	View.OnClickListener _onModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			JsonFileOutput mjfo = new JsonFileOutput(mContext);
			
			//Initialize Payload.
			mPayload[0] = (byte)0xA5; mPayload[1] = (byte)0x7E; mPayload[2] = (byte)0x01;	
			
			if ( !mBoolLongClick ) {				
				int _clickModeNum = 1000;
				for ( int i = 0; i < 18; i++ ) { 
					if ( mBtnModeIcon[i] == v ) {
						_clickModeNum = i;//i is a number of mode order ((i-5) is a number of real Theme Order.)
					}
				} 			
				// The tile just past the filled ones is the add tile.
				if ( _clickModeNum == IntSizeOfMode ) {
					goAddMode();
				} else if ( _clickModeNum != IntSizeOfMode ) {			
					if ( _clickModeNum > 4 && _clickModeNum < IntSizeOfMode ) {
						int _realModeNum = mAlModeNum.get(_clickModeNum);
						_realModeNum = _realModeNum - 5;
						// Loaded here and read later by the handler, which replaces byte 1 and the
						// address for each lighting.
						modeLightings = getLightingsSetValues(modeList.get(_realModeNum).mode_cd);
						 					
						for ( int i = 0; i < modeLightings.size(); i++ ) {	
						}
						//just send Command, no UI changing because it's not now lighting.
						mCustomMode = true;
						StartorDestroy(true);
					} else {
						mCustomMode = false;
					// Fixed modes 0, 1 and 2 send a constant byte 1, mode 3 only asks for
					// confirmation, and mode 4 takes byte 1 from DayLightDataBase for the current
					// hour (0 to 23). Every frame goes to address 0.
					switch ( _clickModeNum ) {
					case 0:  //Day Light Mode
						mPayload[1] = (byte)0xDA; mSendAddress= 0x00;
						StartorDestroy(true);
						break;
					case 1:  //Easy Reading Mode
						mPayload[1] = (byte)0x66;  mSendAddress= 0x00;
						StartorDestroy(true);
						break;
					case 2:  //Relax Mode
						mPayload[1] = (byte)0x52;  mSendAddress= 0x00;
						StartorDestroy(true);
						break;
					case 3:  //Sleep Mode
						makeGenearalCautionPopup();
						break;
					case 4:  //Hourly Mode
						Date currentHour = new Date();
						DayLightDataBase mDl = new DayLightDataBase(); 
						mPayload[1] = mDl.getHourDimmingValue(currentHour.getHours());
						mSendAddress= 0x00;
						StartorDestroy(true);
						break;
					default:
						break;
					}
				}				
			}
		}
		}
	};
	/**
	 * Posts an empty message every 180 ms while mBoolThreadOn is true; the handler does all the
	 * sending and clears the flag when done. Exceptions, including interrupts, are swallowed and
	 * the loop continues.
	 */
	public class SendCommandThread extends Thread {
		public SendCommandThread() {
			mBoolThreadOn = true;
		}
		@Override
		public void run() {
			while (mBoolThreadOn) {
				try {
					mSendCommandHandler.sendEmptyMessage(0);
					Thread.sleep(180);
				} catch (Exception e) {
				}
			}
		}
	}
	
	//Handle Method to Send Messgae
	private class SendCommandHandler extends Handler {
		/**
		 * Custom mode sends one lighting per message and, after each full pass, restarts until
		 * three restarts are done, so each lighting is sent four times. For example, two lightings
		 * take 12 messages (two sends per pass plus one restart or stop message), about 2.2 s. An
		 * empty list sends nothing and stops after four messages.
		 */
		public void handleMessage(Message msg) {
		
		if ( mCustomMode ) {	
			if ( lightingCount < modeLightings.size() ) {
				//Change Payload Value
				mPayload[1] = modeLightings.get(lightingCount).ctt_value;
				// Each lighting is addressed by its lighting_cd plus one, so lighting_cd 0 is sent
				// to address 1.
				mSendAddress= modeLightings.get(lightingCount).lighting_cd + 1;				

				mLs.writetoBoolean(mV.getStringLightingTimer(modeLightings.get(lightingCount).lighting_cd), false);
				// The low four bits are the level 0 to 10, stored as a percent like the other
				// screens store it, so 0x37 stores 70. The lighting's timer flag is cleared at the
				// same time.
				mLs.writetoInt(mV.getStringlightingDimming(modeLightings.get(lightingCount).lighting_cd),(modeLightings.get(lightingCount).ctt_value&0x0f) * 10);
				
				ActivityMainControl.sendCommandFromOther(mPayload[0],mPayload[1],mPayload[2],mSendAddress);				
				
				//count plus
				lightingCount ++;
				
			} else if ( lightingCount == modeLightings.size() ) {				
				if ( retrySend < 3 ) {
					lightingCount = 0;
					retrySend++;
				} else if ( retrySend == 3 ) {
					mBoolThreadOn = false; //Finish the Loop.
					mPopupWindowGeneralLoading.dismiss();
				}
			} else {
					return; 
			}
				
		} else if ( !mCustomMode ) {
			// Non-custom mode sends the same frame on three messages, and the fourth message
			// records the levels and stops.
			if (retrySend < 3) {
				ActivityMainControl.sendCommandFromOther(mPayload[0],mPayload[1],mPayload[2],mSendAddress);				
				
				//count plus
				retrySend ++;
			} else if ( retrySend == 3 ) {
				// The frame went to address 0, and its low four bits, as a percent, are recorded as
				// the dimming level for lightings 0 to 15.
				for (int i=0; i<SharedData.LIGHTING_MAX_SIZE; i++){	
					mLs.writetoBoolean(mV.getStringLightingTimer(i), false);
					mLs.writetoInt(mV.getStringlightingDimming(i),(mPayload[1]&0x0f) * 10);
				}
				
				mBoolThreadOn = false; //Finish the Loop.
				mPopupWindowGeneralLoading.dismiss();
				
			}else {
				return; 
			}
		}      
}
}

	
	/**
	 * Removes the mode row and then its lighting rows, returning true if both calls complete and
	 * false if opening or either delete throws. It also shows the auto-closing popup, which
	 * redraws after one second.
	 */
	public boolean deleteMode(long mode_cd) {//each Mode

		makeGeneralPopupWithAutoClose("Delete..");

		//Create a member for Database Control.
		SDBHelperAdapter sha = new SDBHelperAdapter(getApplicationContext());
		
		try{
			//Open Database for deleting modes
			sha.open();
			
			//delete a mode from the database
			sha.deleteMode(mode_cd);
			sha.deleteModeLighting(mode_cd);

			//Closing Database
			sha.close();
			
			//return is true if it success.
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			try{
				sha.close();
			}catch(Exception e){
				e.printStackTrace();
				
			}
		}
		return false;
	}
	
	/**
	 * Reads each mode row, column 0 as mode_cd and column 1 as the name, in cursor order, which
	 * sets the tile order. On an exception it returns the rows read so far, possibly none.
	 */
	public ArrayList<DTOMode> getAllModeList(){
		SDBHelperAdapter sha = new SDBHelperAdapter(getApplicationContext());
		
		ArrayList<DTOMode> allMode = new ArrayList<DTOMode>();
		
		try{
			sha.open();
			
			Cursor c = sha.getAllMode();
			
			if(c!=null){
				while(c.moveToNext()){
					DTOMode dto = new DTOMode();
					
					dto.mode_cd = c.getLong(0);//0:mode_cd
					dto.mode_name = c.getString(1);//1:mode_name
					
					allMode.add(dto);
				}
			}
			c.close();
			sha.close();
			
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			try{
				sha.close();
			}catch(Exception e){
				
				e.printStackTrace();			
			}
		}
		
		
		return allMode;
		
	}
	
	/**
	 * Reads the lighting rows of one mode from columns 0 to 3. The byte cast keeps only the low 8
	 * bits of column 3, so 300 becomes 44.
	 */
	public ArrayList<DTOModeLightings> getLightingsSetValues(long mode_cd){
		SDBHelperAdapter sha = new SDBHelperAdapter(getApplicationContext());
		
		ArrayList<DTOModeLightings> lightingsList = new ArrayList<DTOModeLightings>();
		try{
			sha.open();
			
			Cursor c = sha.getAllModeLightings(mode_cd);
			
			if(c!=null){
				while(c.moveToNext()){
					DTOModeLightings dto = new DTOModeLightings();
					
					dto.mode_lightings_td_cd = c.getLong(0);
					dto.mode_cd = c.getLong(1);
					dto.lighting_cd = c.getInt(2);
					dto.ctt_value = (byte)c.getInt(3);
					
					
					lightingsList.add(dto);
				}
			}
			c.close();
			sha.close();
			
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			try{
				sha.close();
			}catch(Exception e){
				e.printStackTrace();
				
			}
		}
		
		
		return lightingsList;
		
	}

	
	/**
	 * Binds the 18 tiles and 6 rows by id, then draws the grid. Delete listeners are attached once
	 * here, and makeView only changes their visibility.
	 */
	public void initWidget() {
		mViewMode = getLayoutInflater().inflate(R.layout.s_popup_mode, null );
		mPopupWindowMode = new PopupWindow(mViewMode, LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT);		
		mSvMode = (ScrollView) findViewById(R.id.sv_mode);		
		mBtnActionBack = (Button) findViewById(R.id.btn_actionbar_power);
		mLlActionBack = (LinearLayout) findViewById(R.id.ll_actionbutton);
		mBtnActionMode = (Button) findViewById(R.id.btn_actionbar_mode);
		mBtnActionMore = (Button) findViewById(R.id.btn_actionbar_more);
		mBtnActionBack.setOnClickListener(_onActionBarListener);
		mLlActionBack.setOnClickListener(_onActionBarListener);
		mBtnActionMore.setOnClickListener(_onActionBarListener);
		mTvTitle = (TextView)findViewById(R.id.tv_subject);
		mTvTitle.setText("Mode");		
		mSvMode.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		mFlMode[0] = (FrameLayout) findViewById(R.id.fl_mode1);
		mFlMode[1] = (FrameLayout) findViewById(R.id.fl_mode2);
		mFlMode[2] = (FrameLayout) findViewById(R.id.fl_mode3);
		mFlMode[3] = (FrameLayout) findViewById(R.id.fl_mode4);
		mFlMode[4] = (FrameLayout) findViewById(R.id.fl_mode5);
		mFlMode[5] = (FrameLayout) findViewById(R.id.fl_mode6);
		mFlMode[6] = (FrameLayout) findViewById(R.id.fl_mode7);
		mFlMode[7] = (FrameLayout) findViewById(R.id.fl_mode8);
		mFlMode[8] = (FrameLayout) findViewById(R.id.fl_mode9);
		mFlMode[9] = (FrameLayout) findViewById(R.id.fl_mode10);
		mFlMode[10] = (FrameLayout) findViewById(R.id.fl_mode11);
		mFlMode[11] = (FrameLayout) findViewById(R.id.fl_mode12);
		mFlMode[12] = (FrameLayout) findViewById(R.id.fl_mode13);
		mFlMode[13] = (FrameLayout) findViewById(R.id.fl_mode14);
		mFlMode[14] = (FrameLayout) findViewById(R.id.fl_mode15);
		mFlMode[15] = (FrameLayout) findViewById(R.id.fl_mode16);
		mFlMode[16] = (FrameLayout) findViewById(R.id.fl_mode17);
		mFlMode[17] = (FrameLayout) findViewById(R.id.fl_mode18);
		mLlMode[0] = (LinearLayout) findViewById(R.id.ll_line1_mode);
		mLlMode[1] = (LinearLayout) findViewById(R.id.ll_line2_mode);
		mLlMode[2] = (LinearLayout) findViewById(R.id.ll_line3_mode);
		mLlMode[3] = (LinearLayout) findViewById(R.id.ll_line4_mode);
		mLlMode[4] = (LinearLayout) findViewById(R.id.ll_line5_mode);
		mLlMode[5] = (LinearLayout) findViewById(R.id.ll_line6_mode);
		mBtnModeIcon[0] = (Button) findViewById(R.id.btn_mode1_icon);
		mBtnModeIcon[1] = (Button) findViewById(R.id.btn_mode2_icon);
		mBtnModeIcon[2] = (Button) findViewById(R.id.btn_mode3_icon);
		mBtnModeIcon[3] = (Button) findViewById(R.id.btn_mode4_icon);
		mBtnModeIcon[4] = (Button) findViewById(R.id.btn_mode5_icon);
		mBtnModeIcon[5] = (Button) findViewById(R.id.btn_mode6_icon);
		mBtnModeIcon[6] = (Button) findViewById(R.id.btn_mode7_icon);
		mBtnModeIcon[7] = (Button) findViewById(R.id.btn_mode8_icon);
		mBtnModeIcon[8] = (Button) findViewById(R.id.btn_mode9_icon);
		mBtnModeIcon[9] = (Button) findViewById(R.id.btn_mode10_icon);
		mBtnModeIcon[10] = (Button) findViewById(R.id.btn_mode11_icon);
		mBtnModeIcon[11] = (Button) findViewById(R.id.btn_mode12_icon);
		mBtnModeIcon[12] = (Button) findViewById(R.id.btn_mode13_icon);
		mBtnModeIcon[13] = (Button) findViewById(R.id.btn_mode14_icon);
		mBtnModeIcon[14] = (Button) findViewById(R.id.btn_mode15_icon);
		mBtnModeIcon[15] = (Button) findViewById(R.id.btn_mode16_icon);
		mBtnModeIcon[16] = (Button) findViewById(R.id.btn_mode17_icon);
		mBtnModeIcon[17] = (Button) findViewById(R.id.btn_mode18_icon);
		mBtnModeText[0] = (Button) findViewById(R.id.btn_mode1_text);
		mBtnModeText[1] = (Button) findViewById(R.id.btn_mode2_text);
		mBtnModeText[2] = (Button) findViewById(R.id.btn_mode3_text);
		mBtnModeText[3] = (Button) findViewById(R.id.btn_mode4_text);
		mBtnModeText[4] = (Button) findViewById(R.id.btn_mode5_text);
		mBtnModeText[5] = (Button) findViewById(R.id.btn_mode6_text);
		mBtnModeText[6] = (Button) findViewById(R.id.btn_mode7_text);
		mBtnModeText[7] = (Button) findViewById(R.id.btn_mode8_text);
		mBtnModeText[8] = (Button) findViewById(R.id.btn_mode9_text);
		mBtnModeText[9] = (Button) findViewById(R.id.btn_mode10_text);
		mBtnModeText[10] = (Button) findViewById(R.id.btn_mode11_text);
		mBtnModeText[11] = (Button) findViewById(R.id.btn_mode12_text);
		mBtnModeText[12] = (Button) findViewById(R.id.btn_mode13_text);
		mBtnModeText[13] = (Button) findViewById(R.id.btn_mode14_text);
		mBtnModeText[14] = (Button) findViewById(R.id.btn_mode15_text);
		mBtnModeText[15] = (Button) findViewById(R.id.btn_mode16_text);
		mBtnModeText[16] = (Button) findViewById(R.id.btn_mode17_text);
		mBtnModeText[17] = (Button) findViewById(R.id.btn_mode18_text);	
		//Delete Button for User Created Modes Setting
		mBtnModeDelete[0] = (Button) findViewById(R.id.btn_mode1_delete);
		mBtnModeDelete[1] = (Button) findViewById(R.id.btn_mode2_delete);
		mBtnModeDelete[2] = (Button) findViewById(R.id.btn_mode3_delete);
		mBtnModeDelete[3] = (Button) findViewById(R.id.btn_mode4_delete);
		mBtnModeDelete[4] = (Button) findViewById(R.id.btn_mode5_delete);
		mBtnModeDelete[5] = (Button) findViewById(R.id.btn_mode6_delete);
		mBtnModeDelete[6] = (Button) findViewById(R.id.btn_mode7_delete);
		mBtnModeDelete[7] = (Button) findViewById(R.id.btn_mode8_delete);
		mBtnModeDelete[8] = (Button) findViewById(R.id.btn_mode9_delete);
		mBtnModeDelete[9] = (Button) findViewById(R.id.btn_mode10_delete);
		mBtnModeDelete[10] = (Button) findViewById(R.id.btn_mode11_delete);
		mBtnModeDelete[11] = (Button) findViewById(R.id.btn_mode12_delete);
		mBtnModeDelete[12] = (Button) findViewById(R.id.btn_mode13_delete);
		mBtnModeDelete[13] = (Button) findViewById(R.id.btn_mode14_delete);
		mBtnModeDelete[14] = (Button) findViewById(R.id.btn_mode15_delete);
		mBtnModeDelete[15] = (Button) findViewById(R.id.btn_mode16_delete);
		mBtnModeDelete[16] = (Button) findViewById(R.id.btn_mode17_delete);
		mBtnModeDelete[17] = (Button) findViewById(R.id.btn_mode18_delete);
		
		mBoolLongClick = false;
		
		makeView();
		
		for ( int i = 0; i < 18; i++ ) {
			mBtnModeDelete[i].setOnClickListener(_onModeDeleteListener);
		}
	}

	
	/**
	 * The power button and its layout close the screen; the more button acts as Done, leaving
	 * delete mode and redrawing.
	 */
	View.OnClickListener _onActionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_actionbar_power:
				case R.id.ll_actionbutton:
					finish();
					break;
				case R.id.btn_actionbar_more:
					mBtnActionMode.setVisibility(View.VISIBLE);
					mBtnActionMore.setText("");
					mBtnActionMore.setBackgroundResource(R.drawable.device_actionbar_more_dim);
					mBoolLongClick = false;
					makeView();				
				break;
			default:
				break;
			}
		}
	};
}
