/*
 * Runs the admin's bulb management screen against the bridge and bulbs of Home, checking
 * connection, timeout, search, registration, lighting assignment, blink, delete and back handling.
 * Most tests go through connectAndSearch, then register, which taps a listed new bulb's find
 * button and returns the lighting choice that opens, then assign, which picks a lighting row and
 * waits until the bulb holds that lighting's mesh group. New bulbs are found in the list by the
 * hex form of their UUID hash, shown as each row's second line, and results are read from the
 * bulbs and from the store.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dialog.DialogSelectLightingWithAddLighting;
import com.samsung.ha.led.samsung.database.Values;
import com.samsung.ha.led.samsung.information.ListViewSettingInformation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin's bulb management: connect, search, register, assign to a lighting, blink, delete and leave. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddBulbJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Values keys = new Values();
	/**
	 * Holds the bridge every test talks to; bulb is the one new bulb each test starts with.
	 */
	private Home home;
	private StandInBulb bulb;

	@Before
	public void setUp() throws Exception {
		home = new Home(Host.start(app));
		// A new process starts with no scan running; a scan left by the previous test's screen
		// would keep the Add button shut.
		Field scan = ActivityAddBulb.class.getDeclaredField("mScan");
		scan.setAccessible(true);
		// The field is static, so a null target sets it for the class.
		scan.setBoolean(null, false);
		bulb = home.bridge.addBulb();
		lighting("Living", 0);
		lighting("Kitchen", 0);
	}

	@After
	public void tearDown() {
		home.bridge.switchOff();
		Host.finishAll();
	}

	@Test
	public void managementConnectsToTheStoredBridgeAndStays() {
		Activity screen = Host.launch(ActivityAddBulb.class);
		// RENUM reading 1 is taken as the sign of connection; 6000 ms more runs past the
		// five-second close, and the screen must still be open with no general popup.
		assertTrue(Host.waitFor(() -> store().readtoInt("RENUM") == 1, 3000));
		Host.run(6000);
		assertFalse(screen.isFinishing());
		assertNull(popup(R.id.tv_popup_general_text));
	}

	@Test
	public void managementNotConnectedInFiveSecondsCloses() {
		// A stored address that matches no bridge keeps the screen from connecting.
		store().writetoString("MACADDRESS", "AA:BB:CC:00:00:09");
		Activity screen = Host.launch(ActivityAddBulb.class);
		// After four seconds it is still on top; within three more it must be destroyed, leaving
		// RE true.
		Host.run(4000);
		assertTrue(on(ActivityAddBulb.class));
		assertTrue(Host.waitFor(() -> screen.isDestroyed(), 3000));
		assertTrue(store().readtoBoolean("RE"));
	}

	@Test
	public void addSearchesAndListsEachNewBulbOnce() {
		StandInBulb second = home.bridge.addBulb();
		connectAndSearch();
		Host.run(4000);

		List<String> rows = new ArrayList<String>();
		// Each unregistered bulb shows the unregistered label as its name and its hash as the
		// second line; both new bulbs must appear, once each.
		for (ListViewSettingInformation row : rows()) {
			assertEquals(app.getString(R.string.addbulb_no_registened_smart_bulb), row.getBulbName());
			rows.add(row.getLightingName());
		}
		assertEquals(2, rows.size());
		assertTrue(rows.containsAll(Arrays.asList(hash(bulb), hash(second))));
	}

	@Test
	public void findOnANewBulbRegistersItAndOpensTheLightingChoice() {
		connectAndSearch();
		Dialog choice = register(bulb);

		// Device ids start one above the default last id of 32768, so the first registered bulb
		// gets 32769, which is also stored as the new last id.
		assertEquals(32769, bulb.getDeviceId());
		assertEquals(0, store().readtoInt(keys.getStringBulbBulb(0)));
		// The first registered bulb takes bulb slot 0 and is named with the registered label
		// followed by 1.
		assertEquals(app.getString(R.string.addbulb_registered_smart_bulb) + 1, store().readtoString(keys.getStringBulbName(0)));
		assertEquals(bulb.getUuidHash(), store().readtoInt(keys.getStringBulbUUID(0)));
		assertEquals(32769, store().readtoInt(keys.getStringBulbDeviceId(0)));
		assertEquals(32769, store().readtoInt("LASTDEVICEID"));
		assertEquals(1, store().readtoInt("NumberOfBulbs"));
		assertTrue(choice instanceof DialogSelectLightingWithAddLighting);
	}

	@Test
	public void choosingALightingWritesItsGroupIntoTheBulb() {
		connectAndSearch();
		assign(register(bulb), 1, bulb);
		// Lighting 1 maps to mesh group 2, the lighting index plus one.
		assertEquals(Collections.singleton(2), bulb.getGroups());
		assertEquals(1, store().readtoInt(keys.getStringBulbLighting(0)));
	}

	@Test
	public void findOnARegisteredBulbBlinksIt() {
		connectAndSearch();
		assign(register(bulb), 0, bulb);
		findButton(0).performClick();
		Host.settle();

		List<Byte> seen = new ArrayList<Byte>();
		// Polls every 25 ms for up to 3000 ms and records byte 1 only when it differs from the
		// last one recorded, so the sequence of changes is kept without repeats; byte 0 must stay
		// 0xA5 throughout.
		for (int t = 0; t < 3000 && seen.size() < 4; t += 25) {
			byte[] last = bulb.getLastPayload();
			if (seen.isEmpty() || seen.get(seen.size() - 1) != last[1]) {
				assertEquals((byte) 0xA5, last[0]);
				seen.add(last[1]);
			}
			Host.run(25);
		}
		// Four changes alternating between 0x5A and 0x50, the two values the bulb-list tests pair
		// with stored dimming 100 and 0.
		assertEquals(Arrays.asList((byte) 0x5A, (byte) 0x50, (byte) 0x5A, (byte) 0x50), seen);
	}

	@Test
	public void deleteResetsTheTickedBulbsAndClearsTheirSlots() {
		StandInBulb second = home.bridge.addBulb();
		connectAndSearch();
		assign(register(bulb), 0, bulb);
		// The assignment searches again by itself, and lists the second bulb.
		assign(register(second), 0, second);
		Host.run(13000);
		// Ticking all, then cancelling back to the list, leaves no tick behind for the next delete.
		click(R.id.btn_action_save);
		click(R.id.btn_selectall);
		click(R.id.btn_action_cancel);
		click(R.id.btn_action_save);
		ListView page = Host.top().findViewById(R.id.listView2);
		assertEquals(2, page.getAdapter().getCount());
		// Row 1 of the delete page is the second bulb; ticking only it means only it is reset.
		page.performItemClick(row(page, 1), 1, 1);
		click(R.id.btn_action_save);

		assertTrue(Host.waitFor(() -> !second.isAssociated(), 5000));
		// The freed slot reads 100 in its bulb, UUID and device id keys and loses its name, the
		// count drops to 1, and bulb 0 keeps its association and its slot.
		assertTrue(Host.waitFor(() -> store().readtoInt(keys.getStringBulbBulb(1)) == 100, 5000));
		assertEquals(100, store().readtoInt(keys.getStringBulbUUID(1)));
		assertEquals(100, store().readtoInt(keys.getStringBulbDeviceId(1)));
		assertEquals("", store().readtoString(keys.getStringBulbName(1)));
		assertEquals(1, store().readtoInt("NumberOfBulbs"));
		assertTrue(bulb.isAssociated());
		assertEquals(bulb.getUuidHash(), store().readtoInt(keys.getStringBulbUUID(0)));
	}

	@Test
	public void backWarnsWhileABulbHasNoLightingAndLeavesOnceAllAreAssigned() {
		connectAndSearch();
		// Backing out of the lighting choice leaves the registered bulb without a lighting, which
		// is what back then warns about.
		register(bulb).onBackPressed();
		Host.settle();
		back();
		assertEquals(app.getString(R.string.addbulb_caution_lighting_assign_text), text(popup(R.id.tv_popup_text), R.id.tv_popup_text));
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(on(ActivityAddBulb.class));

		ListView list = Host.top().findViewById(R.id.listView1);
		// Tapping the bulb's row reopens the lighting choice, so it can be assigned after all.
		list.performItemClick(row(list, 0), 0, 0);
		Host.settle();
		assign(ShadowDialog.getLatestDialog(), 0, bulb);
		Activity screen = Host.top();
		back();
		// With every bulb assigned, back shows the all-clear toast and the screen is destroyed
		// within four seconds.
		assertEquals(app.getString(R.string.addbulb_all_clear), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> screen.isDestroyed(), 4000));
	}

	/** Starts the screen, waits until it has connected to the bridge, then Add and OK in the warning. */
	private void connectAndSearch() {
		Host.launch(ActivityAddBulb.class);
		assertTrue(Host.waitFor(() -> store().readtoInt("RENUM") == 1, 3000));
		click(R.id.btn_add);
		clickInPopup(R.id.btn_popup_ok);
	}

	/** Once the search lists that new bulb, taps its find button; returns the lighting choice that opens. */
	private Dialog register(StandInBulb newBulb) {
		// The dialog showing before the tap is kept so that a different latest dialog marks the
		// newly opened lighting choice.
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(Host.waitFor(() -> position(hash(newBulb)) >= 0, 3000));
		findButton(position(hash(newBulb))).performClick();
		Host.settle();
		// Waits up to ten seconds for both the bulb's association and the new dialog.
		assertTrue(Host.waitFor(() -> newBulb.isAssociated() && ShadowDialog.getLatestDialog() != before, 10000));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the lighting row in the choice and waits until the bulb has its group. */
	private void assign(Dialog choice, int lighting, StandInBulb target) {
		ListView lightings = choice.findViewById(R.id.list);
		lightings.performItemClick(row(lightings, lighting), lighting, lighting);
		Host.settle();
		assertFalse(choice.isShowing());
		// The bulb must come to hold mesh group lighting index plus one within five seconds; 500
		// ms more runs before returning.
		assertTrue(Host.waitFor(() -> target.getGroups().contains(lighting + 1), 5000));
		Host.run(500);
	}

	private void back() {
		Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	private static String hash(StandInBulb b) {
		// Formats the hash as lowercase hex with no padding, as the list shows it: 255 gives 0xff,
		// and a negative hash prints as its eight-digit two's complement, -1 giving 0xffffffff.
		return String.format("0x%x", b.getUuidHash());
	}

	/** The rows of the bulb list, as its adaptor holds them. */
	private static List<ListViewSettingInformation> rows() {
		ListView list = Host.top().findViewById(R.id.listView1);
		List<ListViewSettingInformation> rows = new ArrayList<ListViewSettingInformation>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are read from the adapter rather than from row views, so rows scrolled out of
			// sight are included.
			rows.add((ListViewSettingInformation) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** The position of the new bulb's row (its hash shown as the second line), or -1. */
	private static int position(String hash) {
		List<ListViewSettingInformation> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			if (hash.equals(rows.get(i).getLightingName())) {
				return i;
			}
		}
		return -1;
	}

	private static View findButton(int position) {
		return row(Host.top().findViewById(R.id.listView1), position).findViewById(R.id.btn_bulbonoff);
	}
}
