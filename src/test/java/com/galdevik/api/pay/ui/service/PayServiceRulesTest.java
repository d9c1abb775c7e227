/*
 * Checks how AtetPayService matches screen results to blocked calls. The send helper plays a
 * screen that has ended: it starts the service with a PayId and a result extra, and the host loop
 * delivers that intent to onStartCommand. A result wakes only the call whose PayId it carries, and
 * two calls in flight get distinct positive ids. Null or empty params, or a missing callback, make
 * the call return null at once without registering a transaction.
 */
package com.galdevik.api.pay.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The service's rules: results go by PayId to their own call, and bad input returns at once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayServiceRulesTest {

	/**
	 * A fresh service and binder for each test method, so no pending calls carry over between
	 * tests.
	 */
	private final PayServiceHost host = new PayServiceHost();

	/** What a screen sends when it ends. */
	private void send(int payId, String key, String result) throws Exception {
		// startService is only recorded here. The 300 ms loop below delivers it to the service
		// with the next startId.
		host.app.startService(new Intent(host.app, AtetPayService.class).putExtra("PayId", payId).putExtra(key, result));
		host.runUntil(() -> false, 300);
	}

	@Test
	public void resultForUnknownPayIdWakesNoCall() throws Exception {
		// A null client starts no activity, so only the callback's data shows that the call has
		// registered.
		PayServiceHost.Call call = host.new Call(false, false, "p", null);
		host.runUntil(() -> call.data != null, 20000);
		int payId = call.data.getInt("PayId");
		// A result for the next PayId and one for 0 must both leave this call waiting.
		send(payId + 1, "PayResult", "other");
		send(0, "PayResult", "none");
		assertTrue("still waiting", call.isAlive());

		send(payId, "PayResult", "mine");
		host.runUntil(() -> !call.isAlive(), 20000);
		assertEquals("mine", call.result);
		// A second result for the finished call finds nothing.
		send(payId, "PayResult", "late");
	}

	@Test
	public void twoCallsInFlightGetTheirOwnResults() throws Exception {
		PayServiceHost.Call pay = host.new Call(false, false, "pay-params", null);
		PayServiceHost.Call login = host.new Call(true, false, "login-params", null);
		host.runUntil(() -> pay.data != null && login.data != null, 20000);
		assertEquals("pay-params", pay.data.getString("PayParams"));
		assertEquals("login-params", login.data.getString("LoginParams"));
		int payId = pay.data.getInt("PayId");
		int loginId = login.data.getInt("PayId");
		// Both ids are positive and differ. The login result is sent first to show that it leaves
		// the pay call blocked.
		assertTrue(payId > 0 && loginId > 0);
		assertNotEquals(payId, loginId);

		send(loginId, "LoginResult", "login-result");
		host.runUntil(() -> !login.isAlive(), 20000);
		assertEquals("login-result", login.result);
		assertTrue("the pay still waits", pay.isAlive());

		send(payId, "PayResult", "pay-result");
		host.runUntil(() -> !pay.isAlive(), 20000);
		assertEquals("pay-result", pay.result);
	}

	@Test
	public void nullOrEmptyInputReturnsNullAtOnce() throws Exception {
		// Six calls: null and empty params for pay and for login locally, and empty params for
		// both through transact.
		PayServiceHost.Call[] calls = {
				host.new Call(false, false, null, null), host.new Call(false, false, "", null),
				host.new Call(true, false, null, null), host.new Call(true, false, "", null),
				host.new Call(false, true, "", null), host.new Call(true, true, "", null) };
		for (PayServiceHost.Call call : calls) {
			// join waits up to 5 s. A call that returns at once has ended by then, so a live
			// thread here fails the next assert.
			call.join(5000);
			assertFalse(call.isAlive());
			assertNull(call.result);
			// Null data means the service never invoked the callback for this input.
			assertNull(call.data);
		}
		// No callback: locally and through the binder with a null binder.
		IPayCallback none = null;
		// A null callback also returns null, both on the direct call and through transact with a
		// null binder.
		assertNull(host.pay.startPay("p", none));
		assertNull(host.pay.startLogin("p", none));
		assertNull(host.transact(false, "p", null));
		assertNull(host.transact(true, "p", null));
		// The service's transactions stay empty, so none of these inputs left a pending call.
		assertTrue(host.service.get().transactions.isEmpty());
	}
}
