/*
 * Lists every configured lighting slot with a summary of its saved timer and a power toggle, and
 * sends the timer to the lighting when that toggle is used. onMakeLightingList builds the rows
 * from stored preferences and the timer table, keeping a parallel list that maps each row position
 * to its slot index. A row tap opens OptionTimer_Activity to edit that slot's timer. A power tap
 * either arms the timer, by working out the hours and minutes from now and asking for
 * confirmation, or disarms it with a fixed payload. Either way a background thread posts to a
 * Handler every 180 ms, and the Handler sends the three-byte mPayload through ActivityMainControl
 * three times before stopping.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.OptionTimer_Activity;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOTimer;
import com.samsung.ha.led.appsone.util.ControlTimer;
import com.samsung.ha.led.appsone.util.CustomLog;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewOptionsTimerAdaptor;
import com.samsung.ha.led.samsung.information.ListViewOptionsTimerInformation;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityOptionsTimer extends Activity implements View.OnClickListener,
                                                                ListViewOptionsTimerAdaptor.PowerBtnClickListener {

    private ListView                            mLvOptionsTimer;
    private ArrayList<ListViewOptionsTimerInformation> mAlOptionsTimer;
    private  ListViewOptionsTimerAdaptor        mLvAdaptorOptionsTimer;
    private ListViewOptionsTimerInformation    mLvInformationOptionsTimer;

    private ImageButton                         mIbtnback;
    private TextView                            mTvTitle;
    
    /**
     * Slot index for each list row, filled in step with mAlOptionsTimer, so the row position at
     * index n maps to the lighting slot at index n.
     */
    private ArrayList<Integer>                  mAlMatchRealLightingId;

    private PopupWindow                         mPopupWindowToast;
    private PopupWindow                         mPopupWindowSecurity;
    private View                                mPopupViewToast;
    private View                                mPopupViewSecurity;

    private TextView                            mTvPopupText;
    private TextView                            mTvPopupTitle;
    private Button                              mBtnPopupOK;
    private Button                              mBtnPopupCancel;

    private LibrarySave  mLs;
    private Values       mV;
    /**
     * Shared by onPowerBtnClick and setTimerData; each read opens it and closes it again in a
     * finally block.
     */
    private static SDBHelperAdapter sha;

    private static Cursor c;

    private int mTimeHour = 0;
    private int mTimeMin = 0;

    /**
     * Hours and minutes left until the saved timer fires, computed in onPowerBtnClick and read
     * later by the confirmation popup's OK button.
     */
    int                                         cacHour=0;
    int                                         cacMin=0;
    Handler                                     translateHandler;

    /**
     * Command bytes built by onPowerBtnClick (arm or disarm) and read by SendCommandHandler on
     * every send.
     */
    private  byte[] mPayload = new byte[3];

    int lightingCount = 0;
    /**
     * Number of sends done by SendCommandHandler; reset to 0 each time sending starts.
     */
    int retrySend = 0;

    /**
     * Loads the current wall-clock hour (0-23) and minute into mTimeHour and mTimeMin, rounding
     * the minute to a multiple of ten so it matches the ten-minute steps compared against saved
     * timers.
     */
    public void setNowTime() {
        long now = System.currentTimeMillis();

        Date date = new Date(now);
        SimpleDateFormat CurHourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat CurMinuteFormat = new SimpleDateFormat("mm");

        String strCurHour = CurHourFormat.format(date);
        String strCurMinute = CurMinuteFormat.format(date);

        CustomLog.e("GON", "strCurHour : " + strCurHour);
        CustomLog.e("GON", "strCurMinute : " + strCurMinute);

        mTimeHour = Integer.parseInt(strCurHour);
        mTimeMin = Integer.parseInt(strCurMinute);

        // Scaling by 0.1, rounding and multiplying by 10 means a minute of 47 becomes round(4.7) *
        // 10 = 50 and 44 becomes 40.
        float _tempMin = (float)0.1;

        // Round the current minute to the nearest 10 minutes
        mTimeMin = (Math.round(_tempMin * mTimeMin)) * 10 ;

        CustomLog.e("GON", "strCurHour : " + mTimeHour);
        CustomLog.e("GON", "strCurMinute : " + mTimeMin);
    }
	
	/**
	 * Slot of the lighting acted on most recently; the popup buttons and SendCommandHandler use it
	 * after this method returns.
	 */
	int lighting_id = 0;
	
	@Override
    public void onPowerBtnClick(boolean mPowerBtnClick) {
		
		
        // The selected row index is read from the store under TIMERBTN and turned into a slot
        // index through the row-to-slot list.
        int selectedListId = mLs.readtoInt("TIMERBTN");
        
        
        lighting_id = mAlMatchRealLightingId.get(selectedListId);
        
        tDto = new DTOTimer();
        try{
            sha.open();

            // Copies the first row's six columns, in order, into a fresh tDto; a nonzero timer_cd
            // is then taken to mean a saved timer exists.
            c=sha.getTimer(lighting_id);

            if(c!=null){
                c.moveToNext();
                
                tDto.timer_cd = c.getLong(0);
                tDto.timer_lighting_id = c.getInt(1);
                tDto.timer_type = c.getInt(2);
                tDto.timer_hour = c.getInt(3);
                tDto.timer_min = c.getInt(4);
                tDto.timer_duration_position = c.getInt(5);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(c!=null){
                c.close();
            }
            sha.close();
        }

        if(tDto.timer_cd != 0){
            // The stored timer flag chooses the branch: when it is off, the timer is armed after
            // confirmation; when it is on, the timer is disarmed right away.
            if(!mLs.readtoBoolean(mV.getStringLightingTimer(lighting_id))){
            	setNowTime();
            	
            	cacHour = 0;
            	cacMin = 0;
        		
        		// Hours until the saved hour, wrapping past midnight. For example, a timer at 7:20
        		// with the clock at 22:40 gives (24 - 22) + 7 = 9 here, which the minute step
        		// below reduces to 8.
        		if(tDto.timer_hour > mTimeHour){
        			cacHour = tDto.timer_hour - mTimeHour;
        		} else if (tDto.timer_hour < mTimeHour){
        			cacHour = (24 - mTimeHour) + tDto.timer_hour;
        		} else if (tDto.timer_hour == mTimeHour){
        			if(tDto.timer_min > mTimeMin){
        				cacHour = 0;
        			}
        			else if(tDto.timer_min < mTimeMin){
        				// Same hour but an earlier minute means the time is a full day away; the
        				// minute step below takes one off, leaving 23.
        				cacHour = 24;
        			}
        			else if(tDto.timer_min == mTimeMin){
        				cacHour = 0;
        			}
        		}
        		
        		// Minutes until the saved minute, wrapping past the hour with one hour borrowed. For
        		// example, a timer at 10 with the clock at 40 gives (60 - 40) + 10 = 30.
        		if(tDto.timer_min > mTimeMin){
        			cacMin = tDto.timer_min - mTimeMin;
        		} else if (tDto.timer_min < mTimeMin) {
        			cacMin = (60 - mTimeMin) + tDto.timer_min;
        			// Borrowing an hour for the minutes finishes the 7:20 example as 8 hours and
        			// (60 - 40) + 20 = 40 minutes.
        			cacHour--;
        		} else if (tDto.timer_min == mTimeMin) {
        			cacMin = 0;
        		}

        		Log.e("GON", "cacHour : " + cacHour +  " , cacMin : " + cacMin);
        		
                ControlTimer cm = new ControlTimer();

                mPayload[0] = cm.getFirstPayload();
                mPayload[1] = cm.getSecondPayload(cacHour, cacMin);
                
                // Types 0 and 1 map to fixed arguments for the third byte; any other type passes
                // itself and the duration position plus one.
                if(tDto.timer_type == 0){
                    mPayload[2] = cm.getThirdPayload(2, 1);
                } else if(tDto.timer_type == 1){
                    mPayload[2] = cm.getThirdPayload(3, 1);
                }else {
                    mPayload[2] = cm.getThirdPayload(tDto.timer_type, tDto.timer_duration_position+1);
                }
                // Sending waits for the user: the OK button of the caution popup sets the flag and
                // starts the send thread.
                makeGenearalCautionPopup();

            } else if (mLs.readtoBoolean(mV.getStringLightingTimer(lighting_id))){
                // Disarming needs no confirmation: it sends a fixed three-byte payload, clears the
                // flag and rebuilds the list so the row's power image changes.
                mPayload[0] = (byte)0x95;
                mPayload[1] = (byte)0x7E;
                mPayload[2] = (byte)0xBD;
                
                mLs.writetoBoolean(mV.getStringLightingTimer(lighting_id), false);
                
                onMakeLightingList();
                
                StartorDestroy(true);
            }

        } else {
            // With no saved timer, the power tap opens the timer editor for the slot instead.
            Intent i = new Intent(getApplicationContext(), OptionTimer_Activity.class);
            i.putExtra("lighting_id", lighting_id);

            startActivityForResult(i, SharedData.REQUEST_TIMER);
        }
    }

    /**
     * Shared by onPowerBtnClick, the OK button and setTimerData. Rebuilding the list calls
     * setTimerData once per slot and overwrites this, so the OK button builds its toast before
     * calling onMakeLightingList.
     */
    static DTOTimer tDto;
    
    /**
     * Creates the confirmation popup and its button handlers, the title bar, the store helpers and
     * the list adapter. onMakeLightingList needs mLs, mV and the adapter, so this has to run
     * first.
     */
    public void initValue() {
        
        mPopupViewSecurity = getLayoutInflater().inflate(
                R.layout.s_popup_check_ok, null);

        mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        mTvPopupText = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_text);
        mTvPopupTitle = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_title);
        mBtnPopupOK = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
        mBtnPopupCancel = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);

        mBtnPopupOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {     

                // Zero remaining time means the saved time equals the rounded current time, so the
                // timer is refused with a toast. Otherwise the flag is set, the remaining time is
                // announced, and sending starts.
                if(cacHour == 0 && cacMin == 0){
                    makePopupToast("Cannot set timer(Wake-up), You have to set the smallest 10 minutes time.", 5000);
                } else {
                    mLs.writetoBoolean(mV.getStringLightingTimer(lighting_id), true);
                    String hour = "hours ";
                    String min = "minutes";

                    // The unit is singular for 0 or 1 hours and for 0 minutes; for example, 1 hour
                    // and 20 minutes reads as "1hour 20minutes", because no space is put before
                    // the unit.
                    if (cacHour == 0 || cacHour == 1) {
                        hour = "hour ";
                    }
                    if (cacMin == 0){
                        min = "minute";
                    }

                    if(tDto.timer_type == 0){                                
                        makePopupToast("Lighting will be turned on in " + cacHour + hour + cacMin + min, 5000);
                    } else if(tDto.timer_type == 1){
                        makePopupToast("Lighting will be turned off in " + cacHour + hour + cacMin + min, 5000);
                    } else if(tDto.timer_type == 2){
                        makePopupToast("Lighting will be turned on in " + cacHour + hour + cacMin +min, 5000);
                    } else if(tDto.timer_type == 3){
                        makePopupToast("Lighting will be turned off in " + cacHour + hour + cacMin + min, 5000);
                    }

                    StartorDestroy(true);
                }
                
                mPopupWindowSecurity.dismiss();
                
                // Rebuilt after the flag change so the row's power image shows the new state.
                onMakeLightingList();

            }
        });

        mBtnPopupCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Cancel leaves the timer disarmed and sends nothing.
                mLs.writetoBoolean(mV.getStringLightingTimer(lighting_id), false);

                mPopupWindowSecurity.dismiss();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.text_action_title);
        mTvTitle.setText(R.string.option_timer);


        mIbtnback = (ImageButton) findViewById(R.id.btn_action_back);
        mIbtnback.setOnClickListener(this);

        mAlOptionsTimer = new ArrayList<ListViewOptionsTimerInformation>();
        mLvOptionsTimer = (ListView) findViewById(R.id.lv_options_timer_lightinglist);
        
        mAlMatchRealLightingId = new ArrayList<Integer>();

        mLs = new LibrarySave(getBaseContext());
        mV = new Values();

        mLvAdaptorOptionsTimer = new ListViewOptionsTimerAdaptor(getBaseContext(),
                R.layout.s_listview_option_timer_lightinglist_row,mAlOptionsTimer);

        mLvOptionsTimer.setAdapter(mLvAdaptorOptionsTimer);  

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_options_timer);

        // Created before initValue and onMakeLightingList, because building the list reads the
        // timer table through it.
        sha = new SDBHelperAdapter(getBaseContext());

        initValue();
        
        onMakeLightingList();

        mLvAdaptorOptionsTimer.setonPowerBtnClickListener(this);

        mPopupViewToast = getLayoutInflater().inflate(
                R.layout.s_popup_toast, null);

        // The toast popup is created once and reused; makePopupToast shows it at the bottom and
        // hides it again after a delay.
        mPopupWindowToast = new PopupWindow(mPopupViewToast,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Created on the UI thread, so the runnables that hide the toast run there.
        translateHandler = new Handler();
        
        mLvOptionsTimer.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row tap always opens the editor, whether or not a timer is already saved.
                lighting_id = mAlMatchRealLightingId.get(position);

                Intent i = new Intent(getApplicationContext(), OptionTimer_Activity.class);
                i.putExtra("lighting_id", lighting_id);

                startActivityForResult(i, SharedData.REQUEST_TIMER);
            }
        });

    }

 
    /**
     * Clears both parallel lists and refills them in step; for each added row, the slot index is
     * appended to mAlMatchRealLightingId.
     */
    public void onMakeLightingList() { 

        mAlOptionsTimer.clear();
        mAlMatchRealLightingId.clear();
        
        for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
            // A stored value of 100, which is also the default, marks an unused slot, so only
            // configured lightings get rows.
            if (mLs.readtoInt(mV.getStringLightingLighting(i), 100) != 100) {    

                String TimerValue = "";

                TimerValue = setTimerData(i);

                mLvInformationOptionsTimer = new ListViewOptionsTimerInformation(
                        mLs.readtoString(mV.getStringLightingName(i)),
                        ImageStore.getListLightingImage(mLs.readtoString(mV.getStringLightingImageType(i))),
                        ImageStore.getTimerPower(mLs.readtoBoolean(mV.getStringLightingTimer(i))),TimerValue);

                // A row equal to one already listed is skipped along with its slot index, which
                // keeps the two lists the same length.
                if(!mAlOptionsTimer.contains(mLvInformationOptionsTimer)){
                    mAlOptionsTimer.add(mLvInformationOptionsTimer);
                    mLvAdaptorOptionsTimer.notifyDataSetChanged();
                    mAlMatchRealLightingId.add(i);
                    
                }

            }
        }
    }

    /**
     * Returns the option_timer_required text unless the timer read for the slot has a lighting id
     * other than 100. In that case it returns hour, minute and type, so hour 7, minute 30 and type
     * Type1 gives "7 hour 30 min, Fade In".
     */
    public String setTimerData(int lighting_id) {

        String TimerValue = "";

        TimerValue = String.format(getBaseContext().getResources().getString(R.string.option_timer_required));

        tDto = new DTOTimer();
        try{
            Log.e("GON", "setTimerData TrySuccess");
            sha.open();
            Log.e("GON", "setTimerData sha open TrySuccess");

            c=sha.getTimer(lighting_id);

            if(c!=null){
                Log.e("GON", "setTimerData Cursor TrySuccess");
                c.moveToNext();

                tDto.timer_cd = c.getLong(0);
                tDto.timer_lighting_id = c.getInt(1);
                tDto.timer_type = c.getInt(2);
                tDto.timer_hour = c.getInt(3);
                tDto.timer_min = c.getInt(4);
                tDto.timer_duration_position = c.getInt(5);
            }
        }catch (Exception e){
            Log.e("GON", "setTimerData Cursor Fail");
            e.printStackTrace();
        }finally {
            if(c!=null){
                c.close();
            }
            sha.close();
        }

        if(tDto.timer_lighting_id != 100){
            String typeName = SharedData.getTimerTypeString(tDto.timer_type);
            if (SharedData.getTimerTypeString(tDto.timer_type).equalsIgnoreCase("Type1")) {
                typeName = "Fade In";
            } else if (SharedData.getTimerTypeString(tDto.timer_type).equalsIgnoreCase("Type2")) {
                typeName = "Fade Out";
            }

            TimerValue = ""+tDto.timer_hour+" hour "+tDto.timer_min+" min, "+typeName;

        }

        return TimerValue;
    }


    @Override
    public void onClick(View v) {
        finish();
    }

    PopupWindow                                 mPopupWindowGeneralLoading;
    View                                        mPopupViewGeneralLoading;

    TextView                                    mTvPopupGeneralText;

    SendCommandThread                           mSendCommnadThread;
    SendCommandHandler                          mSendCommandHandler;
    boolean                                     mBoolThreadOn;

    /**
     * Passing true creates the handler, then the thread, and only then starts the thread, so the
     * first post has a handler to go to; it also resets the counters and shows the loading popup.
     * Passing false just clears the loop flag.
     */
    public void StartorDestroy(boolean _on){
        if(_on){
            mSendCommnadThread = new SendCommandThread();
            mSendCommandHandler = new SendCommandHandler();
            mSendCommnadThread.start();
            lightingCount = 0;
            retrySend = 0;
            makeGeneralPopup("Send..");
        } else if(!_on) {
            mBoolThreadOn = false;
        }
    }

    /**
     * Shows a full-screen loading popup with the given text; SendCommandHandler dismisses it once
     * sending ends.
     */
    public void makeGeneralPopup(String _Title){
        mPopupViewGeneralLoading = getLayoutInflater().inflate( 
                R.layout.s_popup_general_loading, null);

        mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading, 
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading
                .findViewById(R.id.tv_popup_general_text);

        mTvPopupGeneralText.setText(_Title);

        mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
    }

    /**
     * Created on the UI thread, so each send happens there. The first three messages send mPayload
     * with the slot index plus one; once retrySend reaches 3, a message stops the thread loop and
     * hides the loading popup, about 540 ms after the start.
     */
    private class SendCommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(retrySend < 3){
                ActivityMainControl.sendCommandFromOther(mPayload[0], mPayload[1], mPayload[2], (lighting_id + 1));
                retrySend++;
            } else if (retrySend == 3) {
                mBoolThreadOn = false;
                
                mPopupWindowGeneralLoading.dismiss();
            }
        }
    }

    /**
     * Setting mBoolThreadOn in the constructor makes the loop run from the start; it posts one
     * empty message every 180 ms until the flag is cleared.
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
                    Log.d("GON", "Trhead Error");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so changes saved in the timer editor show when the user comes
        // back.
        onMakeLightingList();
    }

    /**
     * Fills the shared confirmation popup with the timer caution text; the OK and Cancel handlers
     * set in initValue decide what happens next.
     */
    public void makeGenearalCautionPopup() {

        mTvPopupTitle.setText(R.string.mode_timer_caution_title);
        mTvPopupText.setText(R.string.mode_timer_caution_text);
        mBtnPopupOK.setText("OK");
        mBtnPopupCancel.setText("Cancel");

        mPopupWindowSecurity.showAtLocation(
                mPopupViewSecurity,
                Gravity.CENTER, 0, 0);
    }
    
    public void makePopupToast(String toastText, int delaytime) {

        // Dismissing first lets a new message replace one that is still showing instead of
        // stacking on it.
        mPopupWindowToast.dismiss();
       
        TextView mTvPopupToastText = (TextView) mPopupViewToast
                .findViewById(R.id.tv_popup_toast_text);
        
        mTvPopupToastText.setText(toastText);

        // Placed 46 dp above the bottom, converted to pixels with Values.DPI_TO_PX.
        mPopupWindowToast.showAtLocation(
                mTvPopupToastText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                (int)(Values.DPI_TO_PX*46));

        Runnable eRun = new Runnable() {
            @Override
            public void run() {                
                    mPopupWindowToast.dismiss();
                }
        };
       
        translateHandler.postDelayed(eRun, delaytime);
    }

}
