/*
 * Drives the main control screen against a bridge with three lightings, one bulb each, and checks
 * what each bulb last received and which dimming the app stored. connect starts the screen and
 * waits for its connect popup to come and go; most actions then start a send, and sendDone must be
 * awaited before the next one, because the power button stays blocked until the send popup closes.
 * Helpers reach the group popup, the palette by cell, the more menu, back and the phone-state
 * broadcast, and light reads byte 1 of a bulb's last command.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Home.row;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.clickInPopup;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The main control screen: connection to the bridge, groups, single lightings, the palette, the
 * lighting list, the more menu, exit and the incoming-call flash, checked in the stand-in bulbs and
 * in what the app stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainControlJobsTest {
	/** The app group of each lighting besides "All": lightings 0 and 1 in the living room, 2 in the bed room. */
	private static final int[] GROUPS = {1, 1, 2};

	private final Values mV = new Values();
	private Home mHome;
	/** Bulb i belongs to lighting i and is in mesh group i + 1. */
	private final List<StandInBulb> mBulbs = new ArrayList<StandInBulb>();

	@Before
	public void setUp() {
		mHome = new Home(Host.start(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < GROUPS.length; i++) {
			// Lighting i gets GROUPS[i] as its app group and bulb i, so lighting and bulb indices
			// line up.
			mBulbs.add(mHome.bulb(lighting("Lamp " + i, 0, GROUPS[i])));
		}
	}

	@After
	public void tearDown() {
		Host.finishAll();
		mHome.bridge.switchOff();
	}

	@Test
	public void connectsToTheBridgeAndStaysPastTheConnectTimeout() {
		connect();
		assertEquals(string(R.string.group_all), screenText(R.id.tv_subject));

		// 11000 ms runs past the ten-second connect timeout, and the screen must still be on top.
		Host.run(11000);
		assertTrue(on(ActivityMainControl.class));
	}

	@Test
	public void notConnectedInTenSecondsGoesBackToActivityMain() {
		mHome.bridge.switchOff();
		// With the bridge off and an address no bridge has, the screen cannot connect: at 9 s it
		// still shows Connect.., and within two more seconds it must be back on ActivityMain.
		store().writetoString("MACADDRESS", "AA:BB:CC:00:00:09");
		Host.launch(ActivityMainControl.class);
		Host.run(9000);
		assertTrue(on(ActivityMainControl.class));
		assertEquals("Connect..", text(popup(R.id.tv_popup_general_text), R.id.tv_popup_general_text));

		assertTrue(Host.waitFor(() -> on(ActivityMain.class), 2000));
	}

	@Test
	public void choosingAGroupShowsItsNameAndItsLightings() {
		connect();
		click(R.id.btn_actionbar_mode);
		assertTrue(popup(R.id.btn_group1) != null);
		// The group tile is reached with a full touch sequence at a point inside it rather than a
		// click.
		touch(popup(R.id.btn_group1).findViewById(R.id.btn_group1), 10, 10);

		assertNull(popup(R.id.btn_group1));
		assertEquals(string(R.string.group_livingroom), screenText(R.id.tv_subject));
		// The living room holds lightings 0 and 1, so their tiles have width and the third tile's
		// is zero.
		assertTrue(shown(R.id.ll_lighting1) && shown(R.id.ll_lighting2));
		assertFalse(shown(R.id.ll_lighting3));
		assertEquals("Lamp 0", screenText(R.id.tv_lighting1));
	}

	@Test
	public void groupPowerSwitchesTheBulbsOfItsLightingsAndStoresTheirDimming() {
		connect();
		chooseGroup(R.id.btn_group1);

		click(R.id.btn_actionbar_power);
		assertTrue(Host.waitFor(() -> light(0) == 0x5A && light(1) == 0x5A, 3000));
		// The on command is 0xA5, 0x5A, 0x05; bulb 2, in the other group, must receive nothing.
		assertArrayEquals(new byte[] {(byte) 0xA5, 0x5A, 0x05}, mBulbs.get(0).getLastPayload());
		assertNull(mBulbs.get(2).getLastPayload());
		assertEquals(100, dimming(0));
		assertEquals(100, dimming(1));
		assertEquals(0, dimming(2));

		// The power button is free only once the send has finished, so sendDone comes before the
		// second press.
		sendDone();
		click(R.id.ll_actionbutton);
		assertTrue(Host.waitFor(() -> light(0) == 0x50 && light(1) == 0x50, 3000));
		assertNull(mBulbs.get(2).getLastPayload());
		assertEquals(0, dimming(0));
		assertEquals(0, dimming(1));
	}

	@Test
	public void aTagOfTheGroupRowSwitchesOnlyItsLighting() {
		connect();
		click(R.id.btn_tag2);
		// While a tag's send runs the other tags are disabled; they are enabled again once it is
		// done.
		assertFalse(Host.top().findViewById(R.id.btn_tag1).isEnabled());
		assertTrue(Host.waitFor(() -> light(1) == 0x5A, 3000));
		assertEquals(100, dimming(1));
		sendDone();
		assertNull(mBulbs.get(0).getLastPayload());
		assertNull(mBulbs.get(2).getLastPayload());
		assertTrue(Host.top().findViewById(R.id.btn_tag1).isEnabled());

		click(R.id.btn_tag2);
		assertTrue(Host.waitFor(() -> light(1) == 0x50, 3000));
		assertEquals(0, dimming(1));
	}

	@Test
	public void thePaletteSetsBrightnessAndColourTemperatureOfTheGroupThenOfOneLighting() {
		connect();
		// Third colour band (neutral-2) and fourth row (70 %) of the "All" group.
		palette(2, 3);
		assertEquals(string(R.string.main_brightness) + " 70%", screenText(R.id.tv_dimming));
		assertEquals(string(R.string.main_cct) + " Neutral-2", screenText(R.id.tv_temperature));
		// Every lighting of All gets 0x77 and stores 70.
		assertTrue(Host.waitFor(() -> light(0) == 0x77 && light(1) == 0x77 && light(2) == 0x77, 3000));
		sendDone();
		assertEquals(70, dimming(0));
		assertEquals(70, dimming(2));

		// The third lighting alone: cool band, eighth row (30 %).
		click(R.id.btn_lighting3);
		// Band 4, row 7 gives 100 - 7 × 10 = 30 %, sent only to lighting 2, while lighting 0 keeps
		// 0x77 and 70.
		palette(4, 7);
		assertTrue(Host.waitFor(() -> light(2) == (byte) 0xD3, 3000));
		sendDone();
		assertEquals(0x77, light(0));
		assertEquals(30, dimming(2));
		assertEquals(70, dimming(0));
	}

	@Test
	public void theLightingListShowsEachLightingAndItsPowerButtonSwitchesIt() {
		connect();
		click(R.id.btn_actionbar_more);
		click(R.id.btn_option_lightinglist);
		ViewFlipper pages = (ViewFlipper) Host.top().findViewById(R.id.vf_maincontrol);
		// Child 1 of the flipper is the lighting list page, and back returns to child 0.
		assertEquals(1, pages.getDisplayedChild());
		ListView list = (ListView) Host.top().findViewById(R.id.lv_lightinglist_lightinglist);
		assertEquals(3, list.getCount());
		View row = row(list, 1);
		assertEquals("Lamp 1", text(row, R.id.tv_lightingname));

		row.findViewById(R.id.btn_listview_lightinglist_onoff).performClick();
		Host.settle();
		assertTrue(Host.waitFor(() -> light(1) == 0x5A, 3000));
		assertEquals(100, dimming(1));
		sendDone();
		assertNull(mBulbs.get(0).getLastPayload());

		pressBack();
		assertEquals(0, pages.getDisplayedChild());
	}

	@Test
	public void theMoreMenuOpensModeBulbListOptionsAndSettings() {
		connect();
		assertEquals(ActivityMode.class, fromMoreMenu(R.id.btn_option_mode));
		assertEquals(ActivityBulbList.class, fromMoreMenu(R.id.btn_option_bulb_list));
		assertEquals(ActivityOptions.class, fromMoreMenu(R.id.btn_option_options));
		assertEquals(ActivityOption.class, fromMoreMenu(R.id.btn_option_settings));
	}

	@Test
	public void aUserIsDeniedTheBulbList() {
		store().writetoString("TYPE", "USER");
		connect();
		// A user stays on the control screen and gets the denial toast instead of the list.
		assertEquals(ActivityMainControl.class, fromMoreMenu(R.id.btn_option_bulb_list));
		assertEquals(string(R.string.option_bulb_user_denined),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
	}

	@Test
	public void backOnTheMainPageAsksToExitAndYesSwitchesBluetoothOffAndGoesHome() {
		connect();
		pressBack();
		assertEquals(string(R.string.main_exit_title),
				text(popup(R.id.tv_popup_factoryreset_title), R.id.tv_popup_factoryreset_title));
		clickInPopup(R.id.btn_popup_ok);

		// Yes turns Bluetooth off and starts the home screen, the last intent sent outside the
		// app.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		IntentForResult home = Host.outside().get(Host.outside().size() - 1);
		assertEquals(Intent.ACTION_MAIN, home.intent.getAction());
		assertTrue(home.intent.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aRingingPhoneBlinksTheIncomingCallLightingsAndTheCallEndRestoresThem() {
		store().writetoBoolean(mV.getStringLightingIncoming(0), true);
		connect();
		click(R.id.btn_actionbar_power);
		assertTrue(Host.waitFor(() -> light(0) == 0x5A && light(1) == 0x5A && light(2) == 0x5A, 3000));
		sendDone();

		phone(TelephonyManager.EXTRA_STATE_RINGING);
		Set<Integer> seen = new TreeSet<Integer>();
		// Samples byte 1 of bulb 0 every 100 ms for 6 s; masking with 0xFF keeps values in 0 to
		// 255 so the hex constants compare directly. Both flash values must appear, while
		// lightings 1 and 2, without the incoming flag, stay at 0x5A.
		for (int t = 0; t < 6000; t += 100) {
			Host.run(100);
			seen.add(light(0) & 0xFF);
		}
		assertTrue(seen.toString(), seen.contains(0xD0) && seen.contains(0xDA));
		assertEquals(0x5A, light(1));
		assertEquals(0x5A, light(2));

		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(Host.waitFor(() -> light(0) == 0x5A, 3000));
		Host.run(2000);
		// After the call ends, bulb 0's last command is the full on command again.
		assertArrayEquals(new byte[] {(byte) 0xA5, 0x5A, 0x05}, mBulbs.get(0).getLastPayload());
	}

	@Test
	public void aScreenFinishedDuringTheFlashShowsNothingWhenTheFlashWouldEnd() {
		store().writetoBoolean(mV.getStringLightingIncoming(0), true);
		connect();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		Host.run(3000);
		Host.top().finish();
		Host.settle();
		// Waits 90 s of app time, during which no general popup may appear for the finished
		// screen.
		assertFalse(Host.waitFor(() -> popup(R.id.tv_popup_general_text) != null, 90000));
		// The call ends with the screen back, which readies the flash for the next call.
		connect();
		phone(TelephonyManager.EXTRA_STATE_IDLE);
	}

	/**
	 * Starts the screen as ActivityMain does and waits until the "Connect.." popup has been shown and
	 * has gone (the bridge answers so fast that it shows for less than one step of the app's time).
	 */
	private static void connect() {
		Host.launch(ActivityMainControl.class);
		assertTrue(Host.waitFor(() -> {
			PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// The popup is matched by its text and must already be hidden, since it can show and
			// hide within one step.
			return latest != null && !latest.isShowing()
					&& "Connect..".equals(text(latest.getContentView(), R.id.tv_popup_general_text));
		}, 3000));
	}

	private void chooseGroup(int tile) {
		click(R.id.btn_actionbar_mode);
		touch(popup(tile).findViewById(tile), 10, 10);
	}

	/** A finger put down, moved and lifted at one point of the view. */
	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// All three events share one time and one point, so the view sees a touch without
			// movement; each is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		Host.settle();
	}

	/** Touches the middle of a cell of the palette: band 0 (warm) to 4 (cool), row 0 (100 %) to 10 (0 %). */
	private void palette(int band, int row) {
		// Targets the centre of the cell: band 2, row 3 touches at 2.5 cell widths and 3.5 cell
		// heights, and row r stands for 100 - 10 r %.
		touch(Host.top().findViewById(R.id.btn_pallete), (band + 0.5f) * mV.getWidthDivX(),
				(row + 0.5f) * mV.getHeightDivY());
	}

	/** Waits until the "Send.." popup has gone and the power button is free again. */
	private static void sendDone() {
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 6000));
		Host.run(500);
	}

	/** Opens an entry of the more menu and says on which screen it led; a screen it opened is closed again. */
	private static Class<?> fromMoreMenu(int entry) {
		click(R.id.btn_actionbar_more);
		assertTrue(Host.top().findViewById(R.id.ll_actionbar_more).isShown());
		click(entry);
		Activity top = Host.top();
		// A screen the entry opened is finished so the next call starts from the control screen;
		// its class is still returned.
		if (!(top instanceof ActivityMainControl)) {
			top.finish();
			Host.settle();
			assertTrue(on(ActivityMainControl.class));
		}
		return top.getClass();
	}

	private static void pressBack() {
		// Both down and up are sent, as a real key press delivers them.
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	/** The phone-state broadcast as the system sends it, to apps holding READ_PHONE_STATE. */
	private static void phone(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// Only the ringing state carries a caller number.
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "01012345678");
		}
		// Sending with the permission reaches only receivers that hold READ_PHONE_STATE.
		RuntimeEnvironment.getApplication().sendBroadcast(intent, Manifest.permission.READ_PHONE_STATE);
		Host.settle();
	}

	/** Byte 1 of the last light command bulb i received (level and colour band), 0 if none came. */
	private byte light(int i) {
		byte[] payload = mBulbs.get(i).getLastPayload();
		// 0 stands for no command received; none of the values compared against is 0.
		return payload == null ? 0 : payload[1];
	}

	private int dimming(int lighting) {
		return store().readtoInt(mV.getStringlightingDimming(lighting));
	}

	private static boolean shown(int id) {
		// A lighting tile counts as shown when its layout width is positive, not by its
		// visibility.
		return Host.top().findViewById(id).getLayoutParams().width > 0;
	}

	private static String screenText(int id) {
		return text(Host.top().getWindow().getDecorView(), id);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
