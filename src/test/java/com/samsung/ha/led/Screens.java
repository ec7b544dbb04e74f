/*
 * Helpers that act as a user would. Clicks go to the top screen's views or to a popup window, and
 * each click is followed by Host.settle. Reads come from views or from the app's stored settings.
 */
package com.samsung.ha.led;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.samsung.ha.led.samsung.database.LibrarySave;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What a user sees and touches: views of the top screen and of the popup shown over it. */
public final class Screens {
	private Screens() {
	}

	/** Clicks a view of the top screen. */
	public static void click(int id) {
		Host.top().findViewById(id).performClick();
		Host.settle();
	}

	/** The latest popup showing that holds the view, or null. */
	public static View popup(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Walks the window list from its end, so the most recently added window that holds a
		// visible view with that id wins. Activity windows, whose root is a DecorView, are passed
		// over, so only popup windows count.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null && view.isShown() && !"DecorView".equals(windows.get(i).getClass().getSimpleName())) {
				return windows.get(i);
			}
		}
		return null;
	}

	/** Clicks a view of the popup showing it. */
	public static void clickInPopup(int id) {
		// Throws NullPointerException when no popup shows the view, which fails the calling test.
		popup(id).findViewById(id).performClick();
		Host.settle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the top screen is of that class. */
	public static boolean on(Class<? extends Activity> screen) {
		// With no screen on top, no class matches and the result is false.
		return Host.top() != null && Host.top().getClass() == screen;
	}

	/** The app's stored settings, as its screens read them. */
	public static LibrarySave store() {
		return new LibrarySave(RuntimeEnvironment.getApplication());
	}
}
