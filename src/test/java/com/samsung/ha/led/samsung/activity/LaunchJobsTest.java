/*
 * Robolectric tests that drive the app from launch through first setup with clicks and waits. Each
 * test checks which screen ends on top, what popups show and what store() holds. Each test starts
 * Host on the application and calls StorePageStandIn.route() before launching anything, and
 * tearDown finishes every screen Host holds. Bridges are StandInBridge objects switched on before
 * ActivityMain launches, so its scan meets them. Both first-run tests share firstRun and differ
 * only in the popup button that answers the user type question.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.clickInPopup;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;

import com.calterex.mesh.StandInBridge;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.StorePageStandIn;
import com.samsung.ha.led.samsung.activity.help.ActivityHelp_Help;
import com.samsung.ha.led.samsung.activity.help.ActivityHelp_HelpMainPage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Launch and first setup: update check, help, Bluetooth, scan for the bridge, user type and security code. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

	@Before
	public void setUp() {
		Host.start(RuntimeEnvironment.getApplication());
		StorePageStandIn.route();
	}

	@After
	public void tearDown() {
		Host.finishAll();
	}

	@Test
	public void updateCheckWithNoStorePageGoesOnToActivityMain() {
		// With SHOW true the first-run help page is skipped, as the help test shows, so
		// ActivityMain goes straight on to its own checks.
		store().writetoBoolean("SHOW", true);
		Host.launch(ActivityVersionCheck.class);
		assertTrue(Host.waitFor(() -> on(ActivityMain.class), 3000));
	}

	@Test
	public void firstRunHelpShowsUntilDontShowAgainIsSetAndItsGuidePagesTurn() {
		Host.launch(ActivityMain.class);
		// Nothing sets SHOW in this test, so 100 ms after launch the help main page must already
		// be on top.
		Host.run(100);
		assertTrue(on(ActivityHelp_HelpMainPage.class));
		click(R.id.btn_showagain);
		// Read back right after the tap: the button stores SHOW itself, before help is left.
		assertTrue(store().readtoBoolean("SHOW"));

		click(R.id.btn_learnmore);
		assertTrue(on(ActivityHelp_Help.class));
		// The next/previous button must change the title. After nextorstart moves one page on,
		// previous must bring back the second page's title, so both buttons step a single page.
		String first = text(Host.top().getWindow().getDecorView(), R.id.tv_help_title);
		click(R.id.btn_next_previous);
		String second = text(Host.top().getWindow().getDecorView(), R.id.tv_help_title);
		assertFalse(first.equals(second));
		click(R.id.btn_nextorstart);
		click(R.id.btn_previous);
		assertEquals(second, text(Host.top().getWindow().getDecorView(), R.id.tv_help_title));
		click(R.id.btn_help_exit);
		assertTrue(on(ActivityMain.class));

		// A fresh launch now honours the stored SHOW and stays on ActivityMain instead of opening
		// help.
		Host.finishAll();
		Host.launch(ActivityMain.class);
		Host.run(100);
		assertTrue(on(ActivityMain.class));
	}

	@Test
	public void bluetoothOffIsAskedForAndARefusalClosesTheScreen() {
		store().writetoBoolean("SHOW", true);
		// The shadow turns the default adapter off before launch, so ActivityMain must ask for
		// Bluetooth. The request is expected as the first entry of Host.outside() within 2 s.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity main = Host.launch(ActivityMain.class);
		assertTrue(Host.waitFor(() -> !Host.outside().isEmpty(), 2000));
		IntentForResult request = Host.outside().get(0);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

		// A refusal must end the screen. Finishing and already destroyed both pass, as nothing
		// here waits for destruction to run.
		Host.answer(request, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing() || main.isDestroyed());
	}

	@Test
	public void scanPicksTheStrongestBridgeAndStoresItsAddress() {
		store().writetoBoolean("SHOW", true);
		// Strengths of -70, -55 and -80: the strongest is -55, the one nearest zero. So the
		// address ending 02 must be stored, though that bridge was not switched on first.
		new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -70).switchOn();
		new StandInBridge("AA:BB:CC:00:00:02", "sBULB", -55).switchOn();
		new StandInBridge("AA:BB:CC:00:00:03", "sBULB", -80).switchOn();
		Host.launch(ActivityMain.class);

		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_title) != null, 6000));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_usertype_title),
				text(popup(R.id.tv_popup_title), R.id.tv_popup_title));
		assertEquals("AA:BB:CC:00:00:02", store().readtoString("MACADDRESS"));
	}

	@Test
	public void withNoBridgeInRangeTheScanGoesOn() {
		store().writetoBoolean("SHOW", true);
		Host.launch(ActivityMain.class);
		// Twelve seconds with nothing advertising: ActivityMain stays on top and no MACADDRESS is
		// stored.
		Host.run(12000);
		assertTrue(on(ActivityMain.class));
		assertEquals("", store().readtoString("MACADDRESS", ""));

		// A bridge that appears only now must still be found within 6 s, so the search keeps going
		// after empty scans.
		new StandInBridge("AA:BB:CC:00:00:04", "sBULB", -60).switchOn();
		assertTrue(Host.waitFor(() -> "AA:BB:CC:00:00:04".equals(store().readtoString("MACADDRESS", "")), 6000));
	}

	/** Back during the 5 s wait after two scans that saw only a dual-mode bridge: no scan starts again. */
	@Test
	public void backDuringTheWaitAfterRepeatedDualScansEndsTheSearch() {
		store().writetoBoolean("SHOW", true);
		StandInBridge dual = new StandInBridge("AA:BB:CC:00:00:05", "sBULB", -60);
		// Set after the constructor marks the device LE and before switchOn, so every advert
		// already shows a dual-mode device.
		shadowOf(dual.getDevice()).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
		dual.switchOn();
		Host.launch(ActivityMain.class);
		// Nine seconds reaches the 5 s wait that follows two scans. No registered LE scan callback
		// shows that no scan runs at that moment.
		Host.run(9000);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		// Back is pressed during that wait. For 6 s more no scan callback may appear, so the
		// pending restart must be dropped.
		Host.top().onBackPressed();
		Host.settle();
		assertFalse(Host.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 6000));
	}

	@Test
	public void firstRunAdminSetsAnAcceptedSecurityCodeAndGoesToBulbManagement() {
		// OK answers ADMIN and leads to ActivityAddBulb; the next test's Cancel answers USER.
		assertEquals(ActivityAddBulb.class, firstRun(R.id.btn_popup_ok));
		assertEquals("ADMIN", store().readtoString("TYPE"));
		// The code's backup is in the app's own files, and the security screen reads it back.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".samsungsmartbulb/secsbulb2.txt").exists());
		Host.launch(ActivitySecurity.class);
		assertEquals("1234", text(Host.top().getWindow().getDecorView(), R.id.edit_security_code));
	}

	@Test
	public void firstRunUserSetsASecurityCodeAndGoesToMainControl() {
		assertEquals(ActivityMainControl.class, firstRun(R.id.btn_popup_cancel));
		assertEquals("USER", store().readtoString("TYPE"));
	}

	/** Answers the user type question, types a short code then a good one, and says where it led. */
	private Class<?> firstRun(int typeButton) {
		store().writetoBoolean("SHOW", true);
		new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -50).switchOn();
		Host.launch(ActivityMain.class);
		assertTrue(Host.waitFor(() -> popup(R.id.btn_popup_ok) != null, 6000));
		clickInPopup(typeButton);
		assertTrue(on(ActivitySecurity.class));

		((EditText) Host.top().findViewById(R.id.edit_security_code)).setText("123");
		click(R.id.btn_action_save);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.security_not_inserted_code),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		assertEquals("100", store().readtoString("SECURITY", "100"));

		((EditText) Host.top().findViewById(R.id.edit_security_code)).setText("1234");
		click(R.id.btn_action_save);
		clickInPopup(R.id.btn_popup_ok);
		assertEquals("1234", store().readtoString("SECURITY"));
		// 100 ms lets the screen that follows the save open before the class of the top screen is
		// returned.
		Host.run(100);
		return Host.top().getClass();
	}
}
