/*
 * Checks single rules of the TV pay screen through the base class helpers. The expiry field on the
 * bind form takes digits from the on-screen keyboard. Bind-and-pay needs a fresh captcha for the
 * same form. A rejected card number starts no bind form. The carrier-bill tab answers a malformed
 * phone and an unrequested captcha, and stores no phone.
 */
package com.galdevik.api.pay.ui.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.tv.activity.BindBankCardActivity;
import com.galdevik.api.utils.PaymentPrefs;

import org.junit.Test;

/** The rules the jobs rest on: the date field, and the branches of the bank-card and carrier-bill replies. */
public class TvPayRulesTest extends TvPayTestBase {

    @Test
    public void dateFieldTakesAMonthThenTheYearAndTheCreditCardPays() throws Exception {
        start(payInfo(true, false, 501));
        BindBankCardActivity bind = form(CREDIT);
        EditText date = bind.findViewById(R.id.bind_bank_card_dialog_et_phone_credit_life);
        date.requestFocus();
        idle();
        // The asserts set the digit rules: a leading 5 leaves the field empty, 1 then 3 keeps only
        // 1, and a 2 that makes 12 gets the slash added.
        type("5");
        assertEquals("", text(date));
        type("13");
        assertEquals("1", text(date));
        type("2");
        assertEquals("12/", text(date));
        type("28");
        assertEquals("12/28", text(date));
        fill(bind, R.id.bind_bank_card_dialog_et_phone_credit_number, "123");
        getCode(bind);
        server.setPaid(true);
        // The server is set to report paid before confirming, so the last captcha it sent gets the
        // success toast and the form finishes.
        confirm(bind, server.lastCaptcha(), "支付成功");
        assertTrue(bind.isFinishing());
    }

    @Test
    public void bindAndPayNeedsTheRightCaptchaOfThisForm() throws Exception {
        start(payInfo(true, false, 501));
        BindBankCardActivity bind = form(DEBIT);
        // Confirming before any code was requested gets its own toast and sends nothing.
        confirm(bind, "123456", "请先获取短信验证码");
        getCode(bind);
        String captcha = server.lastCaptcha();
        // Picks a code that differs from the real one in every case: 111111 when the real code is
        // 000000, otherwise 000000.
        confirm(bind, captcha.equals("000000") ? "111111" : "000000", "支付失败：验证码错误");
        // The real code, sent after a wrong one, is reported as expired, so one failed attempt
        // spends the code.
        confirm(bind, captcha, "验证码已失效，请重新获取");
        assertFalse(bind.isFinishing());
    }

    @Test
    public void invalidCardNumberStaysOnTheTab() throws Exception {
        start(payInfo(true, false, 501));
        // This number differs from DEBIT only in its last digit, and it gets the invalid-card
        // toast.
        enterCardOnly("6222020000000000001");
        waitFor(() -> "银行卡号无效".equals(toast()));
        // Nothing was started for result, so the pay screen stays on the card tab.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void carrierBillChecksThePhoneAndTheCaptcha() throws Exception {
        start(payInfo(false, true, 601));
        activity.findViewById(R.id.main_activity_tab_unicom_pay).requestFocus();
        idle();
        fill(activity, R.id.unicom_pay_fragment_et_phone, "12345");
        clickForToast(activity.findViewById(R.id.unicom_pay_fragment_btn_get_check_code), "手机号码格式不正确");
        fill(activity, R.id.unicom_pay_fragment_et_phone, "13800138000");
        clickForToast(activity.findViewById(R.id.unicom_pay_fragment_btn_bind_phone), "请输入验证码");
        fill(activity, R.id.unicom_pay_fragment_et_check_code, "123456");
        clickForToast(activity.findViewById(R.id.unicom_pay_fragment_btn_bind_phone), "验证码已过期，请重新获取");
        // After both failed steps no phone is stored in the preferences.
        assertNull(new PaymentPrefs(app).getUnicomPhone());
    }
}
