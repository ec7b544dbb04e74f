/*
 * Binds to the mesh service for the bulb whose MAC address is stored under "MACADDRESS", and hands
 * the service the stored pass phrase and this activity's handler. It runs a 180 ms transmit loop
 * that sends the three payload bytes as an RGB command to address 0 whenever a flag is set. The
 * service calls back through MeshHandler, and message 0 starts the loop when mBoolThisActivity is
 * set. onDestroy stops the loop and unbinds.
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
import android.util.Log;

import com.calterex.mesh.MeshService;
import com.samsung.ha.led.samsung.database.LibrarySave;

import java.lang.ref.WeakReference;

public class ActivityConnectionSPL extends Activity {

	private LibrarySave mLs;
	private Context mContext;
	/**
	 * Static, so every instance shares it; it is set when the service binds and cleared when it
	 * disconnects.
	 */
	private static MeshService mService = null;
	private BluetoothDevice mSwitchDevice = null;
	private BluetoothAdapter mBtAdapter = null;
	private String mNetworkKeyPhrase;
	/**
	 * One-shot gate: transmitCallback sends at most once per set and then clears it.
	 */
	private static boolean mSendCommand = false;
	/**
	 * Sent in this order as the r, g and b arguments of setRgb.
	 */
	private static byte[] mPayload = { (byte) 0xA9, (byte) 0x7E, 0x10 };
	private static boolean mBoolThisActivity = false;
	private CountDownTimer mCountDownTimerSendFactoryResetCommnad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();
		mLs = new LibrarySave(mContext);
		onConnectBLE();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("GON", "destroy");
		// The loop is cancelled and the service unbound whenever onConnectBLE bound it.
		if (mSwitchDevice != null) {
			handler.removeCallbacks(transmitCallback);
			unbindService(mServiceConnection);
		}
	}

	public void onConnectBLE() {
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = btManager.getAdapter();
		mSwitchDevice = mBtAdapter.getRemoteDevice(mLs.readtoString("MACADDRESS"));
		Log.e("GON", "FactoryReset-intent" + mSwitchDevice);

		if (mSwitchDevice != null) {
			Intent bindIntent = new Intent(this, MeshService.class);
			bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((MeshService.LocalBinder) rawBinder).getService();

			// Read on each connection so that the pass phrase is set on the service before initLe
			// starts it.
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

	private final Handler mMeshHandler = new MeshHandler(this);

	private static class MeshHandler extends Handler {

		/**
		 * Held weakly so that a pending message does not keep a finished activity alive.
		 */
		private final WeakReference<ActivityConnectionSPL> mActivity;

		public MeshHandler(ActivityConnectionSPL activity) {
			mActivity = new WeakReference<ActivityConnectionSPL>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mBoolThisActivity) {
					// The first transmitCallback run comes 180 ms later, and each run then reposts
					// itself.
					mActivity.get().handler.postDelayed(mActivity.get().transmitCallback, 180);
					mActivity.get().mCountDownTimerSendFactoryResetCommnad.start();
				}
				break;

			default:

				break;
			}
		}

	}

	private Handler handler = new Handler();

	private Runnable transmitCallback = new Runnable() {
		public void run() {

			if (mSendCommand) {
				mService.getLightModel().setRgb(mPayload[0], mPayload[1], mPayload[2], 0);
				Log.e("GON", String.format("0x%x", mPayload[0]) + ","
						+ String.format("0x%x", mPayload[1]) + ","
						+ String.format("0x%x", mPayload[2]) + " Address: " + String.format("0x%x", 0));
			}
			mSendCommand = false;
			// Reposts whether or not a command was sent, so the loop runs every 180 ms until
			// onDestroy removes it.
			handler.postDelayed(this, 180);
		}
	};

}
