/*
 * Tests a pay whose PayInfo has login set, so InitActivity opens the login screen for result with
 * request code 1 before any pay screen. The test opens each requested screen by hand and passes
 * result codes back with receiveResult, because the screens are not chained for it. A newly
 * registered user lets the pay go on to MainActivity with the user name in its PayInfo. A
 * cancelled login, or a success code with no user, ends the pay with a PayResult sent to the
 * service.
 */
package com.galdevik.api.pay.ui.tv.login;

import static com.galdevik.api.pay.ui.tv.login.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.InitActivity;
import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import payserver.PayPlatformServer;

/** A pay that needs a user: InitActivity asks the login screen first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AccountPayLoginTest {

	private PayPlatformServer server;

	@Before
	public void startServer() {
		server = PayPlatformServer.start();
		// The key is encrypted as startPay encrypts its appkey, so the registration and the pay
		// agree.
		server.registerApp("3000001", EncryptUtils.mencrypt("app-key"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static InitActivity startPay() {
		PayInfo payInfo = JsonUtils.fromJson("{\"waresname\":\"金币礼包\",\"appid\":\"3000001\",\"waresid\":\"1\","
				+ "\"exorderno\":\"EX1\",\"price\":500,\"quantity\":1,\"login\":true}", PayInfo.class);
		payInfo.setAppkey(EncryptUtils.mencrypt("app-key"));
		payInfo.setPayId(7);
		// The pay id 7 is set both in the PayInfo and as the PayId extra.
		return open(InitActivity.class, new Intent().putExtra("PayId", 7).putExtra("PayInfo", payInfo));
	}

	/** The login screen InitActivity asked for, with request code 1. */
	private static Intent loginRequest(InitActivity init) throws InterruptedException {
		// Polled, because InitActivity may start the login request only after work of its own has
		// run on the looper.
		IntentForResult request = waitFor(() -> shadowOf(init).getNextStartedActivityForResult());
		assertEquals(AccountLoginActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		return request.intent;
	}

	private static void assertPayEnds(int code) {
		String result = nextService().getStringExtra("PayResult");
		// The trailing comma keeps one code from matching a longer one: 200 alone would match
		// "resultCode":2003.
		assertTrue(result, result.contains("\"resultCode\":" + code + ","));
	}

	@Test
	public void newUserRegistersAndThePayGoesOnToThePayScreen() throws Exception {
		InitActivity init = startPay();
		Intent loginIntent = loginRequest(init);
		AccountLoginActivity login = open(AccountLoginActivity.class, loginIntent);
		press(login, R.id.user_loging_btn_reg);
		IntentForResult regRequest = shadowOf(login).getNextStartedActivityForResult();
		// the device's atet id came with the device id InitActivity fetched
		AccountRegisterActivity reg = open(AccountRegisterActivity.class, regRequest.intent);
		type(reg, R.id.user_reg_et_username, "tvuser");
		type(reg, R.id.user_reg_et_email, "tv@example.com");
		type(reg, R.id.user_reg_et_pwd, "secret1");
		type(reg, R.id.user_reg_et_pwd_confirm, "secret1");
		assertEquals("注册成功", press(reg, R.id.user_reg_btn_ok));

		// The register screen's result code goes back to the login screen. idle lets it act on the
		// result and finish.
		shadowOf(login).receiveResult(regRequest.intent, shadowOf(reg).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		// Clears the recorded starts, so nextStarted returns the pay screen InitActivity opens and
		// not an earlier screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(init).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		Intent payScreen = nextStarted();
		assertEquals(MainActivity.class.getName(), payScreen.getComponent().getClassName());
		assertEquals("tvuser", ((PayInfo) payScreen.getSerializableExtra("PayInfo")).getUserName());
	}

	@Test
	public void cancelledOrUserlessLoginEndsThePay() throws Exception {
		InitActivity init = startPay();
		Intent loginIntent = loginRequest(init);
		AccountLoginActivity login = open(AccountLoginActivity.class, loginIntent);
		back(login);
		// Back on the login screen gives result 2003, which InitActivity turns into a pay ended
		// with 2003.
		assertEquals(2003, shadowOf(login).getResultCode());
		shadowOf(init).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertTrue(init.isFinishing());
		assertPayEnds(2003);

		// the device is known now: the login screen opens at once; a 2001 with no user fails the pay
		init = startPay();
		loginIntent = loginRequest(init);
		ShadowToast.reset();
		// Code 2001 with no data intent carries no user, so InitActivity shows the failure toast
		// and ends the pay with 2002.
		shadowOf(init).receiveResult(loginIntent, 2001, null);
		assertEquals("登录失败，无法继续支付", ShadowToast.getTextOfLatestToast());
		assertPayEnds(2002);
	}
}
