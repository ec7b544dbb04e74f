package com.samsung.ha.led.appsone.activity;

import static com.samsung.ha.led.Home.NO_LIGHTING;
import static com.samsung.ha.led.Home.group;
import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Screens.click;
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

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calterex.mesh.MeshService;
import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.Home;
import com.samsung.ha.led.Host;
import com.samsung.ha.led.NightSensor;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.samsung.activity.ActivityAddBulb;
import com.samsung.ha.led.samsung.activity.ActivityOptionLighting;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lightings: create, edit, the incoming-call contacts they take back, and the variant add screen. */
@RunWith(RobolectricTestRunner.class)
public class LightingJobsTest {
	private Application app;
	private MeshService mesh;
	private AccessSharedPreference pm;
	/**
	 * Set only by the bulb test; tearDown switches its bridge off when present.
	 */
	private Home home;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		mesh = Host.start(app);
		pm = new AccessSharedPreference(app);
		pm.setDefaultValuesMake();
	}

	@After
	public void tearDown() {
		Host.finishAll();
		if (home != null) {
			home.bridge.switchOff();
		}
	}

	@Test
	public void newLightingIsStoredWithItsNameTypeGroupAndSwitchesAndStartsTheNightLight() {
		Host.launch(ActivityOptionLighting.class);
		click(R.id.btn_add);
		assertTrue(on(AddLighting_Activity.class));

		// The padded name is stored trimmed.
		type(R.id.edit_lighting_name, " Desk lamp ");
		click(R.id.btn_add_pendant);
		click(R.id.layout_selected_group);
		// Row 1 is Bed room, stored as group 2 after the group 0 entry.
		tapRow(ShadowDialog.getLatestDialog(), 1);
		assertEquals("Bed room", text(screen(), R.id.text_selected_group_name));
		slideOn(R.id.hseek_incoming);
		slideOn(R.id.hseek_shake);
		click(R.id.btn_action_save);

		assertTrue(on(ActivityOptionLighting.class));
		DTOLighting stored = pm.loadLightingItem(0);
		assertEquals("Desk lamp", stored.LightingName);
		assertEquals("Pendant", stored.LightingImageType);
		// Only the first entries are compared; 100 ends the used ones.
		assertArrayEquals(new int[] {0, 2, 100}, Arrays.copyOf(stored.LightingGroup, 3));
		assertTrue(stored.LightingIncomingState);
		assertTrue(stored.LightingNightState);
		// The stored night flag is on here, and saving has left a NightSensor service started.
		assertNotNull(Host.service(NightSensor.class));
	}

	@Test
	public void aNameIsRequiredAndSixteenLightingsAreTheMost() {
		Host.launch(ActivityOptionLighting.class);
		click(R.id.btn_add);
		// A name made only of spaces counts as no name: the save is refused and nothing is stored.
		type(R.id.edit_lighting_name, "   ");
		click(R.id.btn_action_save);
		assertTrue(on(AddLighting_Activity.class));
		assertEquals(app.getString(R.string.addlighting_insert_name_error),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		assertEquals(0, pm.loadLighting().size());
		click(R.id.btn_action_cancel);

		// Sixteen seeded lightings fill every place, so Add is refused and the list screen stays.
		for (int i = 0; i < 16; i++) {
			lighting("Lamp " + i, 0);
		}
		click(R.id.btn_add);
		assertTrue(on(ActivityOptionLighting.class));
		assertEquals(app.getString(R.string.option_lighting_add_up_to_16_error),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));

		// As the Add of bulb management's lighting dialog starts it.
		Host.launch(new Intent(app, AddLighting_Activity.class).putExtra("bulb_id", 0));
		Host.settle();
		assertTrue(on(ActivityOptionLighting.class));
		// Here the refusal is a platform Toast shown over the list screen, not the app popup.
		assertEquals(app.getString(R.string.option_lighting_add_up_to_16_error), ShadowToast.getTextOfLatestToast());
		assertEquals(16, pm.loadLighting().size());
	}

	@Test
	public void aBulbSentFromBulbManagementGetsTheNewLightingAndItsGroup() {
		home = new Home(mesh);
		StandInBulb bulb = home.bulb(NO_LIGHTING);

		Host.launch(ActivityAddBulb.class);
		// Its mesh connection; the screen gives up after 5 s without one, so all below stays well within.
		Host.run(500);
		shadowOf((ListView) Host.top().findViewById(R.id.listView1)).performItemClick(0);
		Host.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		Host.settle();
		assertTrue(on(AddLighting_Activity.class));
		type(R.id.edit_lighting_name, "Lamp");
		click(R.id.layout_selected_group);
		// Row 0 is stored as group 1.
		tapRow(ShadowDialog.getLatestDialog(), 0);
		click(R.id.btn_action_save);

		assertTrue(on(ActivityAddBulb.class));
		int lighting = pm.loadLighting().get(0).Lighting;
		DTOBulb stored = pm.loadBulb().get(0);
		assertEquals(lighting, stored.BulbLighting);
		assertArrayEquals(new int[] {0, 1, 100}, Arrays.copyOf(stored.BulbGroup, 3));
		// Within 3 s, the bulb must join the mesh group numbered one above the stored lighting id,
		// and then the general popup has to close.
		assertTrue(Host.waitFor(() -> bulb.getGroups().contains(lighting + 1), 3000));
		assertTrue(Host.waitFor(() -> popup(R.id.tv_popup_general_text) == null, 3000));
	}

	@Test
	public void editingALightingStoresItsNameTypeGroupsAndSwitchesAndRegroupsItsBulbs() {
		int study = group("Study");
		int old = group("Old");
		// Desk starts in group 0 and Old, and its bulb mirrors that, so the regrouping and Old
		// losing its last lighting can both be seen.
		int id = lighting("Desk", 0, old);
		DTOBulb bulb = new DTOBulb();
		bulb.BulbName = "Bulb A";
		bulb.BulbLighting = id;
		bulb.BulbGroup[0] = 0;
		bulb.BulbGroup[1] = old;
		pm.addBulbList(bulb);

		Host.launch(ActivityOptionLighting.class);
		shadowOf((ListView) Host.top().findViewById(R.id.lv_group)).performItemClick(0);
		Host.settle();
		assertTrue(on(LightingSetting_Activity.class));
		assertEquals("Old", text(screen(), R.id.text_selected_group_name));

		type(R.id.edit_lighting_name, "Reading lamp");
		click(R.id.btn_add_track);
		click(R.id.layout_selected_group);
		Dialog groups = ShadowDialog.getLatestDialog();
		// Rows 1, 4 and 5 are Bed room, Study and the preselected Old, which this tap unticks, as
		// the label shows.
		tapRow(groups, 1);
		tapRow(groups, 4);
		tapRow(groups, 5);
		groups.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("Bed room,Study", text(screen(), R.id.text_selected_group_name));
		slideOn(R.id.hseek_incoming);
		slideOn(R.id.hseek_shake);
		click(R.id.btn_action_save);

		assertTrue(on(ActivityOptionLighting.class));
		DTOLighting stored = pm.loadLightingItem(id);
		assertEquals("Reading lamp", stored.LightingName);
		assertEquals("Track", stored.LightingImageType);
		assertArrayEquals(new int[] {0, 2, study, 100}, Arrays.copyOf(stored.LightingGroup, 4));
		assertTrue(stored.LightingIncomingState);
		assertTrue(stored.LightingNightState);
		assertNotNull(Host.service(NightSensor.class));
		DTOBulb regrouped = pm.loadBulb().get(0);
		assertEquals(id, regrouped.BulbLighting);
		// The bulb takes the lighting's new groups.
		assertArrayEquals(new int[] {0, 2, study, 100}, Arrays.copyOf(regrouped.BulbGroup, 4));
		assertEquals(study, store().readtoInt("Group" + study + "Group"));
		// Old lost its only lighting, so its slot reads 100, while Study's slot still holds its
		// own number.
		assertEquals(100, store().readtoInt("Group" + old + "Group"));
	}

	@Test
	public void aLightingWithNoStoredEntryOpensWithNoGroup() {
		// Lighting 3 was never stored, yet the screen opens, labelled with no group.
		Host.launch(new Intent(app, LightingSetting_Activity.class).putExtra("lighting_id", 3));
		assertTrue(on(LightingSetting_Activity.class));
		assertEquals(app.getString(R.string.common_no_group), text(screen(), R.id.text_selected_group_name));
	}

	@Test
	public void contactsChosenForIncomingCallsComeBackAndAreStoredWithTheNewLighting() {
		// Two address-book rows, each a name followed by a number.
		Host.serveContacts(new String[] {"Anna", "010-1111"}, new String[] {"Ben", "010-2222"});
		Host.launch(ActivityOptionLighting.class);
		click(R.id.btn_add);
		type(R.id.edit_lighting_name, "Hall");

		// Row 1 is Ben.
		chooseContactForIncomingCalls(1);
		assertTrue(on(AddLighting_Activity.class));
		slideOn(R.id.hseek_incoming);
		click(R.id.btn_action_save);

		assertTrue(pm.loadLightingItem(0).LightingIncomingState);
		SDBHelperAdapter db = new SDBHelperAdapter(app).open();
		// The new lighting took id 0, so its contacts are read under 0.
		Cursor rows = db.getIncomingCall(0);
		assertTrue(rows.moveToNext());
		// Columns 6 and 7 hold the contact's name and number, and only one row is stored.
		assertEquals("Ben", rows.getString(6));
		assertEquals("010-2222", rows.getString(7));
		assertFalse(rows.moveToNext());
		rows.close();
		db.close();
	}

	@Test
	public void contactsChosenForIncomingCallsInTheLightingSettingsAreStoredAndShownAgain() {
		Host.serveContacts(new String[] {"Anna", "010-1111"}, new String[] {"Ben", "010-2222"});
		lighting("Hall", 0);
		Host.launch(ActivityOptionLighting.class);
		shadowOf((ListView) Host.top().findViewById(R.id.lv_group)).performItemClick(0);
		Host.settle();
		assertTrue(on(LightingSetting_Activity.class));

		chooseContactForIncomingCalls(0);
		assertTrue(on(LightingSetting_Activity.class));
		click(R.id.btn_action_save);
		SDBHelperAdapter db = new SDBHelperAdapter(app).open();
		Cursor rows = db.getIncomingCall(0);
		assertTrue(rows.moveToNext());
		assertEquals("010-1111", rows.getString(7));
		assertFalse(rows.moveToNext());
		rows.close();
		db.close();

		shadowOf((ListView) Host.top().findViewById(R.id.lv_group)).performItemClick(0);
		Host.settle();
		// Reopening the incoming-call screen lists the stored contact as its name with the number
		// in brackets.
		click(R.id.text_incoming);
		assertTrue(on(OptionIncomingCall_Activity.class));
		LinearLayout chosen = (LinearLayout) Host.top().findViewById(R.id.layout_selectcpntacts);
		assertEquals(1, chosen.getChildCount());
		assertEquals("Anna (010-1111)", text(chosen, R.id.text_name_num));
	}

	@Test
	public void theVariantAddScreenStoresTheLightingWithItsGroupAndTimerAndNightFlagsButStartsNoService() {
		Host.launch(AddLightingOther_Activity.class);
		type(R.id.edit_lighting_name, "Porch");
		click(R.id.btn_add_spotlight);
		click(R.id.layout_selected_group);
		tapRow(ShadowDialog.getLatestDialog(), 2);
		assertEquals("Kitchen", text(screen(), R.id.text_selected_group_name));
		slideOn(R.id.hseek_timer);
		slideOn(R.id.hseek_shake);
		click(R.id.btn_action_save);

		// Saving finishes this screen, leaving no activity. It starts no NightSensor, although the
		// night flag is stored on.
		assertNull(Host.top());
		DTOLighting stored = pm.loadLightingItem(0);
		assertEquals("Porch", stored.LightingName);
		assertEquals("Spotlight", stored.LightingImageType);
		assertArrayEquals(new int[] {0, 3, 100}, Arrays.copyOf(stored.LightingGroup, 3));
		assertTrue(stored.LightingTimerState);
		assertFalse(stored.LightingIncomingState);
		assertTrue(stored.LightingNightState);
		assertNull(Host.service(NightSensor.class));
	}

	@Test
	public void theVariantAddScreenWithSixteenLightingsSaysSoAndCloses() {
		for (int i = 0; i < 16; i++) {
			lighting("Lamp " + i, 0);
		}
		// With all sixteen places taken, the screen shows the app's toast as it opens and is gone
		// after settling.
		Host.launch(AddLightingOther_Activity.class);
		assertEquals(app.getString(R.string.option_lighting_add_up_to_16_error),
				text(popup(R.id.tv_popup_toast_text), R.id.tv_popup_toast_text));
		Host.settle();
		assertNull(Host.top());
		assertEquals(16, pm.loadLighting().size());
	}

	/** Taps the incoming-call text, adds the contact at that row of the address book and saves. */
	private static void chooseContactForIncomingCalls(int row) {
		click(R.id.text_incoming);
		assertTrue(on(OptionIncomingCall_Activity.class));
		// The lambda clicks Add on every try until a dialog is showing, and gives up after 2 s.
		assertTrue(Host.waitFor(() -> {
			click(R.id.btn_add);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		}, 2000));
		tapRow(ShadowDialog.getLatestDialog(), row);
		click(R.id.btn_action_save);
	}

	/** The screen as it is shown, for reading its views. */
	private static View screen() {
		return Host.top().getWindow().getDecorView();
	}

	private static void type(int id, String value) {
		((EditText) Host.top().findViewById(id)).setText(value);
	}

	/** Drags the switch's thumb from its left end to its right end and lets go. */
	private static void slideOn(int id) {
		SeekBar bar = (SeekBar) Host.top().findViewById(id);
		// Touches run along the bar's middle from x = 1 to its last pixel, width − 1, with a
		// halfway move between them. For example, a 200-pixel bar gets 1, 99.5 and 199.
		float y = bar.getHeight() / 2f;
		float right = bar.getWidth() - 1;
		// All four events share down time t, and their event times are spaced 50 ms apart.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, right, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, right, y, 0));
		Host.settle();
	}

	/** Taps a row of the list that the dialog shows. */
	private static void tapRow(Dialog dialog, int position) {
		// The dialog must still be showing; its rows are in the list with id R.id.list.
		assertTrue(dialog.isShowing());
		shadowOf((ListView) dialog.findViewById(R.id.list)).performItemClick(position);
		Host.settle();
	}
}
