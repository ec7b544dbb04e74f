package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.calterex.mesh.MeshService;
import com.calterex.mesh.StandInBridge;
import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bulb list: single bulbs switched from their rows, and the lightings' brightness that follows them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBulbListJobsTest {
	private final Values mV = new Values();
	private MeshService service;
	private StandInBridge bridge;
	private StandInBulb first;
	private StandInBulb second;

	@Before
	public void setUp() {
		service = Host.start(RuntimeEnvironment.getApplication());
		bridge = new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -50);
		first = bridge.addBulb();
		second = bridge.addBulb();
		bridge.switchOn();
		LibrarySave ls = store();
		ls.writetoBoolean("SHOW", true);
		ls.writetoString("TYPE", "ADMIN");
		ls.writetoString("SECURITY", "1234");
		ls.writetoString("MACADDRESS", bridge.getDevice().getAddress());
		new AccessSharedPreference(RuntimeEnvironment.getApplication()).setDefaultValuesMake();

		service.setNetworkPassPhrase("1234");
		service.initLe(new Handler(Looper.getMainLooper()), bridge.getDevice());
		Host.run(500);
		service.setNextDeviceId(0x8001);
		int desk = addLighting("Desk", 100);
		addBulb(0, first, desk);
		addBulb(1, second, desk);
	}

	@After
	public void tearDown() {
		// The screen's sending thread runs on to its last send and closes the "Send.." popup.
		Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 5000);
		Host.finishAll();
		bridge.switchOff();
	}

	@Test
	public void aRowsPowerButtonSwitchesThatBulbOffAndOnAndNoOther() {
		openBulbList();

		power(0);
		assertTrue(Host.waitFor(() -> first.getLastPayload() != null, 3000));
		assertArrayEquals(new byte[] {(byte) 0xA5, 0x50, 0x01}, first.getLastPayload());
		assertEquals(0, store().readtoInt(mV.getStringBulbDimming(0)));

		power(0);
		assertTrue(Host.waitFor(() -> first.getLastPayload()[1] == 0x5A, 3000));
		assertEquals(100, store().readtoInt(mV.getStringBulbDimming(0)));
		Host.run(1500);
		assertNull(second.getLastPayload());
	}

	@Test
	public void leavingTheListSetsEachLightingsBrightnessToTheAverageOfItsBulbs() {
		openBulbList();
		power(0);
		assertTrue(Host.waitFor(() -> first.getLastPayload() != null, 3000));
		Host.run(1500);

		click(R.id.btn_action_back);
		assertTrue(on(ActivityMainControl.class));
		assertEquals(50, store().readtoInt(mV.getStringlightingDimming(0)));
	}

	/** Starts the control screen on the bridge, waits for it to connect, and opens the bulb list from its more menu. */
	private void openBulbList() {
		Host.launch(ActivityMainControl.class);
		Host.run(1500);
		assertTrue(on(ActivityMainControl.class));
		click(R.id.btn_actionbar_more);
		click(R.id.btn_option_bulb_list);
		assertTrue(on(ActivityBulbList.class));
	}

	/** Taps the power button of a row of the bulb list. */
	private void power(int row) {
		ListView list = (ListView) Host.top().findViewById(R.id.lv_bulblist_bulblist);
		list.getChildAt(row).findViewById(R.id.btn_listview_bulblist_onoff).performClick();
		Host.settle();
	}

	/** Stores a lighting as the lighting screens do and gives its slot. */
	private int addLighting(String name, int dimming) {
		DTOLighting lighting = new DTOLighting();
		lighting.LightingName = name;
		lighting.LightingImageType = "Table";
		lighting.LightingDimming = dimming;
		return new AccessSharedPreference(RuntimeEnvironment.getApplication()).addLightingList(lighting);
	}

	/** Associates a stand-in bulb through the bound MeshService and stores it in a slot as ActivityAddBulb does. */
	private void addBulb(int slot, StandInBulb bulb, int lighting) {
		service.associateDevice(bulb.getUuidHash(), 0);
		assertTrue(Host.waitFor(bulb::isAssociated, 5000));
		LibrarySave ls = store();
		ls.writetoInt(mV.getStringBulbBulb(slot), slot);
		ls.writetoString(mV.getStringBulbName(slot), "Bulb " + slot);
		ls.writetoInt(mV.getStringBulbUUID(slot), bulb.getUuidHash());
		ls.writetoInt(mV.getStringBulbDeviceId(slot), bulb.getDeviceId());
		ls.writetoInt(mV.getStringBulbLighting(slot), lighting);
	}
}
