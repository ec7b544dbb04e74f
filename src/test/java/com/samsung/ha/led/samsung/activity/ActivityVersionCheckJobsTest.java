/*
 * Tests the update check that ActivityVersionCheck runs at launch. setUp starts the Host, routes
 * the check to a StorePageStandIn and stores SHOW as true; each test then builds the page with a
 * version, and tearDown stops it. A newer version must keep an update dialog up until it is
 * answered, and its positive button must send a store page view intent outside the app. An equal
 * version goes straight to ActivityMain. The back-press test holds the AsyncTask back, so the
 * check can finish only after the screen is gone.
 */
package com.samsung.ha.led.samsung.activity;

import static com.samsung.ha.led.Screens.on;
import static com.samsung.ha.led.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.samsung.ha.led.Host;
import com.samsung.ha.led.StorePageStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update check at launch, against the store page's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVersionCheckJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test sets this with its own version, and tearDown stops it.
	 */
	private StorePageStandIn storePage;

	@Before
	public void setUp() {
		Host.start(app);
		StorePageStandIn.route();
		store().writetoBoolean("SHOW", true);
	}

	@After
	public void tearDown() {
		Host.finishAll();
		storePage.stop();
	}

	@Test
	public void newerVersionOnTheStoreAsksToUpdateAndOpensTheStorePage() throws Exception {
		storePage = new StorePageStandIn("9.9.9");
		Host.launch(ActivityVersionCheck.class);
		assertTrue(Host.waitFor(() -> updateDialog() != null, 3000));
		// The dialog must still be up after 10 more seconds, so the check waits for an answer
		// instead of moving on.
		Host.run(10000);
		assertTrue(on(ActivityVersionCheck.class) && updateDialog() != null);

		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// The positive button sends exactly one intent outside the app: a view of the store
		// details page for this package.
		assertEquals(1, Host.outside().size());
		Intent view = Host.outside().get(0).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri page = view.getData();
		assertEquals("/store/apps/details", page.getPath());
		assertEquals(app.getPackageName(), page.getQueryParameter("id"));
		// No screen of the app is left open.
		assertNull(Host.top());
	}

	@Test
	public void sameVersionOnTheStoreGoesOnToActivityMain() throws Exception {
		// The page reports the installed versionName, so there is nothing newer.
		storePage = new StorePageStandIn(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		Host.launch(ActivityVersionCheck.class);
		assertTrue(Host.waitFor(() -> on(ActivityMain.class), 3000));
		assertNull(updateDialog());
	}

	@Test
	public void backBeforeTheCheckReturnsLeavesTheAppClosed() throws Exception {
		storePage = new StorePageStandIn(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		List<Runnable> checks = new ArrayList<Runnable>();
		// Async tasks are collected into checks instead of being run, so the check cannot return
		// before the back press.
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		Host.launch(ActivityVersionCheck.class).onBackPressed();
		Host.settle();
		// The held check runs only now, after the screen has closed, and 500 ms later still no
		// screen has opened.
		checks.get(0).run();
		Host.run(500);
		assertNull(Host.top());
	}

	/** The update dialog if it is showing. */
	private static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog counts only while it is showing, so a dismissed dialog reads as
		// null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
