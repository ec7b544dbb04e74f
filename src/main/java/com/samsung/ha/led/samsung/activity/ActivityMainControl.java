/*
 * Runs the main lighting control screen over a Bluetooth mesh link. It binds MeshService to the
 * device stored under MACADDRESS, and after MeshHandler's connected message, transmitCallback runs
 * every 50 ms, sending one three-byte frame through setRgb whenever mSendCommand is raised. Screen
 * actions store dimming through LibrarySave and put the new byte in mPayload[1]; then they either
 * start SendCommandThread for one lighting or walk a group's addresses with sendGroupCommand.
 * Phone-state and night broadcasts start their own thread and handler pairs, and while their flags
 * are set transmitCallback sends their payload and address instead.
 */
package com.samsung.ha.led.samsung.activity;

import SYVOLIO.HManager;
import SYVOLIO.StringUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calterex.mesh.MeshService;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddGroup_Activity;
import com.samsung.ha.led.appsone.activity.GroupSetting_Activity;
import com.samsung.ha.led.appsone.activity.LightingSetting_Activity;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.service.ServiceCheckManager;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewLightingListAdaptor;
import com.samsung.ha.led.samsung.information.ListViewLightingListInformation;
import com.samsung.ha.led.samsung.store.ImageStore;
import com.samsung.ha.led.samsung.store.NamingStore;
import com.samsung.ha.led.samsung.viewcontrol.ControlGroups;
import com.samsung.ha.led.samsung.viewcontrol.ControlLayout;
import com.samsung.ha.led.samsung.viewcontrol.ControlPallete;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityMainControl extends Activity implements View.OnClickListener {
	public static final String TAG = "GON";
	public static Activity mMainControl;
	private static String VERSION = "1.0";

	private static final int GROUP_ACK_WAIT_TIME = 30000;
	/**
	 * Status bar height in dp, picked by densityDpi in initWidget. The group popup is placed below
	 * 48 dp plus this height, both scaled by the screen density.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	/**
	 * Gap in ms between two addresses of a named group in sendGroupCommand. The zero-group
	 * constant below is the gap between the repeated frames to address 0.
	 */
	private static final int TRANSMIT_PREIOD_MS_EXCEPT_GROUP = 200;
	private static final int TRANSMIT_PREIOD_MS_ZERO_GROUP = 200;
	/**
	 * Period of transmitCallback. Because it is shorter than the 180 ms sender threads, each
	 * raised mSendCommand is picked up on the next tick, at most 50 ms later.
	 */
	private static final int TRANSMIT_PERIOD_MS = 50;
	private static final int REMOVE_ACK_WAIT_TIME = 10000;
	/**
	 * Values stored in mGroupOrLighting. 0 means the screen controls a whole group; 1 means it
	 * controls the single lighting mLightingNum.
	 */
	private static int _isGroup = 0;
	private static int _isLigthing = 1;
	/**
	 * Mesh address for group and list sends: a lighting index plus one, or 0 when group 0 is sent.
	 * It is static, so MeshHandler's ack case can also set it.
	 */
	private static int mSendAddress;
	private static Context mContext;
	private PopupWindow mPopupWindowToast;
	private static PopupWindow mPopupWindowGeneralLoading;
	/**
	 * Counts finished passes over mGroupAddressList in mSendCommandDelayed. At 1 the second pass
	 * has ended and the send stops, so each group address gets two frames.
	 */
	private static int mCount = 0;
	CountDownTimer mCdCallCCT;

	private static BluetoothDevice mSwitchDevice = null;
	public static MeshService mService = null;
	private static BluetoothAdapter mBtAdapter = null;
	/**
	 * One-shot request read by transmitCallback. The sender handlers set it, and transmitCallback
	 * clears it after every tick whether or not a frame went out.
	 */
	private static boolean mSendCommand = false;
	private static boolean mSendGroup = false;
	private static boolean mConnect;
	private static boolean mBoolThisActivity;
	/**
	 * Mesh addresses (lighting index + 1) of the lightings in mGroupNum, rebuilt by
	 * makeGroupAddress. It is not rebuilt for group 0, because that group is sent to address 0.
	 */
	private static ArrayList<Integer> mGroupAddressList = new ArrayList<Integer>();
	/**
	 * Frame for normal sends. Index 1 is rewritten from dimming and temperature before each send;
	 * indexes 0 and 2 are never written in this class.
	 */
	private static byte[] mPayload = { (byte) 0xA5, 0x55, 0x05 };
	private static ArrayList<Integer> mNewGroups = new ArrayList<Integer>();
	private static IncomingCallStateListener instance = null;
	/**
	 * Static because MyReciever builds a new IncomingCallStateListener for each broadcast. It
	 * keeps the ringing effect from starting twice until an idle or off-hook state resets it.
	 */
	private static boolean isFirstRinging = true;

	private ProgressDialog mProgress;
	static BluetoothManager btManager;

	/**
	 * Blocks the group power button while a group send is running. It is set when transmitCallback
	 * sends a group frame. It is cleared when SendCommandHandler or mCdTimerProgressDismissWhenEnd
	 * finishes.
	 */
	private static boolean mBoolPowerBTNClick;
	public boolean boolmServiceBind;
	private static boolean mBoolLightingSetting;
	private CountDownTimer mCdTimerConnection;
	private CountDownTimer mCdTimerProgressDismiss;
	private CountDownTimer mCdTimerProgressDismissWhenEnd;

	int statusBarHeight;
	/**
	 * Set once MeshHandler gets the connected message; onResume redraws the UI only after that.
	 */
	private boolean mBoolON;

	private int mBackgroundX;
	private int mBackgroundY;
	private Drawable _background;

	/**
	 * Index 0 is the timer icon, 1 the incoming call icon and 2 the night icon, as bound in
	 * enrollWidget. updateUI shows them only in lighting mode.
	 */
	private Button mBtnOption[] = new Button[3];
	private Button mBtnTag[] = new Button[SharedData.LIGHTING_MAX_SIZE];
	private Button mBtnLighting[] = new Button[SharedData.LIGHTING_MAX_SIZE];
	private Button mBtnGroup[] = new Button[18];
	private TextView mTvLighting[] = new TextView[SharedData.LIGHTING_MAX_SIZE];
	private Button mTvGroup[] = new Button[18];
	private LinearLayout mLlLighting[] = new LinearLayout[SharedData.LIGHTING_MAX_SIZE];
	private FrameLayout mFlGroup[] = new FrameLayout[18];
	private Button mBtnAction;
	private Button mBtnActionBarGroup;
	private Button mBtnActionBarMore;
	private Button mBtnLeftArrow;
	private Button mBtnRightArrow;
	private Button mBtnPalette;
	private Button mBtnPixelView;
	private Button mBtnSetting;
	private Button mBtnCancel;
	private TextView mTvGroupName;
	private TextView mTvTemperature;
	private TextView mTvDimming;
	private FrameLayout mFlPallete;
	private FrameLayout mFlControlView;
	private LinearLayout mLlBackBright;
	private LinearLayout mLlLightingAll;
	private HorizontalScrollView mHsLighting;
	private LinearLayout mLlActionBarMore;
	private LinearLayout mLlAction;
	private NamingStore mNs;
	private ControlLayout mCl;
	private ControlPallete mCp;
	private ControlGroups mCg;
	ListViewLightingListAdaptor mLigtingAdaptor;

	/**
	 * Group shown in group mode. Group 0 is sent to mesh address 0 and is the fallback when the
	 * stored group is gone.
	 */
	private int mGroupNum;
	private static int mLightingNum;
	private int mLightingTagNum;
	private int _lightingHandlernumber;
	/**
	 * Temperature part of the payload byte. It starts at 80 and is reloaded from ControlPallete
	 * before each send in updateUI and onReturn.
	 */
	private byte mTemperature;

	private LibrarySave mLs;
	/**
	 * Holds _isGroup or _isLigthing. It decides both what updateUI draws and which address
	 * transmitCallback uses.
	 */
	private int mGroupOrLighting;
	/**
	 * Number of lightings drawn for the current group. The arrow buttons scroll only when it is
	 * above 4.
	 */
	private int mSizeOfLighting;
	private int mSizeOfLightingIndex;
	/**
	 * Integer average dimming of the group's lightings, computed by makeGroupLightings. It is used
	 * as the group's on/off state and in the group payload.
	 */
	private int mDimmingAverage;
	private Values mV;
	private Button mBtnSave;

	// 토스트 메세지
	private View mPopupViewToast;
	private View mPopupViewSecurity;
	private View mPopupViewGeneralLoading;
	private TextView mTvPopupGeneralText;

	private Button mBtnPopupOK;
	private Button mBtnPopupCancel;
	private TextView mTvPopupText;
	private TextView mTvPopupTitle;

	// Group / Add Group
	private ScrollView mSvGroupPopup;
	private View mPopGroup;
	private PopupWindow mPopupGroup;
	private LinearLayout mLlGroupLenght;
	/**
	 * Number of groups plus one, set by onMakePopupGroup. The add-group item of the popup sits at
	 * index _tempGroupSize + 4.
	 */
	int _tempGroupSize;
	/**
	 * Position in mGroupAddressList of the next address to send. sendGroupCommand increments it,
	 * and mSendCommandDelayed resets it when a pass ends.
	 */
	static int _exceptGroup;
	/**
	 * Counts the repeats of the address-0 send for group 0. The send stops once it reaches 2,
	 * which gives three frames in all.
	 */
	static int _zeroGroup;

	/**
	 * Set after a tag button is pressed, so group-mode sends go to mLightingTagNum + 1 instead of
	 * the group. SendCommandHandler clears it when its retries end.
	 */
	private boolean mTagClicked;

	private Button mBtnOptionMode;
	private Button mBtnOptionBulbList;
	private Button mBtnOptionLightingList;
	private Button mBtnOptionOptions;
	private Button mBtnOptiongSettings;
	private ImageButton mIBActionBackLightingList;
	private TextView mTvActionSubjectLightingList;
	private ListView mLvLightingListView;
	ViewFlipper mViewFlipper;
	private ImageView imageview_bg;
	private String mNetworkKeyPhrase;
	private ArrayList<DTOIncomingCall> incomList;

	ArrayList<ListViewLightingListInformation> mLightingArray;
	ListViewLightingListInformation mLightingItem;
	/**
	 * Maps a row of the lighting list to the lighting index shown there. It is filled in the same
	 * order as mLightingArray.
	 */
	ArrayList<Integer> mMatchingLightingArrayLsist = new ArrayList<Integer>();

	private ActivityOptionFactoryReset mActivityFactoryReset = new ActivityOptionFactoryReset();
	private boolean mTouchEventCancel;
	private PopupWindow mPopupWindowSecurity;
	/**
	 * 0 while the control view is shown, 1 while the ViewFlipper shows the lighting list. The back
	 * key uses it to pick its action.
	 */
	private int mState = 0;

	/**
	 * Bitmap of the palette background, read at the touch coordinates to color the preview button.
	 */
	private Bitmap PalleteImage;

	/**
	 * Queue for the ten-second finish runnable posted in onServiceConnected. onCreate creates it
	 * before the bound service can call back.
	 */
	Handler translateHandler1;

	/**
	 * Repeats the device lookup and bind from onCreate. ShakeStartorDestroy calls it after
	 * unbinding, to reconnect.
	 */
	public void onConnectBLE() {
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		// 블루투스 어댑터를 얻는다.
		mBtAdapter = btManager.getAdapter();
		// 블루투스 장치와 연결을 위한 변수
		mSwitchDevice = mBtAdapter.getRemoteDevice(mLs
				.readtoString("MACADDRESS"));

		// Binding leads to mServiceConnection, which sets up the mesh link. Without a device
		// nothing is bound, so no connected message arrives and the connection timer ends the
		// screen.
		if (mSwitchDevice != null) {
			// bluetooth initialisation - first stage
			Intent bindIntent = new Intent(this, MeshService.class);
			bindService(bindIntent, mServiceConnection,
					Service.BIND_AUTO_CREATE);
		}
	}

	/**
	 * On connect, shows the loading popup and, after 180 ms, hands the pass phrase stored under
	 * SECURITY and the device to initLe. MeshHandler receives the link events that follow.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			mTvPopupGeneralText.setText("Connect..");
			Runnable eRun = new Runnable() {
				@Override
				public void run() {
					mPopupWindowGeneralLoading.showAtLocation(
							mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
				}
			};
			Handler translateHandler = new Handler();
			translateHandler.postDelayed(eRun, 180);

			// 연결되지 않으면 10초 후 종료
			Runnable e1Run = new Runnable() {
				@Override
				public void run() {
					mPopupWindowGeneralLoading.dismiss();
					finish();
				}
			};
			// If nothing removes this runnable within ten seconds, the popup is dismissed and the
			// activity finishes.
			translateHandler1.postDelayed(e1Run, 1000 * 10);
			// Kept static so sendCommandFromOther and the static MeshHandler can reach the
			// service.
			mService = ((MeshService.LocalBinder) rawBinder).getService();
			mNetworkKeyPhrase = mLs.readtoString("SECURITY");
			// Checks mService again, because onServiceDisconnected may have cleared it during the
			// 180 ms delay.
			Runnable e2Run = new Runnable() {
				@Override
				public void run() {
					if (mService != null) {
						mService.setNetworkPassPhrase(mNetworkKeyPhrase);
						mService.initLe(mMeshHandler, mSwitchDevice);
					}
				}
			};
			Handler translateHandler2 = new Handler();
			translateHandler2.postDelayed(e2Run, 180);
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// Clearing it makes a pending initLe runnable skip its calls.
			mService = null;
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] rec) {
			ActivityMainControl.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};

	/**
	 * Main-thread handler that repeats transmitCallback. onDestroy and ShakeStartorDestroy remove
	 * the callback from it.
	 */
	private Handler handler = new Handler();

	/**
	 * The one place frames reach the mesh in normal use. Every 50 ms it sends at most one frame,
	 * choosing by priority the night payload, then the incoming call payload, then mPayload for
	 * the current mode.
	 */
	private Runnable transmitCallback = new Runnable() {
		@Override
		public void run() {
			mBoolControled = true;
			// Night effect first: while mBoolShakeThread is set, ordinary and call frames are not
			// sent.
			if (!mBoolShakeThread) {
				if (!mBoolPhoneCallThread) {
					if (mSendCommand) {
						// Lighting mode sends to mLightingNum + 1 and clears that lighting's timer
						// flag and icon. Example: lighting index 3 goes to address 4.
						if (mGroupOrLighting == _isLigthing) {
							mLs.writetoBoolean(
									mV.getStringLightingTimer(mLightingNum),
									false);
							mBtnOption[0].setVisibility(View.INVISIBLE);

							mSendAddress = mLightingNum + 1;
							mService.getLightModel().setRgb(mPayload[0],
									mPayload[1], mPayload[2], mSendAddress);
						} else if (mGroupOrLighting == _isGroup) {
							// A pressed tag in group mode targets one lighting instead of the
							// group's current address.
							if (mTagClicked) {
								mService.getLightModel().setRgb(mPayload[0],
										mPayload[1], mPayload[2],
										mLightingTagNum + 1);
								mLs.writetoBoolean(
										mV.getStringLightingTimer(mLightingTagNum),
										false);
								mBtnOption[0].setVisibility(View.INVISIBLE);
							} else if (!mTagClicked) {

								// Group frame to the address that sendGroupCommand put in
								// mSendAddress. The flag keeps the power button from starting
								// another group send meanwhile.
								mBoolPowerBTNClick = true;
								mService.getLightModel().setRgb(mPayload[0],
										mPayload[1], mPayload[2], mSendAddress);
							}
						}
					}
				} else if (mBoolPhoneCallThread) {
					// During the incoming call effect, mCPayload and mCSendAddress come from
					// PhoneCallSendCommandHandler.
					if (mSendCommand) {
						mService.getLightModel().setRgb(mCPayload[0],
								mCPayload[1], mCPayload[2], mCSendAddress);
					}
				}
			}

			else if (mBoolShakeThread) {
				if (mSendCommand) {
					mService.getLightModel().setRgb(mSPayload[0], mSPayload[1],
							mSPayload[2], mSSendAdress);
				}
			}

			// Cleared on every tick, so one request produces one frame; a retry needs a sender
			// handler to raise it again.
			mSendCommand = false;
			// Reposts itself, so the loop runs until removeCallbacks in onDestroy or
			// ShakeStartorDestroy.
			handler.postDelayed(this, TRANSMIT_PERIOD_MS);
		}
	};
	private boolean mBoolControled = false;
	/**
	 * Receives link events from MeshService, which gets it through initLe.
	 */
	private final Handler mMeshHandler = new MeshHandler(this);

	/**
	 * Static, with a weak reference to the activity, so a pending message does not hold the
	 * activity. The cases reach the activity through mActivity.get().
	 */
	private static class MeshHandler extends Handler {
		private final WeakReference<ActivityMainControl> mActivity;

		public MeshHandler(ActivityMainControl activity) {
			mActivity = new WeakReference<ActivityMainControl>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityMainControl parentActivity = mActivity.get();

			switch (msg.what) {
			// 연결됨
			case 0:
				// Runnables posted with postDelayed travel as messages whose what is 0, so this
				// drops the pending ten-second finish runnable. The connection timer is cancelled
				// next, so goMain is not called either.
				mActivity.get().translateHandler1.removeMessages(0);
				mActivity.get().mCdTimerConnection.cancel();
				mPopupWindowGeneralLoading.dismiss();
				// Starts the 50 ms transmit loop; nothing is sent through transmitCallback before
				// this message.
				mActivity.get().handler.postDelayed(
						mActivity.get().transmitCallback, TRANSMIT_PERIOD_MS);

				mConnect = true;

				mActivity.get().updateUI(false);
				mActivity.get().mBoolON = true;
				mActivity.get().boolmServiceBind = true;
				mBoolThisActivity = true;
				// The link came up, so the reconnect counter goes back to 1.
				Values.RENUM = 1;

				// LE scanning and mesh discovery stop once the link is up.
				BluetoothAdapter.getDefaultAdapter().stopLeScan(mActivity.get().mLeScanCallback);
				mService.setDiscoveryEnabled(false);
				break;
			// 연결 끊김
			case 1:

				// Disconnect. If the link had been up, RE is stored as false; if it never came up,
				// RENUM is incremented and RE is stored as true. The activity finishes either way,
				// and onDestroy repeats the same bookkeeping.
				mActivity.get().translateHandler1.removeMessages(0);
				Values.RECONNECT = true;
				if (mConnect) {
					Values.RE = false;
					mActivity.get().mLs.writetoBoolean("RE", false);
				} else if (!mConnect) {
					Values.RENUM++;
					Values.RE = true;
					mActivity.get().mLs.writetoBoolean("RE", true);
				}
				mActivity.get().mCdTimerConnection.cancel();
				mActivity.get().finish();
				break;
			// 메세지 타임아웃
			case 201:
				// The bundle carries the code of the message that was being waited for;
				// onMessageTimeout picks the toast from it.
				int expectedMsg = msg.getData().getInt("EXPECTEDMESSAGE");
				onMessageTimeout(expectedMsg);
				break;
			// 그룹 응답
			case 205:
				// Each group ack lowers mGroupAcksWaiting. When it reaches zero, the next entry of
				// _LightingChangedBulbList, then of _LightingClearedBulbList, becomes the address
				// index + 1 + 32768. Example: entry 2 gives 32771.
				if (parentActivity.mGroupAcksWaiting > 0) {
					parentActivity.mGroupAcksWaiting--;
					if (parentActivity.mGroupAcksWaiting == 0) {
						if (_LightingChangedBulbIndex < _LightingChangedBulbList.size()) {
							mSendAddress = _LightingChangedBulbList
									.get(_LightingChangedBulbIndex).intValue()
									+ 1
									+ 32768;
							_LightingChangedBulbIndex++;
						} else if (_LightingChangedBulbIndex == _LightingChangedBulbList.size()) {
							Toast.makeText(mContext, "Bulb is updated..",
									Toast.LENGTH_SHORT).show();
							if (_LightingClearedBulbList.size() != 0) {
								if (_LightingClearedBulbIndex < _LightingClearedBulbList
										.size()) {
									mSendAddress = _LightingClearedBulbList
											.get(_LightingClearedBulbIndex).intValue()
											+ 1
											+ 32768;
									_LightingClearedBulbIndex++;
								} else if (_LightingClearedBulbIndex == _LightingClearedBulbList
										.size()) {
									mPopupWindowGeneralLoading.dismiss();
								}
							} else if (_LightingClearedBulbList.size() == 0) {
								mPopupWindowGeneralLoading.dismiss();
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * True when at least one lighting slot holds a value other than the default 100. It is
	 * recomputed in initWidget and onResume, and while it is false group sends are refused with a
	 * toast.
	 */
	private boolean mBoolisLightingExit = false;
	/**
	 * Main-thread handler that spaces the steps of a group send through mSendCommandDelayed.
	 */
	private Handler _handler = new Handler();
	/**
	 * Follow-up step of a group send, posted 200 ms after each sendGroupCommand. For a named group
	 * it sends every address of mGroupAddressList, then the whole list once more, and stops. For
	 * group 0 it sends to address 0 three times. At the end it hides the popup 300 ms later and
	 * saves any deferred palette value.
	 */
	private Runnable mSendCommandDelayed = new Runnable() {
		@Override
		public void run() {
			// mSendAddress tells which kind of group send is running: nonzero for a named group, 0
			// for group 0.
			if (mSendAddress != 0) {
				// Pass finished. Example with two addresses: send 1, send 2, the pass ends with
				// mCount 0; send 1, send 2, the pass ends with mCount 1; stop.
				if (_exceptGroup == mGroupAddressList.size()) {
					_exceptGroup = 0;
					if (mCount == 1) {
						mCount = 0;
						mCdTimerProgressDismissWhenEnd.start();
						mCdTimerProgressDismiss.cancel();

						// mSaveAfterGroupSend is set only by a palette release in group mode, so the new
						// value is stored once the whole group has been sent, not on touch.
						if (mSaveAfterGroupSend) {
							mCp.saveLightingValue(mGroupOrLighting, mGroupNum,
									true);
							updateUI(false);
							mSaveAfterGroupSend = false;
						}
					} else {
						// Starts the second pass from index 0, since _exceptGroup was just reset.
						sendGroupCommand(1);
						mCount++;
					}
				} else {
					// Pass not finished: sends the next address.
					sendGroupCommand(1);
				}
			} else if (mSendAddress == 0) {
				// Group 0: the first frame came from sendGroupCommand, two more follow here, and
				// the counter reaching 2 ends the send.
				if (_zeroGroup == 2) {
					mCdTimerProgressDismissWhenEnd.start();
					mCdTimerProgressDismiss.cancel();
					if (mSaveAfterGroupSend) {
						mCp.saveLightingValue(mGroupOrLighting, mGroupNum, true);
						updateUI(false);
						mSaveAfterGroupSend = false;
					}
					_zeroGroup = 0;
				} else if (_zeroGroup != 2) {
					_zeroGroup++;
					sendGroupCommand(1);
				}

			}
		}
	};

	private int mGroupWaitTime = 0;
	/**
	 * Number of group acks that MeshHandler's ack case still waits for before moving to the next
	 * bulb list entry.
	 */
	private int mGroupAcksWaiting = 0;
	int lightingCount = 0;

	/**
	 * Retry counter of SendCommandHandler, reset to 0 by StartorDestroy before each send.
	 */
	int retrySend = 0;
	/**
	 * True while mCdCallCCT is running, so the timer is cancelled only when it exists.
	 */
	boolean mBoolTimerOn = false;

	/**
	 * Ticks PhoneCallSendCommandHandler every 180 ms until the handler clears
	 * mBoolPhoneCallThreadOn. The constructor sets the flag before start, so the loop runs at
	 * least once.
	 */
	public class PhoneCallSendCommandThread extends Thread {
		public PhoneCallSendCommandThread() {
			mBoolPhoneCallThreadOn = true;
		}

		@Override
		public void run() {
			while (mBoolPhoneCallThreadOn) {

				try {
					mPhoneCallSendCommandHandler.sendEmptyMessage(0);
					Thread.sleep(180);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sends the incoming call frame to each lighting of mAlPhoneCallIndex in turn, one per tick.
	 * It then stops the thread and the call override and advances the round counter.
	 */
	private class PhoneCallSendCommandHandler extends Handler {
		public PhoneCallSendCommandHandler() {
		}

		@Override
		public void handleMessage(Message msg) {

			if (mPhoneCallCount < mPhoneCallSize) {

				// Lighting index to mesh address by adding one. That lighting's timer flag is
				// cleared, as with normal sends.
				mCSendAddress = mAlPhoneCallIndex.get(mPhoneCallCount) + 1;
				mLs.writetoBoolean(
						mV.getStringLightingTimer(mAlPhoneCallIndex
								.get(mPhoneCallCount)), false);
				mBtnOption[0].setVisibility(View.INVISIBLE);

				// The byte is INCOMECCT[2] plus the DIM entry of the current round, cast to a
				// byte, so every lighting in one pass gets the same value.
				mCPayload[1] = (byte) (INCOMECCT[2] + DIM[mAllLightingPhoneCallCount]);
				mPhoneCallCount++;

				mSendCommand = true;
			} else if (mPhoneCallCount == mPhoneCallSize) {
				mBoolPhoneCallThreadOn = false;
				mBoolPhoneCallThread = false;
				mPopupWindowGeneralLoading.dismiss();
				// Rounds wrap after 8, the length of DIM, so after the eighth pass the next tick
				// of mCdCallCCT starts again at entry 0.
				mAllLightingPhoneCallCount++;
				if (mAllLightingPhoneCallCount == 8) {
					mAllLightingPhoneCallCount = 0;
				}
			}
		}
	}

	/**
	 * Ticks SendCommandHandler every 180 ms until the handler clears mBoolThreadOn. The
	 * constructor sets the flag before start.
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

	/**
	 * Turns one change into three frames. Ticks 1 to 3 raise mSendCommand; tick 4 stops the
	 * thread, hides the popup and unlocks the power and tag buttons. With 180 ms ticks, the frames
	 * go out about 180 ms apart.
	 */
	private class SendCommandHandler extends Handler {
		public SendCommandHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (retrySend < 3) {
				mSendCommand = true;
				retrySend++;
			} else if (retrySend == 3) {
				mBoolThreadOn = false;
				mPopupWindowGeneralLoading.dismiss();
				mBoolPowerBTNClick = false;
				mTagClicked = false;
				// The tag listener disabled the tags so that only one tag send runs at a time.
				for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
					mBtnTag[i].setEnabled(true);
				}
			}
		}
	}

	int mPhoneCallCCT = 0;
	int mPhoneCallDim = 0;
	int mAllLightingPhoneCallCount = 0;
	/**
	 * Round tables for the incoming call effect. DIM is indexed by mAllLightingPhoneCallCount, and
	 * INCOMECCT by a fixed index in PhoneCallSendCommandHandler.
	 */
	byte[] CCT = new byte[] { 0x55, 0x65, 0x75, (byte) 0xC5, (byte) 0xD5, (byte) 0xC5, 0x75, 0x65 };
	byte[] DIM = new byte[] { 0x00, 10, 0x00, 10, 0x00, 10, 0x00, 10 };
	byte[] INCOMECCT = new byte[] { 0x50, 0x70, (byte) 0xD0 };

	/**
	 * Ticks SendShakeCommandHandler every 180 ms until that handler clears mBoolShakeThreadOn.
	 */
	public class SendShakeCommandThread extends Thread {
		public SendShakeCommandThread() {
			mBoolShakeThreadOn = true;
		}

		@Override
		public void run() {
			while (mBoolShakeThreadOn) {
				try {
					mSendShakeCommandHandler.sendEmptyMessage(0);
					Thread.sleep(180);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Walks mAlShakeLighting. For each lighting, two ticks raise mSendCommand with mSPayload,
	 * storing dimming 10 and clearing the timer, and a third tick moves on, so each lighting takes
	 * about 540 ms. With an empty list the first tick ends the effect.
	 */
	private class SendShakeCommandHandler extends Handler {
		public SendShakeCommandHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// All lightings done: clears the night override so transmitCallback returns to normal
			// frames, then redraws.
			if (lightingShakeCount == mAlShakeLighting.size()) {
				mBoolShakeThreadOn = false;
				mBoolShakeThread = false;
				mBoolOnShake = false;
				updateUI(false);
			} else if (retryShakeSend < 2) {
				mSPayload[0] = (byte) 0xA5;
				mSPayload[1] = 0x51;
				mSPayload[2] = 0x05;
				mSSendAdress = mAlShakeLighting.get(lightingShakeCount) + 1;
				mLs.writetoBoolean(
						mV.getStringLightingTimer(mAlShakeLighting
								.get(lightingShakeCount)), false);
				mLs.writetoInt(mV.getStringlightingDimming(mAlShakeLighting
						.get(lightingShakeCount)), 10);
				mBtnOption[0].setVisibility(View.INVISIBLE);

				mSendCommand = true;

				retryShakeSend++;
			} else if (retryShakeSend == 2) {
				retryShakeSend = 0;
				lightingShakeCount++;
			}
		}
	}

	/**
	 * State of the incoming call pass: position in mAlPhoneCallIndex, its payload and address, and
	 * the list size fixed when the pass starts.
	 */
	private int mPhoneCallCount = 0;
	private byte[] mCPayload = { (byte) 0xA5, 0x55, 0x05 };
	private boolean mBoolPhoneCallThread = false;
	private int mCSendAddress = 0;
	private int mPhoneCallSize = 0;

	/**
	 * Loop flags of the three sender threads; each handler clears its own flag to let its thread
	 * leave its loop.
	 */
	boolean mBoolThreadOn;
	boolean mBoolShakeThreadOn;
	boolean mBoolPhoneCallThreadOn;
	SendCommandThread mSendCommnadThread;
	SendCommandHandler mSendCommandHandler;
	SendShakeCommandThread mSendShakeCommnadThread;
	SendShakeCommandHandler mSendShakeCommandHandler;
	PhoneCallSendCommandHandler mPhoneCallSendCommandHandler;
	PhoneCallSendCommandThread mPhoneCallSendCommnadThread;
	private boolean mBoolInComingEventOn;

	/**
	 * Sends one frame straight through the static mService, outside the transmit loop and its
	 * retries. The int values are cut to bytes.
	 */
	public static void sendCommandFromOther(int value1, int value2, int value3,
			int sendAddress) {

		mService.getLightModel().setRgb((byte) value1, (byte) value2, (byte) value3, sendAddress);
	}

	/**
	 * Walked by the what-205 case in MeshHandler, using _LightingChangedBulbIndex and
	 * _LightingClearedBulbIndex.
	 */
	static ArrayList<Integer> _LightingChangedBulbList = new ArrayList<Integer>();
	static ArrayList<Integer> _LightingClearedBulbList = new ArrayList<Integer>();
	static ArrayList<Integer> asdas = new ArrayList<Integer>();
	static ArrayList<Integer> asdas2 = new ArrayList<Integer>();
	static int _LightingChangedBulbIndex = 1;
	static int _LightingClearedBulbIndex = 1;

	/**
	 * Set-up order matters. The timers must exist before initValue starts the connection timer.
	 * initValue sets mContext before enrollWidget's initWidget builds the stores with it.
	 * initWidget creates mV and mCg before onMakePopupGroup and initBackPallete use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_main_control);
		// 동작 초기값 설정
		Values.isRestart = false;
		Values.isResume = false;
		mMainControl = this;
		initTimer();
		initValue();
		// 위젯 등록
		enrollWidget();
		// Builds the group popup items for the stored groups.
		onMakePopupGroup();
		initBackPallete();

		// Must exist before the service callback posts its ten-second runnable on it.
		translateHandler1 = new Handler();

		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast,
				null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		imageview_bg = (ImageView) findViewById(R.id.imageview_bg);
		// Background image of the starting group 0.
		showGBG(mGroupNum);

		// The same receiver gets phone state changes and the night action broadcast; onDestroy
		// unregisters it.
		registerReceiver(MyReciever, new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		registerReceiver(MyReciever, new IntentFilter(
				"com.samsung.ha.led.samsung.NIGHT_ACTION"));

		// A row tap leaves the list and switches to single lighting mode for that row's lighting,
		// without sending.
		mLvLightingListView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position to lighting index, through the table filled by
				// showLightingListView.
				int _clickedLightingNumber = mMatchingLightingArrayLsist
						.get(position);
				mGroupOrLighting = _isLigthing;
				mLightingNum = _clickedLightingNumber;

				// 이전화면 버튼 설정
				mState = 0;
				// Back to the control view of the ViewFlipper; mState 0 lets the back key show the
				// exit dialog again.
				mViewFlipper.showPrevious();

				mBoolPowerBTNClick = false;
				for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
					mCl.onDeleteButton(mLlLighting[i]);
				}
				mCl.onChangeGravity(mLlLightingAll, 0);
				mCl.onDrawButton(mLlLighting[mLightingNum]);
				mGroupOrLighting = _isLigthing;
				updateUI(false);

			}
		}));

		// Power button of a list row: toggles that lighting between dimming 0 and 100, refreshes
		// its row, and sends it with the three-frame send.
		mLigtingAdaptor
				.setonPowerBtnClickListener(new ListViewLightingListAdaptor.PowerBtnClickListener() {

					@Override
					public void onPowerBtnClick(boolean mPowerBtnClick) {
						// The adapter stores the pressed row under LIGHTINGBTN, and the row is
						// mapped to a lighting index.
						int _lightingBtn = mLs.readtoInt("LIGHTINGBTN");
						int _lightingId = mMatchingLightingArrayLsist
								.get(_lightingBtn);

						mSendAddress = _lightingId;

						// Off turns on with payload temperature + 10, the same as 100 / 10 in
						// updateUI. On turns off with the temperature alone, matching 0 / 10.
						if (mLs.readtoInt(mV
								.getStringlightingDimming(_lightingId)) == 0) {
							mLs.writetoInt(
									mV.getStringlightingDimming(_lightingId),
									100);
							mPayload[1] = (byte) (mTemperature + 10);
						} else {
							mLs.writetoInt(
									mV.getStringlightingDimming(_lightingId),
									0);
							mPayload[1] = mTemperature;
						}
						// Group label of the row. It starts with the all-group name, then each
						// slot from 1 up that is not 100 adds the name of the group stored there,
						// separated by commas.
						String lightingGroup = String.format(
								mContext.getResources().getString(
										R.string.group_all)).toString();
						for (int j = 1; j < SharedData.GROUP_MAX_SIZE; j++) {
							if (mLs.readtoInt(mV.getStringLightingGroups(
									_lightingId, j)) != 100) {
								if (lightingGroup.equals("")) {
									lightingGroup = mLs
											.readtoString(mV
													.getStringGroupName(mLs
															.readtoInt(mV.getStringLightingGroups(
																	_lightingId,
																	j))));
								} else {
									lightingGroup = lightingGroup
											+ ","
											+ mLs.readtoString(mV
													.getStringGroupName(mLs
															.readtoInt(mV.getStringLightingGroups(
																	_lightingId,
																	j))));
								}
							}
						}
						// Labels longer than Values.TEXT_LENGHT are cut to that many characters
						// and end with an ellipsis.
						if (lightingGroup.length() > Values.TEXT_LENGHT) {

							char[] tempLightingGroup = new char[lightingGroup
									.length()];
							lightingGroup.getChars(0, lightingGroup.length() - 1,
									tempLightingGroup, 0);
							lightingGroup = "";
							for (int j = 0; j < Values.TEXT_LENGHT; j++) {
								lightingGroup = lightingGroup
										+ tempLightingGroup[j];
							}
							lightingGroup = lightingGroup + "...";
						}
						mLightingItem = new ListViewLightingListInformation(mLs
								.readtoString(mV
										.getStringLightingName(_lightingId)),
								ImageStore.getListLightingImage(mLs.readtoString(mV
										.getStringLightingImageType(_lightingId))),
								ImageStore.getListPower(mLs.readtoInt(mV
										.getStringlightingDimming(_lightingId))),
								lightingGroup);

						// Replaces only the pressed row, so the list keeps its order.
						mLightingArray.set(_lightingBtn, mLightingItem);
						mLigtingAdaptor.notifyDataSetChanged();

						mLightingNum = _lightingId;
						// mLightingNum + 1 and mSendAddress now both point at this lighting, so
						// transmitCallback reaches it in lighting mode and in group mode without a
						// tag.
						mSendAddress = _lightingId + 1;
						mLs.writetoBoolean(
								mV.getStringLightingTimer(_lightingId), false);
						mBtnOption[0].setVisibility(View.INVISIBLE);
						StartorDestroy(true);
					}
				});

		// Exit dialog yes: turns Bluetooth off, closes the dialog and goes to the home screen. The
		// activity is not finished here.
		mBtnPopupOK.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBtAdapter.disable();
				mPopupWindowSecurity.dismiss();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// Exit dialog no: closes the dialog and goes to the home screen, leaving Bluetooth on.
		mBtnPopupCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindowSecurity.dismiss();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// Binds the mesh service for the stored device address; the connection continues in
		// mServiceConnection.
		btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		// 블루투스 어댑터를 얻는다.
		mBtAdapter = btManager.getAdapter();
		mSwitchDevice = mBtAdapter.getRemoteDevice(mLs
				.readtoString("MACADDRESS"));

		if (mSwitchDevice != null) {
			bindIntent = new Intent(this, MeshService.class);
			bindService(bindIntent, mServiceConnection,
					Service.BIND_AUTO_CREATE);
		}

		// The night service starts only if at least one lighting has its night flag on, and only
		// once even when several do.
		sm = new ServiceCheckManager(getApplicationContext());
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoBoolean(mV.getStringLightingNight(i))) {
				sm.startNightService();
				break;
			}

		}

	}

	/***************************************************************************
	 * Update UI depending on mode and sending commands
	 **************************************************************************/
	public void updateUI(boolean _sendCommand) {
		// Redraws the screen for the current mode and, when _sendCommand is true, sends the shown
		// state. Group mode builds the strip and the average; lighting mode shows one lighting
		// with its option icons. The send builds mPayload[1] as dimming / 10 + temperature.
		deletePopup();
		if (mGroupOrLighting == _isGroup) {
			for (int i = 0; i < 3; i++) {
				mBtnOption[i].setVisibility(View.GONE);
			}

			// Stored group name, or else the default group label followed by the group number
			// counted from 1.
			mTvGroupName.setText(mLs.readtoString(mV.getStringGroupName(mGroupNum),
					NamingStore.getGroupName(Values.Group) + (mGroupNum + 1)));
			// Recomputes mDimmingAverage before the background brightness and power icon use it.
			makeGroupLightings();
			mCl.onchangeLayoutBright(mLlBackBright, mDimmingAverage);

			// An average of 0 shows the off icon; any other average shows the on icon.
			if (mDimmingAverage == 0) {
				mBtnAction
						.setBackgroundResource(R.drawable.device_actionbar_power_off);

			} else {
				mBtnAction
						.setBackgroundResource(R.drawable.device_actionbar_power_on);

			}
		} else if (mGroupOrLighting == _isLigthing) {
			// All option icons are hidden first, then shown one by one from the lighting's timer,
			// incoming and night flags.
			for (int i = 0; i < 3; i++) {
				mBtnOption[i].setVisibility(View.GONE);
			}
			if (mLs.readtoBoolean(mV.getStringLightingTimer(mLightingNum))) {
				mBtnOption[0].setVisibility(View.VISIBLE);
			}

			if (mLs.readtoBoolean(mV.getStringLightingIncoming(mLightingNum))) {
				mBtnOption[1].setVisibility(View.VISIBLE);
			}

			if (mLs.readtoBoolean(mV.getStringLightingNight(mLightingNum))) {
				mBtnOption[2].setVisibility(View.VISIBLE);
			}

			if (mLs.readtoBoolean(mV.getStringLightingTimer(mLightingNum))) {
				mBtnOption[0].setVisibility(View.VISIBLE);
			}

			// The background brightness follows this lighting's stored dimming.
			mCl.onchangeLayoutBright(mLlBackBright, mLs.readtoInt(mV
					.getStringlightingDimming(mLightingNum)));
			mTvGroupName.setText(mLs.readtoString(mV.getStringLightingName(
					mLightingNum), NamingStore.getDeviceName(mLs
					.readtoString(mV.getStringLightingImageType(mLightingNum),
							"Floor"))));
			mBtnAction
					.setBackgroundResource(R.drawable.device_actionbar_back);
			mBtnLighting[mLightingNum]
					.setBackgroundResource(ImageStore
							.getLightingImage(
									mLs.readtoString(mV
											.getStringLightingImageType(mLightingNum)),
									mLs.readtoInt(mV
											.getStringlightingDimming(mLightingNum))));

			mBtnTag[mLightingNum].setBackgroundResource(ImageStore
					.getTagImage(mLs.readtoInt(mV
							.getStringlightingDimming(mLightingNum))));


			mTvLighting[mLightingNum].setText(mLs.readtoString(mV
					.getStringLightingName(mLightingNum),
					NamingStore.getDeviceName(mLs.readtoString(mV
							.getStringLightingImageType(mLightingNum),
							"Floor"))));

		}
		// Payload example with a temperature payload of 80: a group average of 55 gives 5 + 80 =
		// 85, and a dimming of 100 gives 90.
		if (_sendCommand) {
			mTemperature = mCp.getTemperaturePayload();
			if (mGroupOrLighting == _isGroup) {
				if (!mTagClicked) {
					mPayload[1] = (byte) (mDimmingAverage
							/ 10 + mTemperature);
					// Group without a tag: walks every address of the group through
					// sendGroupCommand.
					mSendCommandGroup(true);
				} else if (mTagClicked) {
					// Tag pressed: the payload uses that lighting's dimming and goes out with the
					// three-frame send.
					mPayload[1] = (byte) (mLs.readtoInt(mV
							.getStringlightingDimming(mLightingTagNum))
							/ 10 + mTemperature);
					StartorDestroy(true);
				}
			} else if (mGroupOrLighting == _isLigthing) {
				mPayload[1] = (byte) (mLs.readtoInt(mV
						.getStringlightingDimming(mLightingNum))
						/ 10 + mTemperature);
				StartorDestroy(true);
			}

		}
	}

	/**
	 * Handles the action bar, the arrows and the setting button. The lighting, tag, palette and
	 * group views have their own listeners set in initWidget.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back from the lighting list to the control view, in group mode.
		case R.id.btn_action_back:
			mGroupOrLighting = _isGroup;
			updateUI(false);
			mState = 0;
			mViewFlipper.showPrevious();
			mBoolPowerBTNClick = false;
			break;
		case R.id.ll_actionbutton:
		case R.id.btn_actionbar_power:
			// In group mode the power button toggles the whole group; in lighting mode it only
			// returns to group mode without sending.
			if (mGroupOrLighting == _isGroup) {
				// Ignored while a group send is still running.
				if (!mBoolPowerBTNClick) {
					int _value;
					// An average of 0 turns every lighting of the group on at 100; any other
					// average turns them all off.
					if (mDimmingAverage == 0) {
						_value = 100;
					} else {
						_value = 0;
					}
					// A lighting is written when any of its group slots holds mGroupNum.
					for (int _lightingNum = 0; _lightingNum < SharedData.LIGHTING_MAX_SIZE; _lightingNum++) {
						for (int _groupNum = 0; _groupNum < SharedData.GROUP_MAX_SIZE; _groupNum++) {
							if (mLs.readtoInt(mV.getStringLightingGroups(
									_lightingNum, _groupNum)) == mGroupNum) {
								mLs.writetoInt(
										mV.getStringlightingDimming(_lightingNum),
										_value);
							}
						}
					}
					// Sends only when some lighting exists; otherwise it shows the no-lighting
					// toast for 3 seconds.
					if (mBoolisLightingExit) {
						updateUI(true);
					} else if (!mBoolisLightingExit) {
						makePopupToast(
								getString(R.string.mainControl_nolighting),
								3000);
					}
				}
			} else if (mGroupOrLighting == _isLigthing) {
				mGroupOrLighting = _isGroup;
				updateUI(false);

			}
			break;

		// 그룹 선택 팝업 버튼
		case R.id.btn_actionbar_mode:
			mLlActionBarMore.setVisibility(View.INVISIBLE);

			// Toggle: rebuilds and shows the group popup, or hides it when it is already shown.
			if (mPopupGroup.isShowing() == false) {
				onMakePopupGroup();
				// The y offset is 48 dp of action bar plus the status bar height, times the
				// density. Example: at density 1.5 with height 38, 72 + 57 = 129 px.
				mPopupGroup.showAtLocation(mPopGroup, Gravity.NO_GRAVITY,
						0,
						(int) (48.0F * Values.DPI_TO_PX + Values.DPI_TO_PX
								* statusBarHeight));

			} else {

				mPopupGroup.dismiss();
			}
			break;

		case R.id.btn_actionbar_more:
			mPopupGroup.dismiss();
			if (mLlActionBarMore.getVisibility() == View.INVISIBLE) {

				mLlActionBarMore.setVisibility(View.VISIBLE);
			} else {
				mLlActionBarMore.setVisibility(View.INVISIBLE);
				mPopupGroup.dismiss();
			}
			break;

		// 램프 왼쪽 버튼
		case R.id.btn_lamp_left:
			// Steps only when more than 4 lightings are shown, and each step is 82 dp. Example:
			// step 2 at density 2.0 scrolls to 328 px.
			if (mSizeOfLighting > 4) {
				if (mSizeOfLightingIndex > 0) {
					mSizeOfLightingIndex--;
				}
			}

			mHsLighting
					.smoothScrollTo(
							(int) (mSizeOfLightingIndex
									* 82 * Values.DPI_TO_PX),
							0);
			break;

		// 램프 오른쪽 버튼
		case R.id.btn_lamp_right:
			// Same step size as the left arrow, one step to the right.
			if (mSizeOfLighting > 4) {
				if (mSizeOfLightingIndex < mSizeOfLighting + 1) {
					mSizeOfLightingIndex++;
				}
			}

			mHsLighting
					.smoothScrollTo(
							(int) (mSizeOfLightingIndex
									* 82 * Values.DPI_TO_PX),
							0);
			break;

		// Opens the settings screen for the current group or lighting, passing its index.
		case R.id.btn_lamp_setting:
			if (mGroupOrLighting == _isGroup) {
				Intent i = new Intent(this, GroupSetting_Activity.class);
				i.putExtra("group_id", mGroupNum);
				startActivity(i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else if (mGroupOrLighting == _isLigthing) {
				mBoolLightingSetting = true;
				Intent i = new Intent(this, LightingSetting_Activity.class);
				i.putExtra("lighting_id", mLightingNum);
				startActivity(i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			break;
		}
	}

	/**
	 * Reads the screen density into Values.DPI_TO_PX, creates the helper objects on mContext,
	 * writes the names and icons of groups 0 to 4, and attaches listeners. It runs at the end of
	 * enrollWidget, so every view it touches is already bound.
	 */
	public void initWidget() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		Values.DPI_TO_PX = outMetrics.density;

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Densities other than low, medium and high use the medium height.
		switch (outMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			break;

		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
			break;
		default:
			statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			break;
		}

		mCl = new ControlLayout();
		mLs = new LibrarySave(mContext);
		mNs = new NamingStore(mContext);
		mCg = new ControlGroups(mContext);
		mV = new Values();
		mCp = new ControlPallete(mContext);
		mLs.writetoBoolean("OPTION", false);

		// The icons and names of groups 0 to 4 are rewritten on every start, from the fixed values
		// and string resources.
		mLs.writetoString(mV.getStringGroupIcon(0), Values.All);
		mLs.writetoString(mV.getStringGroupIcon(1), Values.Livingroom);
		mLs.writetoString(mV.getStringGroupIcon(2), Values.Bedroom);
		mLs.writetoString(mV.getStringGroupIcon(3), Values.Kitchen);
		mLs.writetoString(mV.getStringGroupIcon(4), Values.Bathroom);

		mLs.writetoString(mV.getStringGroupName(0), getString(R.string.group_all));
		mLs.writetoString(mV.getStringGroupName(1),
				getString(R.string.group_livingroom));
		mLs.writetoString(mV.getStringGroupName(2),
				getString(R.string.group_bedroom));
		mLs.writetoString(mV.getStringGroupName(3),
				getString(R.string.group_kitchen));
		mLs.writetoString(mV.getStringGroupName(4),
				getString(R.string.group_bathroom));

		mBoolisLightingExit = false;
		// Slots still at the default 100 hold no lighting; one filled slot is enough to allow
		// sends.
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoInt(mV.getStringLightingLighting(i),
					100) != 100) {
				mBoolisLightingExit = true;
				break;
			}
		}

		// All lighting buttons start hidden; makeGroupLightings and the lighting listener draw the
		// ones to show.
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			mBtnLighting[i].setOnClickListener(_lightingListener);
			mBtnTag[i].setOnClickListener(_lightingTagListener);
			mCl.onDeleteButton(mLlLighting[i]);
		}

		// The icon and label of each group item share one listener, which resolves the item from
		// either view.
		for (int i = 0; i < 18; i++) {
			mBtnGroup[i].setOnTouchListener(_groupListener);
			mTvGroup[i].setOnTouchListener(_groupListener);
		}
		mBtnPalette.setOnTouchListener(_palleteListener);
		mLlAction.setOnClickListener(this);
		mBtnAction.setOnClickListener(this);

		mBtnLeftArrow.setOnClickListener(this);
		mBtnRightArrow.setOnClickListener(this);

		mBtnActionBarGroup.setOnClickListener(this);
		mBtnActionBarMore.setOnClickListener(this);

		mBtnSetting.setOnClickListener(this);

		mIBActionBackLightingList.setOnClickListener(this);
		mBtnOptiongSettings.setOnClickListener(_onActionOptionListener);
		mBtnOptionLightingList.setOnClickListener(_onActionOptionListener);
		mBtnOptionBulbList.setOnClickListener(_onActionOptionListener);
		mBtnOptionMode.setOnClickListener(_onActionOptionListener);
		mBtnOptionOptions.setOnClickListener(_onActionOptionListener);

		// 리컨넥터 초기화
		mLs.writetoBoolean("RE", false);
	}

	/**
	 * Binds all views, including the group popup and the exit dialog inflated here, and then calls
	 * initWidget to attach the listeners.
	 */
	public void enrollWidget() {
		mBtnTag[0] = (Button) findViewById(R.id.btn_tag1);
		mBtnTag[1] = (Button) findViewById(R.id.btn_tag2);
		mBtnTag[2] = (Button) findViewById(R.id.btn_tag3);
		mBtnTag[3] = (Button) findViewById(R.id.btn_tag4);
		mBtnTag[4] = (Button) findViewById(R.id.btn_tag5);
		mBtnTag[5] = (Button) findViewById(R.id.btn_tag6);
		mBtnTag[6] = (Button) findViewById(R.id.btn_tag7);
		mBtnTag[7] = (Button) findViewById(R.id.btn_tag8);
		mBtnTag[8] = (Button) findViewById(R.id.btn_tag9);
		mBtnTag[9] = (Button) findViewById(R.id.btn_tag10);
		mBtnTag[10] = (Button) findViewById(R.id.btn_tag11);
		mBtnTag[11] = (Button) findViewById(R.id.btn_tag12);
		mBtnTag[12] = (Button) findViewById(R.id.btn_tag13);
		mBtnTag[13] = (Button) findViewById(R.id.btn_tag14);
		mBtnTag[14] = (Button) findViewById(R.id.btn_tag15);
		mBtnTag[15] = (Button) findViewById(R.id.btn_tag16);

		mBtnLighting[0] = (Button) findViewById(R.id.btn_lighting1);
		mBtnLighting[1] = (Button) findViewById(R.id.btn_lighting2);
		mBtnLighting[2] = (Button) findViewById(R.id.btn_lighting3);
		mBtnLighting[3] = (Button) findViewById(R.id.btn_lighting4);
		mBtnLighting[4] = (Button) findViewById(R.id.btn_lighting5);
		mBtnLighting[5] = (Button) findViewById(R.id.btn_lighting6);
		mBtnLighting[6] = (Button) findViewById(R.id.btn_lighting7);
		mBtnLighting[7] = (Button) findViewById(R.id.btn_lighting8);
		mBtnLighting[8] = (Button) findViewById(R.id.btn_lighting9);
		mBtnLighting[9] = (Button) findViewById(R.id.btn_lighting10);
		mBtnLighting[10] = (Button) findViewById(R.id.btn_lighting11);
		mBtnLighting[11] = (Button) findViewById(R.id.btn_lighting12);
		mBtnLighting[12] = (Button) findViewById(R.id.btn_lighting13);
		mBtnLighting[13] = (Button) findViewById(R.id.btn_lighting14);
		mBtnLighting[14] = (Button) findViewById(R.id.btn_lighting15);
		mBtnLighting[15] = (Button) findViewById(R.id.btn_lighting16);

		mTvLighting[0] = (TextView) findViewById(R.id.tv_lighting1);
		mTvLighting[1] = (TextView) findViewById(R.id.tv_lighting2);
		mTvLighting[2] = (TextView) findViewById(R.id.tv_lighting3);
		mTvLighting[3] = (TextView) findViewById(R.id.tv_lighting4);
		mTvLighting[4] = (TextView) findViewById(R.id.tv_lighting5);
		mTvLighting[5] = (TextView) findViewById(R.id.tv_lighting6);
		mTvLighting[6] = (TextView) findViewById(R.id.tv_lighting7);
		mTvLighting[7] = (TextView) findViewById(R.id.tv_lighting8);
		mTvLighting[8] = (TextView) findViewById(R.id.tv_lighting9);
		mTvLighting[9] = (TextView) findViewById(R.id.tv_lighting10);
		mTvLighting[10] = (TextView) findViewById(R.id.tv_lighting11);
		mTvLighting[11] = (TextView) findViewById(R.id.tv_lighting12);
		mTvLighting[12] = (TextView) findViewById(R.id.tv_lighting13);
		mTvLighting[13] = (TextView) findViewById(R.id.tv_lighting14);
		mTvLighting[14] = (TextView) findViewById(R.id.tv_lighting15);
		mTvLighting[15] = (TextView) findViewById(R.id.tv_lighting16);
		// Names may wrap onto a second line under the lighting button.
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			mTvLighting[i].setMaxLines(2);
		}

		mLlLighting[0] = (LinearLayout) findViewById(R.id.ll_lighting1);
		mLlLighting[1] = (LinearLayout) findViewById(R.id.ll_lighting2);
		mLlLighting[2] = (LinearLayout) findViewById(R.id.ll_lighting3);
		mLlLighting[3] = (LinearLayout) findViewById(R.id.ll_lighting4);
		mLlLighting[4] = (LinearLayout) findViewById(R.id.ll_lighting5);
		mLlLighting[5] = (LinearLayout) findViewById(R.id.ll_lighting6);
		mLlLighting[6] = (LinearLayout) findViewById(R.id.ll_lighting7);
		mLlLighting[7] = (LinearLayout) findViewById(R.id.ll_lighting8);
		mLlLighting[8] = (LinearLayout) findViewById(R.id.ll_lighting9);
		mLlLighting[9] = (LinearLayout) findViewById(R.id.ll_lighting10);
		mLlLighting[10] = (LinearLayout) findViewById(R.id.ll_lighting11);
		mLlLighting[11] = (LinearLayout) findViewById(R.id.ll_lighting12);
		mLlLighting[12] = (LinearLayout) findViewById(R.id.ll_lighting13);
		mLlLighting[13] = (LinearLayout) findViewById(R.id.ll_lighting14);
		mLlLighting[14] = (LinearLayout) findViewById(R.id.ll_lighting15);
		mLlLighting[15] = (LinearLayout) findViewById(R.id.ll_lighting16);
		mLlLightingAll = (LinearLayout) findViewById(R.id.ll_lightingall);
		mLlAction = (LinearLayout) findViewById(R.id.ll_actionbutton);
		mBtnAction = (Button) findViewById(R.id.btn_actionbar_power);

		mBtnActionBarMore = (Button) findViewById(R.id.btn_actionbar_more);
		mTvGroupName = (TextView) findViewById(R.id.tv_subject);

		mBtnLeftArrow = (Button) findViewById(R.id.btn_lamp_left);
		mBtnRightArrow = (Button) findViewById(R.id.btn_lamp_right);

		mHsLighting = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		mHsLighting
				.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		mLlBackBright = (LinearLayout) findViewById(R.id.ll_backbright);

		mBtnActionBarGroup = (Button) findViewById(R.id.btn_actionbar_mode);

		mFlPallete = (FrameLayout) findViewById(R.id.fl_pallete);
		mBtnPixelView = (Button) findViewById(R.id.btn_pixel_view);
		mBtnPalette = (Button) findViewById(R.id.btn_pallete);
		mBtnSetting = (Button) findViewById(R.id.btn_lamp_setting);

		// The group popup holds 18 items; onMakePopupGroup sets how many of them are shown.
		mPopGroup = getLayoutInflater().inflate(R.layout.s_popup_group_list,
				null);
		mPopupGroup = new PopupWindow(mPopGroup, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBtnGroup[0] = (Button) mPopGroup.findViewById(R.id.btn_group0);
		mBtnGroup[1] = (Button) mPopGroup.findViewById(R.id.btn_group1);
		mBtnGroup[2] = (Button) mPopGroup.findViewById(R.id.btn_group2);
		mBtnGroup[3] = (Button) mPopGroup.findViewById(R.id.btn_group3);
		mBtnGroup[4] = (Button) mPopGroup.findViewById(R.id.btn_group4);
		mBtnGroup[5] = (Button) mPopGroup.findViewById(R.id.btn_group5);
		mBtnGroup[6] = (Button) mPopGroup.findViewById(R.id.btn_group6);
		mBtnGroup[7] = (Button) mPopGroup.findViewById(R.id.btn_group7);
		mBtnGroup[8] = (Button) mPopGroup.findViewById(R.id.btn_group8);
		mBtnGroup[9] = (Button) mPopGroup.findViewById(R.id.btn_group9);
		mBtnGroup[10] = (Button) mPopGroup.findViewById(R.id.btn_group10);
		mBtnGroup[11] = (Button) mPopGroup.findViewById(R.id.btn_group11);
		mBtnGroup[12] = (Button) mPopGroup.findViewById(R.id.btn_group12);
		mBtnGroup[13] = (Button) mPopGroup.findViewById(R.id.btn_group13);
		mBtnGroup[14] = (Button) mPopGroup.findViewById(R.id.btn_group14);
		mBtnGroup[15] = (Button) mPopGroup.findViewById(R.id.btn_group15);
		mBtnGroup[16] = (Button) mPopGroup.findViewById(R.id.btn_group16);
		mBtnGroup[17] = (Button) mPopGroup.findViewById(R.id.btn_group17);

		mTvGroup[0] = (Button) mPopGroup.findViewById(R.id.tv_group0);
		mTvGroup[1] = (Button) mPopGroup.findViewById(R.id.tv_group1);
		mTvGroup[2] = (Button) mPopGroup.findViewById(R.id.tv_group2);
		mTvGroup[3] = (Button) mPopGroup.findViewById(R.id.tv_group3);
		mTvGroup[4] = (Button) mPopGroup.findViewById(R.id.tv_group4);
		mTvGroup[5] = (Button) mPopGroup.findViewById(R.id.tv_group5);
		mTvGroup[6] = (Button) mPopGroup.findViewById(R.id.tv_group6);
		mTvGroup[7] = (Button) mPopGroup.findViewById(R.id.tv_group7);
		mTvGroup[8] = (Button) mPopGroup.findViewById(R.id.tv_group8);
		mTvGroup[9] = (Button) mPopGroup.findViewById(R.id.tv_group9);
		mTvGroup[10] = (Button) mPopGroup.findViewById(R.id.tv_group10);
		mTvGroup[11] = (Button) mPopGroup.findViewById(R.id.tv_group11);
		mTvGroup[12] = (Button) mPopGroup.findViewById(R.id.tv_group12);
		mTvGroup[13] = (Button) mPopGroup.findViewById(R.id.tv_group13);
		mTvGroup[14] = (Button) mPopGroup.findViewById(R.id.tv_group14);
		mTvGroup[15] = (Button) mPopGroup.findViewById(R.id.tv_group15);
		mTvGroup[16] = (Button) mPopGroup.findViewById(R.id.tv_group16);
		mTvGroup[17] = (Button) mPopGroup.findViewById(R.id.tv_group17);

		mFlGroup[0] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group0);
		mFlGroup[1] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group1);
		mFlGroup[2] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group2);
		mFlGroup[3] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group3);
		mFlGroup[4] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group4);
		mFlGroup[5] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group5);
		mFlGroup[6] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group6);
		mFlGroup[7] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group7);
		mFlGroup[8] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group8);
		mFlGroup[9] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group9);
		mFlGroup[10] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group10);
		mFlGroup[11] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group11);
		mFlGroup[12] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group12);
		mFlGroup[13] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group13);
		mFlGroup[14] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group14);
		mFlGroup[15] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group15);
		mFlGroup[16] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group16);
		mFlGroup[17] = (FrameLayout) mPopGroup.findViewById(R.id.fl_group17);

		mLlGroupLenght = (LinearLayout) mPopGroup
				.findViewById(R.id.ll_popupheight);
		mSvGroupPopup = (ScrollView) mPopGroup
				.findViewById(R.id.scrollView1);
		mSvGroupPopup.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mBtnOption[0] = (Button) findViewById(R.id.btn_option_timer);
		mBtnOption[1] = (Button) findViewById(R.id.btn_option_income);
		mBtnOption[2] = (Button) findViewById(R.id.btn_option_night);
		mTvDimming = (TextView) findViewById(R.id.tv_dimming);
		mTvTemperature = (TextView) findViewById(R.id.tv_temperature);
		mBtnOptionMode = (Button) findViewById(R.id.btn_option_mode);
		mBtnOptionBulbList = (Button) findViewById(R.id.btn_option_bulb_list);
		mBtnOptionLightingList = (Button) findViewById(R.id.btn_option_lightinglist);
		mBtnOptionOptions = (Button) findViewById(R.id.btn_option_options);
		mBtnOptiongSettings = (Button) findViewById(R.id.btn_option_settings);
		mIBActionBackLightingList = (ImageButton) findViewById(R.id.btn_action_back);
		mTvActionSubjectLightingList = (TextView) findViewById(R.id.text_action_title);


		mLightingArray = new ArrayList<ListViewLightingListInformation>();
		mViewFlipper = (ViewFlipper) findViewById(R.id.vf_maincontrol);
		mLvLightingListView = (ListView) findViewById(R.id.lv_lightinglist_lightinglist);
		// The adapter shares mLightingArray, so showLightingListView fills the list by changing
		// that array and calling notifyDataSetChanged.
		mLigtingAdaptor = new ListViewLightingListAdaptor(this,
				R.layout.s_listview_lightinglist_row, mLightingArray);

		mLlActionBarMore = (LinearLayout) findViewById(R.id.ll_actionbar_more);
		mLlActionBarMore.setVisibility(View.INVISIBLE);

		mLvLightingListView.setAdapter(mLigtingAdaptor);

		// Exit confirmation dialog, shown by the back key in the control view.
		mPopupViewSecurity = getLayoutInflater().inflate(
				R.layout.s_popup_factory_reset, null);
		mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTvPopupText = (TextView) mPopupViewSecurity
				.findViewById(R.id.tv_popup_factoryreset_text);
		mTvPopupTitle = (TextView) mPopupViewSecurity
				.findViewById(R.id.tv_popup_factoryreset_title);
		mBtnPopupOK = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel = (Button) mPopupViewSecurity
				.findViewById(R.id.btn_popup_cancel);

		mTvPopupTitle.setText(R.string.main_exit_title);
		mTvPopupText.setText(R.string.main_exit_text);
		mBtnPopupOK.setText(R.string.main_exit_yes);
		mBtnPopupCancel.setText(R.string.main_exit_no);
		initWidget();

	}

	/**
	 * Adds one lighting to the group strip. Its dimming goes into the running sum in
	 * mDimmingAverage, and mSizeOfLighting counts it; makeGroupLightings divides afterwards.
	 */
	public void onMakeLighting(int _itemNumber) {
		mDimmingAverage += mLs.readtoInt(mV.getStringlightingDimming(_itemNumber));
		mSizeOfLighting++;

		mTvLighting[_itemNumber].setText(mLs.readtoString(mV
				.getStringLightingName(_itemNumber), NamingStore
				.getDeviceName(mLs.readtoString(mV
						.getStringLightingImageType(_itemNumber),
						"Floor"))));
		mBtnLighting[_itemNumber]
				.setBackgroundResource(ImageStore
						.getLightingImage(
								mLs.readtoString(mV
										.getStringLightingImageType(_itemNumber)),
								mLs.readtoInt(mV
										.getStringlightingDimming(_itemNumber))));

		mCl.onDrawButton(mLlLighting[_itemNumber]);
		mBtnTag[_itemNumber].setBackgroundResource(ImageStore
				.getTagImage(mLs.readtoInt(mV
						.getStringlightingDimming(_itemNumber))));

	}

	/**
	 * Rebuilds the group strip for mGroupNum and turns the dimming sum into an integer average.
	 * Example: dimmings 100, 50 and 0 give 150 / 3 = 50. With no lightings the average stays 0 and
	 * no division happens.
	 */
	public void makeGroupLightings() {
		mSizeOfLighting = 0;
		mDimmingAverage = 0;

		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			mCl.onDeleteButton(mLlLighting[i]);
		}
		// 조명 그룹 비교
		for (int _lightingNum = 0; _lightingNum < SharedData.LIGHTING_MAX_SIZE; _lightingNum++) {
			for (int i = 0; i < SharedData.GROUP_MAX_SIZE; i++) {
				// Unset slots read as the default 100.
				if (mLs.readtoInt(
						mV.getStringLightingGroups(_lightingNum, i),
						100) == mGroupNum) {
					onMakeLighting(_lightingNum);
				}
			}
		}

		// Integer division; example: dimmings 100 and 55 give 155 / 2 = 77.
		if (mSizeOfLighting != 0) {
			mDimmingAverage /= mSizeOfLighting;
		}

		// Fewer than 4 buttons use gravity mode 0; otherwise mode 1.
		if (mSizeOfLighting < 4) {
			mCl.onChangeGravity(mLlLightingAll, 0);
		} else {
			mCl.onChangeGravity(mLlLightingAll, 1);
		}

	}

	/**
	 * Shows one popup item per stored group plus one more, and loads their images.
	 */
	public void onMakePopupGroup() {
		_tempGroupSize = mCg.getGroupsSize() + 1;
		mCl.onDrawGroupPop(mLlGroupLenght, _tempGroupSize);
		mCg.setGroupsImage(mBtnGroup, mTvGroup);
	}

	/**
	 * Resets flags and counters to the group-0 start state, creates the loading popup and starts
	 * the ten-second connection timer. initTimer must have run first.
	 */
	public void initValue() {
		mBoolInComingEventOn = false;
		mBoolControled = false;
		mBoolThisActivity = false;
		mBoolTimerOn = false;
		mBoolPhoneCallThread = false;
		mState = 0;
		mBoolThreadOn = false;
		lightingCount = 0;
		retrySend = 0;

		mPopupViewGeneralLoading = getLayoutInflater().inflate(
				R.layout.s_popup_general_loading, null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading
				.findViewById(R.id.tv_popup_general_text);
		boolmServiceBind = false;
		mTouchEventCancel = false;
		mBoolPowerBTNClick = false;
		mConnect = false;
		mProgress = new ProgressDialog(this);
		// Only the connected message cancels this timer; if it runs out, goMain replaces this
		// screen.
		mCdTimerConnection.start();
		// Static, so static helpers such as onMessageTimeout can show toasts with it.
		mContext = getBaseContext();
		// 그룹
		mGroupNum = 0;
		mLightingNum = 0;
		mLightingTagNum = 0;
		mGroupOrLighting = _isGroup;
		// 현재 조명 사이즈
		mSizeOfLighting = 0;
		// 현재 조명 위치
		mSizeOfLightingIndex = 0;
		// 밝기 평균
		mDimmingAverage = 0;
		_tempGroup = 0;
		statusBarHeight = 0;

		// 배경 이미지 최대 X 최대 Y
		mBackgroundX = 0;
		mBackgroundY = 0;

		// 파렛트 X,Y 값
		_getX = 0;
		_getY = 0;
		mCount = 0;
		mGroupOrLighting = _isGroup;

		mGroupNum = 0;
		// Temperature는 그룹,조명 통합
		mTemperature = 80;

		// Address 0 until a group or lighting is chosen.
		mSendAddress = 0;
		_exceptGroup = 0;
		_zeroGroup = 0;
		mBoolON = false;

		// 조명 태그를 클릭했을때
		mTagClicked = false;

		mBoolLightingSetting = false;

	}

	/**
	 * Creates three one-shot timers; each tick interval equals the duration, so only onFinish does
	 * work.
	 */
	public void initTimer() {
		// Hides the loading popup 300 ms after a group send ends and unlocks the power button.
		mCdTimerProgressDismissWhenEnd = new CountDownTimer(300, 300) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				mPopupWindowGeneralLoading.dismiss();
				mBoolPowerBTNClick = false;
			}
		};

		// Connection watchdog: after 10 s without a connected message, the app goes back to
		// ActivityMain.
		mCdTimerConnection = new CountDownTimer(10000, 10000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				mPopupWindowGeneralLoading.dismiss();
				goMain();
			}
		};

		// Upper bound on the loading popup during a group send. Each sendGroupCommand restarts it,
		// and mSendCommandDelayed cancels it when the send completes.
		mCdTimerProgressDismiss = new CountDownTimer(5000, 5000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				mPopupWindowGeneralLoading.dismiss();
			}
		};
	}

	/**
	 * Sizes the palette button to the palette background minus a 15 dp strip at the bottom, and
	 * stores the grid cell size in Values.
	 */
	public void initBackPallete() {
		_background = mFlPallete.getBackground();
		// The background must be a BitmapDrawable, since pixels are read from it on touch.
		PalleteImage = ((BitmapDrawable) _background).getBitmap();
		mBackgroundX = _background.getIntrinsicWidth();
		mBackgroundY = (int) (_background.getIntrinsicHeight() - (15.0F * Values.DPI_TO_PX));
		mBtnPalette.setWidth(mBackgroundX);
		mBtnPalette.setHeight(mBackgroundY);
		// Five columns and eleven rows. Example: a 300 by 550 px area gives cells of 60 by 50 px.
		mV.setWidthDivX(mBackgroundX / 5);
		mV.setHeightDivY(mBackgroundY / 11);

	}

	/**
	 * Lists the mesh address of every lighting that has mGroupNum in any group slot. It is called
	 * on resume and when a group is picked.
	 */
	public void makeGroupAddress() {
		// Group 0 is sent to address 0, so its list is not rebuilt.
		if (mGroupNum != 0) {
			mGroupAddressList.clear();
			for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
				for (int j = 0; j < SharedData.GROUP_MAX_SIZE; j++) {
					if (mLs.readtoInt(
							mV.getStringLightingGroups(i, j)) == mGroupNum) {
						// Index i becomes address i + 1.
						mGroupAddressList.add(i + 1);
					}
				}
			}
		}

	}

	/**
	 * Sends the next step of a group send and schedules mSendCommandDelayed. For group 0 it sends
	 * to address 0 after clearing every lighting's timer flag. For another group it sends to the
	 * address at _exceptGroup and clears that lighting's timer. For a named group with an empty
	 * list, nothing is sent and no follow-up is posted.
	 */
	public void sendGroupCommand(int _allorNot) {

		if (mGroupNum == 0) {
			makeGeneralPopup("Send..");
			mCdTimerProgressDismiss.start();

			// Group 0 is sent to address 0 rather than to each lighting.
			mSendAddress = 0;

			for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
				mLs.writetoBoolean(mV.getStringLightingTimer(i), false);
				mBtnOption[0].setVisibility(View.INVISIBLE);
			}

			mSendCommand = true;
			// The follow-up repeats the address-0 frame until _zeroGroup reaches 2.
			_handler.postDelayed(mSendCommandDelayed,
					TRANSMIT_PREIOD_MS_ZERO_GROUP);

		} else if (mGroupAddressList.size() != 0) {
			makeGeneralPopup("Send..");
			mCdTimerProgressDismiss.start();

			mSendAddress = mGroupAddressList.get(_exceptGroup);
			// Address back to index for the timer key by subtracting one; example: address 5 is
			// lighting 4.
			mLs.writetoBoolean(
					mV.getStringLightingTimer(mGroupAddressList.get(_exceptGroup) - 1),
					false);
			mBtnOption[0].setVisibility(View.INVISIBLE);
			mSendCommand = false;

			mSendCommand = true;
			// Advanced after the send, so mSendCommandDelayed can compare it with the list size.
			_exceptGroup++;
			_handler.postDelayed(mSendCommandDelayed,
					TRANSMIT_PREIOD_MS_EXCEPT_GROUP);

		}
	}

	/**
	 * Starts a group send from the first address with both pass counters cleared.
	 */
	public void mSendCommandGroup(boolean _Send) {
		_exceptGroup = 0;
		_zeroGroup = 0;
		sendGroupCommand(1);
		mSendGroup = true;

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Re-checks lightings, groups and bulbs before redrawing, since they are read back from the
	 * stored settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mBoolisLightingExit = false;
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoInt(mV.getStringLightingLighting(i),
					100) != 100) {
				mBoolisLightingExit = true;
				break;
			}
		}
		// A group whose slot reads the default 100 no longer exists, so the screen falls back to
		// group 0.
		if (mLs.readtoInt(mV.getStringGroupGroup(mGroupNum),
				100) == 100) {
			mGroupNum = 0;

		}

		// Counts the bulbs assigned to mLightingNum; a lighting with none moves the screen from
		// lighting mode to group mode.
		int _bulbsize = 0;
		for (int i = 0; i < SharedData.BULB_MAX_SIZE; i++) {
			if (mLs.readtoInt(
					mV.getStringBulbLighting(i)) == mLightingNum) {
				_bulbsize++;

			}
		}
		if (_bulbsize == 0) {
			if (mGroupOrLighting == _isLigthing) {
				mGroupOrLighting = _isGroup;
			}
		}

		// The UI is redrawn only after the mesh link has been up once.
		if (mBoolON) {
			updateUI(false);
		}
		// The group items and addresses are rebuilt from the stored groups.
		onMakePopupGroup();
		makeGroupAddress();

		showGBG(mGroupNum);

	}

	/**
	 * Hides the popup, drops the pending finish runnable and stores the reconnect state. It then
	 * stops the timers and the transmit loop, unbinds the service, unregisters the receiver and
	 * stops the night service.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mPopupWindowGeneralLoading.isShowing()) {
			mPopupWindowGeneralLoading.dismiss();
		}
		translateHandler1.removeMessages(0);

		Values.RECONNECT = true;
		if (mConnect) {
			Values.RE = false;
			mLs.writetoBoolean("RE", false);
		} else if (!mConnect) {
			Values.RENUM++;
			Values.RE = true;
			mLs.writetoBoolean("RE", true);
		}
		mCdTimerConnection.cancel();
		// mCdCallCCT exists only after an incoming call effect has started.
		if (mBoolTimerOn) {
			mCdCallCCT.cancel();
		}
		handler.removeCallbacks(transmitCallback);
		unbindService(mServiceConnection);
		unregisterReceiver(MyReciever);
		stopService(new Intent("NightService"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// LIGHTING TAG LISTENER
	View.OnClickListener _lightingTagListener = new View.OnClickListener() {

		// Tag press: finds the tag's lighting and toggles its dimming between 0 and 100. It then
		// sends it through updateUI(true), which uses the tag lighting because mTagClicked is set.
		@Override
		public void onClick(View _itemTag) {
			for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
				if (mBtnTag[i] == _itemTag) {

					mLightingTagNum = i;
				}
			}
			// All tags stay disabled until SendCommandHandler finishes its three frames.
			for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
				mBtnTag[i].setEnabled(false);
			}

			if (mLs.readtoInt(mV.getStringlightingDimming(mLightingTagNum)) == 0) {
				mLs.writetoInt(mV.getStringlightingDimming(mLightingTagNum),
						100);
			} else if (mLs.readtoInt(mV
					.getStringlightingDimming(mLightingTagNum)) != 0) {
				mLs.writetoInt(mV.getStringlightingDimming(mLightingTagNum),
						0);
			}

			mTagClicked = true;

			updateUI(true);
		}
	};

	// LIGHTING LISTENER
	View.OnClickListener _lightingListener = new View.OnClickListener() {
		// Lighting button: switches to single lighting mode and draws only the pressed lighting's
		// button. No frame is sent.
		@Override
		public void onClick(View _item) {
			for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
				if (mBtnLighting[i] == _item) {
					// 0부터 시작
					mLightingNum = i;
				}
			}

			for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
				mCl.onDeleteButton(mLlLighting[i]);
			}
			mCl.onChangeGravity(mLlLightingAll, 0);
			mCl.onDrawButton(mLlLighting[mLightingNum]);

			mGroupOrLighting = _isLigthing;
			updateUI(false);
		}
	};

	/**
	 * Items of the more menu; the menu is hidden after any of them.
	 */
	View.OnClickListener _onActionOptionListener = new View.OnClickListener() {

		@Override
		public void onClick(View _item) {
			switch (_item.getId()) {
			case R.id.btn_option_bulb_list:
				// The bulb list opens only for the ADMIN type. The User type gets a 2-second
				// toast, and any other value does nothing.
				if (mLs.readtoString("TYPE").equalsIgnoreCase("ADMIN")) {
					goBulbList();
				} else if (mLs.readtoString("TYPE").equalsIgnoreCase("User")) {
					makePopupToast(
							getString(R.string.option_bulb_user_denined), 2000);
				}
				break;
			case R.id.btn_option_lightinglist:
				mTvActionSubjectLightingList
						.setText(R.string.main_lightinglist);
				showLightingListView();
				break;
			case R.id.btn_option_settings:
				goOption();
				break;
			case R.id.btn_option_mode:
				goMode();
				break;
			case R.id.btn_option_options:
				goOptions();
				break;
			}
			mLlActionBarMore.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Opens group settings for the current group, the same as the setting button in group mode.
	 */
	public void goGroupSetting() {
		Intent i = new Intent(this, GroupSetting_Activity.class);
		i.putExtra("group_id", mGroupNum);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public void goAddGroup() {
		Intent i = new Intent(this, AddGroup_Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Replaces this screen with ActivityMain; finish leads to onDestroy, which unbinds the
	 * service.
	 */
	public void goMain() {
		Intent i = new Intent(this, ActivityMain.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}

	public void goBulbList() {
		Intent i = new Intent(this, ActivityBulbList.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public void goOptions() {
		Intent i = new Intent(this, ActivityOptions.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public void goOptionLighting() {
		Intent i = new Intent(this, ActivityOptionLighting.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public void goOption() {
		Intent i = new Intent(this, ActivityOption.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public void goMode() {
		Intent i = new Intent(this, ActivityMode.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	// 변수 설정
	int _getX, _getY;
	/**
	 * Index of the touched group item, from 0 to 17.
	 */
	int _tempGroup;

	// 파레트 버튼 설정
	View.OnTouchListener _palleteListener = new View.OnTouchListener() {
		// Palette touch. The color under the finger is previewed, and the last position inside the
		// palette becomes dimming and temperature through ControlPallete. On release the value is
		// sent. Returns false, so the button keeps its own touch handling.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch closes the more menu and the group popup.
			deletePopup();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int pixel = PalleteImage.getPixel((int) event.getX(),
						(int) event.getY());
				mBtnPixelView.setBackgroundColor(pixel);
				mTouchEventCancel = false;
				break;

			case MotionEvent.ACTION_MOVE:

				// Positions outside the palette are ignored, so _getX and _getY keep the last
				// point inside; the bottom 15 dp strip counts as outside.
				if ((int) event.getX() > 0 && (int) event.getY() > 0
						&& event.getX() < _background.getIntrinsicWidth()
						&& event.getY() < _background.getIntrinsicHeight()
								- (15.0F * Values.DPI_TO_PX)) {

					pixel = PalleteImage.getPixel((int) event.getX(),
							(int) event.getY());
					mBtnPixelView.setBackgroundColor(pixel);

					_getX = (int) event.getX();
					_getY = (int) event.getY();

				}

				// While dragging, only the shown values and mPayload[1] change; nothing is sent
				// until release.
				if (mGroupOrLighting == _isGroup) {

					mPayload[1] = mCp.setDimmingAndTemperature(_getX, _getY,
							mTvDimming, mTvTemperature);
				} else if (mGroupOrLighting == _isLigthing) {

					mPayload[1] = mCp.setDimmingAndTemperature(_getX, _getY,
							mTvDimming, mTvTemperature);

				}

				break;

			case MotionEvent.ACTION_UP:
				if ((int) event.getX() > 0 && (int) event.getY() > 0
						&& event.getX() < _background.getIntrinsicWidth()
						&& event.getY() < _background.getIntrinsicHeight()
								- (15.0F * Values.DPI_TO_PX)) {

					_getX = (int) event.getX();
					_getY = (int) event.getY();
				}
				// Group mode: the group is sent, and the value is saved only after the send ends.
				if (mGroupOrLighting == _isGroup) {

					mPayload[1] = mCp.setDimmingAndTemperature(_getX, _getY,
							mTvDimming, mTvTemperature);

					// mSaveAfterGroupSend makes mSendCommandDelayed save the value once the whole
					// group has been sent.
					if (mBoolisLightingExit) {
						mSendCommandGroup(true);
						mSaveAfterGroupSend = true;
					} else if (!mBoolisLightingExit) {
						makePopupToast(
								getString(R.string.mainControl_nolighting),
								3000);

					}

				} else if (mGroupOrLighting == _isLigthing) {

					// Lighting mode: the value goes out with the three-frame send and is saved at
					// once.
					mPayload[1] = mCp.setDimmingAndTemperature(_getX, _getY,
							mTvDimming, mTvTemperature);

					StartorDestroy(true);
					mCp.saveLightingValue(mGroupOrLighting, mLightingNum,
							true);
					updateUI(false);

				}
				break;

			// Marks a cancelled gesture; nothing is sent on cancel.
			case MotionEvent.ACTION_CANCEL:
				mTouchEventCancel = true;
				break;
			}
			return false;
		}
	};

	private boolean mSaveAfterGroupSend = false;

	// 그룹 화면 버튼 설정
	private boolean _Touching = false;
	/**
	 * Group popup touch. Down and move highlight the item once per gesture; up selects the group
	 * or, for the last item, opens AddGroup_Activity; cancel restores the look. Returns false.
	 */
	View.OnTouchListener _groupListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// _Touching keeps repeated move events from redoing the highlight; up and cancel
				// clear it.
				if (!_Touching) {
					_Touching = true;

					for (int i = 0; i < 18; i++) {

						if (mBtnGroup[i] == view) {

							_tempGroup = i;
						} else if (mTvGroup[i] == view) {
							_tempGroup = i;
						}
					}

					// 마지막 항목은 그룹 추가 버튼
					if (_tempGroup != _tempGroupSize + 4) {

						// Items 0 to 4 are the fixed groups with the same numbers, and later items
						// map through HashMapGroup. Example: with 2 stored groups, _tempGroupSize
						// is 3, items 5 and 6 map to keys 0 and 1, and item 7 is the add button.
						if (_tempGroup > 4) {

							mGroupNum = mCg.HashMapGroup.get(_tempGroup - 5);
						} else {
							mGroupNum = _tempGroup;
						}

						// Group 0's button also turns its text white; the others only change their
						// icon.
						if (mGroupNum != 0) {
							mBtnGroup[_tempGroup]
									.setBackgroundResource(ImageStore
											.getGroupIconImage(
													mLs.readtoString(mV
															.getStringGroupIcon(mGroupNum),
															Values.UserCreated), true));
						} else if (mGroupNum == 0) {
							mBtnGroup[_tempGroup]
									.setBackgroundResource(ImageStore
											.getGroupIconImage(mLs
													.readtoString(mV
															.getStringGroupIcon(mGroupNum),
															Values.UserCreated), true));
							mBtnGroup[_tempGroup]
									.setTextColor(Color.WHITE);
						}

						// Pressed background on the item frame; up or cancel resets every frame to
						// transparent.
						mFlGroup[_tempGroup].setBackgroundResource(R.drawable.device_dropdown_list_press);
						mTvGroup[_tempGroup]
								.setTextColor(Color.WHITE);
					}

				}
				break;

			case MotionEvent.ACTION_UP:
				_Touching = false;
				// Release on a group item restores the colors, switches to group mode for the
				// picked group, and redraws with its addresses and background.
				if (_tempGroup != _tempGroupSize + 4) {
					// When mGroupNum is 17 the release leaves the item and the popup as they are.
					if (mGroupNum != 17) {
						if (mGroupNum != 0) {
							mBtnGroup[_tempGroup]
									.setBackgroundResource(ImageStore
											.getGroupIconImage(
													mLs.readtoString(mV
															.getStringGroupIcon(mGroupNum),
															Values.UserCreated),
													false));
						} else if (mGroupNum == 0) {
							mBtnGroup[_tempGroup]
									.setBackgroundResource(ImageStore
											.getGroupIconImage(
													mLs.readtoString(mV
															.getStringGroupIcon(mGroupNum),
															Values.UserCreated),
													false));
							mBtnGroup[_tempGroup]
									.setTextColor(0xFF4A4A4A);
						}

						for (int i = 0; i < mFlGroup.length; i++) {
							mFlGroup[i].setBackgroundColor(Color.TRANSPARENT);
						}
						mTvGroup[_tempGroup]
								.setTextColor(0xFF4A4A4A);
						for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
							mCl.onDeleteButton(mLlLighting[i]);
						}
						mGroupOrLighting = _isGroup;

						// Rebuilt before updateUI, so a later send uses the new group's addresses.
						makeGroupAddress();
						updateUI(false);
						showGBG(mGroupNum);
						mPopupGroup.dismiss();
					}
				} else if (_tempGroup == _tempGroupSize + 4) {
					// The add-group item opens AddGroup_Activity, and the popup stays open.
					goAddGroup();
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				_Touching = false;

				// Cancel undoes the highlight without switching mode or redrawing.
				if (_tempGroup != _tempGroupSize + 4) {
					if (mGroupNum != 0) {
						mBtnGroup[_tempGroup]
								.setBackgroundResource(ImageStore
										.getGroupIconImage(
												mLs.readtoString(mV
														.getStringGroupIcon(mGroupNum),
														Values.UserCreated),
												false));
					} else if (mGroupNum == 0) {
						mBtnGroup[_tempGroup]
								.setBackgroundResource(ImageStore
										.getGroupIconImage(
												mLs.readtoString(mV
														.getStringGroupIcon(mGroupNum),
														Values.UserCreated),
												false));
						mBtnGroup[_tempGroup]
								.setTextColor(0xFF4A4A4A);
					}
					for (int i = 0; i < mFlGroup.length; i++) {
						mFlGroup[i].setBackgroundColor(Color.TRANSPARENT);
					}
					mTvGroup[_tempGroup]
							.setTextColor(0xFF4A4A4A);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Closes both the more menu and the group popup.
	 */
	public void deletePopup() {
		mLlActionBarMore.setVisibility(View.INVISIBLE);
		mPopupGroup.dismiss();
	}

	/**
	 * The back key is always consumed. It first closes open menus; otherwise it shows the exit
	 * dialog in the control view, or returns to the control view from the lighting list.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mLlActionBarMore.getVisibility() == View.VISIBLE || mPopupGroup.isShowing()) {
				mLlActionBarMore.setVisibility(View.INVISIBLE);
				mPopupGroup.dismiss();
			} else {
				if (mState == 0) {
					mPopupWindowSecurity
							.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);
				} else if (mState == 1) {
					mState = 0;
					mViewFlipper.showPrevious();
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switches the flipper to the lighting list and fills it with one row per stored lighting, in
	 * index order, recording each row's lighting index. Example: if only lightings 0 and 3 exist,
	 * rows 0 and 1 map to 0 and 3.
	 */
	public void showLightingListView() {
		mMatchingLightingArrayLsist.clear();

		mLightingArray.clear();
		mLlActionBarMore.setVisibility(View.INVISIBLE);
		mViewFlipper.showNext();

		mState = 1;

		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {

			// Slots at the default 100 hold no lighting and get no row.
			if (mLs.readtoInt(mV.getStringLightingLighting(i),
					100) != 100) {

				String lightingGroup = String.format(
						mContext.getResources().getString(R.string.group_all));

				// Slot 0 is skipped, since the label already starts with the all-group name.
				for (int j = 1; j < SharedData.GROUP_MAX_SIZE; j++) {

					if (mLs.readtoInt(mV.getStringLightingGroups(i, j)) != 100) {

						if (lightingGroup.equals("")) {
							lightingGroup = mLs.readtoString(mV
									.getStringGroupName(mLs.readtoInt(
											mV.getStringLightingGroups(i, j))));
						} else {
							lightingGroup = lightingGroup
									+ ","
									+ mLs.readtoString(mV
											.getStringGroupName(mLs.readtoInt(
													mV.getStringLightingGroups(
															i, j))));
						}
					}
				}

				if (lightingGroup.length() > Values.TEXT_LENGHT) {

					char[] tempLightingGroup = new char[lightingGroup.length()];
					lightingGroup.getChars(0, lightingGroup.length() - 1,
							tempLightingGroup, 0);
					lightingGroup = "";
					for (int j = 0; j < Values.TEXT_LENGHT; j++) {
						lightingGroup = lightingGroup + tempLightingGroup[j];
					}
					lightingGroup = lightingGroup + "...";
				}
				mLightingItem = new ListViewLightingListInformation(mLs
						.readtoString(mV.getStringLightingName(i)),
						ImageStore.getListLightingImage(mLs.readtoString(mV
								.getStringLightingImageType(i))),
						ImageStore.getListPower(mLs.readtoInt(mV
								.getStringlightingDimming(i))), lightingGroup);

				mLightingArray.add(mLightingItem);
				mLigtingAdaptor.notifyDataSetChanged();
				// The row position equals this list's size before the add, which keeps both lists
				// aligned.
				mMatchingLightingArrayLsist.add(i);
			}
		}
	}

	/**
	 * Shows the background image stored for the group through HManager, after creating its default
	 * folder.
	 */
	public void showGBG(int _groupNum) {
		HManager hm = new HManager(getApplicationContext(),
				R.drawable.bulb_add_bed_room_normal,
				R.drawable.bulb_add_living_room_normal,
				"bulb_add_bed_room_normal.png",
				"bulb_add_living_room_normal.png");
		AccessSharedPreference pm = new AccessSharedPreference(
				getApplicationContext());
		hm.makeDefaultFolder();

		DTOGroup dto = pm.loadGroupItem(_groupNum);

		hm.setBackground(imageview_bg, dto.imageResourceName);
		Log.e(TAG, dto.imageResourceName);

	}

	/**
	 * Shows the full-screen loading popup with the given text.
	 */
	public void makeGeneralPopup(String _Title) {
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading,
				Gravity.CENTER, 0, 0);
	}

	// 블루투스 타임아웃
	private static void onMessageTimeout(int expectedMessage) {

		// Codes 101 and 203 share one toast; other codes not listed do nothing. Codes 101, 203 and
		// 204 also hide the loading popup.
		switch (expectedMessage) {
		case 101:
		case 203:
			mPopupWindowGeneralLoading.dismiss();
			Toast.makeText(mContext, "Association Fail", Toast.LENGTH_SHORT)
					.show();
			break;

		case 204:
			Toast.makeText(mContext, "Lighting Updated Fail",
					Toast.LENGTH_SHORT).show();
			mPopupWindowGeneralLoading.dismiss();
			break;
		case 207:
			Toast.makeText(mContext, "getFirmwareVersion Fail",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * true starts a new SendCommandThread with a fresh handler and resets the retry counters.
	 * false only clears mBoolThreadOn, and the thread leaves its loop after its current sleep.
	 */
	public void StartorDestroy(boolean _on) {
		if (_on) {
			makeGeneralPopup("Send..");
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

	/**
	 * Handles phone states and the night action. Idle and off-hook end the call effect and, if one
	 * ran, resend the stored state through onReturn; ringing may start the effect.
	 */
	final BroadcastReceiver MyReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				Log.e(TAG, "GON0");

				// A new listener is made for each broadcast, so state that must last across
				// broadcasts lives in activity or static fields.
				IncomingCallStateListener mIC = new IncomingCallStateListener(
						getApplicationContext());
				String state = bundle.getString(TelephonyManager.EXTRA_STATE);

				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					Log.e(TAG, "GON1");
					mIC.onCallStateIdle();
					if (mBoolTimerOn) {
						mCdCallCCT.cancel();
						mBoolTimerOn = false;
					}
					if (mBoolInComingEventOn) {
						mBoolInComingEventOn = false;
						onReturn();
					}

				} else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					Log.e(TAG, "GON2");
					String incommingNumber = bundle
							.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
					// Starts the effect only on the first ringing broadcast that carries a number.
					mIC.onCallStateRinging(incommingNumber);
				} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					Log.e(TAG, "GON3");
					mIC.onCallStateIdle();
					if (mBoolTimerOn) {
						mCdCallCCT.cancel();
						mBoolTimerOn = false;
					}
					if (mBoolInComingEventOn) {
						mBoolInComingEventOn = false;
						onReturn();
					}
				}
			} else if (intent.getAction().equals(
					"com.samsung.ha.led.samsung.NIGHT_ACTION")) {
				// A night effect that is already running is not restarted.
				if (!mBoolOnShake) {
					makeShakeLighting();
				}
			}
		}

	};

	/**
	 * Lighting indexes for the night effect, rebuilt by makeShakeLighting.
	 */
	private ArrayList<Integer> mAlShakeLighting = new ArrayList<Integer>();
	/**
	 * True from makeShakeLighting until SendShakeCommandHandler finishes the list.
	 */
	private boolean mBoolOnShake = false;

	/**
	 * Collects every lighting with its night flag, without duplicates, and starts the night
	 * sender.
	 */
	public void makeShakeLighting() {
		mAlShakeLighting.clear();
		mBoolOnShake = true;
		for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
			if (mLs.readtoBoolean(mV.getStringLightingNight(i))) {
				if (!mAlShakeLighting.contains(i)) {
					mAlShakeLighting.add(i);
				}
			}
		}
		ShakeStartorDestroy(true);
	}

	/**
	 * true reconnects first when MeshService is not running, by stopping the transmit loop and
	 * binding again. It then starts the night sender thread and sets the override flag read by
	 * transmitCallback. false only stops the thread loop.
	 */
	public void ShakeStartorDestroy(boolean _on) {
		if (_on) {
			if (!isMyServiceRunning(mContext, "com.calterex.mesh.MeshService")) {
				handler.removeCallbacks(transmitCallback);
				unbindService(mServiceConnection);
				onConnectBLE();
			}
			mSendShakeCommnadThread = new SendShakeCommandThread();
			mSendShakeCommandHandler = new SendShakeCommandHandler();
			mSendShakeCommnadThread.start();
			lightingShakeCount = 0;
			retryShakeSend = 0;
			mBoolShakeThread = true;
		} else if (!_on) {
			mBoolShakeThreadOn = false;

		}
	}

	/**
	 * Position in mAlShakeLighting and sends made to that lighting, both reset when a night effect
	 * starts.
	 */
	int lightingShakeCount = 0;
	int retryShakeSend = 0;
	boolean mBoolShakeThread = false;
	/**
	 * Frame for the night effect; the handler rewrites all three bytes before each send.
	 */
	private byte[] mSPayload = { (byte) 0xA5, 0x51, 0x05 };
	private int mSSendAdress = 0;
	/**
	 * Indexes of the lightings with the incoming call option, filled when ringing starts.
	 */
	private ArrayList<Integer> mAlPhoneCallIndex = new ArrayList<Integer>();
	int phoneCalldim = 0;

	/**
	 * Compares the class names of running services with the given name.
	 */
	private boolean isMyServiceRunning(Context ctx, String s_service_name) {
		ActivityManager le_manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : le_manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (s_service_name.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the call effect for 90 s. Every 1.5 s, a new pass of PhoneCallSendCommandThread sends
	 * one frame to each incoming call lighting, and at the end the normal state is resent. 90000 /
	 * 1500 gives 60 passes.
	 */
	public void startIncomingCallEffect() {
		mBoolTimerOn = true;
		mAllLightingPhoneCallCount = 0;
		mCdCallCCT = new CountDownTimer(90000, 1500) {

			public void onTick(long millisUntilFinished) {
				mPhoneCallCount = 0;
				PhoneCallStartorDestroy(true);
			}

			// Resends the normal state and stops the call loop when the 90 s are over.
			public void onFinish() {
				mBoolTimerOn = false;
				onReturn();
				PhoneCallStartorDestroy(false);
			}
		};
		mCdCallCCT.start();

	}

	/**
	 * true starts a pass over mAlPhoneCallIndex and sets the override read by transmitCallback;
	 * false stops the loop and the override.
	 */
	public void PhoneCallStartorDestroy(boolean _on) {
		if (_on) {
			mPhoneCallSendCommnadThread = new PhoneCallSendCommandThread();
			mPhoneCallSendCommandHandler = new PhoneCallSendCommandHandler();
			mPhoneCallSendCommnadThread.start();
			lightingCount = 0;
			retrySend = 0;
			mPhoneCallSize = mAlPhoneCallIndex.size();
			mPhoneCallCount = 0;
			mBoolPhoneCallThread = true;
			phoneCalldim = 0;
			mPhoneCallCCT = mTemperature;
			mPhoneCallDim = 0;

		} else if (!_on) {
			mBoolPhoneCallThreadOn = false;
			mBoolPhoneCallThread = false;
		}
	}

	/**
	 * Reacts to call states from MyReciever and reads the incoming call settings from the database
	 * into incomList.
	 */
	public class IncomingCallStateListener extends PhoneStateListener {

		private SDBHelperAdapter sha;
		private AccessSharedPreference apm;
		private ArrayList<DTOLighting> lightingItems;
		private Context context;

		/**
		 * Creating a listener clears the activity's incomList by replacing it.
		 */
		private IncomingCallStateListener(Context context) {
			this.sha = new SDBHelperAdapter(context);
			this.apm = new AccessSharedPreference(context);
			this.lightingItems = new ArrayList<DTOLighting>();
			incomList = new ArrayList<DTOIncomingCall>();
			this.context = context;

		}

		/**
		 * 싱글톤 객채를 리턴한다.
		 */
		public IncomingCallStateListener getInstance(Context context) {
			// Returns the static instance, creating it on first use.
			if (instance == null) {
				instance = new IncomingCallStateListener(context);
			}
			return instance;
		}

		public void makeDestroy() {
			onDestroy();
		}

		/**
		 * Loads the incoming call settings of the lightings that have the
		 * incoming call option on.
		 */
		public void setIncomlingNumberSettings() {

			// Rebuilt from scratch on each call. For each lighting with incoming state on, every
			// database row is read by column position into a DTOIncomingCall.
			incomList.clear();
			lightingItems.clear();

			lightingItems = apm.loadLighting();

			for (int i = 0; i < lightingItems.size(); i++) {

				boolean incomingState = lightingItems.get(i).LightingIncomingState;
				Cursor c = null;

				try {
					if (incomingState) {
						Log.e(TAG, "Try to get SHA");
						sha.open();
						Log.e(TAG, "Try to get SHA1");
						c = sha.getIncomingCall(lightingItems.get(i).Lighting);
						Log.e(TAG, "Try to get SHA2");

						if (c != null) {
							Log.e(TAG, "Try to get SHA5");
							while (c.moveToNext()) {
								Log.e(TAG, "Try to get SHA6");
								DTOIncomingCall iDto = new DTOIncomingCall();
								Log.e(TAG, "Try to get SHA : lgithgin  id : " + iDto.lighting_id);
								// Columns 0 to 7 fill incomingcall_cd, lighting_id,
								// incomingcall_type, incomingcall_repeat_state, duration_position,
								// ctt_position, name and num.
								iDto.incomingcall_cd = c.getLong(0);
								iDto.lighting_id = c.getInt(1);

								iDto.incomingcall_type = c.getInt(2);
								iDto.incomingcall_repeat_state = c.getInt(3);
								iDto.duration_position = c.getInt(4);
								iDto.ctt_position = c.getInt(5);
								iDto.name = c.getString(6);
								iDto.num = c.getString(7);
								incomList.add(iDto);
							}
						}
						Log.e(TAG, "Try to get SHA3");
					}
				} catch (Exception e) {
					Log.e(TAG, "Try to get SHA4");
					e.printStackTrace();
				} finally {
					// The cursor and the database are closed for every lighting, also after an
					// exception, which is only logged.
					if (c != null) {
						c.close();
					}
					sha.close();
				}
			}

		}

		/**
		 * On the first ringing with a number, reloads the settings and collects the lightings with
		 * the incoming flag. It starts the effect if there is at least one.
		 */
		private void onCallStateRinging(String incomingNumber) {
			if (isFirstRinging) {
				if (!StringUtils.isEmpty(incomingNumber)) {
					setIncomlingNumberSettings();
					isFirstRinging = false;
					mAlPhoneCallIndex.clear();
					for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
						if (mLs.readtoBoolean(mV
								.getStringLightingIncoming(i))) {
							mAlPhoneCallIndex.add(i);
						}
					}
					if (mAlPhoneCallIndex.size() != 0) {

						mBoolInComingEventOn = true;
						startIncomingCallEffect();
					} else {
						mBoolInComingEventOn = false;
					}
				}
			}

		}

		/**
		 * Re-arms the first-ringing check and stops the call loop.
		 */
		private void onCallStateIdle() {
			isFirstRinging = true;
			finishCall();
			PhoneCallStartorDestroy(false);
			mBoolPhoneCallThread = false;
		}

		public void finishCall() {
		}
	}

	/**
	 * Shows the text in the bottom toast popup for delaytime ms.
	 */
	public void makePopupToast(String toastText, int delaytime) {
		mPopupWindowToast.dismiss();

		// Drops the pending dismiss of the previous toast, a what-0 message, so it cannot close
		// the new one early.
		translateHandler.removeMessages(0);
		TextView mTvPopupToastText = (TextView) mPopupViewToast
				.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);

		// Only one toast popup shows at a time, because a new one dismisses the old. The offset is
		// 46 scaled by the density, so 1.5 gives 69 px and 2.0 gives 92 px.
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (Values.DPI_TO_PX * 46));

		Runnable eRun = new Runnable() {
			@Override
			public void run() {
				mPopupWindowToast.dismiss();
			}
		};
		translateHandler.postDelayed(eRun, delaytime);

	}

	/**
	 * Resends the current state after the call effect, with the same payload rules as
	 * updateUI(true) but without redrawing.
	 */
	public void onReturn() {

		mTemperature = mCp.getTemperaturePayload();
		if (mGroupOrLighting == _isGroup) {
			if (!mTagClicked) {
				mPayload[1] = (byte) (mDimmingAverage
						/ 10 + mTemperature);
				mSendCommandGroup(true);
			} else if (mTagClicked) {
				mPayload[1] = (byte) (mLs.readtoInt(mV
						.getStringlightingDimming(mLightingTagNum))
						/ 10 + mTemperature);
				StartorDestroy(true);
			}
		} else if (mGroupOrLighting == _isLigthing) {
			mPayload[1] = (byte) (mLs.readtoInt(mV
					.getStringlightingDimming(mLightingNum))
					/ 10 + mTemperature);
			StartorDestroy(true);
		}
	}

	/**
	 * Main-thread handler that dismisses the toast popup after its delay.
	 */
	Handler translateHandler = new Handler();

	ServiceCheckManager sm;
	Intent bindIntent;
}
