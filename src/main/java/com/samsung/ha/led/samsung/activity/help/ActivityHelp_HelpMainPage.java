/*
 * Shows the help landing screen with a persisted "show again" checkbox, a button into the
 * step-by-step guide and a button that just closes the screen. The checkbox state lives in
 * preferences under the key from Values.getStringHelpShow, read and written through LibrarySave,
 * and is read again on every toggle rather than kept in a field.
 */
package com.samsung.ha.led.samsung.activity.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

public class ActivityHelp_HelpMainPage extends Activity implements View.OnClickListener {


	
	private TextView mTv_text;
	private Button mBtnShowAgainCheckBox,mBtnShowAgainText,mBtnLearnMore,mBtnStartNow;
	
	private LibrarySave mLs;
	private Values mV;
	
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.s_activity_help_main);
      
      mLs = new LibrarySave(getBaseContext());
      mV = new Values();
      
      mTv_text = (TextView)findViewById(R.id.tv_text); 
      
      mBtnShowAgainCheckBox = (Button)findViewById(R.id.btn_showagain);
      mBtnShowAgainCheckBox.setOnClickListener(this);
      
      mBtnShowAgainText = (Button)findViewById(R.id.btn_showagain_text);
      mBtnShowAgainText.setOnClickListener(this);
      
      mBtnLearnMore =  (Button)findViewById(R.id.btn_learnmore);
      mBtnLearnMore.setOnClickListener(this);
      
      mBtnStartNow = (Button)findViewById(R.id.btn_startnow);
      mBtnStartNow.setOnClickListener(this);
      
      // A missing key reads as false, so on first run the box is drawn unchecked; when the value
      // is true, the background from the layout is kept.
      if(!mLs.readtoBoolean(mV.getStringHelpShow()))
		{
      	mBtnShowAgainCheckBox.setBackgroundResource(R.drawable.check_box_unsel);
		}
      
      
      
  }

/**
 * Finishing after starting the guide means that leaving the guide does not return to this page.
 */
public void goHelp()
{
	Intent i = new Intent(this,ActivityHelp_Help.class);
	startActivity(i);
	finish();
	
	
}

@Override
public void onClick(View v) {
	switch(v.getId())
	{
	
	// The checkbox image and its label share one handler, so tapping either toggles the same
	// stored flag.
	case R.id.btn_showagain:
	case R.id.btn_showagain_text:
	
	// Flips the stored value, for example false becomes true with the selected image, and redraws
	// the box to match.
	if(!mLs.readtoBoolean(mV.getStringHelpShow()))
	{
		
		mLs.writetoBoolean(mV.getStringHelpShow(), true);
		mBtnShowAgainCheckBox.setBackgroundResource(R.drawable.check_box_sel_01);
		
	}
	else if(mLs.readtoBoolean(mV.getStringHelpShow()))
	{
		
		mLs.writetoBoolean(mV.getStringHelpShow(), false);
		mBtnShowAgainCheckBox.setBackgroundResource(R.drawable.check_box_unsel);
		
		
	}
	
	break;
	
	case R.id.btn_learnmore:
		
		goHelp();
		
		
		break;
		
	case R.id.btn_startnow:
		finish();
		break;
		
	}
		
}

  
}
