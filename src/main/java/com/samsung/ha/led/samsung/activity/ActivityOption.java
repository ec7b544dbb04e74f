/*
 * Shows the settings screen as a list of seven option labels and routes each tapped row by its
 * position. Two rows open other settings screens, one opens help, and two show a short popup toast
 * with the stored security code or the version. The bulb row checks the stored user type: an admin
 * gets a caution popup whose OK finishes the main control screen and restarts the main screen,
 * while a user gets a denial toast. The bulb reset row shows a caution popup whose OK opens the
 * factory reset screen. Every popup is inflated once in onCreate and reused.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.activity.help.ActivityHelp_Help;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;

public class ActivityOption extends Activity {

	private TextView mTvTitle;
	private ImageButton mIbActionBack;
	private TextView mTvPopupTitle, mTvPopupText, mTvPopupTitle1, mTvPopupText1, mTvPopupTitle2, mTvPopupText2;

	private LibrarySave mLs;

	private ListView mLvOption;
	private ListViewOptionAdaptor mLvAdaptorOption;
	private ListViewOptionInformation mLvInformationOption;

	private Values mV;

	private ArrayList<ListViewOptionInformation> mAlOption;

	private Button mBtnActionCancel, mtnActionSave, mBtnPopupOK, mBtnPopupCancel, mBtnPopupOK1, mBtnPopupCancel1,
			mBtnPopupOK2, mBtnPopupCancel2;
	private Context _context;
	private View mPopupViewSecurity, mPopupViewSecurity1, mPopupViewSecurity2, mPopupViewToast;
	/**
	 * Security is the bulb reset caution, Security1 the bulb caution, Security2 the admin or user
	 * choice, and Toast the short message popup.
	 */
	private PopupWindow mPopupWindowSecurity, mPopupWindowSecurity1, mPopupWindowSecurity2, mPopupWindowToast;
	/**
	 * Posts the delayed dismissal of the toast popup; makePopupToast replaces it on each call.
	 */
	Handler translateHandler;

	/**
	 * Finishes the ActivityMainControl instance held in the static mMainControl, so mMainControl
	 * must not be null here. It then sets the global flags and restarts ActivityMain.
	 */
	public void goMain() {

		ActivityMainControl.mMainControl.finish();
		Intent i = new Intent(ActivityOption.this, ActivityMain.class);
		Values.RENUM = 0;
		Values.OPTION = true;
		Values.RECONNECT = true;
		startActivity(i);

		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_option);

		_context = getBaseContext();

		mLs = new LibrarySave(_context);

		mV = new Values();
		// The stored OPTION flag is cleared each time this screen is created.
		mLs.writetoBoolean("OPTION", false);

		mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_factory_reset, null);
		// The caution and choice popups fill the whole window, while the toast popup below wraps
		// its content.
		mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mPopupViewSecurity2 = getLayoutInflater().inflate(R.layout.s_popup_check_ok, null);
		mPopupWindowSecurity2 = new PopupWindow(mPopupViewSecurity2, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mTvPopupText2 = (TextView) mPopupViewSecurity2.findViewById(R.id.tv_popup_text);
		mTvPopupTitle2 = (TextView) mPopupViewSecurity2.findViewById(R.id.tv_popup_title);
		mBtnPopupOK2 = (Button) mPopupViewSecurity2.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel2 = (Button) mPopupViewSecurity2.findViewById(R.id.btn_popup_cancel);

		// Security2 is worded as a user type choice: OK stores admin and cancel stores user under
		// the user type key.
		mTvPopupTitle2.setText(R.string.option_usertype_title);
		mTvPopupText2.setText(R.string.option_usertype_text);
		mBtnPopupOK2.setText(R.string.main_usertype_admin);
		mBtnPopupCancel2.setText(R.string.main_usertype_user);

		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		translateHandler = new Handler();

		mTvPopupText = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_factoryreset_text);
		mTvPopupTitle = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_factoryreset_title);
		mBtnPopupOK = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);

		mPopupViewSecurity1 = getLayoutInflater().inflate(R.layout.s_popup_factory_reset, null);
		mPopupWindowSecurity1 = new PopupWindow(mPopupViewSecurity1, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mTvPopupText1 = (TextView) mPopupViewSecurity1.findViewById(R.id.tv_popup_factoryreset_text);
		mTvPopupTitle1 = (TextView) mPopupViewSecurity1.findViewById(R.id.tv_popup_factoryreset_title);
		mBtnPopupOK1 = (Button) mPopupViewSecurity1.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel1 = (Button) mPopupViewSecurity1.findViewById(R.id.btn_popup_cancel);

		// Security and Security1 share one layout, and only these texts tell them apart.
		mTvPopupTitle.setText(R.string.option_bulbreset_caution_title);
		mTvPopupText.setText(R.string.option_bulbreset_caution_text);

		mTvPopupTitle1.setText(R.string.option_bulb_caution_title);
		mTvPopupText1.setText(R.string.option_bulb_caution_text);

		mBtnPopupOK2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLs.writetoString(mV.getStringUserType(), mV.getStringAdmin());
				mPopupWindowSecurity2.dismiss();
			}
		});

		mBtnPopupCancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLs.writetoString(mV.getStringUserType(), mV.getStringUser());
				mPopupWindowSecurity2.dismiss();
			}
		});

		mBtnPopupOK1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// goMain finishes this screen too, so the popup is not dismissed here.
				goMain();

			}
		});
		mBtnPopupCancel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindowSecurity1.dismiss();
			}
		});

		mBtnPopupOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The factory reset screen starts before the popup is dismissed, and this screen
				// stays on the back stack.
				goFactoryReset();
				mPopupWindowSecurity.dismiss();
			}
		});
		mBtnPopupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindowSecurity.dismiss();
			}
		});

		mIbActionBack = (ImageButton) findViewById(R.id.btn_action_back);

		mTvTitle = (TextView) findViewById(R.id.text_action_title);
		mTvTitle.setText(R.string.option_setting);

		mIbActionBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen; no stored value changes.
				finish();
			}
		});

		mLvOption = (ListView) findViewById(R.id.lv_option);
		mAlOption = new ArrayList<ListViewOptionInformation>();
		mLvAdaptorOption = new ListViewOptionAdaptor(this, R.layout.s_listview_optionlist, mAlOption);

		// The order of these adds sets the positions that goNextOption switches on: 0 group, 1
		// lighting, 2 bulb, 3 bulb reset, 4 security code, 5 version, 6 help. Inserting a row
		// shifts every later case.
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.common_group));
		mAlOption.add(mLvInformationOption);
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.common_lighting));
		mAlOption.add(mLvInformationOption);
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.common_bulb));
		mAlOption.add(mLvInformationOption);
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.bulbreset_bulbreset_btn));
		mAlOption.add(mLvInformationOption);
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.option_security_code_check));
		mAlOption.add(mLvInformationOption);
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.option_version_check));
		mAlOption.add(mLvInformationOption);
		mLvInformationOption = new ListViewOptionInformation(getString(R.string.option_help));
		mAlOption.add(mLvInformationOption);

		mLvOption.setAdapter(mLvAdaptorOption);

		mLvOption.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				goNextOption(position);
			}
		});
	}

	/**
	 * Positions outside 0 to 6 match no case and do nothing.
	 */
	public void goNextOption(int _position) {

		switch (_position) {
		case 0:
			Intent i_1 = new Intent(ActivityOption.this, ActivityOptionGroup.class);
			startActivity(i_1);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case 1:
			Intent i_2 = new Intent(ActivityOption.this, ActivityOptionLighting.class);
			startActivity(i_2);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case 2:

			// The stored user type is compared without regard to case; if it matches neither admin
			// nor user, the tap does nothing.
			if (mLs.readtoString(mV.getStringUserType()).equalsIgnoreCase(mV.getStringAdmin())) {

				// An admin must confirm on Security1, and its OK runs goMain.
				mPopupWindowSecurity1.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);

			} else if (mLs.readtoString(mV.getStringUserType()).equalsIgnoreCase(mV.getStringUser())) {

				// A user gets only the denial toast, and no popup opens.
				makePopupToast(getString(R.string.option_bulb_user_denined), 2000);
			}

			break;
		case 3:
			mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);

			break;
		case 4:
			// Shows the stored security code itself as the toast text for 2000 ms.
			makePopupToast(mLs.readtoString(mV.getStringSecurty()), 2000);
			break;
		case 5:
			makePopupToast(Values.VERSION, 2000);
			break;
		case 6:

			// Help opens without the fade transition that the other screens use.
			Intent i_6 = new Intent(ActivityOption.this, ActivityHelp_Help.class);
			startActivity(i_6);

			break;
		}
	}

	public void goFactoryReset() {

		Intent i_5 = new Intent(ActivityOption.this, ActivityOptionFactoryReset.class);
		startActivity(i_5);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Binds each ListViewOptionInformation to the option row layout and shows only its name.
	 */
	public class ListViewOptionAdaptor extends ArrayAdapter<ListViewOptionInformation> {

		private ArrayList<ListViewOptionInformation> items;
		Context mContext;
		LibrarySave mLs;

		public ListViewOptionAdaptor(Context context, int textViewResourceId, ArrayList<ListViewOptionInformation> items) {

			super(context, textViewResourceId, items);

			this.items = items;
			this.mContext = context;
			mLs = new LibrarySave(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// A recycled row view is reused, and a new one is inflated only when the list passes
			// none.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.s_listview_optionlist, null);
			}

			ListViewOptionInformation p = items.get(position);

			// A null item leaves the reused row's old text in place.
			if (p != null) {
				TextView _tvLightName = (TextView) v.findViewById(R.id.tv_groupname);	
				_tvLightName.setText(p.getOptionName());
			}

			return v;
		}
	}

	/**
	 * Holds one row's label; setOptionName can replace it after creation.
	 */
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

	/**
	 * Only one toast popup exists, so any toast still showing is dismissed and the earlier
	 * handler's pending messages are removed before the new text is shown.
	 */
	public void makePopupToast(String toastText, int delay) {

		mPopupWindowToast.dismiss();
		translateHandler.removeMessages(0);

		TextView mTvPopupToastText = (TextView) mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				(int) (Values.DPI_TO_PX * 46));
		Runnable eRun = new Runnable() {
			public void run() {
				mPopupWindowToast.dismiss();
			}

		};
		// Each toast gets a fresh handler, and delay is in milliseconds, so a caller's 2000 keeps
		// the toast up for two seconds unless another toast replaces it first.
		translateHandler = new Handler();
		translateHandler.postDelayed(eRun, delay);
	}
}
