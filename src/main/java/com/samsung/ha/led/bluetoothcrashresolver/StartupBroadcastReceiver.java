/*
 * Defines a broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.samsung.ha.led.bluetoothcrashresolver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class StartupBroadcastReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
