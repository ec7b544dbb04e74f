/*
 * Lets the user enter a security code of at least four characters, confirm it in a popup, and
 * store it with LibrarySave, then opens the next screen chosen by the stored TYPE value. On start,
 * checkSavedInformation loads any code already written to a JSON text file, puts it in the edit
 * field and keeps a copy in mSecurityed. The save button, the action-bar back button and the
 * hardware back key all open the same confirmation popup. Its OK handler compares the entered code
 * with the loaded one, and a code that differs needs a second OK, tracked by _mBoolSecurity. Short
 * messages use a second popup that makePopupToast closes later through translateHandler.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.JsonFileOutput;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySecurity extends Activity {
	
	private Context _context;	
	private LibrarySave mLs;
	private Values mV;
	
	private EditText mEdSecurity;

	private ImageButton mBtnActionBack;
	private Button mBtnActionCancel;
	private Button mBtnActionSave;
	private Button mBtnPopupOK;
	private Button mBtnPopupCancel;
	private TextView mTvTitle;
	private TextView mTvPopupTitle;
	private TextView mTvPopupText;	
	private View mPopupViewSecurity;
	private View mPopupViewToast;	
	/**
	 * Set by fromJson to the last object whose parse succeeded; it is static, so every instance of
	 * this activity shares it.
	 */
	static JSONObject jsonData;
	Handler translateHandler;
	private PopupWindow mPopupWindowSecurity;
	private PopupWindow mPopupWindowToast;
	/**
	 * Code read from the saved file by checkSavedInformation; it stays empty when there is no file
	 * or no SECURITY value, and the OK handler treats that as first-time entry.
	 */
	private String mSecurityed = "";
	/**
	 * True after the OK handler has warned that the new code differs from the saved one; the next
	 * OK then saves without comparing, and cancel clears it.
	 */
	boolean _mBoolSecurity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_makesecurity);
		// Must exist before makePopupToast runs, because that method posts the toast dismissal on
		// it.
		translateHandler = new Handler();	
		// Full-screen confirmation popup; its text views are looked up from this inflated view,
		// not from the activity layout.
		mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_check_ok, null);
		mPopupWindowSecurity = new PopupWindow(
				mPopupViewSecurity, 
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT
				);
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(
				mPopupViewToast, 
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
				);	
		
		mTvPopupText = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_text);
		mTvPopupTitle = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_title);
		
				
		mTvTitle = (TextView) findViewById(R.id.text_action_title);
		mTvTitle.setText(R.string.security_title);
		mTvPopupTitle.setText(R.string.security_title);			
		mBtnPopupOK = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);
		mEdSecurity = (EditText) findViewById(R.id.edit_security_code);
		mBtnActionBack = (ImageButton) findViewById(R.id.btn_action_back);
		mBtnActionCancel = (Button) findViewById(R.id.btn_action_cancel);
		mBtnActionSave = (Button) findViewById(R.id.btn_action_save);
		mBtnActionCancel.setVisibility(View.INVISIBLE);	
		_context = getBaseContext();
		mLs = new LibrarySave(_context);
		mV = new Values();	
		
		mBtnActionSave.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Needs more than three characters, so a code of four or more opens the
				// confirmation; shorter input shows a two-second message instead.
				if(mEdSecurity.getText().length() > 3){
				// The y offset is 46 dp turned into pixels through Values.DPI_TO_PX; for example,
				// a density of 2.0 gives 92 px above the bottom edge.
				mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX*46));
				} else {
					makePopupToast(getString(R.string.security_not_inserted_code),2000);
				}
			}
		}); 
				
		mBtnActionBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same check as the save button, so leaving through the back button also needs a
				// code of four or more characters.
				if(mEdSecurity.getText().length() > 3){
				mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX*46));
				} else {
					makePopupToast(getString(R.string.security_not_inserted_code),2000);
				}
			}
		});
		
		
		mBtnPopupOK.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dismissed first so that the differing-code branch below can show the same popup
				// again with new text.
				mPopupWindowSecurity.dismiss();
				
				if(_mBoolSecurity == false) {					
					// The entered code matches the loaded one, ignoring case: store it again, show
					// it, and route by TYPE.
					if(mEdSecurity.getText().toString().equalsIgnoreCase(mSecurityed)) {
						JsonFileOutput jFout = new JsonFileOutput(getBaseContext());	
				        mLs.writetoString("SECURITY", mEdSecurity.getText().toString());	
						makePopupToast("Your Code : " + mLs.readtoString("SECURITY"), 2000);
						// ADMIN goes to ActivityAddBulb and User to ActivityMainControl, both
						// compared without case; any other TYPE stays on this screen but still
						// writes the file.
						if(mLs.readtoString("TYPE").equalsIgnoreCase("ADMIN")) {						
							Intent intent = new Intent(ActivitySecurity.this, ActivityAddBulb.class);
					    	startActivity(intent);
					    	finish();
					    	
						} else if(mLs.readtoString("TYPE").equalsIgnoreCase("User")){
							Intent intent = new Intent(ActivitySecurity.this, ActivityMainControl.class);
					    	startActivity(intent);
					    	finish();
						} 
						// Called after writetoString has stored the code; finish() only asks for
						// the activity to close, so this line still runs.
						jFout.writeJsonToText();
					} else if(!mEdSecurity.getText().toString().equalsIgnoreCase(mSecurityed)) {
						// An empty loaded code means nothing was saved before, so the new code is
						// accepted at once.
						if(mSecurityed.equalsIgnoreCase("")) {
							JsonFileOutput jFout = new JsonFileOutput(getBaseContext());	
					        mLs.writetoString("SECURITY", mEdSecurity.getText().toString());	
					        makePopupToast("Your Code : " + mLs.readtoString("SECURITY"), 2000);
					        if(mLs.readtoString("TYPE").equalsIgnoreCase("ADMIN")) {						
								Intent intent = new Intent(ActivitySecurity.this, ActivityAddBulb.class);
						    	startActivity(intent);
						    	finish();
						    	
							} else if(mLs.readtoString("TYPE").equalsIgnoreCase("User")){
								Intent intent = new Intent(ActivitySecurity.this, ActivityMainControl.class);
						    	startActivity(intent);
						    	finish();
							} 
							jFout.writeJsonToText();
						}  
						else {
					        // A code differs from a saved one: set the flag, switch the popup to
					        // the caution text and show it again, so the user must press OK a
					        // second time.
					        _mBoolSecurity = true;
					        mTvPopupText.setText(R.string.security_caution_diff_befire_text);
							mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX*46));
						}
					}
				} else if(_mBoolSecurity == true) {
					// Second confirmation: clear the flag and save without comparing; unlike the
					// other paths, no message shows the code.
					_mBoolSecurity = false;
					JsonFileOutput jFout = new JsonFileOutput(getBaseContext());	
					mLs.writetoString("SECURITY", mEdSecurity.getText().toString());
					if(mLs.readtoString("TYPE").equalsIgnoreCase("ADMIN")) {						
						Intent intent = new Intent(ActivitySecurity.this, ActivityAddBulb.class);
				    	startActivity(intent);
				    	finish();
				    	
					} else if(mLs.readtoString("TYPE").equalsIgnoreCase("User")){
						Intent intent = new Intent(ActivitySecurity.this, ActivityMainControl.class);
				    	startActivity(intent);
				    	finish();
					} 
					jFout.writeJsonToText();
				}
			}
		});
		
		mBtnPopupCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Clears any pending second confirmation and puts back the caution text that the
				// differing-code path may have replaced.
				_mBoolSecurity = false;
				mPopupWindowSecurity.dismiss();	
				
				// Exact, case-sensitive match on ADMIN or USER; any other TYPE leaves the popup
				// text as it is.
				if(mLs.readtoString("TYPE").equals("ADMIN")) {
					mTvPopupText.setText(R.string.security_caution_admin_text);
				} else if(mLs.readtoString("TYPE").equals("USER")){
					mTvPopupText.setText(R.string.security_caution_user_text);
				}
			}
		});		
		// Sets the first popup text; with any other TYPE, the layout's own text stays.
		if(mLs.readtoString("TYPE").equals("ADMIN")) {
			mTvPopupText.setText(R.string.security_caution_admin_text);
		} else if(mLs.readtoString("TYPE").equals("USER")){
			mTvPopupText.setText(R.string.security_caution_user_text);
		}		
		// Runs last, so the edit field and mSecurityed are filled from the saved file after all
		// listeners are in place.
		checkSavedInformation();
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                	// The back key is always consumed: it shows either the popup or a 3.5-second
                	// message, and never leaves the screen directly.
                	if(mEdSecurity.getText().length() > 3){
                		mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(Values.DPI_TO_PX*46));
                		} else {
                				makePopupToast(getString(R.string.security_not_inserted_code),3500);
                		}
                	return true;
                	
        }
        // Only keys other than back reach the default handling.
        return super.onKeyDown(keyCode, event);
	}	
	
	@SuppressWarnings("resource")
	public void checkSavedInformation() {
		try{
			// Read from the app's own files, where JsonFileOutput writes it
			String fileDir = getFilesDir().getAbsolutePath();
			fileDir = fileDir + "/.samsungsmartbulb/";
			String FileName = "secsbulb2.txt";
			
			File file = new File(fileDir);
			// Creating the folder when it is missing means listFiles below works on an existing
			// directory.
			if (!file.exists()){
					file.mkdirs();
			}
			
			
			int allFileCount = 0;
			if(file.exists()){
				allFileCount = file.listFiles().length;
			}
			
			
			boolean _exitFile = false;
			// Looks for an exact name match; an empty folder leaves _exitFile false, so nothing is
			// read.
			if (file.listFiles().length > 0) {
				for (File f : file.listFiles()) {
					String _name = f.getName();
					if (_name.equals(FileName)) {						
						_exitFile = true;
						break;
					}
				}
			}
			Log.e("GON", "exitFile true : "+_exitFile);
			if(_exitFile){
				Log.e("GON", "exitFile true");
				String loadPath = fileDir+FileName;
				FileInputStream fis = new FileInputStream(loadPath);
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));
				String content = "";				
				// Lines are joined with no separator, which is enough for the JSON parse that
				// follows.
				while (true) {
					String temp = bufferReader.readLine();
					if (temp == null)
						break;
					else{
						content = content + temp;
					}
				}
				// If the content has no SECURITY value or cannot be parsed, fromJson returns an
				// empty string, so mSecurityed stays empty and the next code counts as first-time
				// entry.
				mEdSecurity.setText(fromJson(content));
				mSecurityed = mEdSecurity.getText().toString();
				fis.close();
			}
		} catch (Exception e){
		}	
	}
	
	/**
	 * Parses the text as a JSON object and returns its SECURITY string; on bad JSON or a missing
	 * key it logs the error and returns an empty string.
	 */
	public String fromJson(String json) {
		String securityCheck = "";
		try {
			jsonData = new JSONObject(json);
			securityCheck = jsonData.getString("SECURITY");
			Log.e("GON", "Security Success");			
		} catch (JSONException e) {
			Log.e("GON", "JSON ERROR");			
		}
		return securityCheck;
		
	}
	
	/**
	 * Shows the text 46 dp above the bottom and closes it after delaytime milliseconds. Dismissing
	 * first lets a new message replace one that is already showing.
	 */
	public void makePopupToast(String toastText,int delaytime){		
		mPopupWindowToast.dismiss();
		TextView mTvPopupToastText = (TextView)mPopupViewToast.findViewById(R.id.tv_popup_toast_text);		
		
		mTvPopupToastText.setText(toastText);
		mPopupWindowToast.showAtLocation(
				mTvPopupToastText, 
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
				0, 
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
