/*
 * Drives the option editors reached from lighting 0's settings screen through taps and spinner
 * choices, then checks the result each editor returns and what reaches the database or the
 * returned intent. setUp seeds defaults, one lighting and six served contacts. lightingSetting
 * opens the settings screen, and pickContact and page reach into the contacts dialog and the
 * editors' pagers. Both tests expect the editor to finish with result code 1 and the settings
 * screen to be on top again.
 */
package com.samsung.ha.led.appsone.activity;

import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Home.tap;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.popup;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.appsone.util.SharedData;
import com.samsung.ha.led.appsone.util.SharedData.TIMER_TYPE;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The option editors opened from a lighting's settings: its wake-up timer and its incoming-call contacts and alert. */
@RunWith(RobolectricTestRunner.class)
public class OptionEditorJobsTest {
	/** The phone's contacts, by display name, as its contacts app serves them. */
	private static final String[][] CONTACTS = {
		{"Ann", "010-1111-0001"}, {"Ben", "010-1111-0002"}, {"Cid", "010-1111-0003"},
		{"Dan", "010-1111-0004"}, {"Eve", "010-1111-0005"}, {"Fay", "010-1111-0006"}};

	@Before
	public void setUp() {
		Host.start(RuntimeEnvironment.getApplication());
		new AccessSharedPreference(RuntimeEnvironment.getApplication()).setDefaultValuesMake();
		lighting("Lamp", 0);
		// Six contacts are served so that a sixth add can be tried after five are picked.
		Host.serveContacts(CONTACTS);
	}

	@After
	public void tearDown() {
		Host.finishAll();
	}

	@Test
	public void lightingsTimerIsEditedStoredAndShownOnTheLightingScreen() {
		lightingSetting();
		click(R.id.linear_timer_area);
		assertTrue(on(OptionTimer_Activity.class));
		Activity editor = Host.top();
		View screen = editor.getWindow().getDecorView();
		// Three hour ups and one down net two steps, so the expected hour is the shown hour plus
		// two, wrapped at 24: a shown 23 becomes 1.
		int hour = (Integer.parseInt(text(screen, R.id.text_hour)) + 2) % 24;
		// The minute buttons net one step up, and that one step is expected to add ten minutes: a
		// shown 55 becomes 5, displayed as 05 because minutes are padded to two digits while hours
		// are not.
		int min = (Integer.parseInt(text(screen, R.id.text_min)) + 10) % 60;
		click(R.id.btn_hour_up);
		click(R.id.btn_hour_up);
		click(R.id.btn_hour_up);
		click(R.id.btn_hour_down);
		click(R.id.btn_min_up);
		click(R.id.btn_min_up);
		click(R.id.btn_min_down);
		assertEquals(String.valueOf(hour), text(screen, R.id.text_hour));
		assertEquals(String.format("%02d", min), text(screen, R.id.text_min));

		click(R.id.btn_type2);
		// Lets the pager settle after the switch to the fade-out type, before its spinner is
		// looked up.
		Host.run(500);
		Spinner duration = (Spinner) page(R.string.timer_mode_fade_out).findViewById(R.id.spinner_duration);
		assertTrue(duration.isShown());
		duration.setSelection(3);
		Host.run(100);
		click(R.id.btn_action_save);

		assertEquals(1, shadowOf(editor).getResultCode());
		assertTrue(on(LightingSetting_Activity.class));
		assertEquals(hour + " hour, " + min + " min, Fade Out",
				text(Host.top().getWindow().getDecorView(), R.id.text_timer_time));
		SDBHelperAdapter db = new SDBHelperAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// Columns 2 to 5 of the timer row hold the type position, hour, minute and duration
		// selection, the order in which setTimer takes them in the storage tests.
		Cursor timer = db.getTimer(0);
		assertTrue(timer.moveToNext());
		assertEquals(SharedData.getTimerPosition(TIMER_TYPE.TYPE2), timer.getInt(2));
		assertEquals(hour, timer.getInt(3));
		assertEquals(min, timer.getInt(4));
		assertEquals(3, timer.getInt(5));
		timer.close();
		db.close();
	}

	@Test
	public void incomingCallContactsUpToFiveAndAlertStyleAreReturnedAsIncom() {
		lightingSetting();
		click(R.id.text_incoming);
		assertTrue(on(OptionIncomingCall_Activity.class));
		Activity editor = Host.top();
		Host.run(500);
		for (int i = 0; i < 5; i++) {
			click(R.id.btn_add);
			pickContact(i);
		}
		// The sixth add opens no contact dialog; a toast popup carries the limit message instead.
		click(R.id.btn_add);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(editor.getString(R.string.incoming_error_more5),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));

		click(R.id.btn_cttchange);
		Host.run(500);
		View colour = page(R.string.incoming_mode2);
		((Spinner) colour.findViewById(R.id.spinner_duration)).setSelection(2);
		((Spinner) colour.findViewById(R.id.spinner_temperature)).setSelection(1);
		Host.run(100);
		SeekBar repeat = (SeekBar) colour.findViewById(R.id.hseek_repeat);
		// Tapping the far end of the seek bar sets repeat, which is read back as
		// incomingcall_repeat_state 1.
		tap(repeat, repeat.getWidth() - 1, repeat.getHeight() / 2f);
		click(R.id.btn_action_save);

		assertEquals(1, shadowOf(editor).getResultCode());
		// The editor returns its contacts in the "incom" extra, in pick order, each carrying the
		// same alert settings chosen on the colour page.
		ArrayList<DTOIncomingCall> incom = shadowOf(editor).getResultIntent().getParcelableArrayListExtra("incom");
		assertEquals(5, incom.size());
		for (int i = 0; i < 5; i++) {
			DTOIncomingCall call = incom.get(i);
			assertEquals(CONTACTS[i][0], call.name);
			assertEquals(CONTACTS[i][1], call.num);
			assertEquals(1, call.incomingcall_type);
			assertEquals(2, call.duration_position);
			assertEquals(1, call.ctt_position);
			assertEquals(1, call.incomingcall_repeat_state);
		}
		assertTrue(on(LightingSetting_Activity.class));
	}

	/** Opens the settings of lighting 0 as the control screen does. */
	private static void lightingSetting() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightingSetting_Activity.class);
		intent.putExtra("lighting_id", 0);
		Host.launch(intent);
	}

	/** Picks a contact in the contacts dialog. */
	private static void pickContact(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Host.run(100);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// The clicked view is found by its offset from the first visible row, because the list
		// holds views only for visible rows.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		Host.settle();
	}

	/** The page of the top screen's pager that shows that instruction. */
	private static View page(int instruction) {
		ViewPager pager = (ViewPager) Host.top().findViewById(R.id.viewpager);
		String wanted = Host.top().getString(instruction);
		// Pages are matched by their instruction text rather than their index, so the order in
		// which the pager holds its pages does not matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (wanted.equals(text(page, R.id.tv_incoming_instruction))) {
				return page;
			}
		}
		throw new AssertionError("no page " + wanted);
	}
}
