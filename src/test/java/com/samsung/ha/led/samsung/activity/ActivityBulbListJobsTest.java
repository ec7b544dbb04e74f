/*
 * Opens the bulb list from the control screen with two bulbs in one lighting, taps a row's power
 * button and checks the command that bulb receives and the dimming stored for it. It also leaves
 * the list and checks the lighting's stored brightness, which follows its bulbs. tearDown waits
 * for the sending popup to close before finishing the screens and switching the bridge off.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Home.openControl;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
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
	private Home home;
	private StandInBulb first;
	private StandInBulb second;

	@Before
	public void setUp() {
		home = new Home(Host.start(RuntimeEnvironment.getApplication()));
		// Desk starts at 100 and holds both bulbs; first is the bulb in row 0, stored in bulb slot
		// 0.
		int desk = lighting("Desk", 100);
		first = home.bulb(desk);
		second = home.bulb(desk);
	}

	@After
	public void tearDown() {
		// The screen's sending thread runs on to its last send and closes the "Send.." popup.
		Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 5000);
		Host.finishAll();
		home.bridge.switchOff();
	}

	@Test
	public void aRowsPowerButtonSwitchesThatBulbOffAndOnAndNoOther() {
		openBulbList();

		power(0);
		assertTrue(Host.waitFor(() -> first.getLastPayload() != null, 3000));
		// Switching off sends 0xA5, 0x50, 0x01 and stores dimming 0; switching on again sends 0x5A
		// in byte 1 and stores 100.
		assertArrayEquals(new byte[] {(byte) 0xA5, 0x50, 0x01}, first.getLastPayload());
		assertEquals(0, store().readtoInt(mV.getStringBulbDimming(0)));

		power(0);
		assertTrue(Host.waitFor(() -> first.getLastPayload()[1] == 0x5A, 3000));
		assertEquals(100, store().readtoInt(mV.getStringBulbDimming(0)));
		Host.run(1500);
		// After 1500 ms more the other bulb has still received nothing.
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
		// One bulb at 0 and one still at 100 give (0 + 100) / 2 = 50 for the lighting.
		assertEquals(50, store().readtoInt(mV.getStringlightingDimming(0)));
	}

	/** Starts the control screen on the bridge, waits for it to connect, and opens the bulb list from its more menu. */
	private void openBulbList() {
		openControl();
		assertTrue(on(ActivityMainControl.class));
		click(R.id.btn_actionbar_more);
		click(R.id.btn_option_bulb_list);
		assertTrue(on(ActivityBulbList.class));
	}

	/** Taps the power button of a row of the bulb list. */
	private void power(int row) {
		ListView list = (ListView) Host.top().findViewById(R.id.lv_bulblist_bulblist);
		// getChildAt counts visible rows, so row 0 is the first visible one.
		list.getChildAt(row).findViewById(R.id.btn_listview_bulblist_onoff).performClick();
		Host.settle();
	}
}
