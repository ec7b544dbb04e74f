/*
 * Runs the launch screen that scans for nearby BLE lamp modules, picks the one with the strongest
 * signal, stores its address and then routes the user to pairing, security setup or main control
 * based on stored preferences. Two one-shot countdown timers drive the cycle: the scan timer
 * starts a BLE scan and then the connect timer, and the connect timer stops the scan, ranks the
 * collected RSSI values and either hands a device to connectBluetooth or restarts the scan timer.
 * Scan callbacks fill parallel arrays of RSSI, name and address, plus a separate list of lamp
 * addresses that fail the advertisement check, and these counters steer the retry path. Lifecycle
 * methods cancel both timers and stop scanning, while onResume or onRestart schedules the first
 * scan after a short delay, coordinated through static flags in Values.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.radiusnetworks.bluetooth.BluetoothCrashResolver;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.bluetoothcrashresolver.SamsungSmartLEDLamp;
import com.samsung.ha.led.samsung.activity.help.ActivityHelp_HelpMainPage;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class ActivityMain extends Activity {
	/**
	 * Request code sent with the enable-Bluetooth intent and matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Posts and cancels scanTimeout; being static, it is shared by every instance of this
	 * activity.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Set to the current instance in onCreate so other code can reach this activity through a
	 * static field.
	 */
	public static Activity ActivityMain_2;

	// UUIDs 检查的索引
	private static final int INDEX_UUID_1 = 5;
	/**
	 * The scan callback requires scanRecord.length > INDEX_UUID_2 before reading either index, so
	 * a record of 6 bytes or fewer is never indexed.
	 */
	private static final int INDEX_UUID_2 = 6;

	// UUID 检查
	private static final byte UUID_1 = (byte) 0xF1;
	/**
	 * Both bytes must match at their indexes for an advertiser to count as a lamp; the byte casts
	 * make these equal to the signed values stored in scanRecord.
	 */
	private static final byte UUID_2 = (byte) 0xFE;

	/**
	 * scanTimeout runs this long after a scan starts; the connect timer normally stops the scan
	 * after 3 s, so this acts as a backstop.
	 */
	protected long mScanPeriodMillis = 20000; //20s
	// =========================================================================
	// BLE Section
	private BluetoothAdapter mBtAdapter = null;
	private boolean mCheckBt = false;
	/**
	 * Loaded from the stored "NumberOfBulbs" value in connectBluetooth and read again by the
	 * Cancel button handler.
	 */
	int mNumberOfBulbs;
	/**
	 * Count of lighting slots whose stored value is not 100, computed in connectBluetooth.
	 */
	int mNumberOfLighting;
	/**
	 * Parallel arrays of 255 slots; slot i of each describes the same device, and only indexes
	 * below mNumberOfDevice belong to the current scan, because resetting the counter does not
	 * clear older slots.
	 */
	private int[] mRssiValue = new int[0xff];
	private String[] mDeviceName = new String[0xff];
	private String[] mDeviceAddress = new String[0xff];
	/**
	 * Holds addresses of named lamps that fail the type or advertisement check; only the count is
	 * used to choose the retry path.
	 */
	private String[] mDeviceAddressDual = new String[0xff];
	private int mNumberOfDevice = 0;
	private int mNumberOfDeviceDual = 0;
	private Values mV = new Values();
	LibrarySave mLs;
	private PopupWindow mPopupWindow;
	PopupWindow mPopupWindowGeneralLoading;
	private PopupWindow mPopupWindowToast;
	View mPopupViewGeneralLoading;
	TextView mTvPopupGeneralText;
	private View popupView;
	TextView tvConnecting;
	Context mContext;
	/**
	 * Shared list shown by the adapter, and a set of addresses already handled in this scan; both
	 * are cleared at each scan start.
	 */
	private static ArrayList<ScanInfo> mScanResults = new ArrayList<ScanInfo>();
	private static HashSet<String> mScanAddreses = new HashSet<String>();
	private static ScanResultsAdapter mScanResultsAdapter;
	private View mPopupViewSecurity;
	BluetoothAdapter m1BluetoothAdapter;
	private TextView mTvPopupText;
	private TextView mTvPopupTitle;
	private Button mBtnPopupOK;
	private Button mBtnPopupCancel;
	BluetoothAdapter mBluetoothAdapter;
	boolean mBoolfirstrun = false;
	BluetoothDevice mSelectedDevice;
	/**
	 * Incremented each time the scan timer starts a scan; when the connect timer finds no
	 * connectable pick while it equals 2, it is reset to 0.
	 */
	int mIntReSearchCount = 0;
	private CountDownTimer cdTimer_ScanLE_Device;
	private CountDownTimer cdTimer_ConnectLE_Device;
	Runnable eRun;
	/**
	 * Installed on the crash resolver in onResume and removed in onPause; each update posts a
	 * runnable with an empty body to the UI thread.
	 */
	public BluetoothCrashResolver.UpdateNotifier updateNotifer = new BluetoothCrashResolver.UpdateNotifier()
	{
		public void dataUpdated() {
			runOnUiThread(new Runnable() {
				public void run() {
				}

			});
		}
	};

	/**
	 * Calls the crash resolver's forceFlush off the UI thread; started by the connect timer on the
	 * second search when non-matching lamps were seen.
	 */
	private class ForceFlushTask extends AsyncTask<Void, Void, Void>
	{

		protected Void doInBackground(Void... params) {

			getBluetoothCrashResolver().forceFlush();
		      Log.e("GON","Force Flush");

			return null;
		}
	}

	private class ScanInfo {
		public String name, address;
		public int rssi;

		public ScanInfo(String iname, String iaddress, int irssi) {
			name = iname;
			address = iaddress;
			rssi = irssi;
		}
	}

	/**
	 * Binds the shared scan list to rows showing name, address and signal; getView reuses
	 * convertView and inflates a row only when none is given, and the item id is the position.
	 */
	private class ScanResultsAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<ScanInfo> data;
		private LayoutInflater inflater = null;

		public ScanResultsAdapter(Activity a, ArrayList<ScanInfo> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.s_list_row, null);
			}

			TextView nameText = (TextView) vi.findViewById(R.id.name);
			TextView addressText = (TextView) vi.findViewById(R.id.address);
			TextView rssiText = (TextView) vi.findViewById(R.id.rssi);

			ScanInfo info = data.get(position);

			nameText.setText(info.name);
			addressText.setText(info.address);
			// An RSSI of -67 is shown as "-67dBm".
			rssiText.setText(String.valueOf(info.rssi) + "dBm");
			return vi;
		}
	}

	/**
	 * Stops the LE scan after mScanPeriodMillis and hides the title-bar progress indicator.
	 */
	private Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			mBtAdapter.stopLeScan(mLeScanCallback);
			setProgressBarIndeterminateVisibility (false);
		}
	};

	/**
	 * Tracks whether a scan is running so scanLeDevice never starts or stops one twice.
	 */
	private boolean scanOn;

	/**
	 * Results arrive off the UI thread and are re-posted with runOnUiThread, so the arrays,
	 * counters and adapter are only touched on the UI thread; only named devices whose address was
	 * not yet handled in this scan are considered.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(
            final BluetoothDevice device,
            final int rssi,
            final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device.getName() != null && !mScanAddreses.contains(device.getAddress())) {
			// Type 2 is the platform's LE-only device type; a device passing this check and both
			// byte checks is added to the visible list, and is also stored in the parallel arrays
			// when its name matches LE_MODULE_NAME or "sBULB" ignoring case.
			if(device.getType() == 2 && scanRecord != null && scanRecord.length > INDEX_UUID_2
				&& scanRecord[INDEX_UUID_1] == UUID_1
				&& scanRecord[INDEX_UUID_2] == UUID_2 ) {
                     		Log.e("GON","Device type :" + device.getType() + " ,MAC: " + device.getAddress());
                        ScanInfo scanResult = new ScanInfo(device.getName(), device.getAddress(), rssi);
                        mScanAddreses.add(device.getAddress());
                        mScanResults.add(scanResult);
                        mScanResultsAdapter.notifyDataSetChanged();
                        if(device.getName() != null) {
	                        	if (device.getName().equalsIgnoreCase(Values.LE_MODULE_NAME)
	                        			||device.getName().equalsIgnoreCase("sBULB")) {
	                        		// Once all 255 slots are used, further lamps are dropped;
	                        		// return only leaves this runnable.
	                        		if (mNumberOfDevice >= mDeviceAddress.length) {
	                        			return;
	                        		}
	                        		mRssiValue[mNumberOfDevice] = rssi;
	                        		mDeviceName[mNumberOfDevice] = device.getName();
	                        		mDeviceAddress[mNumberOfDevice] = device.getAddress();

	                        		mNumberOfDevice++;
	                        	}
                        }
			} else {
				// Named lamps that fail the check go to the dual list; because their address is
				// not added to mScanAddreses, each advertisement from the same device can be
				// counted again in one scan.
				if (device.getName() != null) {
                         	if (device.getName().equalsIgnoreCase(Values.LE_MODULE_NAME)
                	        	||device.getName().equalsIgnoreCase("sBULB")) {
					 Log.e("GON","Device type :" + device.getType() + " ,MAC: " + device.getAddress());
					if (mNumberOfDeviceDual < mDeviceAddressDual.length) {
						mDeviceAddressDual[mNumberOfDeviceDual] = device.getAddress();
							mNumberOfDeviceDual++;
					}
				}
			}
       }
                    }
                }
            });
        }
    };

    /**
     * Reassigned to a fresh Handler by each method that schedules a delayed step, so it always
     * refers to the most recent one.
     */
    Handler translateHandler1;
    /**
     * Used only by makePopupToast to auto-dismiss the toast popup.
     */
    Handler translateHandler2 = new Handler();

	/**
	 * Picks the next screen from stored preferences and the static flags in Values: OPTION goes
	 * straight to adding a bulb; otherwise, when the stored OPTION is false, the RE flag selects
	 * first-connection or reconnection handling.
	 */
	protected void connectBluetooth(BluetoothDevice deviceToConnect )
	{
		mNumberOfBulbs = mLs.readtoInt("NumberOfBulbs", 0);
		mNumberOfLighting = 0;
		if (Values.OPTION) {
			goAddBulb();
		} else {
			if (!mLs.readtoBoolean("OPTION")) {
				// Counts slots whose stored value is not 100; stored values 100, 3 and 100 give a
				// count of 1.
				for (int i = 0; i < SharedData.LIGHTING_MAX_SIZE; i++) {
					if (!(mLs.readtoInt(mV.getStringLightingLighting(i)) == 100)) {
						mNumberOfLighting++;
					}
				}
				if (!Values.RE) {
					// module 연결
					if (mNumberOfBulbs == 0) {
						// A security value of "100" (the default) or a blank one is handled as
						// unset: the popup asks for the user type, and mBoolfirstrun makes its
						// buttons store admin or user and go to security setup.
						if (mLs.readtoString(mV.getStringSecurty(), "100").equalsIgnoreCase("100") || mLs.readtoString(mV.getStringSecurty(), "100").trim().equalsIgnoreCase("")) {
							mBoolfirstrun = true;
							mTvPopupTitle.setText(R.string.main_usertype_title);
							mTvPopupText.setText(R.string.main_usertype_text);
							mBtnPopupOK.setText(R.string.main_usertype_admin);
							mBtnPopupCancel.setText(R.string.main_usertype_user);
							mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);
						} else {
							// A stored user type of user goes to main control; admin gets a
							// no-bulb caution whose OK leads to adding a bulb; any other stored
							// value shows nothing.
							if (mLs.readtoString(mV.getStringUserType()).equalsIgnoreCase(mV.getStringUser())) {
								goMainControl();
							} else if (mLs.readtoString(mV.getStringUserType()).equalsIgnoreCase(mV.getStringAdmin())) {
								mBoolfirstrun = false;
								mTvPopupTitle.setText(R.string.main_caution_no_bulb_title);
								mTvPopupText.setText(R.string.main_caution_no_bulb_text);
								mBtnPopupOK.setText(R.string.btn_ok);
								mBtnPopupCancel.setText(R.string.btn_cancel);
								mPopupWindowSecurity.showAtLocation(mPopupViewSecurity, Gravity.CENTER, 0, 0);
							}
						}
					} else {
						goMainControl();
					}
				}
				// Re:Connect Device
				else if(Values.RE){
					// On reconnect, a stored security value goes to add-bulb or main control
					// depending on GOADDBULB, and the default "100" goes to security setup.
					if(!mLs.readtoString(mV.getStringSecurty(), "100").equals("100")) {
						if(Values.GOADDBULB) {
							goAddBulb();
						} else if(!Values.GOADDBULB) {
							goMainControl();
						}
					} else {
						goSecurity();
					}
				}
			}
		}
	}

	/**
	 * Clears GOADDBULB before launching, so a later reconnect routes to main control.
	 */
	public void goMainControl()
	{
		Values.GOADDBULB = false;
		Intent i = new Intent(this,ActivityMainControl.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Only stored admin users reach the add-bulb screen, launched with FIRSTRUN set; other users
	 * fall back to main control.
	 */
	public void goAddBulb()
	{
		if(mLs.readtoString(mV.getStringUserType()).equalsIgnoreCase(mV.getStringAdmin())) {
			Values.GOADDBULB = true;
			Intent i = new Intent(this,ActivityAddBulb.class);
			i.putExtra("FIRSTRUN", true);
			startActivity(i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			goMainControl();
		}

	}

	/**
	 * Sets GOADDBULB so that a reconnect after security is stored goes to the add-bulb screen.
	 */
	public void goSecurity()
	{
		Values.GOADDBULB = true;
		Intent i = new Intent(this,ActivitySecurity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}


    public BluetoothCrashResolver getBluetoothCrashResolver()
    {
            // Casts the application object to the app's Application subclass, so this throws
            // ClassCastException if the application is of another class.
            return ((SamsungSmartLEDLamp) getApplication()).getBluetoothCrashResolver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            mIntNumberOfDualDevice = 0 ;
            mNumberOfDeviceDual = 0;
            mIntReSearchCount = 0 ;
            translateHandler1 = new Handler();
		// The toast popup is built once here and reused by each makePopupToast call.
		mPopupViewToast = getLayoutInflater().inflate(R.layout.s_popup_toast, null);
		mPopupWindowToast = new PopupWindow(mPopupViewToast, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            scanOn = false;

            setContentView(R.layout.s_activity_scan_results);
            AccessSharedPreference pm = new AccessSharedPreference(this);
            // Stored defaults are written before LibrarySave reads any of them.
            pm.setDefaultValuesMake();

            mLs = new LibrarySave(getBaseContext());
            mPopupViewSecurity = getLayoutInflater().inflate(R.layout.s_popup_check_ok, null);
            // One full-screen popup serves every prompt; its title, text and button labels are set
            // just before each show.
            mPopupWindowSecurity = new PopupWindow(mPopupViewSecurity, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            ActivityMain_2 = this;
            mTvPopupText = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_text);
            mTvPopupTitle = (TextView) mPopupViewSecurity.findViewById(R.id.tv_popup_title);
            mBtnPopupOK = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_ok);
            mBtnPopupCancel = (Button) mPopupViewSecurity.findViewById(R.id.btn_popup_cancel);

            // The adapter is stored in a static field that the scan callback notifies, so it
            // refers to the latest instance.
            mScanResultsAdapter = new ScanResultsAdapter(this, mScanResults);

            
            BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBtAdapter = btManager.getAdapter();
            mContext = getBaseContext();

            // Register for system Bluetooth events
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Paired with unregisterReceiver in onDestroy.
            registerReceiver(mReceiver, filter);
            
            // Timers must exist before onResume, onPause and onStop cancel them; onCreate always
            // runs before those.
            cdTimerRegister();
            
            // Fills every slot so unused entries hold 0 and "" rather than null.
            for (int i = 0; i < mRssiValue.length; i++) {
            	mRssiValue[i] = 0;
                mDeviceName[i] = "";
                mDeviceAddress[i] = "";
               }

            // 조명 검색 팝업 초기화
            popupView = getLayoutInflater().inflate(R.layout.s_popop_loading, null);
            mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvConnecting = (TextView) popupView.findViewById(R.id.tv_groupname);
            
            // Stores screen density globally for popup offsets; a density of 1.5 turns 60 dp into
            // 90 px.
            Values.DPI_TO_PX = getDPItoPx();
            
            // OK has two modes: when mBoolRestart is false it either opens security setup as admin
            // or goes to add-bulb; when true and Bluetooth is on, it turns the adapter off, shows
            // a wait popup, turns it back on after 10 s and at 15 s restarts scanning or finishes
            // if the adapter is still off.
            mBtnPopupOK.setOnClickListener(new OnClickListener() {
            	public void onClick(View arg0)
            	{
            		if(!mBoolRestart) {
						if (!mBoolfirstrun) {
		            			goAddBulb(); // paring
						} else if (mBoolfirstrun) {
							goSecurity(); 
							mLs.writetoString(mV.getStringUserType(), mV.getStringAdmin());
						}
            		}
            		// BT 리스타트
            		else if(mBoolRestart && mBluetoothAdapter.isEnabled()) {
						mBluetoothAdapter.disable();
						// Besides showing the wait text, this popup also starts the connect timer
						// when it dismisses itself after 10 s.
						makeGeneralPopup(getString(R.string.main_toast_bluetooth_error_wait));
						final Runnable eRun = new Runnable(){
							public void run(){
								mBluetoothAdapter.enable();
								mBoolRestart = false;
								Values.RENUM = 0;
							}
						};
						Handler translateHandler = new Handler();
						translateHandler.postDelayed(eRun, 10000);
						final Runnable e1Run = new Runnable(){
							public void run(){
								if(mBluetoothAdapter.isEnabled()) {
									cdTimer_ScanLE_Device.start();
									
								} else if(!mBluetoothAdapter.isEnabled()) {
									finish();
								}
							}
						};
						Handler translateHandler1 = new Handler();
						translateHandler1.postDelayed(e1Run, 15000);
            		}
					mPopupWindowSecurity.dismiss();					
            	}
            });

            // Without a first run every branch goes to main control; on first run it stores the
            // user type as user and opens security setup.
            mBtnPopupCancel.setOnClickListener(new OnClickListener() {
            	public void onClick(View arg0)
				{
					if (!mBoolfirstrun) {
						if (mNumberOfBulbs == 0) {
							goMainControl();
						} else {
							if (mNumberOfLighting == 0) {
								goMainControl();
							} else {
								goMainControl();
							}
						}
					} else if (mBoolfirstrun) {
						goSecurity(); // set security mode
						mLs.writetoString(mV.getStringUserType(), mV.getStringUser());
					}
					mPopupWindowSecurity.dismiss();
				}
            });
    }

	/**
	 * Starts the scan timer at once and posts eRun after 1 s; when RENUM is positive eRun shows
	 * the retry toast, otherwise eRun keeps whatever an earlier call stored in it.
	 */
	public void checkRetry(){
		if(Values.RENUM>0) {
			eRun = new Runnable(){
				public void run(){
					makePopupToast(getString(R.string.main_retry_connect));
				}
			};
		} 
		translateHandler1 = new Handler();
		translateHandler1.postDelayed(eRun, 1000);
		cdTimer_ScanLE_Device.start();
	}
	
	/**
	 * Returns the display density factor, such as 2.0 on a screen with twice the baseline pixel
	 * density.
	 */
	public float getDPItoPx(){
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
	}
	
	/**
	 * Builds the two one-shot timers with empty ticks: the scan timer fires after 500 ms and the
	 * connect timer after 3000 ms, each one starting the other to form the search loop.
	 */
	public void cdTimerRegister() {
		cdTimer_ScanLE_Device = new CountDownTimer(500, 500) {
			public void onFinish() {
				// Check BT state
				if(mBtAdapter.isEnabled()) {
					tvConnecting.setText(R.string.main_connecting);
					// The offset is 60 dp, so a density of 1.5 gives 90 px.
					mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (Values.DPI_TO_PX * 60));
					scanLeDevice(true);
					// Scan results are queued to the UI thread, which is busy running this method,
					// so none arrives between starting the scan and zeroing the counters.
					mNumberOfDeviceDual = 0;
					mNumberOfDevice = 0;
					cdTimer_ConnectLE_Device.start();
					mIntReSearchCount ++; 
				}
			}
			public void onTick(long millisUntilFinished) {}
		};

		cdTimer_ConnectLE_Device = new CountDownTimer(3000, 3000) {
			public void onFinish() {
			    // rescan counts finished searches: searches 1 and 2 are silent, 3 to 5 show the
			    // first hint, 6 to 8 the second, and at 8 it drops back to 2 so hints repeat from
			    // 3; onResume resets it to 0.
			    rescan++;
		            if ( rescan == 3) {
                                Toast.makeText(mContext, R.string.main_connect_check1,Toast.LENGTH_LONG).show();
				} else if(rescan == 4 ) {
                                Toast.makeText(mContext, R.string.main_connect_check1,Toast.LENGTH_LONG).show();
				} else if(rescan == 5) {
                                Toast.makeText(mContext, R.string.main_connect_check1,Toast.LENGTH_LONG).show();
                        } else if(rescan == 6) {
                                Toast.makeText(mContext, R.string.main_connect_check2,Toast.LENGTH_LONG).show();
                        } else if(rescan == 7) {
                                Toast.makeText(mContext, R.string.main_connect_check2,Toast.LENGTH_LONG).show();
                        } else if(rescan == 8) {
                                Toast.makeText(mContext, R.string.main_connect_check2,Toast.LENGTH_LONG).show();
                                rescan = 2;
                        }
					tvConnecting.setText(R.string.main_connecting);
					mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// The scan is stopped and the pending scan timer cancelled before the
					// collected results are ranked.
					scanLeDevice(false);
					cdTimer_ScanLE_Device.cancel();								
					// A device is chosen only when lamps were stored and no non-matching lamp was
					// seen in the same scan.
					if(mNumberOfDevice != 0) {
							if (mNumberOfDeviceDual == 0) {
							int[] temp = new int[mNumberOfDevice];
							// RSSI검사
							for (int i = 0; i < mNumberOfDevice; i++) {
								temp[i] = mRssiValue[i];
							}
							// Sorting ascending puts the strongest signal last; RSSIs -70, -55 and
							// -80 sort to -80, -70, -55, so tempnum is -55.
							Arrays.sort(temp);
							int tempnum = temp[mNumberOfDevice - 1];
							int mNumberOfNextDevice = 0;
							int mNumberOfFirstDevice = 0;
							for (int i = 0; i < mRssiValue.length; i++) {
								// Searching from index 0 finds the first slot holding that RSSI,
								// so equal values resolve to the lowest index; with the example
								// above this yields index 1.
								if (mRssiValue[i] == tempnum) {
									mNumberOfFirstDevice = i;
									break;
								}
							}
							// 재연결 시
							if (Values.RE) {
								// 조명 2개 이상
								if (mNumberOfDevice > 1) {
									// 마지막 연결한 모듈이고 다른 모듈도 있을 때
									if (mLs.readtoString("MACADDRESS").equalsIgnoreCase(mDeviceAddress[mNumberOfFirstDevice])) {
										tempnum = temp[mNumberOfDevice - 2];
										for (int i = 0; i < mRssiValue.length; i++) {
											if (mRssiValue[i] == tempnum) {
												mNumberOfNextDevice = i;
												break;
											}
										}
	
										BluetoothDevice deviceToConnect = mBtAdapter.getRemoteDevice(mDeviceAddress[mNumberOfNextDevice]);
										// The chosen address is saved before connectBluetooth so
										// the stored MACADDRESS always names the latest pick.
										mLs.writetoString("MACADDRESS", mDeviceAddress[mNumberOfNextDevice]);		
										connectBluetooth(deviceToConnect);
									}
									else {
										BluetoothDevice deviceToConnect = mBtAdapter.getRemoteDevice(mDeviceAddress[mNumberOfFirstDevice]);
										mLs.writetoString("MACADDRESS", mDeviceAddress[mNumberOfFirstDevice]);
										connectBluetooth(deviceToConnect);
									}
								}
								// 조명 1개
								else if (mNumberOfDevice < 2) {
										BluetoothDevice deviceToConnect = mBtAdapter.getRemoteDevice(mDeviceAddress[mNumberOfFirstDevice]);
										mLs.writetoString("MACADDRESS", mDeviceAddress[mNumberOfFirstDevice]);
										connectBluetooth(deviceToConnect);
								}
							}
							// 선택 시
							else if (!Values.RE) {
								BluetoothDevice deviceToConnect = mBtAdapter.getRemoteDevice(mDeviceAddress[mNumberOfFirstDevice]);
								mLs.writetoString("MACADDRESS", mDeviceAddress[mNumberOfFirstDevice]);
								connectBluetooth(deviceToConnect);
							}
						} else if (mNumberOfDeviceDual != 0) {

							// On the second search with non-matching lamps present, the crash
							// resolver is flushed and the next scan waits 5 s; earlier searches
							// rescan immediately.
							if (mIntReSearchCount == 2) {
								int dualCount = mNumberOfDeviceDual;

								if (mNumberOfDeviceDual != 0) {
									new ForceFlushTask().execute(null, null, null);
									mNumberOfDeviceDual = 0;
								}
								mIntReSearchCount = 0;
								if (dualCount > 0) {
									final Runnable e1Run = new Runnable(){
										public void run(){
											cdTimer_ScanLE_Device.start();

										}
									};
									translateHandler1 = new Handler();
									translateHandler1.postDelayed(e1Run, 5000);
								} else {
									cdTimer_ScanLE_Device.start();
								}
							} else {
								cdTimer_ScanLE_Device.start();
							}
						}
					} else {
						// With no lamp stored, the same retry rule applies: on the second search,
						// flush and wait 5 s if non-matching lamps were seen, otherwise rescan at
						// once.
						if (mIntReSearchCount == 2) {
							int dualCount = mNumberOfDeviceDual;

							if (mNumberOfDeviceDual != 0) {
								new ForceFlushTask().execute(null, null, null);
								mNumberOfDeviceDual = 0;
							}

							mIntReSearchCount = 0;
							if (dualCount > 0) {
								final Runnable e1Run = new Runnable(){
									public void run(){
										cdTimer_ScanLE_Device.start();

									}
								};
								translateHandler1 = new Handler();
								translateHandler1.postDelayed(e1Run, 5000);
							} else {
								cdTimer_ScanLE_Device.start();
							}
						} else {
							cdTimer_ScanLE_Device.start();
						}
					}
			}
			public void onTick(long millisUntilFinished) {}
		};
	}

	/**
	 * Cancels both timers and stops any scan; unless onResume already scheduled a start this
	 * cycle, it marks isRestart and posts the start after 500 ms on translateHandler1.
	 */
	protected void onRestart()
        {
            super.onRestart();

			cdTimer_ConnectLE_Device.cancel();
			cdTimer_ScanLE_Device.cancel();

            scanLeDevice(false);
            mCheckBt = true;
            translateHandler.removeMessages(0);

            if(!Values.isResume) {
            	Values.isRestart = true;
            	Runnable eRun = new Runnable(){
					public void run(){
						Values.FIRST = false;
						Values.RECONNECT = false;
						if(mBluetoothAdapter.isEnabled()) {
							// Check and Start BLE Scanning
							if(Values.RENUM > 2) {
								checkRetry();
							} else {
								checkEnableBt();
							}
						} else if(!mBluetoothAdapter.isEnabled()) {
				            checkEnableBt();
						}
					}
				};
            
			translateHandler1.postDelayed(eRun, 500);
            }
        }

    Handler translateHandler = new Handler();
    @Override
    protected void onResume()
    {
            super.onResume();

            // Restarts the hint sequence so the first two searches are silent again.
            rescan = 0;
            
            getBluetoothCrashResolver().setUpdateNotifier(updateNotifer);
            
			cdTimer_ConnectLE_Device.cancel();
			cdTimer_ScanLE_Device.cancel();

            scanLeDevice(false);
            mCheckBt = true;
            translateHandler.removeMessages(0);            
            // 헬프 메뉴
            if (!mLs.readtoBoolean(mV.getStringHelpShow()) && !Values.alreadyShowHelp) {
                    Values.alreadyShowHelp = true;

                    Intent i = new Intent(ActivityMain.this, ActivityHelp_HelpMainPage.class);
                    startActivity(i);
            } else if(!Values.isRestart) {
            		Values.isResume = true;
            		Runnable eRun = new Runnable(){
                    	public void run(){
                            Values.FIRST = false;
                            Values.RECONNECT = false;
                            if(mBluetoothAdapter.isEnabled()) {
                                    // Check and Start BLE Scanning
                                    if(Values.RENUM > 2) {
                                        checkRetry();
                                    } else {
                                        checkEnableBt();
                                    }
                            } else if(!mBluetoothAdapter.isEnabled()) {
                                checkEnableBt();
                            }
                        }
                    };
                    translateHandler.postDelayed(eRun, 500);
            }
    }

    @Override
    protected void onPause()
    {
            super.onPause();
            
            // Detaches the crash-resolver notifier while paused; onResume installs it again.
            getBluetoothCrashResolver().setUpdateNotifier(null);
			cdTimer_ConnectLE_Device.cancel();
			cdTimer_ScanLE_Device.cancel();

            scanLeDevice(false);
            mCheckBt = true;
    }
    @Override
    protected void onStop()
    {
            super.onStop();
            // Cleared so the next onRestart schedules the scan start.
            Values.isResume = false;
            cdTimer_ConnectLE_Device.cancel();
            cdTimer_ScanLE_Device.cancel();
            scanLeDevice(false);
            mCheckBt = true;
    }

    @Override
    protected void onDestroy()
    {
            super.onDestroy();
            // Resets the static flags so a new instance starts with help, resume and restart
            // handling as on first launch.
            Values.isResume = false;
            Values.isRestart = false;
            Values.alreadyShowHelp = false;
            translateHandler1.removeMessages(0);
            cdTimer_ConnectLE_Device.cancel();
            cdTimer_ScanLE_Device.cancel();
            unregisterReceiver(mReceiver);
    }

    /**
     * CheckEnable BLE
     */
    private void checkEnableBt() {
    	
        // When Bluetooth is off, the system enable prompt is shown and the outcome is handled in
        // onActivityResult; when on, scanning starts through checkRetry.
        if( !mBtAdapter.isEnabled() ) {
            // Bluetooth is not enabled: ask the user to turn it on
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } 
        else {
			checkRetry();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        mCheckBt = false;
        // A refusal of the enable prompt closes the activity; any other result starts the scan
        // timer after 2 s.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }
        else{
        	
        	Log.e("GON", "GON-result");
        	final Runnable eRun1 = new Runnable(){
            	public void run(){
        			cdTimer_ScanLE_Device.start();
    			}
    		};
    		translateHandler1 = new Handler();
    		translateHandler1.postDelayed(eRun1, 2000);
        }
    }

    /**
     * Clears only the visible list and the handled-address set, not the parallel arrays; called at
     * each scan start and when Bluetooth turns off.
     */
    private void clearScanResults() {
            mScanResults.clear();
            mScanAddreses.clear();
            mScanResultsAdapter.notifyDataSetChanged();
    }


    /**
     * BLE Scanning
     */
    @SuppressWarnings("deprecation")
	private void scanLeDevice(final boolean enable) {
        // Starting posts the timeout, clears old results and begins the scan; stopping cancels the
        // timeout first; scanOn makes repeated calls with the same argument do nothing.
        if (enable) {
                if(!scanOn)
                {
                        scanOn = true;
                        mHandler.postDelayed(scanTimeout, mScanPeriodMillis);
                        clearScanResults();
                        mBtAdapter.startLeScan(mLeScanCallback);
                }

        } else {
                if(scanOn)
                {
                        mHandler.removeCallbacks(scanTimeout);
                        mBtAdapter.stopLeScan(mLeScanCallback);
                        scanOn = false;	
                }
        }
    }

    private PopupWindow mPopupWindowSecurity;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {}
	};
	
	/**
	 * Inflates a new full-screen popup on each call, places it 100 dp below center, and after 10 s
	 * dismisses it and starts the connect timer.
	 */
	public void makeGeneralPopup(String _Title) {
		mPopupViewGeneralLoading = getLayoutInflater().inflate(R.layout.s_popup_general_loading, null);
		mPopupWindowGeneralLoading = new PopupWindow(mPopupViewGeneralLoading, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mTvPopupGeneralText = (TextView) mPopupViewGeneralLoading.findViewById(R.id.tv_popup_general_text);
		mTvPopupGeneralText.setText(_Title);
		mPopupWindowGeneralLoading.showAtLocation(mPopupViewGeneralLoading, Gravity.CENTER, 0,(int) (Values.DPI_TO_PX * 100));
		Runnable eRun = new Runnable(){
        	public void run(){
        		mPopupWindowGeneralLoading.dismiss();
        		cdTimer_ConnectLE_Device.start();
			}
		};
		
		translateHandler1 = new Handler();
		translateHandler1.postDelayed(eRun, 10000);
	}
	
	private View mPopupViewToast;
	
	/**
	 * Dismisses any popup already showing before showing the new text, so repeated calls replace
	 * rather than stack, and hides it again after 2 s.
	 */
	public void makePopupToast(String toastText) {
		TextView mTvPopupToastText = (TextView) mPopupViewToast.findViewById(R.id.tv_popup_toast_text);
		mTvPopupToastText.setText(toastText);
		translateHandler2.removeMessages(0);
		mPopupWindowToast.dismiss();
		mPopupWindowToast.showAtLocation(mTvPopupToastText, Gravity.CENTER, 0, 0);
		final Runnable eRun = new Runnable(){
			public void run(){
				mPopupWindowToast.dismiss();
			}
		};
		translateHandler2.postDelayed(eRun, 2000);
	}

	/**
	 * Selects the Bluetooth-restart mode of the OK button; cleared once the adapter has been
	 * re-enabled.
	 */
	public boolean mBoolRestart = false;
	public int rescan = 0;
	
	private int mIntNumberOfDualDevice = 0;

    /**
     * On STATE_OFF it stops scanning and clears the visible results; on STATE_ON it fetches the
     * adapter again; other states are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { 
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                case BluetoothAdapter.STATE_OFF:
                	Toast.makeText(context, "Bluetooth disabled.", Toast.LENGTH_LONG).show();
                	scanLeDevice(false);
    		        clearScanResults();
                    break;
                case BluetoothAdapter.STATE_ON:
               	Toast.makeText(context, "Bluetooth enabled.", Toast.LENGTH_LONG).show();
                	BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBtAdapter = btManager.getAdapter();
                    break;
                }
            }
        }
    };
}
