/*
 * Launches the app the way the launcher would, with two StandInBulb objects on a switched-on
 * StandInBridge. It then advances app time in 250 ms steps and prints the top screen's description
 * only when it changes, stamping each line with the elapsed seconds. A description walks the
 * visible view tree for non-empty texts and adds a popup's texts when that popup belongs to the
 * screen.
 */
package com.samsung.ha.led;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calterex.mesh.StandInBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the launcher screen in Robolectric, with the bulbs' stand-in in range,
 * run for -Dstart.seconds (30 by default), printing each screen the app shows and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Host.start(app);
		StorePageStandIn.route();
		StandInBridge bridge = new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -50);
		bridge.addBulb();
		bridge.addBulb();
		bridge.switchOn();
		Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String shown = "";
		// The property is in seconds; for example, 30 gives 120 steps of 250 ms.
		for (long t = 0; t < Long.getLong("start.seconds", 30) * 1000; t += 250) {
			String now = describe(Host.top());
			if (!now.equals(shown)) {
				System.out.println(String.format("[%5.2f s] %s", t / 1000.0, now));
				shown = now;
			}
			Host.run(250);
		}
	}

	/** The screen's name, its texts, and the texts of a popup over it. */
	static String describe(Activity screen) {
		if (screen == null) {
			return "(no screen: the app has finished)";
		}
		StringBuilder text = new StringBuilder(screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView(), text);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Robolectric keeps the latest popup even after another screen comes on top, so the popup
		// is printed only while it is showing and was built with this screen as its context.
		if (popup != null && popup.isShowing() && popup.getContentView().getContext() == screen) {
			text.append("\n    popup:");
			texts(popup.getContentView(), text);
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
