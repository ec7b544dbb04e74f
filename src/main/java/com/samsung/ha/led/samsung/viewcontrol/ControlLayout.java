/*
 * Switches LinearLayout sizes between hidden, wrapped, fixed-width and fixed-height states for
 * delete, draw and pop-up modes. It also sets horizontal gravity and a brightness overlay colour.
 * Dp sizes are multiplied by one shared scale factor.
 */
package com.samsung.ha.led.samsung.viewcontrol;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.samsung.ha.led.samsung.database.Values;

public class ControlLayout {
	/**
	 * Every fixed size below is given in dp and multiplied by this factor to get pixels.
	 */
	float dipTopx = Values.DPI_TO_PX;
	
	public void onDeleteButton(LinearLayout _layout){
		//light & group delete mode
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(0*dipTopx), LinearLayout.LayoutParams.WRAP_CONTENT);
		// A zero width hides the layout horizontally while its height still wraps content.
		_layout.setLayoutParams(lp); 
	}

	public void onDeleteMode(LinearLayout _layout){
		//pop-up mode
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(0*dipTopx), (int)(0*dipTopx));
		// Both dimensions are zero, so the layout takes no space at all.
		_layout.setLayoutParams(lp); 
	}

	public void onDrawMode(LinearLayout _layout){
		//pop-up mode
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_layout.setLayoutParams(lp); 
	}

	public void onDrawButton(LinearLayout _layout){
		//light & group delete mode
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(82*dipTopx), LinearLayout.LayoutParams.WRAP_CONTENT);
		// Restores the 82 dp width that onDeleteButton took away.
		_layout.setLayoutParams(lp);
	}

	public void onDrawGroupPop(LinearLayout _layout, int _groups){
		LinearLayout.LayoutParams lp;
		// Height grows 133 dp per band: 399 for up to 4 groups, 532 for 5 to 7, 665 for 8 to 10,
		// 798 from 11 on. For example, 6 groups at a factor of 2.0 give 1064 px.
		if(_groups > 4 && _groups <8){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(532*dipTopx));
		}else if(_groups > 7 && _groups <11){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(665*dipTopx));
		}else if(_groups > 10 && _groups <13){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(798*dipTopx));
		}else if(_groups > 12){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(798*dipTopx));
		}else{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(399*dipTopx));
		}
		
		_layout.setLayoutParams(lp);
	}
	
	public void onDrawModeLayout(LinearLayout _layout, int _ModeSize){
		LinearLayout.LayoutParams lp;
		// Works like onDrawGroupPop with 145 dp steps: 435, 580, 725, then 870 from 11 items on.
		if(_ModeSize > 4 && _ModeSize <8){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(580*dipTopx));
		}else if(_ModeSize > 7 && _ModeSize <11){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(725*dipTopx));
		}else if(_ModeSize > 10 && _ModeSize <13){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(870*dipTopx));
		}else if(_ModeSize > 12){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(870*dipTopx));
		}else{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(435*dipTopx));
		}
		_layout.setLayoutParams(lp); 
	}
	
	public void onChangeGravity(LinearLayout _layout, int _centerOrLeft){
		FrameLayout.LayoutParams lp = null;

		// Only 0 and 1 create params; any other value passes lp on as null.
		if(_centerOrLeft == 0){
			lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);//가로 가운데 정렬
		}else if(_centerOrLeft == 1){
			lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);//왼쪽 정렬
		}
		
		_layout.setLayoutParams(lp);
	}
	
	public void onchangeLayoutBright(LinearLayout _mLl, int vaule){
		// Maps 100 to 0 and 0 to 250, e.g. 60 gives 100.
		int _backBright = (int)((100-vaule)*2.5);
		// The addition binds before the shift, so the level becomes the alpha byte: 100 gives
		// 0x64000000.
		_backBright = 0x000000 + (_backBright * 0x000001) << 24;
		// Adds a grey RGB part, so 60 yields 0x64333333. Lower values give a more opaque overlay.
		_backBright += 0x333333;
		_mLl.setBackgroundColor(_backBright);
	}
}
