/*
 * Shared static helpers for the account tests, which run main-looper work only when idle is
 * called. open builds and sets up an activity with touch mode off. type fills a field, and press
 * clicks and returns the latest toast. waitFor polls for results that come later. register goes
 * through the real register screen after fetchAtetId, and networkDown clears the active network
 * for the rest of the test.
 */
package com.galdevik.api.pay.ui.tv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.utils.DeviceInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** What the account tests do as a TV user: open a screen, type, press, read the toast. */
final class AccountScreens {

	static <T> T waitFor(Supplier<T> what) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		T value;
		// The loop ends once the value is non-null and not Boolean.FALSE. That lets the same
		// helper wait on a boolean condition or on an object such as the next started activity,
		// which is null until one starts.
		while ((value = what.get()) == null || Boolean.FALSE.equals(value)) {
			// Fails once twenty seconds have passed since the first call.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return value;
	}

	static Intent nextStarted() throws InterruptedException {
		return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static <A extends Activity> A open(Class<A> screen, Intent intent) {
		// Touch mode is turned off before the build, so the screen's focus requests take effect as
		// with a remote.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		A activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Presses the button and returns the toast it ends with. */
	static String press(Activity a, int id) {
		ShadowToast.reset();
		// performClick returns true only when a click listener ran, so a control with no listener
		// fails here.
		assertTrue(a.findViewById(id).performClick());
		// press does not wait for other threads. It returns the toast present once the main looper
		// is idle, or null if none was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The form can be used again: every control enabled and the busy bar hidden. */
	static void assertUnlocked(Activity a, int bar, int... controls) {
		assertFalse(a.isFinishing());
		// The bar must be exactly INVISIBLE; GONE or VISIBLE both fail.
		assertEquals(View.INVISIBLE, a.findViewById(bar).getVisibility());
		for (int id : controls) {
			// The message is the control's resource name, so a failure names the control still
			// disabled.
			assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
		}
	}

	static void networkDown() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info, the screens take the no-network branch until the test ends.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Registers a user on the register screen, as the device's owner would. */
	static void register(String name, String email, String pwd) {
		DeviceInfoUtil.fetchAtetId(RuntimeEnvironment.getApplication());
		AccountRegisterActivity reg = open(AccountRegisterActivity.class, new Intent());
		type(reg, R.id.user_reg_et_username, name);
		type(reg, R.id.user_reg_et_email, email);
		type(reg, R.id.user_reg_et_pwd, pwd);
		type(reg, R.id.user_reg_et_pwd_confirm, pwd);
		assertEquals("注册成功", press(reg, R.id.user_reg_btn_ok));
	}

	static Intent nextService() {
		// getNextStartedService takes the intent off the recorded list, so each call returns the
		// next one. A null result fails the test.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		return service;
	}
}
