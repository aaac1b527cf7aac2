package com.cyvarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** A tablet with the stand-in server up; the helpers reach a screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until cond holds, for at most 15 seconds. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** From the launcher through the splash to the home grid, its cells laid out. */
	public static com.cyvarel.Test home() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		com.cyvarel.Test home = next(init, com.cyvarel.Test.class);
		waitFor("home grid", () -> home.gv.getChildCount() > 0);
		return home;
	}

	/** The activity that from started next, set up. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		waitFor(c.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(c.getName()));
		return Robolectric.buildActivity(c, i).setup().get();
	}
}
