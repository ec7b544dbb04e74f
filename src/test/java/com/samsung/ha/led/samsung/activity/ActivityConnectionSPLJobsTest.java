package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterex.mesh.MeshService;
import com.calterex.mesh.StandInBridge;
import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActivityConnectionSPL, which nothing in the app starts: launched directly on the stored bridge. */
@RunWith(RobolectricTestRunner.class)
public class ActivityConnectionSPLJobsTest {
	private StandInBridge bridge;

	@After
	public void tearDown() {
		Host.finishAll();
		bridge.switchOff();
	}

	/**
	 * Its send loop waits on a static flag (mBoolThisActivity) that nothing sets
	 * (ActivityConnectionSPL.java:41, 118), so once connected it sends nothing.
	 */
	@Test
	public void connectsToTheStoredBridgeAndSendsNothing() {
		MeshService service = Host.start(RuntimeEnvironment.getApplication());
		bridge = new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -50);
		StandInBulb bulb = bridge.addBulb();
		bridge.switchOn();
		associate(service, bulb);
		store().writetoString("MACADDRESS", bridge.getDevice().getAddress());
		store().writetoString("SECURITY", "1234");
		int frames = bridge.getReceivedFrames().size();
		int connections = gatts().size();

		Host.launch(ActivityConnectionSPL.class);
		assertTrue(Host.waitFor(() -> gatts().size() == connections + 1
				&& shadowOf(gatts().get(connections)).isConnected(), 3000));
		Host.run(3000);
		assertEquals(frames, bridge.getReceivedFrames().size());
		assertNull(bulb.getLastPayload());
	}

	private List<BluetoothGatt> gatts() {
		return shadowOf(bridge.getDevice()).getBluetoothGatts();
	}

	/** Associates the bulb through the bound MeshService with the code the screen reads. */
	private void associate(MeshService service, StandInBulb bulb) {
		final List<Integer> messages = new ArrayList<Integer>();
		service.setNetworkPassPhrase("1234");
		service.initLe(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		}, bridge.getDevice());
		assertTrue(Host.waitFor(() -> messages.contains(MeshService.MESSAGE_LE_CONNECTED), 3000));
		service.setNextDeviceId(0x8001);
		service.associateDevice(bulb.getUuidHash(), 0);
		assertTrue(Host.waitFor(() -> bulb.isAssociated() && messages.contains(MeshService.MESSAGE_DEVICE_ASSOCIATED), 5000));
	}
}
