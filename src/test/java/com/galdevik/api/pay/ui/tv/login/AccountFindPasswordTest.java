/*
 * Tests the find-password screen. It registers a user, asks for a new password with the matching
 * name and email, then logs in with the password taken from the last log line under the ATETUser
 * tag. A table of inputs checks that each gives its toast and leaves the form usable.
 */
package com.galdevik.api.pay.ui.tv.login;

import static com.galdevik.api.pay.ui.tv.login.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galdevik.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AccountFindPasswordTest {

	/**
	 * The controls that assertUnlocked checks are enabled again after each reply.
	 */
	private static final int[] FORM = { R.id.user_find_pwd_btn_ok, R.id.user_find_pwd_btn_cancle,
			R.id.user_findpwd_et_username, R.id.user_findpwd_et_email };

	@Test
	public void recoveredPasswordLogsIn() throws Exception {
		register("tvuser", "tv@example.com", "secret1");
		FindPassWordActivity find = open(FindPassWordActivity.class, new Intent());
		type(find, R.id.user_findpwd_et_username, "tvuser");
		type(find, R.id.user_findpwd_et_email, "tv@example.com");
		assertEquals("新密码已发送到您的邮箱", press(find, R.id.user_find_pwd_btn_ok));
		assertTrue(find.isFinishing());

		// the mail goes to the log: there is no mail server here
		List<ShadowLog.LogItem> mails = ShadowLog.getLogsForTag("ATETUser");
		// The last entry under the tag is the newest mail, the one this request sent.
		String mail = mails.get(mails.size() - 1).msg;
		assertTrue(mail, mail.startsWith("mail to tv@example.com"));
		AccountLoginActivity login = open(AccountLoginActivity.class, new Intent());
		type(login, R.id.user_login_et_username, "tvuser");
		// The new password is the last space-separated word of the logged message.
		type(login, R.id.user_login_et_pwd, mail.substring(mail.lastIndexOf(' ') + 1));
		assertEquals("登录成功", press(login, R.id.user_loging_btn_loging));
	}

	@Test
	public void eachFindAnswerShowsItsToastAndUnlocksTheForm() throws Exception {
		register("tvuser", "tv@example.com", "secret1");
		FindPassWordActivity find = open(FindPassWordActivity.class, new Intent());
		String[][] cases = {
				{ "", "tv@example.com", "请输入用户名" },
				{ "tvuser", "", "请输入邮箱" },
				{ "tv user", "tv@example.com", "用户名格式不正确" },
				{ "tvuser", "tv.example.com", "邮箱格式不正确" },
				{ "nobody", "tv@example.com", "用户名不存在" },
				{ "tvuser", "other@example.com", "邮箱与账号不匹配" },
				{ "tvuser", "tv@example.com", "网络不可用，请检查网络设置" } };
		for (String[] c : cases) {
			// The network case is last in the table because networkDown stays in force for the
			// rest of the test. Its otherwise valid inputs then fail only for lack of a network.
			if (c[2].startsWith("网络")) {
				networkDown();
			}
			type(find, R.id.user_findpwd_et_username, c[0]);
			type(find, R.id.user_findpwd_et_email, c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], press(find, R.id.user_find_pwd_btn_ok));
			// Checked after every row, so a reply that leaves the busy bar shown or a control
			// disabled fails at that row.
			assertUnlocked(find, R.id.smoothProgressBar_find_psd, FORM);
		}
	}
}
