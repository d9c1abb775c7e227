/*
 * Checks two rules of the phone bank card fragment through PhoneTestBase's helpers and its fake
 * server. The first is that the fast-pay button's tag moves from 1 to 2 after the server accepts a
 * card number. The second is that a bind-and-pay needs a captcha token, and a failed bind makes
 * that token stale. Each check reads the toast, the loading dialog and what the server received.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.phone.PhoneTestBase;
import com.galdevik.api.utils.LoadingDialogManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the bank card steps rest on: the fast-pay button's tag, and the captcha token toasts. */
public class PhoneBankCardRulesTest extends PhoneTestBase {

	/**
	 * Looks up the fragment from the pay-detail container on each call. The cast fails if another
	 * fragment sits there.
	 */
	BankCardPayFragment fragment() {
		return (BankCardPayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_pay_detail_fragment);
	}

	@Test
	public void fastPayTagMovesOnlyWithAVerifiedCardAndAnAcceptedAgreement() throws Exception {
		enterCard("6222020000000000001");
		// A number the server rejects leaves the tag at 1 and keeps the name field hidden.
		assertEquals("银行卡号无效", ShadowToast.getTextOfLatestToast());
		assertEquals(1, fragment().btnFastPay.getTag());
		assertFalse(activity.findViewById(R.id.bankcard_fragment_et_name).isShown());

		type(R.id.bankcard_fragment_et_bank_number, "6222020000000000000");
		click(screen(activity), "下一步");
		waitRequests();
		assertEquals(2, fragment().btnFastPay.getTag());

		((CheckBox) activity.findViewById(R.id.bankcard_fragment_cb_protocol)).setChecked(false);
		type(R.id.bankcard_fragment_et_phone, "13800138000");
		click(screen(activity), "下一步");
		assertEquals("请先阅读并同意快捷支付服务协议", ShadowToast.getTextOfLatestToast());
		assertFalse(LoadingDialogManager.getInstance().isShowing());
		assertNull(server.lastCaptcha());
	}

	@Test
	public void aCodeWithoutTokenAsksForOneAndAFailedBindExpiresIt() throws Exception {
		enterCard("6222020000000000000");
		// Calls doBindAndPay directly before any code was requested, so no token exists yet.
		fragment().doBindAndPay("123456");
		assertEquals("请先获取短信验证码", ShadowToast.getTextOfLatestToast());

		requestCode();
		// A wrong code fails the bind. The toast carries the server's reason and no dialog is left
		// open.
		submitCode("000000");
		assertEquals("支付失败：验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shownDialog());

		// Even the server's real captcha is now refused, because the failed bind expired the
		// token. No result is sent and loading has stopped.
		fragment().doBindAndPay(server.lastCaptcha());
		assertEquals("验证码已失效，请重新获取", ShadowToast.getTextOfLatestToast());
		assertFalse(LoadingDialogManager.getInstance().isShowing());
		assertNull(sentResult());
	}
}
