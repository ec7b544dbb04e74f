/*
 * Builds the stored state the app's screens read, as the app's own setup would. The constructor
 * switches the bridge on and writes the user type, code, bridge address and a flag. associated()
 * connects MeshService on first use and associates one more bulb, and bulb() also puts that bulb
 * in its lighting's mesh group and stores it. lighting() and group() store records through
 * AccessSharedPreference. openControl starts the control screen, and row and tap let tests lay out
 * list rows and touch them.
 */
package com.samsung.ha.led;

import static com.samsung.ha.led.Screens.store;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calterex.mesh.MeshService;
import com.calterex.mesh.StandInBridge;
import com.calterex.mesh.StandInBulb;
import com.samsung.ha.led.appsone.dto.DTOBulb;
import com.samsung.ha.led.appsone.dto.DTOGroup;
import com.samsung.ha.led.appsone.dto.DTOLighting;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;
import com.samsung.ha.led.samsung.activity.ActivityMainControl;
import com.samsung.ha.led.samsung.database.Values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A home as the app's setup leaves it: a stand-in bridge in range with bulbs associated in their
 * lightings' mesh groups, and the lightings, groups, bulbs, user type, code and bridge stored through
 * the app's own storage classes; the control screen opened on it, and the touches its screens take.
 */
public final class Home {
	/** The BulbLighting of a bulb that is in no lighting yet. */
	public static final int NO_LIGHTING = 100;
	/**
	 * Used both as the mesh passphrase and as the stored SECURITY value, so the two always agree.
	 */
	private static final String CODE = "1234";

	public final StandInBridge bridge = new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -50);
	private final MeshService service;
	private final AccessSharedPreference pm = new AccessSharedPreference(RuntimeEnvironment.getApplication());
	/**
	 * Builds the per-slot preference key names for a bulb's UUID hash and device id.
	 */
	private final Values keys = new Values();
	/** The kinds of message the service has sent the home's handler. */
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Counts the bulbs stored by bulb(). It gives the names Bulb 0, Bulb 1 and so on, and the
	 * stored NumberOfBulbs.
	 */
	private int bulbs;

	/** The bridge in range and stored with the code and an admin, as the first run (ActivityMain, ActivitySecurity) leaves them. */
	public Home(MeshService service) {
		this.service = service;
		bridge.switchOn();
		// Defaults are written first so the writes below override them.
		pm.setDefaultValuesMake();
		store().writetoString("TYPE", "ADMIN");
		store().writetoString("SECURITY", CODE);
		store().writetoString("MACADDRESS", bridge.getDevice().getAddress());
		store().writetoBoolean("SHOW", true);
	}

	/** A new bulb associated through the bound MeshService with the code, not stored. */
	public StandInBulb associated() {
		// An empty list means initLe has not yet been called on this Home. The first bulb
		// therefore connects and sets ids to start at 0x8001, and later bulbs reuse that
		// connection.
		if (messages.isEmpty()) {
			service.setNetworkPassPhrase(CODE);
			service.initLe(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					messages.add(msg.what);
				}
			}, bridge.getDevice());
			assertTrue(Host.waitFor(() -> messages.contains(MeshService.MESSAGE_LE_CONNECTED), 3000));
			service.setNextDeviceId(0x8001);
		}
		StandInBulb bulb = bridge.addBulb();
		// The count is compared with its earlier value, so the wait needs a new association
		// message, not one left over from an earlier bulb.
		int before = Collections.frequency(messages, MeshService.MESSAGE_DEVICE_ASSOCIATED);
		service.associateDevice(bulb.getUuidHash(), 0);
		assertTrue(Host.waitFor(() -> bulb.isAssociated()
				&& Collections.frequency(messages, MeshService.MESSAGE_DEVICE_ASSOCIATED) > before, 5000));
		return bulb;
	}

	/**
	 * A new bulb associated and stored as ActivityAddBulb leaves it: in the lighting, its groups and
	 * its mesh group (lighting + 1), or in none with NO_LIGHTING.
	 */
	public StandInBulb bulb(int lighting) {
		StandInBulb bulb = associated();
		DTOBulb stored = new DTOBulb();
		stored.BulbName = "Bulb " + bulbs;
		if (lighting != NO_LIGHTING) {
			// For example, lighting 2 uses mesh group 3. The wait makes sure the bulb holds the
			// group before it is stored, so the stored data matches the mesh.
			service.getGroupModel().setModelGroupId(20, 0, 0, lighting + 1, bulb.getDeviceId());
			assertTrue(Host.waitFor(() -> bulb.getGroups().contains(lighting + 1), 3000));
			stored.BulbLighting = lighting;
			// Read from the stored lighting, so lighting() must already have stored this id.
			stored.BulbGroup = pm.loadLightingItem(lighting).LightingGroup;
		}
		// The slot that addBulbList returns keys the UUID hash and device id entries. LASTDEVICEID
		// ends as the newest bulb's id.
		int slot = pm.addBulbList(stored);
		store().writetoInt(keys.getStringBulbUUID(slot), bulb.getUuidHash());
		store().writetoInt(keys.getStringBulbDeviceId(slot), bulb.getDeviceId());
		store().writetoInt("NumberOfBulbs", ++bulbs);
		store().writetoInt("LASTDEVICEID", bulb.getDeviceId());
		return bulb;
	}

	/** Stores a lighting as AddLighting_Activity does, in All and the groups given, and gives its id. */
	public static int lighting(String name, int dimming, int... groups) {
		DTOLighting lighting = new DTOLighting();
		lighting.LightingName = name;
		lighting.LightingImageType = Values.Floor;
		lighting.LightingDimming = dimming;
		// Slot 0 is always group 0, and the given groups fill from slot 1; for example, groups 2
		// and 5 give 0, 2, 5. Passing more groups than the array length minus one throws
		// ArrayIndexOutOfBoundsException.
		lighting.LightingGroup[0] = 0;
		System.arraycopy(groups, 0, lighting.LightingGroup, 1, groups.length);
		return new AccessSharedPreference(RuntimeEnvironment.getApplication()).addLightingList(lighting);
	}

	/** Stores a user group as AddGroup_Activity does, with its lightings and their bulbs, and gives its id. */
	public static int group(String name, int... lightings) {
		AccessSharedPreference pm = new AccessSharedPreference(RuntimeEnvironment.getApplication());
		DTOGroup group = new DTOGroup();
		group.name = name;
		group.Icon = "User Created";
		group.imageResourceName = "bulb_add_bed_room_normal.png";
		int id = pm.addGroupList(group);
		// Each lighting and every bulb stored in it get the group id, so the lightings and their
		// bulbs must be stored before this call.
		for (int lighting : lightings) {
			pm.addGroupInLighting(pm.loadLightingItem(lighting), id);
			for (DTOBulb bulb : pm.loadBulbFromLighting(lighting)) {
				pm.addGroupInBulb(bulb, id);
			}
		}
		return id;
	}

	/** Starts the control screen as ActivityMain does and waits until it has connected to the bridge. */
	public static void openControl() {
		Host.launch(ActivityMainControl.class);
		assertTrue(Host.waitFor(() -> Values.RENUM == 1, 5000));
	}

	/** A row of the list as it is laid out on the screen. */
	public static View row(ListView list, int position) {
		// Measured and laid out at 480 by 800 so the ListView creates its child views. Children
		// are indexed from the first visible position, so a row off screen gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger put down and lifted at one point of the view. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The finger goes down and up 50 ms apart at the same point, then settle brings up any
		// screen or service the tap started.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
	}
}
