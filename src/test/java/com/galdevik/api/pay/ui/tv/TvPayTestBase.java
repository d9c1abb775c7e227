/*
 * Sets up the TV pay screen tests. Before each test it starts a local pay-platform server with the
 * app id registered, creates the pay service, and turns touch mode off. After each test it
 * dismisses loading dialogs, releases the request queue and stops the server, in that order. Tests
 * build a PayInfo with payInfo, open MainActivity with start, then walk the bank-card flow with
 * enterCardOnly, enterCard and form. The helpers run the main looper by hand: idle runs queued
 * work, and waitFor polls a condition between real sleeps so asynchronous replies get posted,
 * failing after twenty seconds.
 */
package com.galdevik.api.pay.ui.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.pay.ui.tv.activity.BindBankCardActivity;
import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.PaymentPrefs;
import com.galdevik.api.utils.cache.RequestQueueHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import payserver.PayPlatformServer;

/** The TV pay screen as the init flow opens it, against the pay-platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class TvPayTestBase {
    /**
     * DEBIT and CREDIT are the card numbers the forms are opened with. APP_ID must match the id
     * payInfo puts in its JSON.
     */
    static final String APP_ID = "3000001", DEBIT = "6222020000000000000", CREDIT = "4111111111111111";
    final Application app = RuntimeEnvironment.getApplication();
    PayPlatformServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServer() {
        server = PayPlatformServer.start();
        // The key is encrypted the same way payInfo sets appkey, so the app id and key the screen
        // sends agree with this registration.
        server.registerApp(APP_ID, EncryptUtils.mencrypt("tv-app-key"));
        Robolectric.buildService(AtetPayService.class).create();
        // With touch mode off, requestFocus and key events behave as on a remote-driven screen. In
        // touch mode, views not focusable in touch mode cannot take focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stopServer() {
        LoadingDialogManager.getInstance().dismissAll();
        RequestQueueHolder.release();
        server.stop();
    }

    /** The PayInfo the init flow hands over: device, channel and ATET ids filled in. */
    static PayInfo payInfo(boolean bankcard, boolean unicom, int userId) {
        // System.nanoTime makes each call's exorderno differ, so two pays in one test do not share
        // an external order number.
        PayInfo info = JsonUtils.fromJson("{\"appid\":\"" + APP_ID + "\",\"waresname\":\"金币礼包\",\"waresid\":\"1\","
                + "\"exorderno\":\"EX" + System.nanoTime() + "\",\"cpid\":\"cp01\",\"price\":500,\"quantity\":1,"
                + "\"packageName\":\"com.galdevik.api\",\"payId\":7,\"serverId\":\"10001\",\"atetId\":\"20001\","
                + "\"channelId\":\"1\",\"deviceCode\":\"dc01\",\"deviceId\":\"pd01\"}", PayInfo.class);
        info.setAppkey(EncryptUtils.mencrypt("tv-app-key"));
        info.setUserId(userId);
        info.setBankcard(bankcard);
        info.setUnicom(unicom);
        return info;
    }

    void start(PayInfo info) {
        // setup runs the activity through create, start and resume, with the PayInfo as the
        // "PayInfo" extra. idle then runs what those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("PayInfo", info)).setup();
        activity = controller.get();
        idle();
    }

    /** Types the card on the on-screen keyboard and presses "下一步". */
    void enterCardOnly(String cardNo) {
        activity.findViewById(R.id.bank_pay_fragment_dedt_bank_card).requestFocus();
        idle();
        // The keyboard popup is opened with ENTER only when its title is not showing, so a second
        // call does not toggle it shut.
        if (windowView(R.id.atet_keyboard_title) == null) {
            key(activity, KeyEvent.KEYCODE_ENTER);
        }
        // Clearing first drops digits left from an earlier entry, so only cardNo is sent.
        windowView(R.id.atet_keyboard_btn_key_clear).performClick();
        type(cardNo);
        windowView(R.id.atet_keyboard_btn_key_confirm).performClick();
        activity.findViewById(R.id.bank_pay_fragment_btn_add_bank_card_sure).performClick();
    }

    /** The verified card's BindBankCardActivity, started from the intent the pay screen asked for. */
    ActivityController<BindBankCardActivity> enterCard(String cardNo) throws Exception {
        enterCardOnly(cardNo);
        // Waits for the pay screen's request rather than a toast, since the bind form is started
        // only after the card is accepted.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records the pay screen's startActivityForResult without running it, so the
        // bind form is built here from the recorded intent.
        ActivityController<BindBankCardActivity> bind = Robolectric.buildActivity(BindBankCardActivity.class, intent).setup();
        idle();
        return bind;
    }

    /** The bind form of a verified card, with the holder's name, id and phone filled in. */
    BindBankCardActivity form(String cardNo) throws Exception {
        BindBankCardActivity bind = enterCard(cardNo).get();
        fill(bind, R.id.bind_bank_card_dialog_et_name, "李四");
        fill(bind, R.id.bind_bank_card_dialog_et_id, "11010119900101123X");
        fill(bind, R.id.bind_bank_card_dialog_et_phone_number, "13900139000");
        return bind;
    }

    static void getCode(Activity bind) throws Exception {
        clickForToast(bind.findViewById(R.id.bind_bank_card_dialog_btn_get_check_code), "验证码已发送，请注意查收短信");
    }

    static void confirm(Activity bind, String captcha, String toast) throws Exception {
        fill(bind, R.id.bind_bank_card_dialog_et_check_code, captcha);
        clickForToast(bind.findViewById(R.id.bind_bank_card_dialog_btn_confirm), toast);
    }

    /** The binding BankCardBindPayTask stores for user 501. */
    static void bindCard(PaymentPrefs prefs, String shortCardNo) {
        // User 501 matches the userId the tests pass to payInfo. The masked card ends in 0000, as
        // DEBIT does.
        prefs.setQmoneyBankUser(501);
        prefs.setQmoneyBankCard("***************0000");
        prefs.setQmoneyShortCard(shortCardNo);
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(int seconds) throws Exception {
        // idleFor moves the looper clock forward and runs delayed tasks due in that span. The real
        // sleep gives other threads time to post, and the last idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300);
        idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        // Each pass runs the looper and sleeps 50 ms before asking again. The deadline is twenty
        // seconds from the first call.
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                // The failure message carries the last toast, which usually shows why the expected
                // state never came.
                fail("timed out; last toast: " + toast());
            }
            idle();
            Thread.sleep(50);
        }
    }

    static void clickForToast(View view, String text) throws Exception {
        // Reset first, so a toast left from an earlier step with the same text cannot end the
        // wait.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> text.equals(toast()));
    }

    static void key(Activity target, int code) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** The shown view with this id in the topmost window that holds one (dialogs, the keyboard popup). */
    static View windowView(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Walks the window roots from last to first, so the newest window with a shown match wins
        // over the activity beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Digits typed on the on-screen PayKeyboard (its keys are atet_keyboard_btn_key00 to key09). */
    static void type(String digits) {
        for (char c : digits.toCharArray()) {
            // Builds the key id from the character: '7' gives atet_keyboard_btn_key07. Only the
            // digits 0 to 9 have keys.
            windowView(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("atet_keyboard_btn_key0" + c, "id", "com.galdevik.api")).performClick();
            idle();
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The result code of the PayResult sent to AtetPayService, or -1 when none was sent. */
    int payResult() {
        // getNextStartedService takes the intent off the recorded list, so a second call sees the
        // next one.
        Intent intent = shadowOf(app).getNextStartedService();
        // The regex keeps only the digits after "resultCode": and turns {"resultCode":2001,...}
        // into 2001. If the pattern is absent, the whole text goes to parseInt and it throws.
        return intent == null ? -1 : Integer.parseInt(
                intent.getStringExtra("PayResult").replaceAll(".*\"resultCode\":(\\d+).*", "$1"));
    }
}
