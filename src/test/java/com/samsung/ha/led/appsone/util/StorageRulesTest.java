/*
 * Checks the storage rules the screen tests build on, directly against the preference store and
 * the SQLite helper with no screen. Lighting slots 0 to 15 and user group slots 5 to 16 are handed
 * out first-free, and 100 comes back when none is left. Unset keys read back as their defaults,
 * and a lighting slot key defaults to 100, which is how a free lighting slot is told apart. Modes
 * keep their lighting rows, and timers hold one row per lighting.
 */
package com.samsung.ha.led.appsone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.samsung.ha.led.appsone.db.SDBHelperAdapter;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.samsung.database.LibrarySave;
import com.samsung.ha.led.samsung.database.Values;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage rules the jobs rest on: lighting and group slots, default reads, mode and timer tables. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
	private Context context;
	private AccessSharedPreference prefs;
	private LibrarySave store;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = new AccessSharedPreference(context);
		// Defaults are written first, so the group list starts with its five preset entries; that
		// is why the first user group takes slot 5.
		prefs.setDefaultValuesMake();
		store = new LibrarySave(context);
	}

	private static DTOLighting lighting(String name) {
		DTOLighting item = new DTOLighting();
		item.LightingName = name;
		item.LightingImageType = "Floor";
		return item;
	}

	@Test
	public void lightingsTakeTheFirstFreeSlotAreModifiedAndAFullListWritesNothing() {
		assertEquals(0, prefs.addLightingList(lighting("a")));
		assertEquals(1, prefs.addLightingList(lighting("b")));
		// Writing 100 into slot 0's lighting key frees that slot, so the next add reuses 0 instead
		// of taking 2.
		store.writetoInt(new Values().getStringLightingLighting(0), 100);
		assertEquals(0, prefs.addLightingList(lighting("c")));

		DTOLighting b = prefs.loadLightingItem(1);
		b.LightingName = "b2";
		b.LightingTimerState = true;
		prefs.modifyLightingList(b, 1);
		assertEquals("b2", prefs.loadLightingItem(1).LightingName);
		assertTrue(store.readtoBoolean(new Values().getStringLightingTimer(1)));

		// Slots 0 and 1 are taken, so fourteen more adds fill slots 2 to 15.
		for (int i = 2; i < 16; i++) {
			prefs.addLightingList(lighting("l" + i));
		}
		assertEquals(16, prefs.loadLighting().size());
		// A full list returns 100 and writes nothing, which the unchanged name in slot 0 confirms.
		assertEquals(100, prefs.addLightingList(lighting("seventeenth")));
		assertEquals("c", prefs.loadLightingItem(0).LightingName);
	}

	@Test
	public void userGroupsTakeSlotsFiveToSixteenAreDeletedAndAFullListGivesTheEmptyMarker() {
		DTOGroup group = new DTOGroup();
		group.name = "Study";
		// Slot 6 has never been used, so it reads back with no icon, the mark of a free group
		// slot.
		assertEquals("", prefs.loadGroupItem(6).Icon);
		assertEquals(5, prefs.addGroupList(group));
		assertEquals(6, prefs.loadGroup().size());

		group.name = "Office";
		prefs.modifyGroupList(group, 5);
		assertEquals("Office", prefs.loadGroupItem(5).name);

		// Deleting frees slot 5 again, and the list shrinks back to its five preset groups.
		prefs.deleteGroupInGroupList(5);
		assertEquals("", prefs.loadGroupItem(5).Icon);
		assertEquals(5, prefs.loadGroup().size());
		// Slots 5 to 16 are handed out in order, twelve in all; the thirteenth add finds none and
		// gets 100.
		for (int i = 5; i < 17; i++) {
			assertEquals(i, prefs.addGroupList(group));
		}
		assertEquals(100, prefs.addGroupList(group));
	}

	@Test
	public void readsOfUnsetValuesGiveTheirDefaults() {
		// One-argument reads fall back to 0, empty text or false, the two-argument forms give the
		// default passed in, and an unset lighting slot key reads as 100.
		assertEquals(0, store.readtoInt("NumberOfBulbs"));
		assertEquals(32768, store.readtoInt("LASTDEVICEID", 32768));
		assertEquals("", store.readtoString("MACADDRESS"));
		assertEquals("100", store.readtoString("SECURITY", "100"));
		assertFalse(store.readtoBoolean("SHOW"));
		assertEquals(100, store.readtoInt(new Values().getStringLightingLighting(3)));
	}

	@Test
	public void modesKeepTheirLightingsAndTimersAreOnePerLighting() {
		SDBHelperAdapter db = new SDBHelperAdapter(context).open();
		long mode = db.insertMode("Reading");
		assertTrue(mode > 0);
		db.insertModeLighting(mode, 2, (byte) 0xC7);
		db.insertModeLighting(mode, 5, (byte) 0x55);
		Cursor lightings = db.getAllModeLightings(mode);
		assertEquals(2, lightings.getCount());
		lightings.moveToFirst();
		// Casting the stored int back to byte recovers 0xC7 whether the column kept it as -57 or
		// as 199.
		assertEquals((byte) 0xC7, (byte) lightings.getInt(3));
		lightings.close();

		assertTrue(db.updateMode(mode, "Relax"));
		Cursor row = db.getMode(mode);
		row.moveToFirst();
		assertEquals("Relax", row.getString(1));
		row.close();
		// The mode and its lighting rows are removed by separate calls, and afterwards no lighting
		// rows remain for that id.
		assertTrue(db.deleteMode(mode) && db.deleteModeLighting(mode));
		assertEquals(0, db.getAllModeLightings(mode).getCount());

		long first = db.setTimer(3, 1, 7, 30, 2);
		// A second timer for lighting 3 returns the same row id and replaces the first, leaving
		// one row whose hour is now 8.
		assertEquals(first, db.setTimer(3, 2, 8, 0, 0));
		Cursor timer = db.getTimer(3);
		assertEquals(1, timer.getCount());
		timer.moveToFirst();
		assertEquals(8, timer.getInt(3));
		timer.close();
		db.close();
	}
}
