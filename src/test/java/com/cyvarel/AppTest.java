/*
 * Base for the app's Robolectric tests: a fresh server for each test, plus static helpers that act
 * as a user would and then wait for the result. waitFor is the core: it polls a condition while
 * moving the paused main looper on in 20 ms steps, so replies that background work posts to the
 * main thread get run. Screens are reached in the order home() then magazine(). next() follows
 * each started Intent by building that activity from it, and records the controller that rotate()
 * later uses.
 */
package com.cyvarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import stubs.StandInServer;

/** A tablet with the stand-in server up; the helpers reach a screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public abstract class AppTest {
	/**
	 * Reassigned by serve and by tests that restart the server, so stopServer stops the latest
	 * one.
	 */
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

	/** Restarts the server on the shipped data, each line passed through edit (null drops it). */
	protected void serve(UnaryOperator<String> edit) throws Exception {
		// A temporary copy of the data file named by the stub.data system property, edited line by
		// line. The server restarts on the copy, so this must run before the screens that should
		// use the new data.
		Path data = Files.createTempFile("data", ".txt");
		Files.write(data, Files.readAllLines(Paths.get(System.getProperty("stub.data"))).stream()
				.map(edit).filter(Objects::nonNull).collect(Collectors.toList()));
		server.stop();
		server = StandInServer.start(data.toString());
	}

	/** Runs the main looper until cond holds, for about 15 seconds at most. */
	public static void waitFor(String what, BooleanSupplier cond) {
		for (int i = 0; !cond.getAsBoolean(); i++) {
			// 750 rounds of 20 ms sleep make the 15 seconds. The failed assertion names what was
			// awaited.
			assertTrue("timed out waiting for " + what, i < 750);
			try {
				// The real sleep lets background threads make progress. idleFor then moves the
				// looper's clock on by 20 ms and runs whatever is due, delayed posts included.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** From the launcher through the splash to the home grid, its cells laid out. */
	public static com.cyvarel.Test home() {
		// setup runs create, start and resume, and the splash then starts the home screen.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		com.cyvarel.Test home = next(init, com.cyvarel.Test.class);
		// Cells appear only after the sections have loaded, so a laid-out child means the grid is
		// ready.
		waitFor("home grid", () -> home.gv.getChildCount() > 0);
		return home;
	}

	/** Taps the home cell at position and waits for the magazine's first page. */
	public static TypesActivity magazine(com.cyvarel.Test home, int position) {
		home.gv.performItemClick(home.gv.getChildAt(position), position, position);
		TypesActivity m = next(home, TypesActivity.class);
		// Waits for both the adapter and a selected page before any test reads slots from it.
		waitFor("magazine", () -> m.adapter != null && m.gallery.getSelectedView() != null);
		return m;
	}

	/** The controller of the activity that next() started last. */
	public static ActivityController<?> controller;

	/** The activity that from started next, set up. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		// peek leaves the Intent queued, and getNextStartedActivity below then takes it, so each
		// started activity is used once.
		waitFor(c.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		// The class name is the failure message, so a wrong screen is named in the failure.
		assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(c.getName()));
		// Built from the same Intent, so its extras reach the activity.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		controller = ac;
		return ac.get();
	}

	/** Turns the tablet: a configuration change for the activity that next() started last. */
	public static void rotate() {
		// Flips between land and port. The + adds to the current qualifiers, so xlarge stays.
		boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		// The configuration is copied from the resources after setQualifiers, so the activity sees
		// the new orientation.
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
	}

	/** A press of the Back key: down, then up. */
	public static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs whatever the key events posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up at the centre of v on screen, dispatched to the activity: whatever lies on top there takes it. */
	public static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's centre in window coordinates. A view not yet laid out has no size, so the
		// point falls on its top-left corner.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Same downTime, with the up 50 ms later: short enough to count as a tap, not a long
		// press.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picture an image view shows, or null. */
	public static Bitmap picture(ImageView iv) {
		// Also null for drawables that aren't bitmaps, such as a colour.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
	}

	/** Waits until the latest toast says text. */
	public static void waitForToast(String text) {
		// Only the latest toast counts: a matching toast followed by another one doesn't satisfy
		// it.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
