/*
 * Lists the stored bulbs and lets the user toggle each one's power from its row. onCreate builds
 * the rows from values read through LibrarySave with keys from Values, keeping mAlmationRealBulbId
 * parallel to the rows so a row index maps back to a bulb slot. A power click flips the stored
 * dimming between 0 and 100, sets the payload's middle byte and starts a SendCommandThread. That
 * thread pings SendCommandHandler every 180 ms, and the handler sends the payload three times
 * through ActivityMainControl, then ends the burst. onPause rewrites each lighting group's dimming
 * as the average of its bulbs. A separate path binds MeshService, and MeshHandler messages 0 and 1
 * either start a periodic transmit callback or rebind.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calterex.mesh.MeshService;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewBulbListAdaptor;
import com.samsung.ha.led.samsung.information.ListViewBulbListAdaptor.PowerBtnClickListener;
import com.samsung.ha.led.samsung.information.ListViewBulbListInformation;
import com.samsung.ha.led.samsung.store.ImageStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityBulbList extends Activity {
	/**
	 * Static, so it is shared by all instances. It is set when the service connects, cleared on
	 * disconnect, and used by transmitCallback.
	 */
	private static MeshService mService = null;

	/**
	 * transmitCallback sends only while this is true and clears it after every run.
	 */
	private static boolean mSendCommand = false;

	private TextView mTvActionTitle;

	/**
	 * Three-byte command payload shared by both send paths. Only index 1 changes, set by the
	 * power-click listener.
	 */
	private static byte[] mPayload = { (byte) 0xa5, 0x5a, 0x01 };

	/**
	 * Loop flag for SendCommandThread. Its constructor sets it true; the handler clears it after
	 * the third send, as does StartorDestroy(false).
	 */
	boolean mBoolThreadOn;

	private View mPopupViewGeneralLoading;

	private PopupWindow mPopupWindowGeneralLoading;

	private TextView mTvPopupGeneralText;

	CountDownTimer mCdTimerSendCommnad;
	private Context mContext;

	private ImageButton mBtnBack;

	/**
	 * Stored device id of the bulb last clicked, used as the target of each send in a burst.
	 */
	private int mSendAddress;

	private LibrarySave mLs;
	private Values mV;

	private ListView mLvBulbList;
	private ArrayList<ListViewBulbListInformation> mAlBulblist;
	private ListViewBulbListAdaptor mLvAdaptorBulbList;
	private ListViewBulbListInformation mLvInformationBulbList;

	/**
	 * Entry i is the bulb slot shown at row i. For example, if only slots 3 and 10 hold bulbs, row
	 * 1 maps to slot 10.
	 */
	private ArrayList<Integer> mAlmationRealBulbId;

	public void initValue() {
		// 액션바 텍스트
		mTvActionTitle = (TextView) findViewById(R.id.text_action_title);
		mTvActionTitle.setText(R.string.main_bulb_list);

		// 액션바 왼쪽 버튼 감지 리스너
		mBtnBack = (ImageButton) findViewById(R.id.btn_action_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPopupViewGeneralLoading = getLayoutInflater().inflate(
				R.layout.s_popup_general_loading, null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading
				.findViewById(R.id.tv_popup_general_text);

		// 리스트뷰
		mLvBulbList = (ListView) findViewById(R.id.lv_bulblist_bulblist);
		// The adapter is given this same list, so adding or replacing entries and then calling
		// notifyDataSetChanged updates the view.
		mAlBulblist = new ArrayList<ListViewBulbListInformation>();
		mLvAdaptorBulbList = new ListViewBulbListAdaptor(this,
				R.layout.s_listview_bulb_list_row, mAlBulblist);
		mLvBulbList.setAdapter(mLvAdaptorBulbList);

		mAlmationRealBulbId = new ArrayList<Integer>();
	}

	public void onMakeBulbList() {
		// Only the id list is cleared here; the row list starts empty from initValue, so initValue
		// must run first.
		mAlmationRealBulbId.clear();
		for (int k = 0; k < SharedData.BULB_MAX_SIZE; k++) {
			// Slots whose bulb value reads as 100 are skipped, so rows follow slot order among the
			// 64 slots.
			if (mLs.readtoInt(mV.getStringBulbBulb(k), 100) != 100) {
				mAlmationRealBulbId.add(k);
				// writetoInt => lighting
				if (mLs.readtoInt(mV.getStringBulbLighting(k),
						100) != 100) {
					// A bulb assigned to a lighting group has its stored dimming overwritten with
					// the group's dimming before its row is built, so the row shows the group
					// level.
					mLs.writetoInt(mV.getStringBulbDimming(k),
							mLs.readtoInt(mV
									.getStringlightingDimming(mLs
											.readtoInt(mV
													.getStringBulbLighting(k)))));
				}
				// Each row pairs the bulb name with a power icon chosen from its dimming value.
				mLvInformationBulbList = new ListViewBulbListInformation(
						mLs.readtoString(mV.getStringBulbName(k)),
						ImageStore.getListPower(mLs.readtoInt(mV
								.getStringBulbDimming(k))));
				mAlBulblist.add(mLvInformationBulbList);
				mLvAdaptorBulbList.notifyDataSetChanged();
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_bulb_list);

		// The base context backs LibrarySave, which must exist before initValue and onMakeBulbList
		// read from it.
		mContext = getBaseContext();
		mLs = new LibrarySave(mContext);
		mV = new Values();

		// 셋팅, 데이터 불러오기 및 초기화
		initValue();

		discount = 0;
		onMakeBulbList();

		// Static flag marking the mesh link as up. MeshHandler message 0 sets it, and onDestroy
		// unbinds only when it is true.
		mBoolThisActivity = false;

		mLvAdaptorBulbList
				.setonPowerBtnClickListener(new PowerBtnClickListener() {
					@Override
					public void onPowerBtnClick(boolean mPowerBtnClick) {
						// The row index is read back from the stored "BULBBTN" value, not from the
						// listener argument, and mapped to a slot through mAlmationRealBulbId.
						int _bulbBtn = mLs.readtoInt("BULBBTN");
						int _bulbId = mAlmationRealBulbId.get(_bulbBtn);
						mSendAddress = mLs.readtoInt(mV
								.getStringBulbDeviceId(_bulbId));
						// Any nonzero dimming, e.g. 40, becomes 0 with payload byte 80. A dimming
						// of 0 becomes 100 with payload byte 90.
						if (mLs.readtoInt(mV.getStringBulbDimming(_bulbId)) != 0) {
							mLs.writetoInt(mV.getStringBulbDimming(_bulbId), 0);
							mPayload[1] = 80;
						} else {
							mLs.writetoInt(mV.getStringBulbDimming(_bulbId),
									100);
							mPayload[1] = 90;
						}
						// The burst starts before the row is refreshed; the row at the same index
						// is then replaced in place.
						StartorDestroy(true);
						mLvInformationBulbList = new ListViewBulbListInformation(
								mLs.readtoString(mV.getStringBulbName(_bulbId)),
								ImageStore.getListPower(mLs.readtoInt(mV
										.getStringBulbDimming(_bulbId))));
						mAlBulblist.set(_bulbBtn, mLvInformationBulbList);
						mLvAdaptorBulbList.notifyDataSetChanged();
					}

				});
		// One-shot 500 ms timer, started by MeshHandler on message 0, that then runs a send burst.
		mCdTimerSendCommnad = new CountDownTimer(500, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				StartorDestroy(true);
			}
		};
	}

	public void makeGeneralPopup(String _Title) {
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading,
				Gravity.CENTER, 0, 0);
	}

	public void onConnectBLE() {
		// The popup stays up until SendCommandHandler finishes a burst or onDestroy dismisses it.
		makeGeneralPopup("Connect..");

		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = btManager.getAdapter();
		// The device comes from the stored "MACADDRESS" string. getRemoteDevice throws
		// IllegalArgumentException when that string is not a valid address.
		mSwitchDevice = mBtAdapter.getRemoteDevice(mLs
				.readtoString("MACADDRESS"));
		if (mSwitchDevice != null) {
			// BLE 서비스 시작
			Intent bindIntent = new Intent(this, MeshService.class);
			bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private BluetoothAdapter mBtAdapter = null;

	int lightingCount = 0;

	// 액티비티 및 데이터
	private Handler handler = new Handler();
	private static boolean mBoolThisActivity;

	private String mNetworkKeyPhrase;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// For each group k from 0 to 15, this averages the dimming of bulbs whose lighting value
		// equals k, using integer division. For example, bulbs at 100, 50 and 25 give 175 / 3 =
		// 58.
		for (int k = 0; k < SharedData.LIGHTING_MAX_SIZE; k++) {
			int _bulbAvr = 0;
			int _bulbCount = 0;
			for (int i = 0; i < SharedData.BULB_MAX_SIZE; i++) {
				if (mLs.readtoInt(mV.getStringBulbLighting(i)) == k) {
					_bulbAvr += mLs.readtoInt(mV.getStringBulbDimming(i));
					_bulbCount++;
				}
			}
			// A zero sum writes 0. This also covers a group with no bulbs, where _bulbCount is 0 and
			// the division would throw.
			if (_bulbAvr == 0) {
				mLs.writetoInt(mV.getStringlightingDimming(k), 0);
			} else {
				mLs.writetoInt(mV.getStringlightingDimming(k),
						_bulbAvr / _bulbCount);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading popup in case a burst was still showing it.
		mPopupWindowGeneralLoading.dismiss();
		// Callback removal and unbinding happen only while MeshHandler has marked the link up.
		if (mBoolThisActivity) {
			handler.removeCallbacks(transmitCallback);
			unbindService(mServiceConnection);
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			mService = ((MeshService.LocalBinder) rawBinder).getService();
			// The pass phrase read from "SECURITY" is set before initLe is called with MeshHandler
			// and the device.
			mNetworkKeyPhrase = mLs.readtoString("SECURITY");
			if (mService != null) {
				mService.setNetworkPassPhrase(mNetworkKeyPhrase);
				mService.initLe(mMeshHandler, mSwitchDevice);
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	private Runnable transmitCallback = new Runnable() {

		@Override
		public void run() {
			// Sends only when flagged, then re-posts itself every 180 ms until onDestroy or
			// MeshHandler message 1 removes it.
			if (mSendCommand) {
				mService.getLightModel().setRgb(mPayload[0], mPayload[1], mPayload[2],
						0);
			}

			mSendCommand = false;

			handler.postDelayed(this, 180);
		}
	};

	private BluetoothDevice mSwitchDevice = null;

	private int discount = 0;

	/**
	 * true starts a fresh burst: a new thread and handler, with both counters reset so three sends
	 * follow. false only clears the loop flag. A call made during a burst starts a second thread
	 * that shares that flag.
	 */
	public void StartorDestroy(boolean _on) {
		if (_on) {
			// The handler is created on the calling thread, so its messages run there. It must
			// exist before start() because run() posts to it at once.
			mSendCommnadThread = new SendCommandThread();
			mSendCommandHandler = new SendCommandHandler();
			mSendCommnadThread.start();
			lightingCount = 0;
			retrySend = 0;
			makeGeneralPopup("Send..");
		} else if (!_on) {
			mBoolThreadOn = false;
		}

	}

	int retrySend = 0;

	// Function to create handler
	private final Handler mMeshHandler = new MeshHandler(this);

	/**
	 * Static and holding only a WeakReference, so pending messages do not keep the activity
	 * reachable.
	 */
	private static class MeshHandler extends Handler {
		private final WeakReference<ActivityBulbList> mActivity;

		public MeshHandler(ActivityBulbList activity) {
			mActivity = new WeakReference<ActivityBulbList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// First connect: marks the link up, schedules transmitCallback after 180 ms and starts
			// the 500 ms timer. Later 0 messages are ignored while the link is up.
			case 0:
				if (!mBoolThisActivity) {
					mBoolThisActivity = true;
					mActivity.get().handler
							.postDelayed(mActivity.get().transmitCallback, 180);
					mActivity.get().mCdTimerSendCommnad.start();
				}

				break;
			// Only while the link is up: stops the callback, unbinds, marks the link down and
			// reconnects through onConnectBLE.
			case 1:
				if (mBoolThisActivity) {
					mActivity.get().handler.removeCallbacks(
							mActivity.get().transmitCallback);
					mActivity.get().unbindService(mActivity.get().mServiceConnection);
					mBoolThisActivity = false;
					// Function to connect to BLE device.
					mActivity.get().onConnectBLE();
				}
				break;
			}

		}
	}

	SendCommandThread mSendCommnadThread;
	SendCommandHandler mSendCommandHandler;

	private class SendCommandHandler extends Handler {

		public void handleMessage(Message msg) {
			// While retrySend is 0, 1 or 2, each message sends once, so a burst sends three times
			// about 180 ms apart. At 3 the counter stops rising, the loop flag is cleared and the
			// popup is dismissed; any message still queued dismisses it again.
			if (retrySend < 3) {
				ActivityMainControl.sendCommandFromOther(mPayload[0], mPayload[1],
						mPayload[2], mSendAddress);
				retrySend++;
			} else if (retrySend == 3) {
				mBoolThreadOn = false;
				mPopupWindowGeneralLoading.dismiss();
			}
		}

	}

	public class SendCommandThread extends Thread {
		public SendCommandThread() {
			// Set in the constructor, so the flag is already true when StartorDestroy calls
			// start().
			mBoolThreadOn = true;
		}

		public void run() {
			// Pings the handler, then sleeps 180 ms. Any exception, interruption included, is
			// caught and the loop continues until the flag turns false.
			while (mBoolThreadOn) {
				try {
					mSendCommandHandler.sendEmptyMessage(0);

					Thread.sleep(180);
				} catch (Exception e) {

				}

			}
		}
	}
}
