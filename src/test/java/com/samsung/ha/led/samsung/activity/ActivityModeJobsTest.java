/*
 * Drives the modes screen end to end under Robolectric. Each test builds a Home with two
 * StandInBulb lightings, opens the main control and goes through its more menu to ActivityMode,
 * then taps tiles and checks what the bulbs last received and what the database and store hold.
 * storeMode and modes write and read user modes through SDBHelperAdapter, so a test can seed modes
 * before the screen opens and compare the stored result as a string afterwards. Sends run on a
 * separate thread, so checks poll with Host.waitFor, and tearDown waits for the sending popup to
 * close before it finishes the screens and switches the bridge off.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Home.openControl;
import static com.samsung.ha.led.Home.tap;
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

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.AddMode_Activity;
import com.samsung.ha.led.appsone.activity.EditModeSleep_Activity;
import com.samsung.ha.led.appsone.activity.SetMode_Activity;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Modes: preset and user modes applied to the bulbs, user modes created, edited and deleted, the sleep mode editor. */
@RunWith(RobolectricTestRunner.class)
public class ActivityModeJobsTest {
	/**
	 * Used only to build the store key names for the lighting timers and the dimming values.
	 */
	private final Values mV = new Values();
	private Home home;
	/**
	 * Desk and Sofa, both created with 100; their last payloads are what the send tests check.
	 */
	private StandInBulb first;
	private StandInBulb second;

	@Before
	public void setUp() {
		home = new Home(Host.start(RuntimeEnvironment.getApplication()));
		first = home.bulb(lighting("Desk", 100));
		second = home.bulb(lighting("Sofa", 100));
	}

	@After
	public void tearDown() {
		// The screen's sending thread runs on to its last pass and closes the "Send.." popup.
		Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 20000);
		// Screens are finished only after the wait, so the screen stays open while its thread
		// closes the popup.
		Host.finishAll();
		home.bridge.switchOff();
	}

	@Test
	public void daylightTileSendsDaylightToAllBulbsAndEndsTheLightingTimers() {
		// Lighting timer 1 is set first, so the test can see the daylight tile clear it.
		store().writetoBoolean(mV.getStringLightingTimer(1), true);
		openModes();

		click(R.id.btn_mode1_icon);
		// Both bulbs must end with a payload that begins A5 DA 01. The wait polls for up to 3
		// seconds because the sending thread does the sending.
		assertTrue(Host.waitFor(() -> received(first, 0xA5, 0xDA, 0x01) && received(second, 0xA5, 0xDA, 0x01), 3000));
		assertTrue(Host.waitFor(() -> !store().readtoBoolean(mV.getStringLightingTimer(1)), 3000));
		// Lighting 0's dimming still reads 100 afterwards.
		assertEquals(100, store().readtoInt(mV.getStringlightingDimming(0)));
	}

	@Test
	public void sleepTileAsksFirstAndOnOkSendsTheFadeOutTimerToAllBulbs() {
		openModes();
		// The sleep tile shows a caution popup before it sends anything.
		click(R.id.btn_mode4_icon);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mode_sleep_caution_title),
				text(popup(R.id.tv_popup_title), R.id.tv_popup_title));
		clickInPopup(R.id.btn_popup_cancel);
		// Running 1.5 seconds after Cancel gives a send time to happen, and a null last payload
		// shows that none did.
		Host.run(1500);
		assertNull(first.getLastPayload());

		click(R.id.btn_mode4_icon);
		clickInPopup(R.id.btn_popup_ok);
		// After OK the payload starts A9 01 41. The third byte is the one the sleep editor test
		// sees change when another duration is saved.
		assertTrue(Host.waitFor(() -> received(first, 0xA9, 0x01, 0x41) && received(second, 0xA9, 0x01, 0x41), 3000));
	}

	@Test
	public void userModeTileSendsEachLightingItsOwnValue() {
		// Evening gives lighting 0 the value 57 and lighting 1 the value C3. As the first user
		// mode it sits on tile 6.
		storeMode("Evening", 0, 0x57, 1, 0xC3);
		openModes();

		click(R.id.btn_mode6_icon);
		// Each bulb gets a payload whose second byte is its own lighting's stored value: 57 for
		// Desk and C3 for Sofa.
		assertTrue(Host.waitFor(() -> received(first, 0xA5, 0x57, 0x01) && received(second, 0xA5, 0xC3, 0x01), 5000));
		// Lighting 1's dimming is polled until it reads 30, and then lighting 0's dimming must
		// read 70.
		assertTrue(Host.waitFor(() -> store().readtoInt(mV.getStringlightingDimming(1)) == 30, 3000));
		assertEquals(70, store().readtoInt(mV.getStringlightingDimming(0)));
	}

	@Test
	public void longPressShowsDeleteButtonsThatRemoveAUserModeUntilDone() {
		// Two user modes fill tiles 6 and 7, which leaves tile 8 as the add tile.
		storeMode("Evening", 0, 0x57);
		storeMode("Reading", 1, 0xC3);
		openModes();
		// A long press on the add tile does not enter delete mode.
		Host.top().findViewById(R.id.btn_mode8_icon).performLongClick();
		assertFalse(Host.top().findViewById(R.id.btn_mode6_delete).isShown());

		// A long press on preset tile 1 does, and it shows the delete buttons on the user tiles.
		Host.top().findViewById(R.id.btn_mode1_icon).performLongClick();
		click(R.id.btn_mode6_delete);
		Host.run(1500);
		// Only Reading is left in the database. It moves up to tile 6, and the delete buttons stay
		// visible.
		assertEquals("{Reading=[1:C3]}", modes().toString());
		assertEquals("Reading", text(Host.top().getWindow().getDecorView(), R.id.btn_mode6_text));
		assertTrue(Host.top().findViewById(R.id.btn_mode6_delete).isShown());

		// The more button ends delete mode, and tile 7, which no longer holds a mode, becomes the
		// add tile.
		click(R.id.btn_actionbar_more);
		assertFalse(Host.top().findViewById(R.id.btn_mode6_delete).isShown());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mode_add_new),
				text(Host.top().getWindow().getDecorView(), R.id.btn_mode7_text));
	}

	@Test
	public void addTileCreatesAUserModeWithANameAndALightingsValue() {
		openModes();
		// With no user modes stored, tile 6 is the add tile and opens AddMode_Activity.
		click(R.id.btn_mode6_icon);
		assertTrue(on(AddMode_Activity.class));

		((EditText) Host.top().findViewById(R.id.edit_mode_name)).setText("Evening");
		click(R.id.btn_add_lightings);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// Picking list position 1 selects lighting 1. Cancel then only closes the dialog, because
		// the saved mode still holds lighting 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		dialog.findViewById(R.id.btn_cancel).performClick();
		click(R.id.btn_icon);
		// The coolest column (D0), the fourth row from the top (brightness 7).
		tap(Host.top().findViewById(R.id.btn_pallete), Values.widthDivX * 9 / 2, Values.heightDivY * 7 / 2);
		click(R.id.btn_action_save);

		assertTrue(Host.waitFor(() -> on(ActivityMode.class), 3000));
		// The mode is stored with lighting 1 and the value picked from the palette.
		assertEquals("{Evening=[1:D7]}", modes().toString());
		assertEquals("Evening", text(Host.top().getWindow().getDecorView(), R.id.btn_mode6_text));
	}

	@Test
	public void aNewModeNeedsANameAndALightingOrNothingIsStored() {
		openModes();
		click(R.id.btn_mode6_icon);

		// Saving with an empty name shows a toast and stores nothing.
		click(R.id.btn_action_save);
		assertEquals("Insert mode name", text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		// The 2.5 second run lets the first toast run its time before the next check.
		Host.run(2500);
		((EditText) Host.top().findViewById(R.id.edit_mode_name)).setText("Evening");
		// Back with a name but no lighting shows the lighting error and keeps the screen open
		// instead of saving.
		click(R.id.btn_action_back);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mode_add_select_lighting_error),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		Host.run(1000);
		assertTrue(on(AddMode_Activity.class));
		// Neither attempt left a mode in the database.
		assertTrue(modes().isEmpty());
	}

	@Test
	public void tappingAUserModesNameEditsItAndBackSavesIt() {
		storeMode("Evening", 0, 0x57);
		openModes();
		// Tapping a user tile's name, not its icon, opens SetMode_Activity filled with that mode.
		click(R.id.btn_mode6_text);
		assertTrue(on(SetMode_Activity.class));
		EditText name = (EditText) Host.top().findViewById(R.id.edit_mode_name);
		assertEquals("Evening", name.getText().toString());

		name.setText("Night");
		click(R.id.btn_icon);
		// The warmest column (50), the tenth row from the top (brightness 1).
		tap(Host.top().findViewById(R.id.btn_pallete), Values.widthDivX / 2, Values.heightDivY * 19 / 2);
		// Back saves the changes here; the test never taps save.
		click(R.id.btn_action_back);

		assertTrue(Host.waitFor(() -> on(ActivityMode.class), 3000));
		// The one stored mode now has the new name, and lighting 0's value has changed from 57 to
		// 51.
		assertEquals("{Night=[0:51]}", modes().toString());
		assertEquals("Night", text(Host.top().getWindow().getDecorView(), R.id.btn_mode6_text));
	}

	@Test
	public void theSleepModeEditorShowsTheLightingsAndTheDurationItSavesIsTheSleepTilesFadeTime() {
		openModes();
		// Tapping the sleep tile's name opens its editor instead of the caution popup.
		click(R.id.btn_mode4_text);
		assertTrue(on(EditModeSleep_Activity.class));

		View screen = Host.top().getWindow().getDecorView();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_title_mode_edit),
				text(screen, R.id.text_action_title));
		Spinner duration = (Spinner) screen.findViewById(R.id.spinner_duration);
		// The spinner starts at 5 sec, and the first lighting row shows Desk.
		assertEquals("5 sec", duration.getSelectedItem().toString());
		assertEquals("Desk", text(screen, R.id.text_name));
		duration.setSelection(2);
		// Settling lets the spinner's selection take effect before save is tapped.
		Host.settle();

		click(R.id.btn_action_save);
		assertTrue(Host.waitFor(() -> on(ActivityMode.class), 3000));
		click(R.id.btn_mode4_icon);
		clickInPopup(R.id.btn_popup_ok);
		// With the new duration, the third byte is 43 instead of the 41 sent with the default.
		assertTrue(Host.waitFor(() -> received(first, 0xA9, 0x01, 0x43) && received(second, 0xA9, 0x01, 0x43), 3000));

		click(R.id.btn_mode4_text);
		assertTrue(on(EditModeSleep_Activity.class));
		// Reopening the editor shows 30 sec, so item 2 is that duration and it was stored.
		assertEquals("30 sec", ((Spinner) Host.top().findViewById(R.id.spinner_duration)).getSelectedItem().toString());
	}

	/** Starts the control screen on the bridge, waits for it to connect, and opens the modes from its more menu. */
	private void openModes() {
		openControl();
		assertTrue(on(ActivityMainControl.class));
		// The modes entry sits in the more menu, so the menu is opened first.
		click(R.id.btn_actionbar_more);
		click(R.id.btn_option_mode);
		assertTrue(on(ActivityMode.class));
	}

	/**
	 * Compares only the first three bytes of the latest payload, so a matching send that was
	 * followed by another no longer counts. Each int is cast to byte, so 0xA5 matches the signed
	 * byte -91 in the array.
	 */
	private static boolean received(StandInBulb bulb, int b0, int b1, int b2) {
		byte[] payload = bulb.getLastPayload();
		return payload != null && payload[0] == (byte) b0 && payload[1] == (byte) b1 && payload[2] == (byte) b2;
	}

	/** Stores a user mode with (lighting, value) pairs in the app's database, as AddMode_Activity does. */
	private static void storeMode(String name, int... lightingsAndValues) {
		SDBHelperAdapter sha = new SDBHelperAdapter(RuntimeEnvironment.getApplication());
		sha.open();
		// The returned id is the mode row that each lighting row is linked to.
		long mode = sha.insertMode(name);
		// Arguments are read in pairs, lighting then value. For example, storeMode("Evening", 0,
		// 0x57, 1, 0xC3) adds (0, 57) and (1, C3), and each value is narrowed to a byte.
		for (int i = 0; i < lightingsAndValues.length; i += 2) {
			sha.insertModeLighting(mode, lightingsAndValues[i], (byte) lightingsAndValues[i + 1]);
		}
		sha.close();
	}

	/** The stored user modes: each name with its lightings and their values ("lighting:value"). */
	private static Map<String, List<String>> modes() {
		// A LinkedHashMap keeps the modes in cursor order, so toString gives a string such as
		// {Reading=[1:C3]} that can be compared directly.
		Map<String, List<String>> modes = new LinkedHashMap<String, List<String>>();
		SDBHelperAdapter sha = new SDBHelperAdapter(RuntimeEnvironment.getApplication());
		sha.open();
		Cursor c = sha.getAllMode();
		while (c.moveToNext()) {
			List<String> values = new ArrayList<String>();
			// Column 0 of a mode row is its id, which is used to fetch the mode's lighting rows;
			// column 1 is its name.
			Cursor l = sha.getAllModeLightings(c.getLong(0));
			while (l.moveToNext()) {
				// Columns 2 and 3 are the lighting and its value. Masking with 0xFF makes a value
				// read back as a signed byte print as two hex digits, so -61 becomes 195 and
				// prints as C3.
				values.add(String.format("%d:%02X", l.getInt(2), l.getInt(3) & 0xFF));
			}
			l.close();
			modes.put(c.getString(1), values);
		}
		c.close();
		sha.close();
		return modes;
	}
}
