/*
 * Runs the bank card tab end to end against the pay server. enterCard verifies a number,
 * requestCode fills the holder details and opens the SMS dialog, and submitCode sends the server's
 * last captcha. A debit card is bound and stored masked, and a credit card also needs expiry and
 * CVV2. A card already in PaymentPrefs pays with one tap, and Back in the details step asks before
 * returning.
 */
package com.galdevik.api.pay.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galdevik.api.R;
import com.galdevik.api.utils.PaymentPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bank card tab: a new card is verified, detailed, confirmed by SMS and bound; a bound card pays. */
public class PhoneBankCardTest extends PhoneTestBase {

	@Test
	public void debitCardIsBoundAndPaid() throws Exception {
		enterCard("6228480319752640130");
		// The field groups the 19 digits in fours as they are typed, leaving 3 in the last group.
		assertEquals("6228 4803 1975 2640 130", ((EditText) activity.findViewById(R.id.bankcard_fragment_et_bank_number)).getText().toString());
		assertTrue(texts(activity), texts(activity).contains("[农业银行\n6228480319752640130]"));
		assertFalse(activity.findViewById(R.id.bankcard_fragment_lin_credit).isShown());

		requestCode();
		assertEquals("[短信验证][13800138000][确认支付][取消]", texts(dialog()));
		// The server reports the order paid only from here on, before the confirm step; the credit
		// card test never sets it and gets a decline instead.
		server.setPaid(true);
		submitCode(server.lastCaptcha());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1001), sentResult());
		assertTrue(activity.isFinishing());
		// Of the 19 digits only the last four stay: 15 stars, then 0130.
		assertEquals("***************0130", new PaymentPrefs(activity).getQmoneyBankCard());
	}

	@Test
	public void creditCardAddsExpiryAndCvv2AndADeclineKeepsTheScreen() throws Exception {
		enterCard("5187104566223198");
		assertTrue(texts(activity), texts(activity).contains("[未知银行]"));
		assertTrue(activity.findViewById(R.id.bankcard_fragment_lin_credit).isShown());
		type(R.id.bankcard_fragment_et_life, "1228");
		type(R.id.bankcard_fragment_et_sign, "123");

		requestCode();
		submitCode(server.lastCaptcha());
		// The server was never set paid, so the confirm fails with the bank's reason, sends no
		// result and keeps the screen open.
		assertEquals("支付失败：银行拒绝交易：余额不足", ShadowToast.getTextOfLatestToast());
		assertNull(sentResult());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void boundCardPaysDirectly() throws Exception {
		PaymentPrefs prefs = new PaymentPrefs(RuntimeEnvironment.getApplication());
		prefs.setQmoneyBankUser(7);
		prefs.setQmoneyBankCard("************1111");
		// The short-card value comes from the server binding for user 7, the same user id stored
		// just above.
		prefs.setQmoneyShortCard(server.bindCard("7"));
		server.setPaid(true);
		start(payInfo(true, true, true));
		assertTrue(texts(activity), texts(activity).contains("[已绑定的银行卡：\n************1111][确认支付]"));
		assertFalse(activity.findViewById(R.id.bankcard_fragment_et_bank_number).isShown());

		click(screen(activity), "确认支付");
		waitRequests();
		assertEquals(Integer.valueOf(1001), sentResult());
	}

	@Test
	public void backInTheDetailsStepAsksBeforeGoingBackToTheCardNumber() throws Exception {
		enterCard("6222020000000000000");
		back();
		assertEquals("[确认返回][信息未完成，是否返回上一步？][返回][取消]", texts(dialog()));
		click(dialog(), "取消");
		assertNull(shownDialog());
		assertTrue(activity.findViewById(R.id.bankcard_fragment_et_name).isShown());

		tapLogo(activity);
		click(dialog(), "返回");
		assertFalse(activity.findViewById(R.id.bankcard_fragment_et_name).isShown());
		assertTrue(activity.findViewById(R.id.bankcard_fragment_et_bank_number).isShown());
		assertTrue(texts(activity), texts(activity).contains("[请输入银行卡号，支持储蓄卡和信用卡]"));
		assertFalse(activity.isFinishing());
	}
}
