/*
 * Checks the lighting list of the settings and deleting from it. setUp writes two groups, two
 * lightings and two bulbs through Home and AccessSharedPreference. The test then launches
 * ActivityOptionLighting, switches it into delete mode, ticks a row and confirms. It reads the
 * store keys directly to see which lighting, bulb and group entries were freed and which remain,
 * and names reads the row labels through the list adapter.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Home.group;
import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.store;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lighting list of the settings: its rows, and deleting ticked lightings. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOptionLightingJobsTest {
	/**
	 * Writes the bulbs in setUp and is read again to count the lightings that are left.
	 */
	private AccessSharedPreference pm;
	private int study;
	private int porch;
	private int desk;
	private int hall;

	/** Two lightings, each with a bulb: Desk in the user groups Study and Porch, Hall in Study. */
	@Before
	public void setUp() {
		Host.start(RuntimeEnvironment.getApplication());
		pm = new AccessSharedPreference(RuntimeEnvironment.getApplication());
		// Default values are written before the groups, lightings and bulbs are added.
		pm.setDefaultValuesMake();
		study = group("Study");
		porch = group("Porch");
		// lighting returns the new lighting's number and takes the groups it belongs to after its
		// second argument.
		desk = lighting("Desk", 0, study, porch);
		hall = lighting("Hall", 0, study);
		pm.addBulbList(bulb("Bulb A", desk));
		pm.addBulbList(bulb("Bulb B", hall));
	}

	@After
	public void tearDown() {
		Host.finishAll();
	}

	@Test
	public void deletingATickedLightingFreesItsSlotAndItsBulbs() {
		Host.launch(ActivityOptionLighting.class);
		assertEquals(List.of("Desk", "Hall"), names(R.id.lv_group, R.id.tv_lightingname));

		// The first save press switches the list to delete mode; the second press, after Desk is
		// ticked, deletes it.
		click(R.id.btn_action_save);
		tick(0);
		click(R.id.btn_action_save);
		assertEquals(List.of("Hall"), names(R.id.lv_groupdelete, R.id.tv_lightingname_delete));

		// Desk's lighting entry and Bulb A's lighting both read 100 now, while Bulb B keeps Hall.
		assertEquals(100, store().readtoInt("Lighting" + desk + "Lighting"));
		assertEquals(100, store().readtoInt("Bulb0BulbLighting"));
		assertEquals(hall, store().readtoInt("Bulb1BulbLighting"));
		assertEquals(1, pm.loadLighting().size());
		// Porch held only Desk, and its entry now reads 100 too. Study still holds Hall and keeps
		// its number.
		assertEquals(100, store().readtoInt("Group" + porch + "Group"));
		assertEquals(study, store().readtoInt("Group" + study + "Group"));
		click(R.id.btn_action_back);
		assertEquals(List.of("Hall"), names(R.id.lv_group, R.id.tv_lightingname));
	}

	private static void tick(int row) {
		// The shadow's performItemClick clicks by position, so no child view is needed.
		shadowOf((ListView) Host.top().findViewById(R.id.lv_groupdelete)).performItemClick(row);
		Host.settle();
	}

	/** The lighting names the list's rows show. */
	private static List<String> names(int list, int name) {
		ListView view = (ListView) Host.top().findViewById(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// getView with a null view builds each row, so every position is read whether or not
			// it is laid out.
			names.add(text(view.getAdapter().getView(i, null, view), name));
		}
		return names;
	}

	private static DTOBulb bulb(String name, int lighting) {
		// Only the name and the lighting are set; the other fields keep their defaults.
		DTOBulb bulb = new DTOBulb();
		bulb.BulbName = name;
		bulb.BulbLighting = lighting;
		return bulb;
	}
}
