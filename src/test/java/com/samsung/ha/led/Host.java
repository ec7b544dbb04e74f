package com.samsung.ha.led;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.calterex.mesh.MeshService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part that a phone's system plays and Robolectric does not: Bluetooth on, MeshService
 * created and bound as Android would, and time that passes for the app's threads and timers.
 */
public final class Host {
	/** Main-looper time that passes per step of run and waitFor. */
	private static final long STEP_MS = 25;

	private Host() {
	}

	/** Switches Bluetooth on and creates the MeshService that the screens bind. */
	public static MeshService start(Application app) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MeshService service = Robolectric.buildService(MeshService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class),
				service.onBind(null));
		return service;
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
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
