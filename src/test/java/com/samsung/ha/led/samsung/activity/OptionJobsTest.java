package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Home.openControl;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.clickInPopup;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.store;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.NightSensor;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.activity.LightingSetting_Activity;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.appsone.util.SharedData.TIMER_TYPE;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Wake-up timers, incoming-call and shake options, with the control screen and the stand-in bulbs underneath. */
@RunWith(RobolectricTestRunner.class)
public class OptionJobsTest {
	/**
	 * Control screen buttons by lighting index, so btn_lighting1 is lighting 0 and lightingSetting
	 * takes only 0 to 2.
	 */
	private static final int[] LIGHTINGS = {R.id.btn_lighting1, R.id.btn_lighting2, R.id.btn_lighting3};
	/**
	 * Gives the store key of each per-lighting flag, such as a lighting's timer, incoming or night
	 * flag.
	 */
	private final Values keys = new Values();
	private Home home;
	/**
	 * Index i holds the bulb of lighting i, as home() adds them in order.
	 */
	private final List<StandInBulb> bulbs = new ArrayList<StandInBulb>();
	/**
	 * Read when the test object is made, before clock() changes the default; tearDown sets it back
	 * so later tests see the real zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Added to the shadow sensor manager in setUp, so the shake test's event has a registered
	 * sensor to come from.
	 */
	private Sensor accelerometer;

	@Before
	public void setUp() {
		home = new Home(Host.start(RuntimeEnvironment.getApplication()));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void tearDown() {
		// Waits up to 5 s for any sending thread to end before screens are finished, since such a
		// thread posts to its screen until its last send.
		Host.waitFor(() -> !sending(), 5000);
		Host.finishAll();
		// Stops the bridge's advert task on the main looper, so it does not run on into the next
		// test.
		home.bridge.switchOff();
		TimeZone.setDefault(zone);
	}

	@Test
	public void wakeUpOverviewArmsALightingsTimerAfterConfirmationAndCancelsIt() {
		home(2);
		storeTimer(0, TIMER_TYPE.TYPE1, 9, 30, 1);
		clock(7, 12);
		openOption(0);
		assertTrue(on(ActivityOptionsTimer.class));

		// The first tap on lighting 0's power button only asks for confirmation; the bulb still
		// has no payload until OK.
		power(R.id.lv_options_timer_lightinglist, 0, R.id.btn_listview_option_timer_onoff);
		assertNotNull(popup(R.id.btn_popup_ok));
		assertNull(bulbs.get(0).getLastPayload());
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(Host.waitFor(() -> bulbs.get(0).getLastPayload() != null, 3000));
		// The second byte is hours times 8 plus tens of minutes. 7:12 counts as 7:10, and 9:30 is
		// 2 h 20 min later, so 2 * 8 + 2 = 18.
		assertArrayEquals(new byte[] {(byte) 0xA9, 2 * 8 + 2, 0x32}, bulbs.get(0).getLastPayload());
		assertNull(bulbs.get(1).getLastPayload());
		assertTrue(store().readtoBoolean(keys.getStringLightingTimer(0)));

		// A second tap cancels with no popup. The wait is on the first byte because the arming
		// payload already made the last payload non-null.
		power(R.id.lv_options_timer_lightinglist, 0, R.id.btn_listview_option_timer_onoff);
		assertTrue(Host.waitFor(() -> bulbs.get(0).getLastPayload()[0] == (byte) 0x95, 3000));
		assertArrayEquals(new byte[] {(byte) 0x95, 0x7E, (byte) 0xBD}, bulbs.get(0).getLastPayload());
		assertNull(bulbs.get(1).getLastPayload());
		assertFalse(store().readtoBoolean(keys.getStringLightingTimer(0)));
	}

	@Test
	public void wakeUpOverviewCountsDownToAnEarlierMinuteOfALaterHour() {
		home(1);
		storeTimer(0, TIMER_TYPE.TYPE1, 9, 0, 1);
		clock(7, 12);
		openOption(0);
		power(R.id.lv_options_timer_lightinglist, 0, R.id.btn_listview_option_timer_onoff);
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(Host.waitFor(() -> bulbs.get(0).getLastPayload() != null, 3000));
		assertEquals("1 h 50 min from 7:10 to 9:00", 1 * 8 + 5, bulbs.get(0).getLastPayload()[1]);

		// Waits until no general popup shows before each further tap on the row.
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 3000));
		power(R.id.lv_options_timer_lightinglist, 0, R.id.btn_listview_option_timer_onoff);
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 3000));
		// At 7:56 the count starts from 8:00, one hour before 9:00, so the second byte is 8.
		// Waiting on 0xA9 skips the cancel payload sent just before.
		clock(7, 56);
		power(R.id.lv_options_timer_lightinglist, 0, R.id.btn_listview_option_timer_onoff);
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(Host.waitFor(() -> bulbs.get(0).getLastPayload()[0] == (byte) 0xA9, 3000));
		assertEquals("1 h 0 min from 8:00, as 7:56 rounds", 1 * 8, bulbs.get(0).getLastPayload()[1]);
	}

	@Test
	public void timerStartOnTheLightingScreenArmsThatLightingsBulbs() {
		home(2);
		storeTimer(0, TIMER_TYPE.TYPE2, 9, 0, 0);
		clock(7, 12);
		lightingSetting(0);
		// From the lighting screen, Start arms at once with no confirmation. 9:00 from 7:10 gives
		// the toast's 1 hour 50 minutes and the second byte 1 * 8 + 5.
		click(R.id.btn_timer_start);
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_toast_text) != null, 3000));
		assertTrue(text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text)
				.endsWith("Lighting will be turned off in 1hour 50minutes"));
		assertArrayEquals(new byte[] {(byte) 0xA9, 1 * 8 + 5, 0x41}, bulbs.get(0).getLastPayload());
		assertNull(bulbs.get(1).getLastPayload());
		assertTrue(store().readtoBoolean(keys.getStringLightingTimer(0)));
	}

	@Test
	public void timerDueNowIsRefusedWithItsToastAndItsFlagCleared() {
		home(1);
		// An ON timer at 7:10 with the clock at 7:12, which counts as 7:10, is no minutes away,
		// below the toast's 10 minute least, so it is refused.
		storeTimer(0, TIMER_TYPE.ON, 7, 10, 0);
		clock(7, 12);
		lightingSetting(0);
		click(R.id.btn_timer_start);
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_toast_text) != null, 3000));
		assertEquals("Cannot set timer(Wake-up), You have to set the smallest 10 minutes time.",
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		assertFalse(store().readtoBoolean(keys.getStringLightingTimer(0)));
	}

	@Test
	public void timerFlagSetOnOneScreenShowsOnTheOthers() {
		home(2);
		storeTimer(0, TIMER_TYPE.TYPE1, 9, 30, 0);
		storeTimer(1, TIMER_TYPE.TYPE1, 9, 30, 0);
		clock(7, 12);
		openOption(0);
		power(R.id.lv_options_timer_lightinglist, 0, R.id.btn_listview_option_timer_onoff);
		clickInPopup(R.id.btn_popup_ok);
		assertTrue(Host.waitFor(() -> bulbs.get(0).getLastPayload() != null, 3000));
		// Two backs return to the control screen. Selecting lighting 0 must show the timer button
		// there, as its flag was set from Options.
		click(R.id.btn_action_back);
		click(R.id.btn_action_back);
		click(R.id.btn_lighting1);
		assertEquals(View.VISIBLE, Host.top().findViewById(R.id.btn_option_timer).getVisibility());

		// Lighting 1's timer is then armed from its own settings screen, and Options must show its
		// row with the on image.
		click(R.id.btn_actionbar_power);
		lightingSetting(1);
		click(R.id.btn_timer_start);
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_toast_text) != null, 3000));
		click(R.id.btn_action_back);
		assertTrue(on(ActivityMainControl.class));
		assertEquals(View.VISIBLE, Host.top().findViewById(R.id.btn_option_timer).getVisibility());
		openOption(0);
		assertEquals(R.drawable.option_timer_on,
				image(R.id.lv_options_timer_lightinglist, 1, R.id.btn_listview_option_timer_onoff));
	}

	@Test
	public void incomingCallOptionChoosesTheLightingsThatFlash() {
		home(2);
		openOption(1);
		assertTrue(on(ActivityOptionsIncoming.class));
		// Only the tapped lighting's incoming flag changes, and its row image turns to the on
		// drawable; a second tap clears the flag.
		power(R.id.lv_options_incomming_lightinglist, 1, R.id.btn_listview_option_incoming_onoff);
		assertTrue(store().readtoBoolean(keys.getStringLightingIncoming(1)));
		assertFalse(store().readtoBoolean(keys.getStringLightingIncoming(0)));
		assertEquals(R.drawable.option_incoming_call_alert_on,
				image(R.id.lv_options_incomming_lightinglist, 1, R.id.btn_listview_option_incoming_onoff));

		power(R.id.lv_options_incomming_lightinglist, 1, R.id.btn_listview_option_incoming_onoff);
		assertFalse(store().readtoBoolean(keys.getStringLightingIncoming(1)));
	}

	@Test
	public void shakeOptionChoosesTheNightLightingsAndRunsTheNightServiceWhileAnyIsOn() {
		home(2);
		openOption(2);
		assertTrue(on(ActivityOptionsShake.class));
		power(R.id.lv_options_shake_lightinglist, 0, R.id.btn_listview_option_incoming_onoff);
		assertTrue(store().readtoBoolean(keys.getStringLightingNight(0)));
		// The NightSensor service starts as soon as the first night lighting is turned on.
		assertNotNull(Host.service(NightSensor.class));
		power(R.id.lv_options_shake_lightinglist, 1, R.id.btn_listview_option_incoming_onoff);
		assertEquals(R.drawable.option_shake_to_turn_on_on,
				image(R.id.lv_options_shake_lightinglist, 1, R.id.btn_listview_option_incoming_onoff));

		power(R.id.lv_options_shake_lightinglist, 0, R.id.btn_listview_option_incoming_onoff);
		assertFalse(store().readtoBoolean(keys.getStringLightingNight(0)));
		// Lighting 1 is still on, so turning lighting 0 off leaves the service running; it stops
		// only once no night lighting remains.
		assertNotNull(Host.service(NightSensor.class));
		power(R.id.lv_options_shake_lightinglist, 1, R.id.btn_listview_option_incoming_onoff);
		assertFalse(store().readtoBoolean(keys.getStringLightingNight(1)));
		assertNull(Host.service(NightSensor.class));
	}

	@Test
	public void shakeTurnsTheNightLightingsBulbsWarmAtTenPercentAndNoOthers() {
		home(3);
		openOption(2);
		power(R.id.lv_options_shake_lightinglist, 0, R.id.btn_listview_option_incoming_onoff);
		power(R.id.lv_options_shake_lightinglist, 2, R.id.btn_listview_option_incoming_onoff);
		click(R.id.btn_action_back);
		click(R.id.btn_action_back);
		assertTrue(on(ActivityMainControl.class));

		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// One accelerometer event of 4 g on the z axis goes to every registered listener.
		// Lightings 0 and 2 must then get the same payload, and lighting 1 none.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 4 * SensorManager.GRAVITY_EARTH}).build());
		byte[] warm10 = {(byte) 0xA5, 0x51, 0x05};
		assertTrue(Host.waitFor(() -> Arrays.equals(warm10, bulbs.get(0).getLastPayload())
				&& Arrays.equals(warm10, bulbs.get(2).getLastPayload()), 5000));
		assertNull(bulbs.get(1).getLastPayload());
	}

	/**
	 * Stores the lightings 0..n-1 with one associated stand-in bulb each (in mesh group i+1, as
	 * ActivityAddBulb leaves them), and opens the control screen connected to the bridge.
	 */
	private void home(int lightings) {
		// Each lighting gets its own bulb through home.bulb, so lighting i and bulbs.get(i) match;
		// openControl runs only after all are stored.
		for (int i = 0; i < lightings; i++) {
			bulbs.add(home.bulb(lighting("Lamp " + i, 100)));
		}
		openControl();
	}

	/** Opens a row of the Options screen from the control screen's more menu. */
	private void openOption(int row) {
		click(R.id.btn_actionbar_more);
		click(R.id.btn_option_options);
		assertTrue(on(ActivityOptions.class));
		ListView list = (ListView) Host.top().findViewById(R.id.lv_option);
		// 100 ms lets the list lay out first, because a ListView's getChildAt gives only rows
		// already laid out. The click then passes the row's view, position and id as a touch
		// would.
		Host.run(100);
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		Host.settle();
	}

	/** Opens a lighting's settings from the control screen: the lighting, then its settings button. */
	private static void lightingSetting(int lighting) {
		click(LIGHTINGS[lighting]);
		click(R.id.btn_lamp_setting);
		assertTrue(on(LightingSetting_Activity.class));
	}

	/** Taps the power button of a lighting row. */
	private void power(int list, int row, int button) {
		// Same wait as in openOption, so getChildAt(row) has a view; Host.settle() then follows
		// the tap before anything is checked.
		Host.run(100);
		ListView view = (ListView) Host.top().findViewById(list);
		view.getChildAt(row).findViewById(button).performClick();
		Host.settle();
	}

	/** Stores a timer for a lighting as OptionTimer_Activity saves it (Fade In is TYPE1, Fade Out TYPE2). */
	private static void storeTimer(int lighting, TIMER_TYPE type, int hour, int min, int duration) {
		// The database is opened and closed around the one write, and the slot for the type comes
		// from SharedData.getTimerPosition.
		SDBHelperAdapter db = new SDBHelperAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.setTimer(lighting, SharedData.getTimerPosition(type), hour, min, duration);
		db.close();
	}

	/** Sets the phone's clock (its time zone) so that it is now hour:min, with the seconds running on. */
	private static void clock(int hour, int min) {
		// Minutes since UTC midnight, with seconds dropped, so the set minute holds only until the
		// real minute turns.
		int utc = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
		// The target minute less utc, wrapped into 0..1439, since Java's % keeps the sign. At
		// 23:50 UTC (1430) for 7:12 (432): 432 - 1430 = -998, % leaves -998, adding 1440 gives
		// 442, so GMT+07:22.
		int offset = ((hour * 60 + min - utc) % (24 * 60) + 24 * 60) % (24 * 60);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	/** The image of a button in a row of a list of the top screen. */
	private static int image(int list, int row, int button) {
		Host.run(100);
		ListView view = (ListView) Host.top().findViewById(list);
		// The Robolectric drawable shadow gives the resource id that the background was made from,
		// to compare with R.drawable ids.
		return shadowOf(view.getChildAt(row).findViewById(button).getBackground()).getCreatedFromResId();
	}

	/** Whether a screen's sending thread still runs (it posts to the screen until its last send). */
	private static boolean sending() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is declared under the app's package count, that is, Thread
			// subclasses there. A plain Thread running a Runnable has class java.lang.Thread and
			// is not seen.
			if (thread.isAlive() && thread.getClass().getName().startsWith("com.samsung.ha.led.")) {
				return true;
			}
		}
		return false;
	}
}
