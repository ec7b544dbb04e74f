/*
 * Runs the bulb reset screen. Tapping the reset button starts a 3 s countdown that sends the three
 * payload bytes through ActivityMainControl.sendCommandFromOther, with address 0, on each 300 ms
 * tick, and shows a full-screen loading popup. After 5 s the loading popup closes and a caution
 * popup offers Retry, which repeats the send and the loading popup, or Cancel. The header's cancel
 * and save buttons are hidden, and back finishes the screen. onDestroy drops pending popup
 * callbacks.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calterex.mesh.MeshService;
import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.LibrarySave;

public class ActivityOptionFactoryReset extends Activity {

	private ImageButton mBtnActionBack;
	private Button mBtnActionCancel, mBtnActionSave, mBtnFactoryReset, mBtnPopupOK, mBtnPopupCancel;
	private Context mContext;
	private TextView mTvTitle, mTvPopupTitle, mTvPopupText;
	private LibrarySave mLs;
	private String mNetworkKeyPhrase;

	private static MeshService mService = null;
	private BluetoothDevice mSwitchDevice = null;
	private BluetoothAdapter mBtAdapter = null;
	private View mPopupViewSecurity;
	private PopupWindow mPopupWindowSecurity;
	private static boolean mSendCommand = false;
	/**
	 * Passed in order as the first three arguments of sendCommandFromOther.
	 */
	private static byte[] mPayload = { (byte) 0x81, (byte) 0x7E, (byte) 0xBD };
	/**
	 * Static, so it outlives the instance; onCreate clears it and Retry sets it.
	 */
	private static boolean mBoolThisActivity = false;

	View mPopupViewGeneralLoading;
	PopupWindow mPopupWindowGeneralLoading;
	TextView mTvPopupGeneralText;
	private CountDownTimer mCountDownTimerSendFactoryResetCommnad;
	/**
	 * Runs the delayed popup switch, and onDestroy clears it.
	 */
	private Handler mHandler = new Handler();

	public void makeGeneralPopup(String _Title) {
		mPopupViewGeneralLoading = getLayoutInflater().inflate(R.layout.s_popup_general_loading, null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading.findViewById(R.id.tv_popup_general_text);
		mTvPopupGeneralText.setText(_Title);

		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);

		// Reads the field when it runs, so it dismisses the most recently shown loading popup.
		Runnable eRun = new Runnable() {
			public void run() {
				mPopupWindowGeneralLoading.dismiss();

				makeGeneralMenuPopup("Caution", getString(R.string.bulbreset_after_reset), "Retry", "Cancel");

			}
		};
		// 5000 ms outlasts the 3000 ms send countdown, so the caution popup appears only after the
		// sends have ended.
		mHandler.postDelayed(eRun, 5000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_option_factory_reset);

		mContext = getBaseContext();

		initWidget();
		mBoolThisActivity = false;

		// CountDownTimer ticks once at start and then every 300 ms, so a 3000 ms run sends the
		// command about ten times.
		mCountDownTimerSendFactoryResetCommnad = new CountDownTimer(3000, 300) {
			@Override
			public void onTick(long millisUntilFinished) {
				ActivityMainControl.sendCommandFromOther(mPayload[0], mPayload[1], mPayload[2], 0);
			}

			@Override
			public void onFinish() {
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending 5 s popup runnable so that it does not show a popup after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void makeGeneralMenuPopup(String Title, String Text, String PopOk, String popCancel) {
		// A new view and window are built on every call, so each Retry cycle shows a fresh caution
		// popup.
		mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_check_ok, null);
		mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mTvPopupText = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_text);
		mTvPopupTitle = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_title);
		mBtnPopupOK = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);
		mTvPopupTitle.setText(Title);
		mTvPopupText.setText(Text);
		mBtnPopupOK.setText(PopOk);
		mBtnPopupCancel.setText(popCancel);

		mBtnPopupOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retry sets the shared flag, sends the reset again and opens the 5 s loading popup again.
				mBoolThisActivity = true;
				mCountDownTimerSendFactoryResetCommnad.start();
				makeGeneralPopup("Bulbs will be reset");
				mPopupWindowSecurity.dismiss();
			}
		});
		mBtnPopupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindowSecurity.dismiss();
			}
		});

		mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);
	}

	View.OnClickListener _onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The header back button and the reset button share this listener, which dispatches on
			// the view id.
			switch (v.getId()) {

			case R.id.btn_action_back:
				finish();
				break;
			case R.id.btn_factory_reset:

				mCountDownTimerSendFactoryResetCommnad.start();

				makeGeneralPopup("Bulbs will be reset");
				break;
			}
		}
	};

	public void initWidget() {
		mLs = new LibrarySave(mContext);
		mBtnFactoryReset = (Button) findViewById(R.id.btn_factory_reset);
		mBtnActionCancel = (Button) findViewById(R.id.btn_action_cancel);
		mBtnActionSave = (Button) findViewById(R.id.btn_action_save);
		mTvTitle = (TextView) findViewById(R.id.text_action_title);
		mBtnActionBack = (ImageButton) findViewById(R.id.btn_action_back);
		mTvTitle.setText(R.string.bulbreset_bulbreset_btn);
		// INVISIBLE hides these buttons but keeps their space in the header.
		mBtnActionCancel.setVisibility(View.INVISIBLE);
		mBtnActionSave.setVisibility(View.INVISIBLE);

		mBtnFactoryReset.setOnClickListener(_onClickListener);
		mBtnActionBack.setOnClickListener(_onClickListener);
	}
}
