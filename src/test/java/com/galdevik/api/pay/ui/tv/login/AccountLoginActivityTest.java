/*
 * Tests the login screen in three ways. First through the pay service's startLogin, called from a
 * client thread, whose callback the test plays by starting the named activity. Then through the
 * register, find-password and back controls. Last through a table of inputs. In the first test
 * each started screen is opened by hand, and the login result intent is fed back into the service
 * so the waiting startLogin call returns its JSON.
 */
package com.galdevik.api.pay.ui.tv.login;

import static com.galdevik.api.pay.ui.tv.login.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.pay.ui.service.IPayService;
import com.galdevik.api.pay.ui.service.PayCallbackStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AccountLoginActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The login screen echoes this payId back, both in the register request and in the result
	 * intent sent to the service.
	 */
	private static Intent withLoginInfo(int payId) {
		LoginInfo info = new LoginInfo();
		info.setPayId(payId);
		return new Intent().putExtra("LoginInfo", info);
	}

	@Test
	public void startLoginReturnsTheUserWhoLogsIn() throws Exception {
		register("tvuser", "tv@example.com", "secret1");
		ServiceController<AtetPayService> service = Robolectric.buildService(AtetPayService.class).create();
		IPayService payService = (IPayService) service.get().onBind(new Intent(app, AtetPayService.class));
		Handler main = new Handler(Looper.getMainLooper());
		AtomicReference<String> result = new AtomicReference<String>();
		// startLogin is called off the main thread because it returns only after the login result
		// reaches the service. The test thread meanwhile drives the looper and opens the screens.
		Thread client = new Thread(() -> result.set(payService.startLogin("{\"orientation\":2}", new PayCallbackStub() {
			@Override
			public void onPayResult(String pkg, String activityName, int code, Bundle data) {
				// Posts to the main looper and starts the activity named in the callback with its
				// extras. NEW_TASK is added because the start comes from the application context.
				main.post(() -> app.startActivity(new Intent().setClassName(app, activityName).putExtras(data)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			}

			@Override
			public IBinder asBinder() {
				// Returns the stub itself, so the service calls it directly in this process.
				return this;
			}
		})));
		client.start();
		// The first activity started is the one the service asked for. Its class is read from the
		// intent and opened with that same intent.
		Intent init = nextStarted();
		open(Class.forName(init.getComponent().getClassName()).asSubclass(android.app.Activity.class), init);
		// That first screen in turn starts the login screen, which is opened from the next
		// recorded start.
		AccountLoginActivity login = open(AccountLoginActivity.class, nextStarted());
		// the last user is filled in
		assertEquals("tvuser", ((TextView) login.findViewById(R.id.user_login_et_username)).getText().toString());
		// The password of the last user is filled in as well as the name.
		assertEquals("secret1", ((TextView) login.findViewById(R.id.user_login_et_pwd)).getText().toString());
		assertEquals("登录成功", press(login, R.id.user_loging_btn_loging));
		assertTrue(login.isFinishing());
		// The login screen reports by starting the service with its result. Handing that intent to
		// onStartCommand lets startLogin return.
		service.withIntent(nextService()).startCommand(0, 1);
		client.join(20000);
		// retcode 2001 with the user's name. uid is 1 because tvuser is the only registered user.
		assertEquals("{\"retcode\":2001,\"username\":\"tvuser\",\"uid\":1}", result.get());
	}

	@Test
	public void linksOpenRegisterAndFindPasswordAndBackCancels() throws Exception {
		AccountLoginActivity login = open(AccountLoginActivity.class, withLoginInfo(5));
		press(login, R.id.user_loging_btn_reg);
		IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(AccountRegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
		// The register screen gets the same LoginInfo, so the pay id 5 travels on.
		assertEquals(5, ((LoginInfo) reg.intent.getSerializableExtra("LoginInfo")).getPayId());
		press(login, R.id.user_login_find_pwd);
		assertEquals(FindPassWordActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Back cancels: the screen finishes and sends the service PayId 5 with retcode 2003 and
		// uid 0.
		back(login);
		assertTrue(login.isFinishing());
		Intent result = nextService();
		assertEquals(5, result.getIntExtra("PayId", 0));
		assertEquals("{\"retcode\":2003,\"uid\":0}", result.getStringExtra("LoginResult"));
	}

	@Test
	public void eachLoginAnswerShowsItsToastAndUnlocksTheForm() throws Exception {
		register("tvuser", "tv@example.com", "secret1");
		AccountLoginActivity login = open(AccountLoginActivity.class, new Intent());
		String[][] cases = {
				{ "", "secret1", "请输入用户名" },
				{ "tvuser", "", "请输入密码" },
				{ "tv user", "secret1", "用户名格式不正确" },
				{ "tvuser", "123", "密码格式不正确" },
				{ "nobody", "secret1", "用户名不存在" },
				{ "tvuser", "secret2", "密码错误" },
				{ "tvuser", "secret1", "网络不可用，请检查网络设置" } };
		for (String[] c : cases) {
			// As in the other tables, the network case is last because networkDown lasts for the
			// rest of the test.
			if (c[2].startsWith("网络")) {
				networkDown();
			}
			type(login, R.id.user_login_et_username, c[0]);
			type(login, R.id.user_login_et_pwd, c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], press(login, R.id.user_loging_btn_loging));
			assertUnlocked(login, R.id.smoothProgressBar_login, R.id.user_loging_btn_loging, R.id.user_loging_btn_reg,
					R.id.user_login_et_username, R.id.user_login_et_pwd);
		}
	}
}
