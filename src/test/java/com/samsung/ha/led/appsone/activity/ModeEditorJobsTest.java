/*
 * Launches the daylight mode editor directly, after seeding default preferences and two lightings,
 * and checks its title, its strip of lighting items and that save closes it. setUp starts a fresh
 * host each time and tearDown finishes every screen, so each test begins with none open.
 */
package com.samsung.ha.led.appsone.activity;

import static com.samsung.ha.led.Home.lighting;
import static com.samsung.ha.led.Screens.click;
import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.samsung.ha.led.Host;
import com.samsung.ha.led.R;
import com.samsung.ha.led.appsone.util.AccessSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daylight preset's editor, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ModeEditorJobsTest {

	@Before
	public void setUp() {
		Host.start(RuntimeEnvironment.getApplication());
		// Defaults are written before any lighting is added, so the lightings land in a prepared
		// store.
		new AccessSharedPreference(RuntimeEnvironment.getApplication()).setDefaultValuesMake();
		lighting("Desk", 0);
		lighting("Sofa", 0);
	}

	@After
	public void tearDown() {
		Host.finishAll();
	}

	@Test
	public void daylightEditorShowsEveryLightingAndSaveCloses() {
		Host.launch(EditModeDaylight_Activity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_title_mode_edit),
				text(Host.top().getWindow().getDecorView(), R.id.text_action_title));
		// The scroll view holds one container whose children are the lighting items, one per
		// lighting in slot order, so two lightings give two children.
		ViewGroup strip = (ViewGroup) ((ViewGroup) Host.top().findViewById(R.id.horizontal_scroll)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		assertEquals("Desk", text(strip.getChildAt(0), R.id.text_name));
		assertEquals("Sofa", text(strip.getChildAt(1), R.id.text_name));

		click(R.id.btn_action_save);
		// waitFor lets the app's time run for up to 3000 ms until the editor is no longer on top.
		assertTrue(Host.waitFor(() -> !on(EditModeDaylight_Activity.class), 3000));
	}
}
