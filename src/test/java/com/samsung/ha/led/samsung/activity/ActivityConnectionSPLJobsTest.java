/*
 * Launches ActivityConnectionSPL on a fresh host with one associated bulb, counting bridge frames
 * and GATT connections beforehand so that only those after the launch are measured. It expects
 * exactly one new connected GATT, no new frames after three more seconds and no payload at the
 * bulb, and once every screen finishes no service connection is left bound.
 */
package com.samsung.ha.led.samsung.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActivityConnectionSPL, which nothing in the app starts: launched directly on the stored bridge. */
@RunWith(RobolectricTestRunner.class)
public class ActivityConnectionSPLJobsTest {
	/**
	 * Set inside the test rather than in a before-method, and used by tearDown to switch the
	 * bridge off.
	 */
	private Home home;

	@After
	public void tearDown() {
		Host.finishAll();
		home.bridge.switchOff();
	}

	/**
	 * Its send loop waits on a static flag (mBoolThisActivity) that nothing sets
	 * (ActivityConnectionSPL.java:41, 118), so once connected it sends nothing.
	 */
	@Test
	public void connectsToTheStoredBridgeSendsNothingAndUnbindsWhenDestroyed() {
		home = new Home(Host.start(RuntimeEnvironment.getApplication()));
		StandInBulb bulb = home.associated();
		int frames = home.bridge.getReceivedFrames().size();
		int connections = gatts().size();

		Host.launch(ActivityConnectionSPL.class);
		// The screen's connection is the one at the old count's index in the device's GATT list.
		assertTrue(Host.waitFor(() -> gatts().size() == connections + 1
				&& shadowOf(gatts().get(connections)).isConnected(), 3000));
		Host.run(3000);
		assertEquals(frames, home.bridge.getReceivedFrames().size());
		assertNull(bulb.getLastPayload());

		Host.finishAll();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	private List<BluetoothGatt> gatts() {
		return shadowOf(home.bridge.getDevice()).getBluetoothGatts();
	}
}
