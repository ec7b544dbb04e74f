/*
 * Builds the options screen: a three-row list whose taps open the wake-up timer, incoming-call
 * alert or shake-to-turn-on screen, and a back button that closes the screen. onCreate also
 * prepares a caution popup whose OK button opens the factory-reset screen and whose Cancel button
 * only dismisses it. The rows sit in an ArrayList that the inner adapter reads by position, so the
 * order in which onCreate adds them is the order goNextOption relies on.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;

public class ActivityOptions extends Activity {
 
	private ListViewOptionAdaptor mLvAdaptorOption;
	private ListViewOptionInformation mLvInformationOption;
	
	private ImageButton mIbActionBack;
	private Button mtnActionSave;
	private Button mBtnActionCancel;
	private TextView mTvTitle;
	
	private ListView mLvOption;
	
	private LibrarySave mLs;
	
	private ArrayList<ListViewOptionInformation> mAlOption;
	
	private View mPopupViewSecurity;
	private PopupWindow mPopupWindowSecurity; 
	private TextView mTvPopupText;
	private TextView mTvPopupTitle;
	private Button mBtnPopupOK;
	private Button mBtnPopupCancel;
	
	private Context _context;
	
	private Values mV;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_option);
        
        // The base context is stored in _context and handed to LibrarySave in one assignment
        // expression.
        mLs = new LibrarySave(_context=getBaseContext());
        mV=new Values();
        
        mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_factory_reset, null);
        // The window fills its parent in both directions, so once shown the popup covers the whole
        // screen.
        mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mTvPopupText = (TextView)mPopupViewSecurity.findViewById(R.id.tv_popup_factoryreset_text);
        mTvPopupTitle = (TextView)mPopupViewSecurity.findViewById(R.id.tv_popup_factoryreset_title);
        mBtnPopupOK = (Button)mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
        mBtnPopupCancel = (Button)mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);
        
        mTvPopupTitle.setText("Caution");
        mTvPopupText.setText("Bulb operation is not possible..\nplease use this setting.");
        
        mBtnPopupOK.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		goFactoryReset();
        		mPopupWindowSecurity.dismiss();
        	} 
    	});
        
        mBtnPopupCancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		mPopupWindowSecurity.dismiss();
        	} 
    	});
        
        // Action Bar Set
        mIbActionBack = (ImageButton) findViewById(R.id.btn_action_back);
        mTvTitle = (TextView) findViewById(R.id.text_action_title);
        mTvTitle.setText("Options");
        mIbActionBack.setOnClickListener(new View.OnClickListener()
        {
             public void onClick(View v)
             {
                finish();
             }
        });
        
        mLvOption = (ListView) findViewById(R.id.lv_option);
        
        mAlOption = new ArrayList<ListViewOptionInformation>();
        // The adapter is built on mAlOption itself, and setAdapter runs only after all three rows
        // are added, so no notifyDataSetChanged call is needed here.
        mLvAdaptorOption = new ListViewOptionAdaptor(this, R.layout.s_listview_optionlist, mAlOption);
        
        // mLvInformationOption is reused for each new row. The add order fixes the positions: 0
        // wake-up, 1 incoming call, 2 shake, which must match the cases in goNextOption.
        mLvInformationOption = new ListViewOptionInformation(getString(R.string.options_wake_up));
        mAlOption.add(mLvInformationOption);
        
        mLvInformationOption = new ListViewOptionInformation(getString(R.string.options_incoming_call_alert));
        mAlOption.add(mLvInformationOption);
        
        mLvInformationOption = new ListViewOptionInformation(getString(R.string.options_shake_to_turn_on));
        mAlOption.add(mLvInformationOption);
        
        mLvOption.setAdapter(mLvAdaptorOption);
        mLvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goNextOption(position);
			}
		});
    }
	
	/**
	 * Maps a tapped row position to its screen and starts it with the fade and hold animations.
	 * Any position other than 0, 1 or 2 falls through the switch and does nothing.
	 */
	public void goNextOption(int _position){
		Intent i = null;
		switch(_position) {
		case 0 :
			i = new Intent(this, ActivityOptionsTimer.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case 1 :
			 i = new Intent(this, ActivityOptionsIncoming.class);
			 startActivity(i);
			 overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case 2 :
			 i = new Intent(this, ActivityOptionsShake.class);
			 startActivity(i);
			 overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
	}
	
	/**
	 * In the shown code this is reached only through the popup's OK button, and it uses the same
	 * transition as the option rows.
	 */
	public void goFactoryReset(){
		Intent i = new Intent(this, ActivityOptionFactoryReset.class);
		startActivity(i);	
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}	

	/**
	 * Renders each row from R.layout.s_listview_optionlist. As a non-static inner class, each
	 * instance is bound to an ActivityOptions instance, and it builds its own LibrarySave from the
	 * context it receives.
	 */
	public class ListViewOptionAdaptor extends ArrayAdapter<ListViewOptionInformation> {
		
		Context mContext;
		
		private ArrayList<ListViewOptionInformation> items; 
		
		LibrarySave mLs;
		
		public ListViewOptionAdaptor(Context context, int textViewResourceId, ArrayList<ListViewOptionInformation> items) { 
			super(context, textViewResourceId, items); 
			this.items = items; 
			mContext = context;
			
			mLs = new LibrarySave(mContext);
		} 
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
			// A recycled row is reused when the list supplies one, and a new row is inflated only
			// when convertView is null.
			View v = convertView; 
			if (v == null) { 
				LayoutInflater vi; 
				vi = LayoutInflater.from(mContext); 
				v = vi.inflate(R.layout.s_listview_optionlist, null); 
				}
			final ListViewOptionInformation p = items.get(position);
			// A null entry leaves the view unchanged, so a recycled row would keep the text of its
			// previous item.
			if (p != null) {
				TextView _tvLightName = (TextView) v.findViewById(R.id.tv_groupname);
				_tvLightName.setText(p.getOptionName());
			}
			return v; 
		}
    }
	
	public class ListViewOptionInformation {
		private String mOptionName;
		
		public ListViewOptionInformation(String _mOptionName) {
			mOptionName = _mOptionName;
		}
		
		public void setOptionName(String OptionName) {
			 mOptionName = OptionName;
		}
		 
		public String getOptionName() {
			 return mOptionName; 
		}
	}
}
