/*
 * Tests of the splash screen. A reachable server gives a stored user id and one start of the home
 * grid; a stopped server gives an error dialog and no home screen. Both depend on the splash
 * moving on after a delay, which pastTheSplash waits out in real time before running the main
 * looper.
 */
package com.cyvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvarel.utils.PerferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

	/** Past the splash's 3 seconds, with what came meanwhile run. */
	private static void pastTheSplash() throws InterruptedException {
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashStoresUidThenOpensHomeWithTheSectionsOnce() throws Exception {
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		com.cyvarel.Test home = next(init.get(), com.cyvarel.Test.class);
		waitFor("home grid", () -> home.gv.getChildCount() > 0);
		// The user id from the server is stored under set_user.
		assertEquals("u10000", PerferencesHelper.getStringData("set_user"));
		assertEquals(6, home.gv.getAdapter().getCount());
		// back on the splash, it does not open the home screen again
		init.pause().resume();
		pastTheSplash();
		assertNull(shadowOf(init.get()).peekNextStartedActivity());
	}

	@Test
	public void failedUidRequestShowsNetworkErrorAndNoHome() throws Exception {
		// Stopped before the splash starts, so its first request already fails.
		server.stop();
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络连接错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pastTheSplash();
		assertNull(shadowOf(init).peekNextStartedActivity());
	}
}
