/*
 * Exercises the TV pay screen one job per test through TvPayTestBase's helpers and its fake
 * server. The jobs are the tabs and exit dialog, the on-screen keyboard for the card field,
 * binding a debit or credit card by SMS code, and paying with a bound card. They also cover the
 * phone-scan QR and its polling, and the carrier bill tab. Each test starts the screen with a
 * payInfo, acts through views and keys, and advances time where timers matter. It then checks
 * visibility, texts, toasts, stored prefs or the reported pay result: 1001 paid, 1002 failed, 1003
 * left.
 */
package com.galdevik.api.pay.ui.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.pay.ui.phone.QRtools.encoding.QrBitmaps;
import com.galdevik.api.pay.ui.tv.activity.BindBankCardActivity;
import com.galdevik.api.pay.ui.tv.fragment.BankCardPayFragment;
import com.galdevik.api.utils.PaymentPrefs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/** One test a job of the TV pay screen, driven through its views as a user would. */
public class TvPayJobsTest extends TvPayTestBase {

    /**
     * Reads a view's visibility on any screen, because some checks look at BindBankCardActivity
     * rather than the pay screen.
     */
    static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Clicks a view on the pay screen, then idles so posted work and dialogs settle before the
     * next check.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the latest dialog after the click. A click that opened none yields an older dialog
     * or null.
     */
    Dialog clickForDialog(int id) {
        click(id);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabsFollowThePayInfoAndBackAsksBeforeEndingWith1003() throws Exception {
        // With these payInfo flags the bank card tab is gone and the carrier tab is shown.
        start(payInfo(false, true, 0));
        assertEquals(View.GONE, visibility(activity, R.id.main_activity_tab_bank_card));
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_activity_tab_unicom_pay));
        key(activity, KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出支付？", text(dialog.findViewById(R.id.common_dialog_tv_title)));
        // Cancel closes the dialog and keeps the screen. Only a second BACK followed by confirm
        // finishes it, reporting 1003.
        dialog.findViewById(R.id.common_dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1003, payResult());
    }

    @Test
    public void keyboardFillsTheCardFieldInGroupsOfFour() {
        start(payInfo(true, false, 501));
        assertEquals(View.GONE, visibility(activity, R.id.main_activity_tab_unicom_pay));
        activity.findViewById(R.id.bank_pay_fragment_dedt_bank_card).requestFocus();
        idle();
        // 18 digits show as groups of four separated by spaces, and the keyboard window's title
        // mirrors the field.
        type("622202000000000000");
        assertEquals("6222 0200 0000 0000 00", text(activity, R.id.bank_pay_fragment_dedt_bank_card));
        assertEquals("6222 0200 0000 0000 00", text(windowView(R.id.atet_keyboard_title)));
        // Delete drops the last digit, so typing 00 after it leaves 19 digits: 6222 0200 0000 0000
        // 000.
        windowView(R.id.atet_keyboard_btn_keydel).performClick();
        type("00");
        assertEquals("6222 0200 0000 0000 000", text(activity, R.id.bank_pay_fragment_dedt_bank_card));
        windowView(R.id.atet_keyboard_btn_key_confirm).performClick();
        // Confirm closes the keyboard window, so its title view can no longer be found.
        assertNull(windowView(R.id.atet_keyboard_title));
    }

    @Test
    public void verifiedCardOpensTheDebitOrTheCreditForm() throws Exception {
        start(payInfo(true, false, 501));
        // enterCard hands back the BindBankCardActivity opened for the verified card. A debit card
        // keeps the credit block hidden and shows the bank name and the grouped number.
        BindBankCardActivity bind = enterCard(DEBIT).get();
        assertEquals(View.GONE, visibility(bind, R.id.bind_bank_card_dialog_lin_creadit));
        assertEquals("工商银行", text(bind, R.id.bind_bank_card_dialog_tv_bank_name));
        assertEquals("6222 0200 0000 0000 000", text(bind, R.id.bind_bank_card_dialog_tv_bank_card_number));
        bind = enterCard(CREDIT).get();
        assertEquals(View.VISIBLE, visibility(bind, R.id.bind_bank_card_dialog_lin_creadit));
        // A credit card shows the credit block, and this card's bank name reads as unknown bank.
        assertEquals("未知银行", text(bind, R.id.bind_bank_card_dialog_tv_bank_name));
    }

    @Test
    public void smsCodeCountsDownAndBindAndPayEndsWith1001() throws Exception {
        start(payInfo(true, false, 501));
        BindBankCardActivity bind = form(DEBIT);
        // Pauses the pay screen while the bind form is in front. It is resumed only after the form
        // has finished with its result.
        controller.pause();
        Button getCode = bind.findViewById(R.id.bind_bank_card_dialog_btn_get_check_code);
        getCode(bind);
        // One second in, the button is disabled and shows 50 to 59 seconds left. Sixty more
        // seconds bring back its first label, so a code can be asked again.
        advance(1);
        assertTrue(text(getCode).matches("重新获取\\(5\\dS\\)") && !getCode.isEnabled());
        advance(60);
        assertEquals("获取验证码", text(getCode));
        getCode(bind);
        // The server's last captcha, with paying switched on, makes the bind succeed, and the form
        // finishes with RESULT_OK.
        fill(bind, R.id.bind_bank_card_dialog_et_check_code, server.lastCaptcha());
        server.setPaid(true);
        bind.findViewById(R.id.bind_bank_card_dialog_btn_confirm).performClick();
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        controller.resume();
        idle();
        // Once resumed, the pay screen handles that result and reports 1001.
        assertEquals(1001, payResult());
        // A new start shows the bound card masked, with only its last four digits visible.
        start(payInfo(true, false, 501));
        assertEquals("***************0000", text(activity, R.id.bank_pay_fragment_tv_bankcard_num));
    }

    @Test
    public void boundCardOfThisUserPaysWithItsShortNumber() throws Exception {
        // A card bound for 501 is not offered to 502, who gets the add-card panel. Starting again
        // for 501 shows the bound-card panel.
        bindCard(new PaymentPrefs(app), server.bindCard("501"));
        start(payInfo(true, false, 502));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bank_pay_fragment_lin_add_bankcard));
        start(payInfo(true, false, 501));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bank_pay_fragment_lin_unbind));
        // Before setPaid the server declines for low balance and the screen stays open. After it,
        // the same button pays and the screen ends with 1001.
        clickForToast(activity.findViewById(R.id.bank_pay_fragment_btn_confirm_pay), "支付失败：银行拒绝交易：余额不足");
        server.setPaid(true);
        click(R.id.bank_pay_fragment_btn_confirm_pay);
        waitFor(activity::isFinishing);
        assertEquals(1001, payResult());
    }

    @Test
    public void unbindClearsTheBoundCard() {
        PaymentPrefs prefs = new PaymentPrefs(app);
        bindCard(prefs, "0011223344556677");
        start(payInfo(true, false, 501));
        // Unbinding the card asks nothing. It swaps the panels back and clears the stored short
        // card.
        click(R.id.bank_pay_fragment_btn_unbind);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bank_pay_fragment_lin_add_bankcard));
        assertEquals(View.GONE, visibility(activity, R.id.bank_pay_fragment_lin_unbind));
        assertNull(prefs.getQmoneyShortCard());
    }

    /** The phone-scan tab of a pay whose server order the init flow has made; returns its QR view. */
    ImageView openPhoneTab() throws Exception {
        // requestOrderNo reports the server order number through onErrorDetail. The test waits for
        // it before starting the screen with that info.
        PayInfo info = payInfo(true, false, 0);
        PayHelper.requestOrderNo(new PayHolder(app, info, null), new MessageCallback() {
            @Override
            public void onErrorDetail(int code, String message, String orderNo) {
                info.setServerOrderno(orderNo);
            }
        });
        waitFor(() -> info.getServerOrderno() != null);
        start(info);
        activity.findViewById(R.id.main_activity_tab_phone_pay).requestFocus();
        idle();
        // Searches the tab's fragment container for its image, then waits, because the QR drawable
        // is set only after the page opens.
        ImageView image = qrView(activity.findViewById(R.id.main_activity_pay_detail_fragment));
        waitFor(() -> image.getDrawable() != null);
        return image;
    }

    /** The tab's only image: the QR. */
    static ImageView qrView(View view) {
        // Depth first: each child subtree is searched in order before the view itself, and the
        // first ImageView found wins. A view that is not a group skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = qrView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ImageView ? (ImageView) view : null;
    }

    @Test
    public void phoneScanShowsTheQrOfThePayInfoAndEndsWith1001OncePaid() throws Exception {
        // The QR bitmap is square, so its width is used for both dimensions when reading pixels.
        Bitmap bitmap = ((BitmapDrawable) openPhoneTab().getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int[] pixels = new int[w * w];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, w);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, w, pixels)))).getText();
        // The QR text carries gzip bytes as ISO-8859-1 characters, one byte per character.
        // Unzipped as UTF-8, it is the pay content, which holds the server order number.
        String content = new String(new GZIPInputStream(new ByteArrayInputStream(
                text.getBytes(StandardCharsets.ISO_8859_1))).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(content, content.startsWith("content=") && content.contains("=" + activity.getPayInfo().getServerOrderno() + ","));
        // createQrBitmap returns a bitmap of the requested size, 301 pixels wide here.
        assertEquals(301, QrBitmaps.createQrBitmap("x", 301, 21).getWidth());
        server.setPaid(true);
        // The server is already paid, yet the screen only finishes at the sixth second, as the
        // status is polled on a six-second step.
        advance(5);
        assertFalse(activity.isFinishing());
        advance(1);
        waitFor(activity::isFinishing);
        assertEquals("支付成功", toast());
        assertEquals(1001, payResult());
    }

    @Test
    public void phoneScanPollsEverySixSecondsAndAFailedPayEndsWith1002() throws Exception {
        openPhoneTab();
        // Two full polling rounds pass with no outcome before the server is set to fail.
        advance(6);
        advance(6);
        server.setScanPayFailed(true);
        // The failure shows only at the next poll: nothing after 5 s, finished after 6 s with a
        // toast and 1002.
        advance(5);
        assertFalse(activity.isFinishing());
        advance(1);
        waitFor(activity::isFinishing);
        assertEquals("支付失败", toast());
        assertEquals(1002, payResult());
    }

    @Test
    public void aTabClickedWhileAnotherHoldsTheFocusShowsItsPage() {
        start(payInfo(true, true, 601));
        // Counts focus changes on both tabs. The twentieth change fails the test, as it means
        // focus keeps bouncing between the pages.
        int[] focusChanges = {0};
        for (int id : new int[] {R.id.main_activity_tab_bank_card, R.id.main_activity_tab_phone_pay}) {
            activity.findViewById(id).setOnFocusChangeListener((tab, hasFocus) -> {
                assertTrue("the pages swap without end", ++focusChanges[0] < 20);
                // Still forwards to the activity's own handler, so the screen behaves as usual
                // while the changes are counted.
                activity.onFocusChange(tab, hasFocus);
            });
        }
        activity.findViewById(R.id.main_activity_tab_phone_pay).requestFocus();
        idle();
        // Clicking bank card while phone pay holds the focus must end with the bank card fragment
        // in the container.
        activity.findViewById(R.id.main_activity_tab_bank_card).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_pay_detail_fragment) instanceof BankCardPayFragment);
    }

    void openUnicomTab(boolean bound) {
        // Bound means a stored phone and user 601, the same 601 passed to payInfo, so the carrier
        // tab opens on its bound panel.
        if (bound) {
            PaymentPrefs prefs = new PaymentPrefs(app);
            prefs.setUnicomPhone("13800138000");
            prefs.setUnicomUser(601);
        }
        start(payInfo(false, true, 601));
        activity.findViewById(R.id.main_activity_tab_unicom_pay).requestFocus();
        idle();
    }

    @Test
    public void carrierBillBindsAPhoneBySmsCode() throws Exception {
        openUnicomTab(false);
        Button getCode = activity.findViewById(R.id.unicom_pay_fragment_btn_get_check_code);
        // Without a phone number, the code button only shows a warning toast.
        clickForToast(getCode, "请输入手机号码");
        activity.findViewById(R.id.unicom_pay_fragment_et_phone).requestFocus();
        idle();
        type("13800138000");
        windowView(R.id.atet_keyboard_btn_key_confirm).performClick();
        getCode.requestFocus();
        // The code is requested with D-pad centre on the focused button rather than a click. Once
        // it is sent, focus moves to the code field.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> "验证码已发送，请注意查收短信".equals(toast()));
        assertEquals(R.id.unicom_pay_fragment_et_check_code, activity.getWindow().getCurrentFocus().getId());
        advance(1);
        // This label has spaces before the countdown, hence the looser pattern.
        assertTrue(text(getCode).matches("重新获取 +\\(5\\dS\\)") && !getCode.isEnabled());
        fill(activity, R.id.unicom_pay_fragment_et_check_code, "abc");
        // A wrong code is refused. The server's last captcha binds the phone, which then shows
        // masked, and the code button gets its first label back.
        clickForToast(activity.findViewById(R.id.unicom_pay_fragment_btn_bind_phone), "验证码错误");
        fill(activity, R.id.unicom_pay_fragment_et_check_code, server.lastCaptcha());
        clickForToast(activity.findViewById(R.id.unicom_pay_fragment_btn_bind_phone), "手机绑定成功");
        assertEquals(View.VISIBLE, visibility(activity, R.id.unicom_pay_fragment_lin_unbind));
        assertEquals("138****8000", text(activity, R.id.unicom_pay_fragment_lin_unbind_tv_phone_num));
        assertEquals("获取验证码", text(getCode));
    }

    @Test
    public void carrierBillPaysByPhoneBill() throws Exception {
        openUnicomTab(true);
        // The first pay fails for low balance and leaves the screen open.
        clickForToast(activity.findViewById(R.id.unicom_pay_fragment_lin_unbind_btn_confirm_pay), "支付失败：话费余额不足");
        assertFalse(activity.isFinishing());
        server.setPaid(true);
        View pay = activity.findViewById(R.id.unicom_pay_fragment_lin_unbind_btn_confirm_pay);
        pay.requestFocus();
        shadowOf(activity).setCurrentFocus(pay); // Robolectric's Activity doesn't ask its window
        // BUTTON_A on the focused pay button pays once the server accepts, ending with a success
        // toast and 1001.
        key(activity, KeyEvent.KEYCODE_BUTTON_A);
        waitFor(activity::isFinishing);
        assertEquals("支付成功", toast());
        assertEquals(1001, payResult());
    }

    @Test
    public void carrierBillUnbindAsksFirst() {
        openUnicomTab(true);
        // Unbinding the phone opens a dialog. Cancel keeps the bound panel, while confirm shows
        // the bind panel and clears the stored phone.
        Dialog dialog = clickForDialog(R.id.unicom_pay_fragment_lin_unbind_btn_unbind);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.common_dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.unicom_pay_fragment_lin_unbind));
        clickForDialog(R.id.unicom_pay_fragment_lin_unbind_btn_unbind).findViewById(R.id.common_dialog_btn_confirm).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.unicom_pay_fragment_lin_bind));
        assertNull(new PaymentPrefs(app).getUnicomPhone());
    }
}
