/*
 * Tests the register screen. A user registered from the login screen comes back with result code
 * 2001, which the login screen turns into a LoginResult service intent carrying the pay id. A
 * table of inputs checks that each gives its toast and leaves the form usable. Registering needs
 * the device's atet id from DeviceInfoUtil.fetchAtetId; without it the first attempt fails with
 * its own toast.
 */
package com.galdevik.api.pay.ui.tv.login;

import static com.galdevik.api.pay.ui.tv.login.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galdevik.api.R;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.utils.DeviceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AccountRegisterActivityTest {

	private static final int[] FORM = { R.id.user_reg_btn_ok, R.id.user_reg_btn_cancle, R.id.user_reg_et_username,
			R.id.user_reg_et_email, R.id.user_reg_et_pwd, R.id.user_reg_et_pwd_confirm };

	/**
	 * Fills the four fields in order from f[0] to f[3]. Table rows hold a fifth element, the
	 * expected toast, which is left unused here.
	 */
	private static void fill(AccountRegisterActivity reg, String... f) {
		type(reg, R.id.user_reg_et_username, f[0]);
		type(reg, R.id.user_reg_et_email, f[1]);
		type(reg, R.id.user_reg_et_pwd, f[2]);
		type(reg, R.id.user_reg_et_pwd_confirm, f[3]);
	}

	@Test
	public void newUserIsLoggedInThroughTheLoginScreen() throws Exception {
		// Fetches the atet id first, so the register screen can register the user.
		DeviceInfoUtil.fetchAtetId(RuntimeEnvironment.getApplication());
		LoginInfo info = new LoginInfo();
		info.setPayId(9);
		AccountLoginActivity login = open(AccountLoginActivity.class, new Intent().putExtra("LoginInfo", info));
		press(login, R.id.user_loging_btn_reg);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		AccountRegisterActivity reg = open(AccountRegisterActivity.class, started.intent);
		fill(reg, "newtv", "new@example.com", "secret1", "secret1");
		assertEquals("注册成功", press(reg, R.id.user_reg_btn_ok));
		assertTrue(reg.isFinishing());
		assertEquals(2001, shadowOf(reg).getResultCode());

		shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		Intent result = nextService();
		assertEquals(9, result.getIntExtra("PayId", 0));
		// uid 1 because newtv is the first user registered in this test.
		assertEquals("{\"retcode\":2001,\"username\":\"newtv\",\"uid\":1}", result.getStringExtra("LoginResult"));
	}

	@Test
	public void eachRegisterAnswerShowsItsToastAndUnlocksTheForm() throws Exception {
		// Nothing has fetched the atet id yet in this test, so the first press fails with the
		// empty-atetid toast.
		AccountRegisterActivity reg = open(AccountRegisterActivity.class, new Intent());
		fill(reg, "newtv", "new@example.com", "secret1", "secret1");
		assertEquals("注册失败，atetid为空", press(reg, R.id.user_reg_btn_ok));
		assertUnlocked(reg, R.id.smoothProgressBar_register, FORM);

		// register fetches the atet id and adds the user "taken". Every later row then has an atet
		// id, and the duplicate-name row has a name to clash with.
		register("taken", "taken@example.com", "secret1");
		String[][] cases = {
				{ "", "new@example.com", "secret1", "secret1", "请输入用户名" },
				{ "newtv", "", "secret1", "secret1", "请输入邮箱" },
				{ "newtv", "new@example.com", "", "secret1", "请输入密码" },
				{ "newtv", "new@example.com", "secret1", "", "请再次输入密码" },
				{ "new tv", "new@example.com", "secret1", "secret1", "用户名格式不正确" },
				{ "newtv", "new.example.com", "secret1", "secret1", "邮箱格式不正确" },
				{ "newtv", "new@example.com", "12345", "12345", "密码格式不正确" },
				{ "newtv", "new@example.com", "secret1", "secret2", "两次输入的密码不一致" },
				{ "taken", "new@example.com", "secret1", "secret1", "用户名已存在" },
				{ "newtv", "new@example.com", "secret1", "secret1", "网络不可用，请检查网络设置" } };
		for (String[] c : cases) {
			// The network case is last because networkDown lasts for the rest of the test.
			if (c[4].startsWith("网络")) {
				networkDown();
			}
			fill(reg, c);
			assertEquals(String.join("/", c), c[4], press(reg, R.id.user_reg_btn_ok));
			assertUnlocked(reg, R.id.smoothProgressBar_register, FORM);
		}
	}
}
