/*
 * Manages the bulbs registered with a mesh network: it binds a mesh service, lists stored and
 * newly advertising bulbs, associates new ones into free storage slots, assigns them to lighting
 * groups, and resets and removes selected ones. Bulb data lives in numbered slots read and written
 * through LibrarySave, with 100 marking an empty slot or an unassigned value, and updateUI
 * rebuilds the on-screen lists and the parallel mHashes list from those slots. Service events
 * arrive in MeshHandler, which moves each flow on: advertisement, association, group-count reply,
 * group acknowledgements and timeouts. Colour commands are staged in mPayload with mSendAddress
 * and sent by a 180 ms loop that starts only after the connected event. Values.mState selects the
 * list view (0) or the delete view (1) of the ViewFlipper.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calterex.mesh.ConfigModel;
import com.calterex.mesh.MeshService;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dialog.DialogSelectLightingWithAddLighting;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewSettingAdaptor;
import com.samsung.ha.led.samsung.information.ListViewSettingDeleteAdaptor;
import com.samsung.ha.led.samsung.information.ListViewSettingDeleteInformation;
import com.samsung.ha.led.samsung.information.ListViewSettingInformation;
import com.samsung.ha.led.samsung.util.Device;
import com.samsung.ha.led.samsung.util.DeviceStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ActivityAddBulb extends Activity {
	static SharedPreferences activityPrefs;
	static SharedPreferences.Editor editor;
	public static Activity mAddBulb;
	private static final String SETTING_NETWORK_PHRASE = "network_phrase";
	private static final String SETTING_FIRST_RUN = "first_run";
	/**
	 * Copied into mGroupWaitTime whenever a group assignment starts.
	 */
	private static final int GROUP_ACK_WAIT_TIME = 30000;
	private static final int REMOVE_ACK_WAIT_TIME = 10000;
	private static boolean mBoolClickFindBtn;
	private boolean mBoolSelectAll;
	private static Button mBtnAdd;
	private static Button mBtnCancel;
	private static Button mBtnSaveOrDelete;
	private static Button mBtnSelectAll;
	private static TextView mTvPopupText;
	private static ProgressBar mPb1; 
	static ArrayList<ListViewSettingInformation> mBulbArray;
	static ArrayList<ListViewSettingDeleteInformation> mBulbDeleteArray;
	/**
	 * Row positions (not storage slots) checked in the delete list; PosiontoIndex turns a row back
	 * into its slot.
	 */
	static ArrayList<Integer> mDeleteBulbs;
	static ListViewSettingAdaptor mLvSettingAdaptor;
	static ListViewSettingDeleteAdaptor mLvSettingDeleteAdaptor;
	private static boolean mBoolDeleteClick;
	private ListView mLvBulb;
	private ListView mLvDeleteBulb;
	private static TextView mTv_information;
	private static LinearLayout ll_selectall;
	Runnable popupRun;
	private static Values mV;
	private static Context mContext;
	private static int mNumberOfBulbs = 0;
	private static LibrarySave mLs;
	private static MeshService mService = null;
	private static HashMap<Integer, String> mBulbList = new HashMap<Integer, String>();
	/**
	 * Storage slot chosen for the bulb being associated; 100 means no free slot was found, and
	 * case 101 then stores nothing.
	 */
	static int _emptyBulb = 100;
	private static int mSelectedDeviceID = 0;
	/**
	 * Maps a freshly associated device id to its UUID hash until the device-info reply (case 210)
	 * consumes the entry.
	 */
	private static SparseIntArray mDeviceIdtoUuidHash = new SparseIntArray();
	/**
	 * Group ids waiting to be written; filled by setDeviceGroups and read by sendGroupAssign once
	 * the bulb reports how many groups it supports.
	 */
	private static ArrayList<Integer> mNewGroups = new ArrayList<Integer>();
	private static DeviceStore mDeviceStore;
	/**
	 * Delete-view row to storage slot, rebuilt by updateUI in state 1. Example: only slots 0 and 3
	 * in use gives rows 0→0 and 1→3.
	 */
	public static HashMap<Integer, Integer> PosiontoIndex = new HashMap<Integer, Integer>();
	// Reset Payload [r, g, b]
	private static byte[] mPayloadReset = { (byte) 0x81, (byte) 0x7E, (byte) 0xBD };
	static boolean mBoolBackEnabled = true;
	/**
	 * Number of reset requests still waiting for their bulb to advertise again; the delete flow
	 * ends when it falls back to 0.
	 */
	private static int mRemoveBulbCount = 0;
	private static boolean mScan = false;
	/**
	 * Set while a delete is running so that case 100 treats a known UUID hash as a reset bulb
	 * rather than a duplicate advertisement.
	 */
	private static boolean mDeleteFlag = false;
	private boolean mDevicesLoaded;
	private static int mHash;
	private int mGroupWaitTime = 0;
	private int mGroupAcksWaiting = 0;
	private static View mPopupViewSearching;
	private static PopupWindow mPopupWindowSearching;
	private boolean mFirstRun;
	private View mPopupViewWarning;
	private PopupWindow mPopupWindowWarning;
	private static View mPopupViewGeneralLoading;
	private static PopupWindow mPopupWindowGeneralLoading;
	private static TextView mTvPopupGeneralText;
	/**
	 * UUID hash of each row in the current list, in row order, so a row position indexes straight
	 * into it.
	 */
	private static ArrayList<Integer> mHashes;
	/**
	 * Colour bytes sent by transmitCallback; writers change them and then raise mSendCommand.
	 */
	private static byte[] mPayload = { (byte) 0xA5, (byte) 0x5A, 0 };
	private static Handler handler = new Handler();

	// Sends the pending colour command to mSendAddress every 180 ms
	private static Runnable transmitCallback = new Runnable() {
		@Override
		public void run() {
			// Only one send per tick: several writes to mPayload between ticks collapse into a
			// single setRgb with the latest values.
			if (mSendCommand) {
				mService.getLightModel().setRgb(mPayload[0], mPayload[1], mPayload[2], mSendAddress);
				Log.e("GON", "SendCommand at AddBulb:" + String.format("0x%x", mPayload[0]) + "," + String.format("0x%x", mPayload[1])+ 
						"," +  String.format("0x%x", mPayload[2]));
			}
			mSendCommand = false;
			// Reposts itself, so the loop runs until onDestroy removes the callback; it is first
			// posted by startPeriodicColorTransmit on connect.
			handler.postDelayed(this, 180);
		}
	};

	/**
	 * Raised by any code that wants mPayload sent to mSendAddress on the next tick;
	 * transmitCallback lowers it.
	 */
	private static boolean mSendCommand = false;
	private static int mSendAddress;
	private static HashSet<Integer> _tempHash;
	private static View mPopupViewToast;
	private static PopupWindow mPopupWindowToast;
	private static boolean mConnect;
	static int Dis_count = 0;
	static int After_Dis_count = 0;
	private static ProgressDialog mProgress;
	private static CountDownTimer mCdTimerDelete;
	boolean mBoolDeleteFail = false;
	private boolean mBoolDeleteFailPossibility = false;
	private View mPopupViewSecurity;
	private PopupWindow mPopupWindowSecurity;
	private Button mBtnPopupOK;
	private TextView mTvPopupSecurityText;
	private Button mBtnPopupCancel;
	private TextView mTvPopupTitle;
	private ArrayList<Integer> mTempDeleteHash;
	private String mNetworkKeyPhrase;
	private BluetoothDevice mSwitchDevice = null;
	private BluetoothAdapter mBtAdapter = null;
	static ListViewSettingInformation item;
	static ListViewSettingDeleteInformation itemDelete;
	private static boolean onDialogEvent = false;
	private static ViewFlipper mViewFlipper;
	int savedBulbCount = 0;
	int tempHashCount = 0;
	public int _rowBulb = 0;
	int Lighting = 0;
	int Lamp = 0;
	int LampLighting = 0;
	private CountDownTimer mCdTimerFind;
	boolean mBoolDeleteing = false;
	private CountDownTimer mCdTimerPopupDismiss;
	private CountDownTimer mCdTimerSearchingAssociate;
	private static TextView mTvTitle;
	/**
	 * Switches service discovery only when the requested state differs from mScan, so repeated
	 * calls with the same value send nothing. Callers that set mScan to true just to mark the add
	 * popup must set it back to false before asking for a scan, or discovery is never enabled.
	 */
	public static void AssociateScan(boolean _scan) {

		if(_scan)
		{
			if(!mScan)
			{
				mService.setDiscoveryEnabled(true);
				mScan = true;
			}

		}
		else if(!_scan)
		{
			if(mScan)
			{
				mService.setDiscoveryEnabled(false);
				mScan = false;
			}
		}

		// Leaves mScan equal to the request in every branch, including when no change was sent to
		// the service.
		mScan = _scan;
	}

	/**
	 * Handler given to the service in initLe; every mesh event for this screen arrives here.
	 */
	private final Handler mMeshHandler = new MeshHandler(this);
	/**
	 * Started when the connecting popup appears; if the connected event (case 0) does not cancel
	 * it within 5 s, the activity finishes.
	 */
	CountDownTimer mCdConnectOut = new CountDownTimer(5000, 5000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
			finish();
		}
	};

	/**
	 * Rewrites every delete row as checked or unchecked. Relies on PosiontoIndex holding an entry
	 * for each row 0..mNumberOfBulbs-1, as updateUI builds in state 1.
	 */
	OnClickListener _onSelectAllListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mDeleteBulbs.clear();
			if (!mBoolSelectAll) {
				for (int i = 0; i < mNumberOfBulbs; i++) {
					_rowBulb = PosiontoIndex.get(i);
					// Selecting all leaves mDeleteBulbs holding every row position; the other
					// branch leaves it empty, because the list is cleared first.
					mDeleteBulbs.add(Integer.valueOf(i));
					itemDelete = new ListViewSettingDeleteInformation(mLs.readtoString(mV.getStringBulbName(_rowBulb)),
							mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(_rowBulb))),
									getString(R.string.addbulb_registerBulb)), true);
					mBulbDeleteArray.set(i, itemDelete);
					mLvSettingDeleteAdaptor.notifyDataSetChanged();
				}
				mBoolSelectAll = true;
				mBtnSelectAll.setBackgroundResource(R.drawable.check_box_sel_01);
			}
			else {
				for (int i = 0; i < mNumberOfBulbs; i++) {
					_rowBulb = PosiontoIndex.get(i);
					itemDelete = new ListViewSettingDeleteInformation(mLs.readtoString(mV.getStringBulbName(_rowBulb)),
							mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(_rowBulb))),
									getString(R.string.addbulb_registerBulb)), false);
					mBulbDeleteArray.set(i, itemDelete);
					mLvSettingDeleteAdaptor.notifyDataSetChanged();
				}
				mBoolSelectAll = false;
				mBtnSelectAll.setBackgroundResource(R.drawable.check_box_unsel);
			}
		}
	};

	/**
	 * Holds the activity weakly so queued service messages do not keep a finished activity alive.
	 */
	private static class MeshHandler extends Handler {
		private final WeakReference<ActivityAddBulb> mActivity; 

		public MeshHandler(ActivityAddBulb activity) {
			mActivity = new WeakReference<ActivityAddBulb>(activity);
		}

		/**
		 * Dispatches on msg.what: 0 connected, 1 disconnected, 100 advertisement, 101 associated,
		 * 210 device info, 204 group count, 205 group ack and 201 timeout. Each case reads its
		 * data from the message bundle using the keys shown.
		 */
		@Override
		public void handleMessage(Message msg) {
			int deviceId;

			int uuidHash;
			ActivityAddBulb activity = mActivity.get();
			switch (msg.what) {
			// Connection is up: cancels the connect timeout, enables back and starts the periodic
			// colour loop, which does not run before this point.
			case 0: // connected
				activity.translateHandler2.removeMessages(0);
				mActivity.get().mCdConnectOut.cancel();
				mBoolBackEnabled = true;
				mConnect = true;					
				if (mPopupWindowGeneralLoading.isShowing())
					mPopupWindowGeneralLoading.dismiss();
				ActivityAddBulb.startPeriodicColorTransmit();	
				mActivity.get().mLs.writetoInt("RENUM", 1);
				break;
			// On a drop the activity closes. If it never connected, Values.RENUM is increased and
			// RE is stored as true, the same bookkeeping onDestroy performs.
			case 1: // disconnected
				activity.translateHandler2.removeMessages(0);
				Values.RECONNECT = true;
				if (mConnect)
					Values.RE = false;
				else if (!mConnect) {
					Values.RENUM += 1;
					Values.RE = true;
					mActivity.get().mLs.writetoBoolean("RE", Values.RE);
				}
				mActivity.get().finish();
				break;
			// A UUID hash not seen yet becomes a new unregistered row showing the hash in hex and
			// is appended to mHashes, keeping row positions and hashes in step.
			case 100: { // device advertisement
				ParcelUuid uuid = msg.getData().getParcelable("UUID");
				uuidHash = msg.getData().getInt("UUIDHASH31");
				if (!_tempHash.contains(uuidHash)) {
					mActivity.get().mTv_information.setVisibility(View.GONE);
					_tempHash.add(uuidHash);			
					mHashes.add(uuidHash);
					item = new ListViewSettingInformation(activity.getString(R.string.addbulb_no_registened_smart_bulb), String.format("0x%x",uuidHash), true);
					mBulbArray.add(item);
					mLvSettingAdaptor.notifyDataSetChanged();
				}				
				else if(_tempHash.contains(uuidHash)) {
					// A reset bulb advertises again: remove it from the stored list
					if(mDeleteFlag == true) {					
						// Every slot holding this hash is emptied by writing 100 (and an empty
						// name), and both the pending-removal count and the stored bulb count drop
						// by one per slot.
						for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
							if (mLs.readtoInt(mV.getStringBulbUUID(i)) == uuidHash ) {
								mLs.writetoInt(mV.getStringBulbBulb(i), 100);
								mLs.writetoString(mV.getStringBulbName(i), "");
								mLs.writetoInt(mV.getStringBulbUUID(i), 100);
								mLs.writetoInt(mV.getStringBulbDeviceId(i), 100);
								mLs.writetoInt(mV.getStringBulbLighting(i), 100);
								mRemoveBulbCount --;
								mNumberOfBulbs --;
								mLs.writetoInt("NumberOfBulbs", mNumberOfBulbs);
							}
						}
						updateUI();
						// Last pending bulb has come back: stops the delete timer and discovery
						// and closes the wait popup.
						if(mRemoveBulbCount == 0) {
							mDeleteFlag = false;
							mCdTimerDelete.cancel();
							AssociateScan(false);
							mBoolDeleteClick = false;
							mActivity.get().mBoolDeleteing = false;
							mPopupWindowGeneralLoading.dismiss();
							makePopupToast(mActivity.get().getString(R.string.addbulb_bulb_deleted), 5000);
						}
						// With no bulbs left, the view flips back to the list state and is
						// rebuilt.
						if (mNumberOfBulbs == 0) {
							makePopupToast(mActivity.get().getString(R.string.addbulb_all_bulb_deleted), 2000);
							mViewFlipper.showPrevious();
							Values.mState = 0;
							updateUI();

						}
					}

				}					
				break;
			}
			// Association finished: stores the bulb in the free slot picked by the find-button
			// handler and remembers the id so the next association starts above it.
			case 101: // device associated
			{
				mActivity.get().mBoolBackEnabled = true;
				deviceId = msg.getData().getInt("DEVICEID");
				uuidHash = msg.getData().getInt("UUIDHASH31");
				mLs.writetoInt("LASTDEVICEID", deviceId);
				if (_emptyBulb != 100) {
					mLs.writetoInt(mV.getStringBulbBulb(_emptyBulb), _emptyBulb );
					// Name suffix is the id minus 32768; the first id handed out is 32769
					// (LASTDEVICEID defaults to 32768, plus one), which gives suffix 1.
					mLs.writetoString(mV.getStringBulbName(_emptyBulb), activity.getString(R.string.addbulb_registered_smart_bulb) + (deviceId - 32768));
					mLs.writetoInt(mV.getStringBulbUUID(_emptyBulb), uuidHash);
					mLs.writetoInt(mV.getStringBulbDeviceId(_emptyBulb), deviceId);

					mNumberOfBulbs++;
					mLs.writetoInt("NumberOfBulbs", mNumberOfBulbs);	

					item = new ListViewSettingInformation(mLs.readtoString(mV.getStringBulbName(_emptyBulb)),
							mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(_emptyBulb))), String.format(mContext.getResources().getString(R.string.addbulb_registerBulb))), false);
					// Replaces the row the user tapped, whose position the find button left under
					// FINDBTN.
					mBulbArray.set(mLs.readtoInt("FINDBTN"), item);
					mLvSettingAdaptor.notifyDataSetChanged();

					mPopupWindowGeneralLoading.dismiss();			
					mLs.writetoBoolean("mBoolClickFindBtn",  false);
					// Queues the default colour for the new device, then opens the lighting
					// dialog; onDialogEvent makes the next state-0 updateUI send the group
					// assignment.
					mSendAddress = 0 + deviceId;
					mPayload[0] = (byte) 0xA5;
					mPayload[1] = (byte) 0x5A;
					mSendCommand = true;
					mPayload[2] = (byte) 0x00;

					Log.e("GON", "DeviceId : " + _emptyBulb);
					activity.onDialog(_emptyBulb);
					mSendAddress = mLs.readtoInt(mV.getStringBulbDeviceId(_emptyBulb));
					mSelectedDeviceID = _emptyBulb;
					onDialogEvent = true;
				}
				// Asks for model information only for ids the device store does not know yet,
				// keeping the UUID hash until the reply arrives.
				if(!(mDeviceStore.getDevice(deviceId) != null)) {
					mDeviceIdtoUuidHash.put(deviceId, uuidHash);
					mService.getConfigModel().requestInfo(ConfigModel.DeviceInfo.MODEL_LOW, deviceId);
				}
				break;
			}
			case 210: // device info
			{
				mBoolBackEnabled = true;
				deviceId = msg.getData().getInt("DEVICEID");
				// A zero from the map means no pending association for this id, so the reply is
				// ignored.
				int uuidHashIndex = mDeviceIdtoUuidHash.indexOfKey(deviceId);
				int savedUuidHash = mDeviceIdtoUuidHash.get(deviceId);
				if(savedUuidHash != 0) {

					mDeviceIdtoUuidHash.removeAt(uuidHashIndex);
					long mdl = msg.getData().getLong("DEVICEINFORMATION");
					ConfigModel.DeviceInfo dInfo = ConfigModel.DeviceInfo.values()[msg.getData().getByte("DEVICEINFO")];
					if (dInfo == ConfigModel.DeviceInfo.MODEL_LOW) {
						MeshService.getMcpModelMask(20);
						MeshService.getMcpModelMask(20);
					}
				}
				break;
			}				
			// The bulb answered setDeviceGroups with its group capacity; the group writes are sent
			// now.
			case 204: // number of supported group ids
				activity.sendGroupAssign(msg.getData().getByte("NUMGROUPIDS"));
				mActivity.get().mBoolBackEnabled = true;

				break;

			// Each acknowledgement lowers the count set by sendGroupAssign; when it reaches 0 the
			// update popup closes and the 13 s add-scan restarts.
			case 205: // group assignment acknowledged
				if (activity.mGroupAcksWaiting > 0) {
					activity.mGroupAcksWaiting--;
					if (activity.mGroupAcksWaiting == 0) {
						mActivity.get().mBoolBackEnabled = true;
						mPopupWindowGeneralLoading.dismiss();
						// Cleared first because AssociateScan(true) enables discovery only when
						// mScan is false.
						ActivityAddBulb.mScan = false;


						if(!mScan){
							AssociateScan(true);
							mTvPopupText.setText(activity.getString(R.string.addbulb_bulb_add)); 
							mPb1.setVisibility(View.VISIBLE);
							mPopupWindowSearching.showAtLocation(mPopupViewSearching, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 46)); 
							mActivity.get().mCdTimerSearchingAssociate.start();						
						}
					}
				}
				break;
			// The service gave up waiting for a reply; onMessageTimeout decides the recovery from
			// the expected message code.
			case 201: { // acknowledgement timeout

				activity.translateHandler2.removeMessages(0);
				int expectedMessage = msg.getData().getInt("EXPECTEDMESSAGE");
				activity.onMessageTimeout(expectedMessage);
				break;
			}
			}

		}
	}

	/**
	 * Schedules the first run of transmitCallback; called from case 0 when the connection comes
	 * up.
	 */
	private static void startPeriodicColorTransmit() {
		handler.postDelayed(transmitCallback, 180);
	}
	/**
	 * Sends the reset payload to the given address at once, without going through mPayload or the
	 * 180 ms loop.
	 */
	public static void sendCommandFromOther(int sendAddress)
	{
		byte R = mPayloadReset[0];
		byte G = mPayloadReset[1];
		byte B = mPayloadReset[2];


		mService.getLightModel().setRgb(R, G, B, sendAddress);
		Log.e("GON", "SendCommand at AddBulb:" + String.format("0x%x", R) + "," + String.format("0x%x", G)+ 
				"," +  String.format("0x%x", B));
	}
	Handler translateHandler1;
	Handler translateHandler2;
	/**
	 * On binding, shows the connecting popup after 180 ms, hides it after 10 s, and starts the
	 * service with the saved passphrase and next device id.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			popupRun = new Runnable() {
				public void run()
				{
					mCdConnectOut.start();
					mTvPopupGeneralText.setText(R.string.common_connecting);
					mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
				}
			};
			translateHandler1 = new Handler();
			translateHandler1.postDelayed(popupRun, 180);

			Runnable timeoutRun = new Runnable() {
				public void run()
				{
					mPopupWindowGeneralLoading.dismiss();	
				}
			};
			translateHandler2.postDelayed(timeoutRun, 10000);

			mService = ((MeshService.LocalBinder) rawBinder).getService();
			if (mService != null) {
				// restoreSettings needs mService, so it runs only after the binder has been turned
				// into the service.
				restoreSettings();
				mDevicesLoaded = true;
				mService.initLe(mMeshHandler, mSwitchDevice);
			}
		}

		// Clears the reference so static callers see no service after an unexpected disconnect.
		public void onServiceDisconnected(ComponentName classname) {

			mService = null;
		}
	};
	/**
	 * Back is consumed; other keys go to the system. In the list state back does nothing while
	 * mBoolBackEnabled is false, that is, before connecting and during association or group
	 * writes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(Values.mState == 0){
				if (mBoolBackEnabled){
					Lighting = 0;
					Lamp = 0;
					LampLighting = 0;
					// Lighting counts used lighting slots, Lamp counts used bulb slots, and
					// LampLighting counts used bulbs that have a lighting assigned; 100 means
					// unused or unassigned.
					for (int i = 0; i<SharedData.LIGHTING_MAX_SIZE; i++) {
						if (mLs.readtoInt(mV.getStringLightingLighting(i)) != 100)
							Lighting++;
					}
					for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
						if (mLs.readtoInt(mV.getStringBulbBulb(i), 100) != 100){
							Lamp++;
							if (mLs.readtoInt(mV.getStringBulbLighting(i), 100) != 100)
								LampLighting++;
						}
					}
					// No bulbs asks for one to be added; bulbs without any lighting, or with some
					// bulbs unassigned, raise the caution popup. Example: Lamp 3 and LampLighting
					// 3 with one lighting shows the toast and closes after 3 s.
					if (Lamp == 0)
					{
						makePopup(getString(R.string.common_caution), getString(R.string.addbulb_add_new_bulb));						
					}
					else if (Lamp != 0)
					{
						if(Lighting==0)
						{
							makePopup(getString(R.string.common_caution), getString(R.string.addbulb_caution_lighting_assign_text));
						}
						else if (Lamp == LampLighting) {
							makePopupToast(getString(R.string.addbulb_all_clear), 2000);
							Runnable finishRun = new Runnable() {
								public void run()
								{
									finish();	
								}
							};
							Handler popupHandler = new Handler();
							popupHandler.postDelayed(finishRun, 3000);						
						}						
						else {
							makePopup(getString(R.string.common_caution), getString(R.string.addbulb_caution_lighting_assign_text));
						}
					}
					Values.OPTION = false;
				}
				return true;
			}
			else if(Values.mState == 1) {
				// In the delete view back returns to the list unless a delete is running.
				if (!mBoolDeleteing) {
					if (!mBoolDeleteing) {
						mViewFlipper.showPrevious();
						mBtnAdd.setVisibility(View.VISIBLE);
						ll_selectall.setVisibility(View.GONE);
						Values.mState = 0;
						onDialogEvent = false;
						updateUI();
					}
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The time argument is not used; every message uses the long toast duration.
	 */
	public static void makePopupToast(String toast, int time) {		
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
	}
	/**
	 * Shared popup: its OK and Cancel buttons act on mBoolDeleteFailPossibility and
	 * mBoolDeleteFail, so the same popup serves cautions and the large-delete warning.
	 */
	public void makePopup(String title, String text) {
		mTvPopupTitle.setText(title);
		mTvPopupSecurityText.setText(text);
		mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);

	}

	/**
	 * Order matters: initResources creates the adaptors and lists before the list views are given
	 * them, and the service is bound last, after all popups and listeners exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s_activity_setting_add_bulb);

		mBoolBackEnabled = false;
		Values.isRestart = false;
		Values.isResume = false;
		mConnect = false;
		onDialogEvent = false;
		mProgress = new ProgressDialog(this);
		mTempDeleteHash = new ArrayList<Integer>();
		initResources();
		mPayload[0] = (byte) 0xA5;
		mPayload[1] = (byte) 0x5A;
		mPayload[2] = (byte) 0;
		mAddBulb = this;
		//timeout for Device connect
		translateHandler2 = new Handler();
		translateHandler1 = new Handler();
		mBoolDeleteFailPossibility = false;

		mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_check_ok,null);
		mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupViewSearching = getLayoutInflater().inflate(R.layout.s_popup_searching, null);
		mPopupWindowSearching = new PopupWindow(mPopupViewSearching, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	 
		mPopupViewWarning = getLayoutInflater().inflate(R.layout.s_popup_add_bulb, null);
		mPopupWindowWarning = new PopupWindow(mPopupViewWarning, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	 
		mPopupViewGeneralLoading = getLayoutInflater().inflate(R.layout.s_popup_general_loading, null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTvPopupGeneralText =(TextView)mPopupViewGeneralLoading.findViewById(R.id.tv_popup_general_text);
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSendAddress = 0;
		mBoolDeleteClick = false;

		// Blinks the found bulb by toggling the green value
		mCdTimerFind = new CountDownTimer(5000, 500) {
			// After 5 s the find blink stops: the default colour is queued again and the
			// find-button lock is released.
			public void onFinish() {
				mPayload[0] = (byte) 0xA5;
				mLs.writetoBoolean("mBoolClickFindBtn",  false);
				mPopupWindowGeneralLoading.dismiss();
				mPayload[1] = (byte) 0x5A;
				mSendCommand = true;
				mPayload[2] = (byte) 0x00;
			}
			// Every 500 ms flips the green byte between its two values and queues a send, about
			// ten toggles in 5 s. If mPayload[1] holds neither value, nothing is queued.
			@Override
			public void onTick(long millisUntilFinished) {
				mPayload[0] = (byte) 0xA5;
				mPayload[2] = (byte) 0x00;
				if(mPayload[1] == (byte) 0x50) {
					mPayload[1] = (byte) 0x5A;
					mSendCommand = true;
				}
				else if(mPayload[1] == (byte) 0x5A) {
					mPayload[1] = (byte) 0x50;
					mSendCommand = true;
				}
			}
		};

		// Dismisses the loading popup 20 s after start.
		mCdTimerPopupDismiss = new CountDownTimer(20000, 20000)
		{
			@Override
			public void onTick(long millisUntilFinished) {			
			}
			@Override
			public void onFinish() {
				mPopupWindowGeneralLoading.dismiss();
			}
		};

		// Ends an add-scan 13 s after it starts: discovery off and the searching popup closed.
		mCdTimerSearchingAssociate = new CountDownTimer(13000, 13000)
		{
			@Override
			public void onTick(long millisUntilFinished) {			
			}
			@Override
			public void onFinish() {
				AssociateScan(false);
				if (mPopupWindowSearching.isShowing())
					mPopupWindowSearching.dismiss();
				mBoolSelectAll = false;
			}
		};
		// Repeats the reset requests until all selected bulbs have reappeared or the time runs out
		mCdTimerDelete = new CountDownTimer(45000, 3000) {
			// Every 3 s for 45 s (15 ticks) the reset is sent again to each device id collected in
			// mTempDeleteHash; in select-all mode the reset payload is instead queued to address
			// 0.
			@Override
			public void onTick(long millisUntilFinished) {
				if (!mBoolSelectAll) {
					for (int i = 0; i<SharedData.BULB_MAX_SIZE;i++) {
						if(mTempDeleteHash.contains(mLs.readtoInt(mV.getStringBulbDeviceId(i)))) {
							Log.e("GON", "Delete Device Id : " + mLs.readtoInt(mV.getStringBulbDeviceId(i)));
							mService.getConfigModel().resetDevice(mLs.readtoInt(mV.getStringBulbDeviceId(i)));	
						}

					}
				}
				else if(mBoolSelectAll) {
					Log.e("GON", "Delete Device Id : " + "ALL");
					mPayload[0] = mPayloadReset[0];
					mPayload[1] = mPayloadReset[1];
					mPayload[2] = mPayloadReset[2];
					mSendAddress = 0;		
					mSendCommand = true;	

				}
			}
			// Reached only if not every bulb re-advertised in time, since case 100 cancels the
			// timer on success; restores the default colour, stops the scan and reports failure.
			@Override
			public void onFinish() {
				mPayload[0] = (byte) 0xA5;
				mPayload[1] = (byte) 0x5A;
				mPayload[2] = (byte) 0x00;
				mBoolDeleteing = false;
				mBoolSelectAll = false;
				AssociateScan(false);

				mPopupWindowGeneralLoading.dismiss();
				mBoolDeleteClick = false;
				mBoolDeleteFail = true;
				Toast.makeText(mContext, R.string.addbulb_caution_deletefail_text, Toast.LENGTH_LONG).show();
				mRemoveBulbCount = 0;
			}
		};


		mBtnAdd = (Button) findViewById(R.id.btn_add);		
		mBtnCancel = (Button) findViewById(R.id.btn_action_cancel);	
		mBtnCancel.setVisibility(View.GONE);


		mPb1 = (ProgressBar) mPopupViewSearching.findViewById(R.id.progressBar1);
		mTvPopupText = (TextView) mPopupViewSearching.findViewById(R.id.tv_popupText);

		mLvBulb = (ListView)findViewById(R.id.listView1);
		mLvDeleteBulb = (ListView)findViewById(R.id.listView2);
		mLvBulb.setAdapter(mLvSettingAdaptor);
		mLvDeleteBulb.setAdapter(mLvSettingDeleteAdaptor);


		mBtnSaveOrDelete = (Button) findViewById(R.id.btn_action_save);		
		Button mPopupCancel = (Button)mPopupViewWarning.findViewById(R.id.btn_popup_cancel);
		Button mPopupOk = (Button) mPopupViewWarning.findViewById(R.id.btn_popup_ok);
		mTv_information =(TextView) findViewById(R.id.tv_information);	

		ll_selectall = (LinearLayout) findViewById(R.id.ll_selectall);
		mBtnAdd.setVisibility(View.VISIBLE);
		ll_selectall.setVisibility(View.GONE);
		mBtnSelectAll = (Button) findViewById(R.id.btn_selectall);		
		mBoolSelectAll = false;
		mTvTitle = (TextView)findViewById(R.id.text_action_title);
		mTvTitle.setText(R.string.addbulb_title);

		mBtnSelectAll.setOnClickListener(_onSelectAllListener);
		ll_selectall.setOnClickListener(_onSelectAllListener);



		mTvPopupSecurityText = (TextView)mPopupViewSecurity.findViewById(R.id.tv_popup_text);
		mTvPopupTitle = (TextView)mPopupViewSecurity.findViewById(R.id.tv_popup_title);
		mBtnPopupOK = (Button)mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
		mBtnPopupCancel = (Button)mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);

		// OK either confirms the warning for more than five bulbs, running the same reset sequence
		// as the delete button, or just clears the delete-failed mark.
		mBtnPopupOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mPopupWindowSecurity.dismiss();					
				if(!mBoolDeleteFailPossibility) {
					mBoolDeleteFail = false;
				}
				else if(mBoolDeleteFailPossibility) {					
					mBoolDeleteFailPossibility = false;
					mBoolDeleteClick = true;
					mDeleteFlag = true;
					mRemoveBulbCount = 0;
					mTempDeleteHash.clear();		
					ActivityAddBulb.AssociateScan(true);	
					mBoolDeleteing = true;	
					mTvPopupGeneralText.setText(getString(R.string.addbulb_delete_wait));	
					mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
					mCdTimerDelete.start();					
					for (int j = 0; j < mDeleteBulbs.size(); j++ ) {
						mHash = mHashes.get(mDeleteBulbs.get(j));				
						for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
							if (mLs.readtoInt(mV.getStringBulbUUID(i), 0) == mHash) {									
								mTempDeleteHash.add(mLs.readtoInt(mV.getStringBulbDeviceId(i)));									
								mService.getConfigModel().resetDevice(mLs.readtoInt(mV.getStringBulbDeviceId(i)));
								mRemoveBulbCount ++;
							}
						}		
					}

				}

			}
		});
		// Cancel after a failed delete returns to the list view; after a caution raised by back it
		// closes the activity; for the large-delete warning it only dismisses.
		mBtnPopupCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				if(!mBoolDeleteFailPossibility) {
					if (mBoolDeleteFail) {
						mViewFlipper.showPrevious();
						mBtnAdd.setVisibility(View.VISIBLE);
						ll_selectall.setVisibility(View.GONE);
						Values.mState = 0;
						onDialogEvent = false;
						updateUI();
						mBoolDeleteFail = false;
						mPopupWindowSecurity.dismiss();	
					}
					else if (!mBoolDeleteFail) {
						mPopupWindowSecurity.dismiss();	
						finish();
					}
				}
				else if(mBoolDeleteFailPossibility)	 {
					mPopupWindowSecurity.dismiss();	
					mBoolDeleteFailPossibility = false;			
				}
			}
		});


		// Clears the mark set by the add button so a new add can be started.
		mPopupCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {		
				mScan = false;
				mPopupWindowWarning.dismiss();
			}
		});



		// mScan was set true by the add button only to block repeat taps; it is cleared first so
		// AssociateScan(true) really turns discovery on.
		mPopupOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mScan = false;
				mPopupWindowWarning.dismiss();
				if(!mScan){
					AssociateScan(true);
					mTvPopupText.setText(getString(R.string.addbulb_bulb_add)); 
					mPb1.setVisibility(View.VISIBLE);
					mPopupWindowSearching.showAtLocation(mPopupViewSearching, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 46)); 
					mCdTimerSearchingAssociate.start();				

				}
			}
		});


		// Leaves the delete view unless a delete is in progress.
		mBtnCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {				
				if(!mBoolDeleteClick){
					mViewFlipper.showPrevious();
					mBtnAdd.setVisibility(View.VISIBLE);
					ll_selectall.setVisibility(View.GONE);
					Values.mState = 0;
					onDialogEvent = false;
					updateUI();					
				}			
			}


		});

		mBtnSaveOrDelete.setText(R.string.addbulb_delete_btn);
		// In state 0 switches to the delete view (not while scanning); in state 1 deletes 1 to 5
		// checked bulbs, warns above 5, and asks for a choice at 0.
		mBtnSaveOrDelete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(Values.mState == 0)
				{	
					if (!mScan) {
						mBtnAdd.setVisibility(View.GONE);
						ll_selectall.setVisibility(View.VISIBLE);

						mBulbDeleteArray.clear();
						mViewFlipper.showNext();
						Values.mState = 1;	
						mDeleteBulbs.clear();
						mBoolSelectAll = false;
						updateUI();
					}						
				}	
				else if (Values.mState == 1) {
					// Each checked row gives a hash; every slot storing that hash has its device
					// id reset and counted. Example: two rows matching one slot each leave
					// mRemoveBulbCount at 2.
					if(mDeleteBulbs.size() < 6 && mDeleteBulbs.size() > 0)	{
						if(mNumberOfBulbs != 0) {
							mBoolDeleteClick = true;
							mDeleteFlag = true;
							mRemoveBulbCount = 0;
							mTempDeleteHash.clear();		
							ActivityAddBulb.AssociateScan(true);	
							mBoolDeleteing = true;	
							mTvPopupGeneralText.setText(R.string.addbulb_delete_wait);	
							mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
							mCdTimerDelete.start();							
							for (int j = 0; j < mDeleteBulbs.size(); j++ ) {
								mHash = mHashes.get(mDeleteBulbs.get(j));				
								for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
									if (mLs.readtoInt(mV.getStringBulbUUID(i), 0) == mHash) {									
										mTempDeleteHash.add(mLs.readtoInt(mV.getStringBulbDeviceId(i)));									
										mService.getConfigModel().resetDevice(mLs.readtoInt(mV.getStringBulbDeviceId(i)));
										mRemoveBulbCount ++;
									}
								}		
							}						
						}
					}				
					else if (mDeleteBulbs.size() > 5) {
						makePopup(getString(R.string.addbulb_caution_moredelete_title), getString(R.string.addbulb_caution_moredelete_text));
						mBoolDeleteFailPossibility = true;
					}
					else
						makePopupToast(getString(R.string.addbulb_select_bulb), 2000);
				}
			}
		});

		ImageButton mBtnBack = (ImageButton)findViewById(R.id.btn_action_back);
		// Same checks as hardware back but without the no-bulb case, so with no bulbs Lamp equals
		// LampLighting (both 0) and, given any lighting, the screen closes after 2 s.
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				Lighting = 0;
				Lamp = 0;
				LampLighting = 0;
				if ( Values.mState == 0) {
					for (int i = 0; i<SharedData.LIGHTING_MAX_SIZE; i++) {
						if (mLs.readtoInt(mV.getStringLightingLighting(i)) != 100)
							Lighting++;
					}
					for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
						if (mLs.readtoInt(mV.getStringBulbBulb(i), 100) != 100){
							Lamp++;
							if (mLs.readtoInt(mV.getStringBulbLighting(i), 100) != 100)
								LampLighting++;
						}
					}
					if(Lighting==0)
						makePopup(getString(R.string.common_caution), getString(R.string.addbulb_caution_lighting_assign_text));
					else if (Lamp == LampLighting) {
						makePopupToast(getString(R.string.addbulb_all_clear), 2000);
						Runnable finishRun = new Runnable() {
							public void run()
							{
								finish();	
							}
						};
						Handler popupHandler = new Handler();
						popupHandler.postDelayed(finishRun, 2000);
					}
					else {
						makePopup(getString(R.string.common_caution), getString(R.string.addbulb_caution_lighting_assign_text));
					}
					Values.OPTION = false;				
				}
				else {
					mBtnAdd.setVisibility(View.VISIBLE);
					ll_selectall.setVisibility(View.GONE);
					mViewFlipper.showPrevious();
					Values.mState = 0;
					updateUI();
				}			
			}
		});


		// Opens the lighting dialog for the first slot whose stored UUID hash equals the tapped
		// row's hash, and targets later group writes at that slot's device id.
		mLvBulb.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
					if ((mHashes.get(position) != 100) && (mHashes.get(position) == mLs.readtoInt(mV.getStringBulbUUID(i)))) {
						Log.e("GON", "DeviceId : " + i);
						onDialog(i);	
						mSendAddress = mLs.readtoInt(mV.getStringBulbDeviceId(i));
						mSelectedDeviceID = i;
						onDialogEvent = true;
						break;
					}
				}
			}
		});		

		// Toggles the tapped row in mDeleteBulbs and redraws it; checking the last unchecked row
		// also turns select-all on.
		mLvDeleteBulb.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				int index = position;
				
				if(!mDeleteBulbs.contains(position)){
					mDeleteBulbs.add(Integer.valueOf(position));
					if(mDeleteBulbs.size() == mNumberOfBulbs){
						mBtnSelectAll.setBackgroundResource(R.drawable.check_box_sel_01);
						mBoolSelectAll = true;
					}
					_rowBulb = PosiontoIndex.get(position);
					itemDelete = new ListViewSettingDeleteInformation(mLs.readtoString(mV.getStringBulbName(_rowBulb)),
							mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(_rowBulb))),
									getString(R.string.addbulb_registerBulb)), true);
				}
				else if (mDeleteBulbs.contains(position)){
					mBtnSelectAll.setBackgroundResource(R.drawable.check_box_unsel);
					mBoolSelectAll = false;

					_rowBulb = PosiontoIndex.get(position);					
					// Finds the list index holding this position so remove(int) deletes by index
					// rather than by value.
					for (int i =0; i < mDeleteBulbs.size(); i++ ) {
						if (mDeleteBulbs.get(i) == position) {
							index = i;
							break;
						}	
					}					 
					mDeleteBulbs.remove(index);
					itemDelete = new ListViewSettingDeleteInformation(mLs.readtoString(mV.getStringBulbName(_rowBulb)),
							mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(_rowBulb))),
									getString(R.string.addbulb_registerBulb)), false);

				}


				mBulbDeleteArray.set(position,itemDelete);				
				mLvSettingDeleteAdaptor.notifyDataSetChanged();	
			}
		});		
		
		// Shows the add warning only in the list state and when no scan is marked; mScan is set at
		// once to block a second tap.
		mBtnAdd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {		
				if(!mScan)	{
					if(Values.mState == 0) {	
						mScan = true;						
						mPopupWindowWarning.showAtLocation(mPopupViewSearching, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 46));  
					}
				}	
			}
		});	

		// One find action at a time, guarded by the stored mBoolClickFindBtn flag, which the
		// association result, the find timer, a timeout or onResume clears.
		mLvSettingAdaptor.setonFindBtnClickListener(new ListViewSettingAdaptor.FindBtnClickListener() {
			@Override			
			public void onFindBtnClick(boolean mFindBtnClick) {

				if (!mLs.readtoBoolean("mBoolClickFindBtn"))
				{				
					mLs.writetoBoolean("mBoolClickFindBtn",  true);
					// true while the selected bulb is not registered yet
					boolean _flag = true;
					int _findbtnNum = mLs.readtoInt("FINDBTN");
					int _deviceId = 0;		
					mHash = mHashes.get(_findbtnNum);
					for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
						if (mLs.readtoInt(mV.getStringBulbUUID(i)) == mHash) {
							_deviceId = mLs.readtoInt(mV.getStringBulbDeviceId(i), 100);
							// Found in storage, so the row is a registered bulb and the button
							// blinks it instead of associating it.
							_flag = !_flag;
							break;
						}	
					}					 


					if(_flag) {
						mBoolBackEnabled = false;
						mLs.writetoBoolean("mBoolClickFindBtn",  true);
						_emptyBulb = 100;
						// The first slot whose bulb value is 100 receives the new bulb; if none is
						// found _emptyBulb stays 100 and the maximum-bulb toast is shown.
						for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
							if (mLs.readtoInt(mV.getStringBulbBulb(i),100) == 100) {
								_emptyBulb = i;							
								break;
							}							
						}
						if(_emptyBulb == 100)
						{
							makePopupToast(getString(R.string.addbulb_error_max_bulb), 2000);
							mLs.writetoBoolean("mBoolClickFindBtn",  false);
						}
						else {
							// Scanning stops before association so the pending 13 s timer cannot
							// switch discovery off during it.
							AssociateScan(false);
							if (mPopupWindowSearching.isShowing())
								mPopupWindowSearching.dismiss();
							mBoolSelectAll = false;
							mCdTimerSearchingAssociate.cancel();						
							// Starts ids above the last one stored, for example 32770 when
							// LASTDEVICEID is 32769.
							mService.setNextDeviceId(mLs.readtoInt("LASTDEVICEID", 32768) + 1);
							mTvPopupGeneralText.setText(R.string.addbulb_registering);	
							mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
							mService.associateDevice(mHash, 0);
						}

					}					
					else if(!_flag) {
						mTvPopupGeneralText.setText(R.string.addbulb_find_bulb);	
						mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
						mSendAddress = 0 + _deviceId;
						mSendCommand = true;								
						mCdTimerFind.start();
					}
				}

			}
		});
		// Reassigned here, after initResources already set both, so the storage helper in use
		// comes from this point on.
		mContext = getBaseContext();
		mLs = new LibrarySave(mContext);	
		onConnectBLE();
	}

	/**
	 * Takes the switch address from storage; getRemoteDevice throws IllegalArgumentException for
	 * an address that is not valid, so binding depends on a stored address.
	 */
	public void onConnectBLE()
	{
		final BluetoothManager btManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = btManager.getAdapter();
		mSwitchDevice = mBtAdapter.getRemoteDevice(mLs.readtoString("MACADDRESS"));
		if (mSwitchDevice != null) {
			Intent bindIntent = new Intent(this, MeshService.class);
			bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Rebuilds the list for the current state from storage, clearing mHashes and _tempHash so row
	 * positions and hashes match the fresh rows.
	 */
	public static void updateUI()
	{
		// Any slot whose UUID is 100 is marked empty as well, so the counts below agree with the
		// UUID field.
		for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
			if(mLs.readtoInt(mV.getStringBulbUUID(i)) == 100)						
				mLs.writetoInt(mV.getStringBulbBulb(i),100);	 
		}
		if (mNumberOfBulbs == 0) {
			mTv_information.setVisibility(View.VISIBLE);
			mLvSettingAdaptor.clear();
		}
		else {
			mTv_information.setVisibility(View.GONE);
		}
		if(Values.mState == 0)	
		{
			mBtnAdd.setVisibility(View.VISIBLE);
			ll_selectall.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
			mBtnSaveOrDelete.setText(R.string.addbulb_delete_btn);
			mBulbArray.clear();
			mHashes.clear();
			_tempHash.clear();
			for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {						
				if( mLs.readtoInt(mV.getStringBulbBulb(i),100) != 100 ) {							
					item = new ListViewSettingInformation(mLs.readtoString(mV.getStringBulbName(i)),
							"" + mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(i))), String.format(mContext.getResources().getString(R.string.addbulb_registerBulb))), false);
					mBulbArray.add(item);
					mHashes.add(mLs.readtoInt(mV.getStringBulbUUID(i)));
					_tempHash.add(mLs.readtoInt(mV.getStringBulbUUID(i)));
					mLvSettingAdaptor.notifyDataSetChanged();
				}				

			}
			// Set after a bulb is chosen for the lighting dialog; sends a single group equal to
			// that bulb's lighting index plus one, for example lighting 2 gives group 3.
			if(onDialogEvent) {
				mBoolBackEnabled = false;
				ArrayList<Integer> assignedGroups = new ArrayList<Integer>();
				assignedGroups.add(Integer.valueOf(0 + mLs.readtoInt(mV.getStringBulbLighting(mSelectedDeviceID)) + 1));
				setDeviceGroups(assignedGroups);
				mTvPopupGeneralText.setText(R.string.addbulb_bulb_updated);
				mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0, 0);
				onDialogEvent = false;
				
			}
		}
		else if (Values.mState == 1 ) {
			mBtnAdd.setVisibility(View.GONE);
			ll_selectall.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnSaveOrDelete.setText(R.string.addbulb_delete_btn);
			mDeleteBulbs.clear();
			mBulbDeleteArray.clear();
			mHashes.clear();
			_tempHash.clear();
			// Rows are numbered only for used slots, so row and slot differ once a gap exists.
			PosiontoIndex.clear();
			int _row = 0;
			mBtnSelectAll.setBackgroundResource(R.drawable.check_box_unsel);
			for (int i = 0; i<SharedData.BULB_MAX_SIZE; i++) {
				if(mLs.readtoInt(mV.getStringBulbBulb(i),100) != 100) {
					itemDelete = new ListViewSettingDeleteInformation(mLs.readtoString(mV.getStringBulbName(i)),
							"" + mLs.readtoString(mV.getStringLightingName(mLs.readtoInt(mV.getStringBulbLighting(i))), mContext.getResources().getString(R.string.addbulb_registerBulb)), false);
					mBulbDeleteArray.add(itemDelete);
					mHashes.add(mLs.readtoInt(mV.getStringBulbUUID(i)));
					_tempHash.add(mLs.readtoInt(mV.getStringBulbUUID(i)));
					mLvSettingDeleteAdaptor.notifyDataSetChanged();
					PosiontoIndex.put(_row, i);
					_row++;
				}				

			}
		}



	}

	/**
	 * Closes the searching popup 2 s after the call.
	 */
	public static void PopupDismiss() {		
		Runnable finishRun = new Runnable() {
			public void run()
			{				
				mPopupWindowSearching.dismiss();	
			}
		};
		Handler popupHandler = new Handler();
		popupHandler.postDelayed(finishRun, 2000);	

	}

	/**
	 * Returns true when any running service has exactly the given class name.
	 */
	private boolean isMyServiceRunning(Context ctx, String s_service_name) {

		ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE); 

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) { 

			if (s_service_name.equals(service.service.getClassName())) {    
				return true; 
			}

		}

		return false; 

	}

	/**
	 * Step one of group assignment: stores the groups, then asks the bulb at mSendAddress how many
	 * group ids model 20 supports; the reply (case 204) calls sendGroupAssign.
	 */
	public static void setDeviceGroups(List<Integer> groups) {
		mNewGroups.clear();
		for (int group : groups) {
			mNewGroups.add(group);
		}
		mService.getGroupModel().getNumModelGroupIds(20, mSendAddress);

	}

	/**
	 * Writes each group to both model 19 and model 20, two writes and two expected
	 * acknowledgements per group; one group gives mGroupAcksWaiting 2, which case 205 counts down.
	 */
	private void sendGroupAssign(int numSupportedGroups) {

		mGroupAcksWaiting = 0;
		mGroupWaitTime = GROUP_ACK_WAIT_TIME;
		for (int i = 0; i < mNewGroups.size(); i++) {
			int group = 0;
			if (i <= mNewGroups.size() - 1)
				group = mNewGroups.get(i);

			mGroupAcksWaiting++;
			mService.getGroupModel().setModelGroupId(19,
					i, 0, group, mSendAddress);
			mGroupAcksWaiting++;
			mService.getGroupModel().setModelGroupId(20,
					i, 0, group, mSendAddress);
		}
	}

	/**
	 * Opens the main control screen with a fade.
	 */
	public void goManControl() {

		Intent i = new Intent(this, ActivityMainControl.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);

	}
	/**
	 * Replaces this activity's preferences: everything is cleared and committed, then each known
	 * device is written as JSON under its id, with the first-run flag and passphrase.
	 */
	private void saveSettings() {
		SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = activityPrefs.edit();

		// Remove all old devices
		editor.clear();
		editor.commit();

		if (mDevicesLoaded) {

			// Save device list
			List<Device> lights = mDeviceStore.getAllLights();
			List<Device> lightGroups = mDeviceStore.getAllLightGroups();
			List<Device> switches = mDeviceStore.getAllSwitches();

			for (Device light : lights) {
				editor.putString(String.valueOf(light.getDeviceId()), light.toJson());
			}

			for (Device lightGroup : lightGroups) {
				editor.putString(String.valueOf(lightGroup.getDeviceId()), lightGroup.toJson());
			}

			for (Device sw : switches) {
				editor.putString(String.valueOf(sw.getDeviceId()), sw.toJson());
			}

			editor.putBoolean(SETTING_FIRST_RUN, false);

		} else {
			editor.putBoolean(SETTING_FIRST_RUN, true);
		}

		// Save passphrase
		if (mNetworkKeyPhrase != null)
			editor.putString(SETTING_NETWORK_PHRASE, mNetworkKeyPhrase);

		editor.commit();
	}
	/**
	 * Shows the lighting selection dialog for a storage slot, not for a mesh device id.
	 */
	private void onDialog(int bulb_id)
	{
		DialogSelectLightingWithAddLighting mDialog = new DialogSelectLightingWithAddLighting(
				this, bulb_id);
		mDialog.show();

	}

	/**
	 * Runs on every stop, so the device list is saved whenever the screen leaves view.
	 */
	@Override
	public void onStop() {
		super.onStop();
		translateHandler1.removeMessages(0);
		saveSettings();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();	
		translateHandler2.removeMessages(0);
		// Same connected or not-connected bookkeeping as the disconnect event, then the send loop
		// is stopped and the service unbound.
		if(mConnect)
			Values.RE = false;
		else if(!mConnect) {
			Values.RENUM += 1;
			Values.RE = true;
			mLs.writetoBoolean("RE", Values.RE);
		}
		handler.removeCallbacks(transmitCallback);
		unbindService(mServiceConnection);

	}
	@Override
	public void onPause() {
		super.onPause();
		saveSettings();

	}
	/**
	 * Releases a find lock left over from earlier and rebuilds the lists.
	 */
	@Override
	public void onResume() {
		super.onResume();	

		Dis_count = 0;
		mLs.writetoBoolean("mBoolClickFindBtn",  false);
		updateUI();			
	}

	/**
	 * Creates the shared lists, adaptors and storage helpers; must run before any list view is
	 * given its adaptor and before updateUI.
	 */
	public  void initResources() {
		mViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper1);
		activityPrefs = getPreferences(MODE_PRIVATE);
		editor = activityPrefs.edit();
		mContext = getBaseContext();
		mHashes = new ArrayList<Integer>();
		_tempHash = new HashSet<Integer>();
		mLs = new LibrarySave(mContext);
		mV = new Values();
		mDeviceStore = new DeviceStore();
		mNumberOfBulbs = mLs.readtoInt("NumberOfBulbs", 0);	
		mBulbArray = new ArrayList<ListViewSettingInformation>();
		mBulbDeleteArray = new ArrayList<ListViewSettingDeleteInformation>();
		mLvSettingAdaptor = new ListViewSettingAdaptor(this, R.layout.s_listview_setting_add_bulb_row, mBulbArray);
		mLvSettingDeleteAdaptor = new ListViewSettingDeleteAdaptor(this, R.layout.s_listview_setting_delete_bulb_row, mBulbDeleteArray);
		mDeleteBulbs = new ArrayList<Integer>();
	}

	/**
	 * Gives the service the stored passphrase and the next device id; called only after the binder
	 * has produced the service.
	 */
	private void restoreSettings() {

		// Load network passphrase
		mNetworkKeyPhrase = mLs.readtoString("SECURITY");

		// A missing preference counts as a first run.
		mFirstRun = getPreferences(MODE_PRIVATE).getBoolean(SETTING_FIRST_RUN, true);

		if (mNetworkKeyPhrase != null)
			mService.setNetworkPassPhrase(mNetworkKeyPhrase);

		// Set next device ID so we don't reassign existing IDs
		mService.setNextDeviceId(mLs.readtoInt("LASTDEVICEID", 32768) + 1);

		mDevicesLoaded = true;

	}

	/**
	 * Timeouts for 210, 101 and 203 fall through to the same ending: popup dismissed, find lock
	 * released, back enabled and the find-error toast shown.
	 */
	private void onMessageTimeout(int expectedMessage) {
		switch (expectedMessage) {
		case 210:
			mPopupWindowGeneralLoading.dismiss();
			mBoolBackEnabled = true;
		case 101:
			mPopupWindowGeneralLoading.dismiss();
			mBoolBackEnabled = true;
		case 203:
			mPopupWindowGeneralLoading.dismiss();
			mLs.writetoBoolean("mBoolClickFindBtn",  false);
			mBoolBackEnabled = true;
			makePopupToast(getString(R.string.addbulb_error_find), 2000);
			break;
		// A failed group-count request clears the selected bulb's lighting to 100, so the bulb
		// counts as unassigned again, and the error toast appears after 500 ms.
		case 204:
			mPopupWindowGeneralLoading.dismiss();

			Runnable errorRun = new Runnable() {
				public void run()
				{
					makePopupToast(getString(R.string.addbulb_error_assign_group), 2000);		
				}
			};
			Handler popupHandler = new Handler();
			popupHandler.postDelayed(errorRun, 500);
			mBoolBackEnabled = true;
			mLs.writetoInt(mV.getStringBulbLighting(mSelectedDeviceID), 100);
			updateUI();
			break;
		case 207:
			Toast.makeText(mContext, "getFirmwareVersion Fail", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
