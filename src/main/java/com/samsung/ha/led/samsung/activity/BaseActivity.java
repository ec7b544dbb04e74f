/*
 * Activity base class whose only addition is a fixed error-level log entry written when the
 * activity is destroyed.
 */
package com.samsung.ha.led.samsung.activity;

import android.app.Activity;
import android.util.Log;

public class BaseActivity extends Activity {
	
	private static final String TAG = "BaseActivity";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.e(TAG, "NotificationReceiver setListener in onResume", null);
	}
}
