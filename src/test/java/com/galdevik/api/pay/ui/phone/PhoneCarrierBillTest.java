/*
 * Tests the carrier-bill tab and PhoneNumberManagerActivity, the screen that binds a phone number.
 * The main screen starts that binder for a result. The binder asks the server for a captcha, binds
 * with it and finishes, and the main screen, once restarted, shows the bound number and pays;
 * unbinding clears the stored phone. The binder's captcha button counts down a minute, and
 * StringChecker's mobile-number rule is checked on its own.
 */
package com.galdevik.api.pay.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.phone.activity.PhoneNumberManagerActivity;
import com.galdevik.api.utils.PaymentPrefs;
import com.galdevik.api.utils.StringChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The carrier-bill tab: a phone is bound in PhoneNumberManagerActivity, then the bill pays; unbind. */
public class PhoneCarrierBillTest extends PhoneTestBase {

	/**
	 * Set by openBinder; input and countdown both read from it, so openBinder must run first.
	 */
	PhoneNumberManagerActivity binder;

	View openBinder(Intent intent) {
		binder = Robolectric.buildActivity(PhoneNumberManagerActivity.class, intent).setup().get();
		idle();
		return screen(binder);
	}

	/** The input of a CustomEditText (label, input). */
	EditText input(int id) {
		return (EditText) ((ViewGroup) binder.findViewById(id)).getChildAt(1);
	}

	Button countdown() {
		return binder.findViewById(R.id.phonenumber_manager_activity_btn_countdown);
	}

	@Test
	public void phoneIsBoundWithACaptchaThenTheBillPays() throws Exception {
		start(payInfo(false, false, true));
		assertTrue(texts(activity), texts(activity).contains("[手机号：][未绑定手机号][绑定手机]"));
		click(screen(activity), "绑定手机");
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhoneNumberManagerActivity.class.getName(), intent.getComponent().getClassName());
		// The main screen is paused and stopped as it would be under the binder, so the later
		// restart runs its return path.
		controller.pause().stop();
		View screen = openBinder(intent);
		click(screen, "获取验证码");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		input(R.id.phonenumber_manager_activity_pnonenumber_et).setText("13800138000");
		click(screen, "获取验证码");
		waitRequests();
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		// The countdown starts at 60 seconds as soon as the code is sent.
		assertEquals("重新获取(60S)", countdown().getText().toString());
		input(R.id.phonenumber_manager_activity_custom_et).setText(server.lastCaptcha());
		click(screen, "绑定手机");
		waitRequests();
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(binder.isFinishing());

		// No result is handed back from the binder, yet after restart and resume the tab shows the
		// number masked as 138****8000, keeping the first three and last four of its eleven
		// digits.
		controller.restart().resume();
		idle();
		assertTrue(texts(activity), texts(activity).contains("[138****8000][解除绑定][确认支付]"));
		server.setPaid(true);
		click(screen(activity), "确认支付");
		waitFor(() -> activity.isFinishing());
		assertEquals(Integer.valueOf(1001), sentResult());
	}

	@Test
	public void unbindAsksFirstAndThenForgetsThePhone() throws Exception {
		PaymentPrefs prefs = new PaymentPrefs(RuntimeEnvironment.getApplication());
		prefs.setUnicomPhone("13800138000");
		prefs.setUnicomUser(7);
		start(payInfo(false, false, true));
		click(screen(activity), "解除绑定");
		assertEquals("[解除绑定][是否解除手机号绑定？][取消][确定]", texts(dialog()));
		click(dialog(), "取消");
		assertTrue(texts(activity).contains("[138****8000][解除绑定][确认支付]"));

		click(screen(activity), "解除绑定");
		click(dialog(), "确定");
		assertNull(shownDialog());
		assertTrue(texts(activity), texts(activity).contains("[手机号：][未绑定手机号][绑定手机]"));
		// Confirming clears the stored phone, not only the view.
		assertNull(prefs.getUnicomPhone());
	}

	@Test
	public void binderRefusesACaptchaWhileBindingAndCountsDownAMinute() throws Exception {
		// Opened directly, with the order as its only extra.
		Intent intent = new Intent().putExtra("PayInfo", payInfo(false, false, true));
		intent.setClass(RuntimeEnvironment.getApplication(), PhoneNumberManagerActivity.class);
		View screen = openBinder(intent);
		input(R.id.phonenumber_manager_activity_pnonenumber_et).setText("13800138000");
		input(R.id.phonenumber_manager_activity_custom_et).setText("123456");

		// no idle between the taps: the bind request is still running
		find(screen, "绑定手机").performClick();
		// This tap lands while the bind request is still running. No captcha is issued
		// (lastCaptcha stays null), the button stays enabled, and the toast left afterwards is the
		// expired-code one.
		countdown().performClick();
		waitRequests();
		assertEquals("验证码已过期，请重新获取", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCaptcha());
		assertTrue(countdown().isEnabled());

		click(screen, "获取验证码");
		waitRequests();
		assertFalse(countdown().isEnabled());
		// Idle time drives the countdown: after 30 of the 60 seconds the button reads 30S, and at
		// 61 seconds it is back to its first text and enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取(30S)", countdown().getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", countdown().getText().toString());
		assertTrue(countdown().isEnabled());
	}

	@Test
	public void stringCheckerAcceptsOnlyMainlandMobileNumbers() {
		// A result of 0 accepts and 1 rejects. Eleven digits starting with 13 pass; a 12 prefix,
		// ten or twelve digits, and null all fail.
		assertEquals(0, StringChecker.check(113, "13800138000"));
		assertEquals(1, StringChecker.check(113, "12800138000"));
		assertEquals(1, StringChecker.check(113, "1380013800"));
		assertEquals(1, StringChecker.check(113, "138001380001"));
		assertEquals(1, StringChecker.check(113, null));
	}
}
