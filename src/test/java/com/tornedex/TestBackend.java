package com.tornedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.stub.Backend;
import com.tornedex.tab.ECard_Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the back-end replacement, signing in, and waiting for requests. */
public final class TestBackend {

	/** The seed's business code, operator and password. */
	public static final String CODE = "10001", USER = "admin", PASSWORD = "123456";

	/**
	 * Static, so one back end serves every test in the JVM; each start resets it to the seed.
	 */
	private static Backend backend;

	private TestBackend() {
	}

	/**
	 * The replacement with its seed data, started once and put back to the seed for each call, the
	 * app pointed at it again (a test may have pointed it elsewhere); the external storage is mounted, as on a device, so pictures go to Robolectric's temporary folder.
	 */
	public static Backend start() {
		// Mounted before anything runs, as the app checks the storage state when saving pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			if (backend == null) {
				backend = new Backend(0);
			}
			System.setProperty("server.url", backend.url());
			backend.reset();
			return backend;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms sleep give the ten seconds, plus the time spent idling.
		for (int i = 0;; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The check comes before this assert, so a condition met on the last round still
			// passes.
			assertTrue("timed out", i < 500);
			sleep(20);
		}
	}

	/**
	 * Waits until the requests made through AsyncTasks so far (HttpGetTask) have been answered and
	 * their callbacks have run: they run one after another on AsyncTask's serial executor.
	 */
	public static void settle() {
		// The latch task queues behind every AsyncTask already submitted, so it runs only after
		// they finish.
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		// A last idle runs the callback the final task posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a toast with that text has been shown. */
	public static void waitForToast(String text) {
		// Only the latest toast counts. An identical toast from an earlier step already satisfies
		// it, so reset ShadowToast first where that matters.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** Starts the replacement and signs in through the login screen as a user would. */
	public static Backend login() {
		Backend b = start();
		ActivityController<Landing_Activity> c = Robolectric.buildActivity(Landing_Activity.class).setup();
		Landing_Activity a = c.get();
		type(a, R.id.editID, CODE);
		type(a, R.id.editUsename, USER);
		type(a, R.id.editPassword, PASSWORD);
		click(a, R.id.landing);
		// A stored signKey in the userinfo prefs is taken as the sign-in having completed.
		waitFor(() -> prefs().getString("signKey", null) != null);
		// The login screen is destroyed so it does not linger into the caller's steps.
		c.pause().stop().destroy();
		return b;
	}

	/** Opens the card tab, which loads the card types that other screens list, as after login. */
	public static void loadCardTypes() {
		// Cleared first because the field is static. The wait then sees this load, not a value
		// left by an earlier test.
		BusinessCardType.businessCardTypeInfo = null;
		Robolectric.buildActivity(ECard_Activity.class).setup();
		waitFor(() -> BusinessCardType.businessCardTypeInfo != null);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks a view, once the app's guard against double clicks lets a click through. */
	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	public static void click(View v) {
		// Waits until 850 ms have passed since the previous click. nanoTime is used because it
		// never jumps back.
		long wait = lastClick + 850 - System.nanoTime() / 1000000;
		if (wait > 0) {
			sleep(wait);
		}
		// performClick returns true only when a click listener ran, so a lost click fails here.
		assertTrue(v.performClick());
		lastClick = System.nanoTime() / 1000000;
	}

	/**
	 * Static, so the first click of a test may wait out the last click of the one before.
	 */
	private static long lastClick;

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
