package com.samsung.ha.led;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calterex.mesh.MeshService;
import com.samsung.ha.led.samsung.database.Values;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The host's part that a phone's system plays and Robolectric does not: Bluetooth on, MeshService
 * created and bound as Android would, the screens started, stacked and finished as their intents
 * ask, and time that passes for the app's threads and timers. Intents for other apps (Bluetooth
 * request, camera, gallery, browser, home) are kept for the caller to answer.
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
	private static final List<IntentForResult> sOutside = new ArrayList<IntentForResult>();

	private Host() {
	}

	/**
	 * Starts the app as a new process would (its static flags at their start values), switches
	 * Bluetooth on and creates the MeshService that the screens bind.
	 */
	public static MeshService start(Application app) {
		sStack.clear();
		sOutside.clear();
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
		MeshService service = Robolectric.buildService(MeshService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class),
				service.onBind(null));
		return service;
	}

	/** Starts a screen as the launcher or another app would. */
	public static Activity launch(Intent intent) {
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
		sOutside.remove(request);
		shadowOf(top()).callOnActivityResult(request.requestCode, resultCode, data);
		settle();
	}

	/** Destroys every screen, top first. */
	public static void finishAll() {
		while (!sStack.isEmpty()) {
			ActivityController<? extends Activity> c = sStack.removeLast().controller;
			c.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run for that much of its time, with its background threads. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += STEP_MS) {
			step();
		}
	}

	/** Runs the app until the condition holds, at most for that much of its time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		for (long t = 0; t < millis; t += STEP_MS) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step();
		}
		return condition.getAsBoolean();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		settle();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the screens asked for and takes finished ones off the stack. */
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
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
				if (screen.controller.get().isFinishing()) {
					changed = true;
					boolean onTop = screen == sStack.getLast();
					it.remove();
					screen.controller.pause();
					if (onTop && !sStack.isEmpty()) {
						Activity below = top();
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
	private static void open(Intent intent, int requestCode) {
		Class<? extends Activity> screen;
		try {
			screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = sStack.isEmpty() ? null : sStack.getLast();
		if (below != null) {
			below.controller.pause();
		}
		sStack.add(new Screen(Robolectric.buildActivity(screen, intent).setup(), requestCode));
		if (below != null) {
			below.controller.stop();
		}
	}
}
