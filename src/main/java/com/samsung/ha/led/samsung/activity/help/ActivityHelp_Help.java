/*
 * Steps the user through an eight-page guide, pages 0 to 7, whose index is kept in mCurrentPage.
 * Every button click first changes the index in onClick and then redraws the whole screen through
 * makeView. makeView sets the title, picture, body text and which button row is visible for that
 * page. Pages 0 and 7 show the single-button row, whose one button moves inward to page 1 or page
 * 6, while pages 1 to 6 show the previous/next pair. onResume always resets to page 0, so the
 * content set in onCreate is replaced before the screen is shown and reopening the activity
 * restarts the guide.
 */
package com.samsung.ha.led.samsung.activity.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.ha.led.R;

public class ActivityHelp_Help extends Activity implements View.OnClickListener {


	/**
	 * Only one of mLlOneButton and mLlTwoButton is visible at a time; mLlMode takes the place of
	 * the picture and text on the last page only.
	 */
	private LinearLayout mLlMode, mLlOneButton, mLlTwoButton;

	private ImageView mIvHelpImage;
	private TextView mTvHelpText,mTvHelpTitle;
	private Button mBtnHelpExit,mBtnPreviousOrnext,mBtnOnltPrevious,mBtnOnlyNext;
	
	/**
	 * Current page index; the click handlers keep it within 0 to 7, which is exactly the range
	 * makeView handles.
	 */
	private int mCurrentPage = 0;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.s_activity_help);
      
      mLlMode = (LinearLayout)findViewById(R.id.ll_mode);
      mIvHelpImage = (ImageView)findViewById(R.id.iv_hepImage);
      mTvHelpText = (TextView)findViewById(R.id.tv_help_text);
      mLlTwoButton = (LinearLayout)findViewById(R.id.ll_towbutton);
      mLlOneButton = (LinearLayout)findViewById(R.id.ll_onebutton);
      mTvHelpTitle = (TextView)findViewById(R.id.tv_help_title);
      mBtnHelpExit = (Button)findViewById(R.id.btn_help_exit);
      
      // The exit button closes the guide directly instead of going through onClick, so it never
      // changes the page.
      mBtnHelpExit.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
			
		}
      });
      
      
      
      mBtnPreviousOrnext = (Button)findViewById(R.id.btn_next_previous);
      mBtnPreviousOrnext.setOnClickListener(this);
      mBtnOnltPrevious = (Button)findViewById(R.id.btn_previous);
      mBtnOnlyNext = (Button)findViewById(R.id.btn_nextorstart);
      
      mBtnOnltPrevious.setOnClickListener(this);
      mBtnOnlyNext.setOnClickListener(this);
      
            
      mCurrentPage = 0 ;
      
	 mIvHelpImage.setImageResource(R.drawable.userguide02);
	 mTvHelpText.setText(R.string.userguide_securitycode);
	 
	 mLlOneButton.setVisibility(View.VISIBLE);
	 mLlTwoButton.setVisibility(View.GONE);
		
	// These labels are set only once here; makeView rewrites only mBtnPreviousOrnext, so the
	// previous/next labels on the two-button row stay as set here on every page.
	mBtnPreviousOrnext.setText(R.string.userguide_next);	
      mBtnOnltPrevious.setText(R.string.userguide_previouss);	
      mBtnOnlyNext.setText(R.string.userguide_next);
		
	mTvHelpTitle.setText(R.string.userguide_securitycode);	
	 
	 
      
      
      
  }

@Override
public void onClick(View v) {
	switch(v.getId())
	{
	case R.id.btn_next_previous:
		
		// The single button is visible only on pages 0 and 7, so it moves forward from the first
		// page and back from the last; on any other page the index is left unchanged.
		if(mCurrentPage == 0 )
		{
			mCurrentPage = 1;
			
			
		}
		else if(mCurrentPage == 7)
		{
			
			mCurrentPage = 6;
			
		}
		
		
		break;
		
	case R.id.btn_previous:
		
		// Clamped at 0, so a previous click on page 0 keeps the index at 0 and makeView simply
		// redraws page 0.
		if(mCurrentPage > 0)
		{
			mCurrentPage -- ;
			
			
		}		
		break;
		
	case R.id.btn_nextorstart:
		
		
		
		// Clamped at 7, so a next click on page 7 keeps the index at 7 and makeView simply redraws
		// page 7.
		if(mCurrentPage < 7 )
		{
			
			mCurrentPage ++ ;
			
		}
		
		break;
		
	}
	
	// Redraws even when no case matched or the index did not move, so the screen always matches
	// mCurrentPage.
	makeView(mCurrentPage);
	
	
}

public void makeView(int _cuurentView)
{
	
	
	// An index outside 0 to 7 matches no case and leaves every view as it was.
	switch(_cuurentView)
	{
	case 0:
		
		
		// Each page sets the visibility of mLlMode, the text and the image again, because page 7
		// hides the latter two and a step back from it must show them.
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		mTvHelpTitle.setText(R.string.userguide_title_usertype);	
		
		mIvHelpImage.setImageResource(R.drawable.userguide_08);
		mTvHelpText.setText(R.string.userguide_usertype);		
		
		 mLlOneButton.setVisibility(View.VISIBLE);
		 mLlTwoButton.setVisibility(View.GONE);
		 
		
			
		// Restores the single button's label, which page 7 changes to previous.
		mBtnPreviousOrnext.setText(R.string.userguide_next);	
		
		break;
		
		
	case 1:
		
		
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		
		mTvHelpTitle.setText(R.string.userguide_title_security);	
		mIvHelpImage.setImageResource(R.drawable.userguide_02);
		mTvHelpText.setText(R.string.userguide_securitycode);		
		
		 // Pages 1 to 6 differ only in title, picture and text; their button labels come from
		 // onCreate.
		 mLlOneButton.setVisibility(View.GONE);
		 mLlTwoButton.setVisibility(View.VISIBLE);
		 
		 
		
		
		
		break;
		
	case 2:
		
		
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		mTvHelpTitle.setText(R.string.userguide_title_addbulb);	
		mIvHelpImage.setImageResource(R.drawable.userguide_03);
		mTvHelpText.setText(R.string.userguide_add_bulb);		
		
		 mLlOneButton.setVisibility(View.GONE);
		 mLlTwoButton.setVisibility(View.VISIBLE);
		 
		
		
		
		break;
		
	case 3:
		
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		
		mTvHelpTitle.setText(R.string.userguide_title_addbulb);	
		mIvHelpImage.setImageResource(R.drawable.userguide_04);
		mTvHelpText.setText(R.string.userguide_add_lighting);		
		
		 mLlOneButton.setVisibility(View.GONE);
		 mLlTwoButton.setVisibility(View.VISIBLE);
		 
		
		
		
		break;
		
	case 4:
		
		
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		mTvHelpTitle.setText(R.string.userguide_title_control);	
		mIvHelpImage.setImageResource(R.drawable.userguide_05);
		mTvHelpText.setText(R.string.userguide_control);		
		
		 mLlOneButton.setVisibility(View.GONE);
		 mLlTwoButton.setVisibility(View.VISIBLE);
		 
		
		
		
		break;
		
		
	case 5:
		
		
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		mTvHelpTitle.setText(R.string.userguide_title_options_control_mode);	
		mIvHelpImage.setImageResource(R.drawable.userguide_06);
		mTvHelpText.setText(R.string.userguide_mode_option);		
		
		 mLlOneButton.setVisibility(View.GONE);
		 mLlTwoButton.setVisibility(View.VISIBLE);
		 
		
		
		
		break;
		
	case 6:
		
		mLlMode.setVisibility(View.GONE);
		mTvHelpText.setVisibility(View.VISIBLE);
		mIvHelpImage.setVisibility(View.VISIBLE);
		
		
		mTvHelpTitle.setText(R.string.userguide_title_options_mode);	
		mIvHelpImage.setImageResource(R.drawable.userguide_07);
		mTvHelpText.setText(R.string.userguide_mode);		
		
		 mLlOneButton.setVisibility(View.GONE);
		 mLlTwoButton.setVisibility(View.VISIBLE);
		 		
		
		break;
		
		
	case 7:
		
		// The final page swaps the picture and text for the mode layout and reuses the
		// single-button row, relabelled because its click, handled as page 7 in onClick, goes back
		// to page 6.
		mLlMode.setVisibility(View.VISIBLE);
		mTvHelpText.setVisibility(View.GONE);
		mIvHelpImage.setVisibility(View.GONE);
		mLlOneButton.setVisibility(View.VISIBLE);
		mLlTwoButton.setVisibility(View.GONE);
		
		
		mTvHelpTitle.setText(R.string.userguide_title_mode2);	
		
		mBtnPreviousOrnext.setText(R.string.userguide_previouss);
		
		break;
		
		
	}
	
	
}


@Override
  protected void onResume() {
	
      super.onResume();
		 
		mCurrentPage = 0 ;
		
		makeView(mCurrentPage);
  }
  
  
 
}
