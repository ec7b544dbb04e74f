/*
 * Drives the settings screen through its list rows. Each test sets up a Home on a bridge, launches
 * the main control, waits for its general popup to close and opens ActivityOption from the more
 * menu. choose finds a row by its label text rather than by its position and clicks it. The tests
 * then check the toast or popup that a row raises, which screen comes next, and, for the bulb
 * reset, whether each associated bulb still belongs to the network.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.clickInPopup;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.samsung.activity.help.ActivityHelp_Help;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings (ActivityOption), opened from the main control's more menu while it is connected to the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOptionJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Home home;

	@Before
	public void setUp() {
		// Home keeps the bridge that tearDown switches off.
		home = new Home(Host.start(app));
	}

	@After
	public void tearDown() {
		Host.finishAll();
		home.bridge.switchOff();
	}

	@Test
	public void bulbRowTakesAnAdminBackToBulbManagementAndDeniesAUser() {
		// The stored account type decides what the bulb row does, and USER is tried first.
		store().writetoString("TYPE", "USER");
		openSettings();
		// The control is captured before the test leaves it, so the test can later check that it
		// was destroyed.
		Activity control = ActivityMainControl.mMainControl;
		choose(R.string.common_bulb);
		assertEquals(app.getString(R.string.option_bulb_user_denined),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		// A user gets only the denial toast, never the caution popup.
		assertNull(popup(R.id.tv_popup_factoryreset_title));

		// The new type in the store takes effect on the next tap, without reopening Settings.
		store().writetoString("TYPE", "ADMIN");
		choose(R.string.common_bulb);
		assertEquals(app.getString(R.string.option_bulb_caution_title),
				text(popup(R.id.tv_popup_factoryreset_title), R.id.tv_popup_factoryreset_title));
		clickInPopup(R.id.btn_popup_ok);
		// OK closes the main control and goes back through ActivityMain, which moves on to
		// ActivityAddBulb within 8 seconds.
		assertTrue(control.isDestroyed());
		assertTrue(on(ActivityMain.class));
		assertTrue(Host.waitFor(() -> on(ActivityAddBulb.class), 8000));
	}

	@Test
	public void bulbResetMakesAllBulbsForgetTheNetworkAndRetryResetsOneThatMissedIt() {
		StandInBulb first = home.associated();
		StandInBulb away = home.associated();
		// One bulb is made not to answer, so the reset reaches only the first.
		away.setAnswering(false);
		openSettings();
		choose(R.string.bulbreset_bulbreset_btn);
		assertEquals(app.getString(R.string.option_bulbreset_caution_title),
				text(popup(R.id.tv_popup_factoryreset_title), R.id.tv_popup_factoryreset_title));
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(on(ActivityOptionFactoryReset.class));

		click(R.id.btn_factory_reset);
		assertTrue(Host.waitFor(() -> !first.isAssociated(), 3000));
		// After 5 seconds the result popup is showing, while the bulb that did not answer is still
		// associated.
		Host.run(5000);
		assertEquals(app.getString(R.string.bulbreset_after_reset), text(popup(R.id.tv_popup_text), R.id.tv_popup_text));
		assertTrue(away.isAssociated());

		away.setAnswering(true);
		// With the bulb answering again, OK on the result popup sends the reset once more, and the
		// bulb leaves the network.
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(Host.waitFor(() -> !away.isAssociated(), 3000));
	}

	@Test
	public void backDuringTheResetClosesTheScreenWithNoPopupLeftToShow() {
		home.associated();
		openSettings();
		choose(R.string.bulbreset_bulbreset_btn);
		clickInPopup(R.id.btn_popup_ok);
		click(R.id.btn_factory_reset);
		// Back pressed right after the reset starts returns to Settings.
		Host.top().onBackPressed();
		Host.settle();
		assertTrue(on(ActivityOption.class));
		// 5.5 seconds is past the point where the result popup showed in the reset test, yet no
		// popup appears.
		Host.run(5500);
		assertNull(popup(R.id.tv_popup_text));
	}

	@Test
	public void securityCodeRowShowsTheStoredCode() {
		openSettings();
		choose(R.string.option_security_code_check);
		// The toast shows the stored security code, which is 1234 here.
		assertEquals("1234", text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
	}

	@Test
	public void versionRowShowsTheAppsVersion() throws Exception {
		openSettings();
		choose(R.string.option_version_check);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// Only the end is compared: the toast text must end with v followed by the package's
		// versionName.
		assertTrue(text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text).endsWith("v" + version));
	}

	@Test
	public void helpRowOpensTheGuide() {
		openSettings();
		choose(R.string.option_help);
		assertTrue(on(ActivityHelp_Help.class));
	}

	/** Starts the main control on the stored bridge, waits for its connection and opens Settings from the more menu. */
	private void openSettings() {
		Host.launch(ActivityMainControl.class);
		// A short run lets the control start before the test waits up to 5 seconds for its general
		// popup to go.
		Host.run(300);
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 5000));
		click(R.id.btn_actionbar_more);
		click(R.id.btn_option_settings);
		assertTrue(on(ActivityOption.class));
	}

	/** Taps the Settings row with that label. */
	private void choose(int label) {
		ListView list = (ListView) Host.top().findViewById(R.id.lv_option);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no view to reuse, so rows that are not laid
			// out on screen are found too.
			View row = list.getAdapter().getView(i, null, list);
			if (app.getString(label).equals(text(row, R.id.tv_groupname))) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				// Settling runs the click's work before the caller reads popups or screens.
				Host.settle();
				return;
			}
		}
		// If no row has that label, the test fails with the label in the message.
		throw new AssertionError("no row " + app.getString(label));
	}
}
