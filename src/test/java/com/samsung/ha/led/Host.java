/*
 * Plays, on top of Robolectric, the parts of the system the app relies on. A static stack of
 * ActivityControllers models the back stack: open pauses the top screen, sets up the new one and
 * then stops the one below. settle repeatedly idles the main looper, starts or stops requested
 * services, opens activities started inside the app, and removes finishing screens, passing their
 * results down and resuming the screen below. App time advances only through run and waitFor,
 * which step the main looper and sleep briefly so that background threads also progress. All state
 * is static, and start must run first in each test to clear it.
 */
package com.samsung.ha.led;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;

import com.calterex.mesh.MeshService;
import com.samsung.ha.led.samsung.database.Values;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part that a phone's system plays and Robolectric does not: Bluetooth on, MeshService
 * created and bound as Android would, the app's services started and stopped and its screens
 * started, stacked and finished as their intents ask, the phone's contacts, and time that passes
 * for the app's threads and timers. Intents for other apps (Bluetooth request, camera, gallery,
 * browser, home) are kept for the caller to answer.
 */
public final class Host {
	/** Main-looper time that passes per step of run and waitFor. */
	private static final long STEP_MS = 25;

	/** A screen on the stack, with the request code its starter waits on (-1 for none). */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private static final LinkedList<Screen> sStack = new LinkedList<Screen>();
	/**
	 * Keyed by service class name in start order; these keys are also what ActivityManager reports
	 * as running.
	 */
	private static final Map<String, ServiceController<? extends Service>> sServices =
			new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Activity requests whose component is missing or lies outside the app's package, oldest
	 * first.
	 */
	private static final List<IntentForResult> sOutside = new ArrayList<IntentForResult>();
	/**
	 * Replaced as a whole by serveContacts; until then it is empty, so the provider returns no
	 * rows.
	 */
	private static String[][] sContacts = {};

	private Host() {
	}

	/**
	 * Starts the app as a new process would (its static flags at their start values), switches
	 * Bluetooth on, mounts the external storage and creates the MeshService that the screens bind.
	 */
	public static MeshService start(Application app) {
		// Clears the stack, the outside requests and the services left by any earlier call.
		sStack.clear();
		sOutside.clear();
		sServices.clear();
		// Each flag is set back to its start value; any new static flag the screens read must be
		// reset here too.
		Values.isRestart = false;
		Values.isResume = false;
		Values.alreadyShowHelp = false;
		Values.mState = 0;
		Values.mBoolDirect = false;
		Values.RENUM = 0;
		Values.GOADDBULB = false;
		Values.RE = false;
		Values.OPTION = false;
		Values.RECONNECT = false;
		Values.FIRST = true;
		Values.RESET_BLE = false;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Created but not started. Its binder is registered, so a bindService call from a screen
		// reaches this same instance.
		ServiceController<MeshService> mesh = Robolectric.buildService(MeshService.class).create();
		sServices.put(MeshService.class.getName(), mesh);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class),
				mesh.get().onBind(null));
		// MeshService is already in sServices, so ActivityManager lists it as running from the
		// start.
		listRunningServices();
		return mesh.get();
	}

	/** Starts a screen as the launcher or another app would. */
	public static Activity launch(Intent intent) {
		// A request code of -1 means no starter waits on a result.
		open(intent, -1);
		return top();
	}

	public static Activity launch(Class<? extends Activity> screen) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The screen on top, or null when all have finished. */
	public static Activity top() {
		return sStack.isEmpty() ? null : sStack.getLast().controller.get();
	}

	/** Intents that went to other apps, oldest first; the caller answers with answer(). */
	public static List<IntentForResult> outside() {
		return sOutside;
	}

	/** Gives the screen on top the result of an outside app. */
	public static void answer(IntentForResult request, int resultCode, Intent data) {
		// Removed first so the request is not answered twice. The result goes to whichever screen
		// is on top now, which need not be the one that asked.
		sOutside.remove(request);
		shadowOf(top()).callOnActivityResult(request.requestCode, resultCode, data);
		settle();
	}

	/** Destroys every screen, top first. */
	public static void finishAll() {
		while (!sStack.isEmpty()) {
			ActivityController<? extends Activity> c = sStack.removeLast().controller;
			// Each screen goes through pause, stop and destroy in that order; pending main-looper
			// work then runs.
			c.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves the phone's contacts (name and number pairs) to the app, as its contacts app would. */
	public static void serveContacts(String[]... contacts) {
		sContacts = contacts;
		// Registers PhoneBook for the contacts authority. The array is read at query time, so a
		// later call changes the rows returned.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** The phone's contacts provider: phone numbers with their contact's name. */
	public static final class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
			// Only the phone-numbers URI gets rows; any other URI gets an empty cursor with the
			// same two columns. Each contact must have exactly two entries, or addRow throws
			// IllegalArgumentException.
			if (ContactsContract.CommonDataKinds.Phone.CONTENT_URI.equals(uri)) {
				for (String[] contact : sContacts) {
					cursor.addRow(contact);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Lets the app run for that much of its time, with its background threads. */
	public static void run(long millis) {
		// Time moves in 25 ms steps, rounded up: run(60) takes three steps, which is 75 ms.
		for (long t = 0; t < millis; t += STEP_MS) {
			step();
		}
	}

	/** Runs the app until the condition holds, at most for that much of its time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// The condition is checked before each step and once more at the end, so a condition that
		// is already true returns without advancing time. waitFor(c, 2000) takes at most 80 steps.
		for (long t = 0; t < millis; t += STEP_MS) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step();
		}
		return condition.getAsBoolean();
	}

	private static void step() {
		// Advances main-looper time by 25 ms, lets settle react, then sleeps 5 ms of wall time so
		// other threads can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		settle();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/** Starts and stops the services asked for, and the screens, and takes finished ones off the stack. */
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		boolean changed = true;
		// Repeats until a whole pass changes nothing, because each change can post new work or
		// start more screens.
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = startAndStopServices(app);
			// Handles one started activity per pass, and continue idles the looper again before
			// looking further.
			IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				// Explicit intents into the app's own package are opened here; implicit intents
				// and other packages go to outside().
				if (next.intent.getComponent() != null
						&& app.getPackageName().equals(next.intent.getComponent().getPackageName())) {
					open(next.intent, next.requestCode);
				} else {
					sOutside.add(next);
				}
				continue;
			}
			for (Iterator<Screen> it = sStack.iterator(); it.hasNext();) {
				Screen screen = it.next();
				// Only one finishing screen is handled per pass, and break leaves the iterator
				// because the stack has just changed; the outer loop finds the next one.
				if (screen.controller.get().isFinishing()) {
					changed = true;
					// Only a finishing screen on top hands a result down and resumes the screen
					// below; one finishing lower in the stack is simply torn down.
					boolean onTop = screen == sStack.getLast();
					it.remove();
					screen.controller.pause();
					if (onTop && !sStack.isEmpty()) {
						Activity below = top();
						// The result is delivered before the screen below restarts and resumes,
						// matching Android's order of onActivityResult before onResume.
						if (screen.requestCode >= 0) {
							shadowOf(below).callOnActivityResult(screen.requestCode,
									shadowOf(screen.controller.get()).getResultCode(),
									shadowOf(screen.controller.get()).getResultIntent());
						}
						sStack.getLast().controller.restart().resume();
					}
					screen.controller.stop().destroy();
					break;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean startAndStopServices(Application app) {
		boolean changed = false;
		// Each drained intent counts as a change, even if it resolves to no service.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				continue;
			}
			// A running service receives the new intent. Otherwise the service is first created
			// from its class name. Either way it then gets onStartCommand with flags 0 and start
			// id 1.
			ServiceController<? extends Service> service = sServices.get(info.serviceInfo.name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				sServices.put(info.serviceInfo.name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; changed = true) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			// Stopping removes and destroys the service, whether it was started here or created by
			// start(), as MeshService was.
			if (info != null && sServices.containsKey(info.serviceInfo.name)) {
				sServices.remove(info.serviceInfo.name).destroy();
			}
		}
		if (changed) {
			listRunningServices();
		}
		return changed;
	}

	/** What ActivityManager lists as running: the services started or bound. */
	private static void listRunningServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		// Only the component names are filled in; the other RunningServiceInfo fields keep their
		// defaults.
		for (String name : sServices.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** A running service of the app, or null. */
	public static Service service(Class<? extends Service> service) {
		// Looked up by class name, so only services created through Host are found.
		ServiceController<? extends Service> controller = sServices.get(service.getName());
		return controller == null ? null : controller.get();
	}

	@SuppressWarnings("unchecked")
	private static void open(Intent intent, int requestCode) {
		Class<? extends Activity> screen;
		try {
			// Needs an explicit component; an intent without one throws NullPointerException here.
			screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = sStack.isEmpty() ? null : sStack.getLast();
		if (below != null) {
			// The screen below is paused, the new screen is set up, and then the screen below is
			// stopped, following Android's order when one activity covers another.
			below.controller.pause();
		}
		sStack.add(new Screen(Robolectric.buildActivity(screen, intent).setup(), requestCode));
		if (below != null) {
			below.controller.stop();
		}
	}
}
