/*
 * Runs as a started service that listens to the accelerometer. It broadcasts NIGHT_ACTION when the
 * total acceleration passes a threshold, at most once per hold period. onStartCommand may replace
 * the hold with the intent's shake_hold extra, and START_STICKY asks the system to recreate the
 * service if it is killed. onDestroy unregisters the listener.
 */
package com.samsung.ha.led;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.samsung.ha.led.appsone.util.CustomLog;
import com.samsung.ha.led.appsone.util.SharedData;

/**
 * The night light service ("NightService"): it watches the phone's accelerometer and, on a shake,
 * sends NIGHT_ACTION, on which ActivityMainControl turns the night lightings on. After a shake,
 * further shakes are ignored for "shake_hold" ms.
 */
public class NightSensor extends Service implements SensorEventListener {
	private static final String TAG = "NightSensor";
	public static final String NIGHT_ACTION = "com.samsung.ha.led.samsung.NIGHT_ACTION";

	/** Acceleration, in g, above which the phone counts as shaken. */
	private static final float SHAKE_THRESHOLD_G = 2.5F;

	private SensorManager mSensorManager;
	private int mShakeHold = SharedData.shake_hold;
	private long mLastShake;

	@Override
	public void onCreate() {
		super.onCreate();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			// Without an accelerometer the service still runs but never broadcasts.
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		// Starting one hold period in the past lets the very first shake pass the hold check.
		mLastShake = -SharedData.shake_hold;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A null intent, as on a sticky restart, keeps the current hold.
			mShakeHold = intent.getIntExtra("shake_hold", SharedData.shake_hold);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Dividing by standard gravity gives g, so a phone at rest reads about 1. Readings of 2.0,
		// 1.5 and 1.0 g give about 2.69, which counts as a shake.
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Uptime does not jump when the wall clock is set, so the hold period cannot be skipped or
		// stretched that way.
		long now = SystemClock.uptimeMillis();
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_G && now - mLastShake >= mShakeHold) {
			mLastShake = now;
			CustomLog.d(TAG, "shake");
			sendBroadcast(new Intent(NIGHT_ACTION));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
