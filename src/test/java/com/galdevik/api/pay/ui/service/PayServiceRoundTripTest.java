/*
 * Drives AtetPayService end to end through PayServiceHost. A client thread calls startLogin or
 * startPay and blocks while the host loop creates the screens the SDK starts. The test then acts
 * as the user and checks the string the blocked call finally returns. The pay round trips run
 * against a local PayPlatformServer that has the app registered. They run once on the binder
 * object and once through transact with Parcels and a callback that has no local interface.
 */
package com.galdevik.api.pay.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.galdevik.api.R;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.pay.ui.tv.login.AccountLoginActivity;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import payserver.PayPlatformServer;

/** The client's round trips: startLogin, startPay with params that fail the check, startPay with the client's own order, locally and through the binder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PayServiceRoundTripTest {

	/**
	 * The app id registered with the test server. The key is registered in its mencrypt form, and
	 * the client puts the same encrypted key on its PayInfo.
	 */
	static final String APP_ID = "3000001";
	static final String APP_KEY = "service-test-key";

	/**
	 * JUnit makes a new instance per test method, so each test gets its own created service,
	 * binder and host loop.
	 */
	private final PayServiceHost host = new PayServiceHost();

	@Test
	public void loginOpensLoginScreenAndBackReturnsCancel() throws Exception {
		// The client function passes the callback's bundle on unchanged as the extras of the
		// activity the callback names. That is how the PayId the service chose reaches the login
		// screen.
		PayServiceHost.Call call = host.new Call(true, false, "{\"orientation\":2}", data -> data);
		host.runUntil(() -> host.top instanceof AccountLoginActivity, 60000);
		assertTrue("login screen opened", host.top instanceof AccountLoginActivity);
		AccountLoginActivity login = (AccountLoginActivity) host.top;
		LoginInfo info = (LoginInfo) login.getIntent().getSerializableExtra("LoginInfo");
		assertEquals(2, info.getOrientation());
		// The LoginInfo's PayId equals the one in the callback data, which ties the screen to this
		// waiting call.
		assertEquals(call.data.getInt("PayId"), info.getPayId());

		// Sends BACK as a down and an up, the way a key press arrives. The login screen finishes,
		// and the service returns retcode 2003 with uid 0 to the blocked call.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.runUntil(() -> !call.isAlive(), 60000);
		assertTrue(login.isFinishing());
		assertEquals("{\"retcode\":2003,\"uid\":0}", call.result);
	}

	@Test
	public void payWithBadSignatureEndsWithInitFailed() throws Exception {
		PayServiceHost.Call call = host.new Call(false, false,
				"content={\"appid\":\"" + APP_ID + "\",\"waresid\":\"1\"}&sign=bm90IGEgc2lnbmF0dXJl", data -> data);
		// The signature fails the check, so the first screen shows the init failure toast and
		// finishes.
		host.runUntil(() -> host.top != null && host.top.isFinishing(), 60000);
		assertEquals(host.app.getString(R.string.pay_request_init_fail), ShadowToast.getTextOfLatestToast());
		// Nothing of the order is known, so the result names no PayId and no transaction ends.
		host.runUntil(() -> false, 1000);
		// One more second of running shows the call stays blocked with no result.
		assertTrue(call.isAlive());
		assertEquals(null, call.result);
	}

	@Test
	public void payWithOwnOrderReturnsExitCode() throws Exception {
		payRoundTrip(false);
	}

	@Test
	public void payThroughBinderWithRemoteCallback() throws Exception {
		payRoundTrip(true);
	}

	/** The client starts InitActivity with its own order; the user leaves the TV pay screen. */
	private void payRoundTrip(boolean remote) throws Exception {
		// A local server for the pay screen's requests. It is stopped in finally, even when an
		// assertion fails.
		PayPlatformServer server = PayPlatformServer.start();
		try {
			server.registerApp(APP_ID, EncryptUtils.mencrypt(APP_KEY));
			// Leaves touch mode so the TV screen's focus works as it does with key navigation.
			ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
			// nanoTime gives an order number that differs from run to run.
			String exorderno = "EX" + System.nanoTime();
			// These params are never signed. The client supplies its own PayInfo in the extras and
			// copies the callback's PayId into it, so the screen's result reaches this call.
			PayServiceHost.Call call = host.new Call(false, remote, "content={}&sign=unsigned", data -> {
				PayInfo payInfo = JsonUtils.fromJson("{\"waresname\":\"金币礼包\",\"appid\":\"" + APP_ID
						+ "\",\"waresid\":\"1\",\"exorderno\":\"" + exorderno + "\",\"price\":500,\"quantity\":1,"
						+ "\"cpid\":\"cp01\",\"notifyurl\":\"http://cp.example/notify\"}", PayInfo.class);
				payInfo.setAppkey(EncryptUtils.mencrypt(APP_KEY));
				payInfo.setPayId(data.getInt("PayId"));
				Bundle extras = new Bundle();
				extras.putInt("PayId", data.getInt("PayId"));
				extras.putSerializable("PayInfo", payInfo);
				return extras;
			});
			host.runUntil(() -> host.top instanceof MainActivity, 60000);
			assertTrue("pay screen opened", host.top instanceof MainActivity);
			MainActivity screen = (MainActivity) host.top;
			// The service hands the client the raw params under PayParams.
			assertEquals("content={}&sign=unsigned", call.data.getString("PayParams"));
			assertTrue("the call waits while the pay screen is open", call.isAlive());

			// BACK asks for confirmation first. Idling the looper lets the dialog show before its
			// confirm button is clicked.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.common_dialog_btn_confirm).performClick();
			host.runUntil(() -> !call.isAlive(), 60000);
			// Only the part before &sign= is compared. Leaving the pay screen gives resultCode
			// 1003, and the client's app id, ware id and order number are echoed back.
			assertEquals("content={\"resultCode\":1003,\"appId\":\"" + APP_ID + "\",\"waresId\":\"1\",\"exorderno\":\""
					+ exorderno + "\"}", call.result.substring(0, call.result.indexOf("&sign=")));
		} finally {
			server.stop();
		}
	}
}
