/*
 * Drives InitActivity end to end under Robolectric against a local pay-platform server that each
 * test starts with app 3000003 registered. Each test then checks where the flow ends: the next
 * screen with its PayInfo, or the PayResult intent sent to the pay service, plus the toast and
 * whether the activity is finishing. Network replies are produced on worker threads and delivered
 * through the paused main looper, so every check goes through waitUntil, which idles that looper
 * between polls. Some tests change static Configuration fields; reset puts them back with the
 * other shared statics.
 */
package com.galdevik.api.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.tv.login.AccountLoginActivity;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.cache.RequestQueueHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import payserver.PayPlatformServer;

/** InitActivity's init flow against the pay-platform stand-in, and the ends of its error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class InitFlowTest {
    /**
     * Sent as appid in every PayInfo that start builds, and registered with the server under the
     * same encrypted key that the PayInfo carries.
     */
    static final String APP_ID = "3000003";
    final Application app = RuntimeEnvironment.getApplication();
    PayPlatformServer server;
    /**
     * Set only by silenceServer; reset closes it when a test opened it.
     */
    ServerSocket silent;

    @Before
    public void startServer() {
        server = PayPlatformServer.start();
        server.registerApp(APP_ID, EncryptUtils.mencrypt("init-app-key"));
    }

    @After
    public void reset() throws Exception {
        // The request queue holder, the loading dialog manager and Configuration keep state in
        // statics that outlive one test, so they are reset here after the socket and the server.
        if (silent != null) {
            silent.close();
        }
        server.stop();
        RequestQueueHolder.release();
        LoadingDialogManager.getInstance().dismissAll();
        Configuration.platform = 1;
        Configuration.platformType = 1;
    }

    @Test
    public void flowReachesTvPayScreenWithServerMethods() throws Exception {
        // as on Android 7 and later, which refuse world-readable preferences
        app.getApplicationInfo().targetSdkVersion = 24;
        // Codes 1001 and 1002 turn on the bank card and carrier flags; price 500 times quantity 1
        // is a total the carrier check keeps, so isUnicom stays true, and with no 1003 Alipay
        // stays off.
        server.setPayMethods("1001", "1002");
        Activity init = start("");
        Intent next = waitForActivity();
        assertEquals(com.galdevik.api.pay.ui.tv.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        PayInfo info = (PayInfo) next.getSerializableExtra("PayInfo");
        assertTrue(info.isBankcard());
        assertTrue(info.isUnicom());
        assertFalse(info.isAlipay());
        assertFalse(info.getServerOrderno().isEmpty());
        // The device id the server issued is stored in the deviceInfo preferences and equals the
        // serverId in PayInfo; channel id 1 is stored next to it.
        SharedPreferences prefs = app.getSharedPreferences("deviceInfo", 0);
        assertEquals(info.getServerId(), prefs.getString("DEVICE_DEVICE_ID", null));
        assertEquals("1", prefs.getString("DEVICE_CHANNEL_ID", null));
        assertTrue(init.isFinishing());
        assertFalse(LoadingDialogManager.getInstance().isShowing());
    }

    @Test
    public void payMethodsComeFromCacheWhenServerIsUnreachable() throws Exception {
        // First run with the server up fills the disk cache with the paymethod.do reply;
        // waitForActivity also takes the started screen off the queue so it is not seen later.
        start("");
        waitForActivity();
        // Nothing listens on the port any more: paymethod.do is answered from the disk cache, so
        // the flow goes on to the order number, which fails with the plain connection message.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Binding port 0 gets a free loopback port, and closing it at once leaves a port number
        // with no listener.
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        start("");
        assertResult(1002);
        assertEquals(app.getString(R.string.pay_request_connection_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedDeviceIdAndPlatform2OpenPhoneScreen() throws Exception {
        // A device id already in the preferences ends up as the PayInfo serverId.
        app.getSharedPreferences("deviceInfo", 0).edit().putString("DEVICE_DEVICE_ID", "777").commit();
        Configuration.platform = 2;
        start("");
        Intent next = waitForActivity();
        assertEquals(com.galdevik.api.pay.ui.phone.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("777", ((PayInfo) next.getSerializableExtra("PayInfo")).getServerId());
    }

    @Test
    public void deviceIdErrorCodeEndsPay() throws Exception {
        // The server replies to deviceid.do with code 9; the toast carries that code, and no
        // device id is stored.
        server.answerCode("deviceid.do", 9);
        Activity init = start("");
        assertResult(1002);
        assertEquals("获取设备号失败，错误码：9", ShadowToast.getTextOfLatestToast());
        assertTrue(init.isFinishing());
        assertFalse(app.getSharedPreferences("deviceInfo", 0).contains("DEVICE_DEVICE_ID"));
    }

    @Test
    public void payMethodCodesEndPay() throws Exception {
        // An empty pay method list leads to the pay-disabled text; an error code from paymethod.do
        // leads to the retry text instead.
        server.setPayMethods();
        Activity init = start("");
        assertResult(1002);
        assertEquals(app.getString(R.string.pay_request_init_fail_pay_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(init.isFinishing());

        server.answerCode("paymethod.do", 1);
        start("");
        assertResult(1002);
        assertEquals(app.getString(R.string.pay_request_init_fail_to_get_pay_type_and_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderNoErrorsEndPay() throws Exception {
        server.answerCode("generateOrderNo.do", 5);
        start("");
        assertResult(1002);
        assertEquals("获取订单号失败，错误码：5", ShadowToast.getTextOfLatestToast());

        // Code 0 brings back a normal order number reply, so only the wrong reply sign set next
        // can fail it; the SignVerifyError maps to the sign failure text and no screen is started.
        server.answerCode("generateOrderNo.do", 0);
        server.setWrongReplySign(true);
        Activity init = start("");
        assertResult(1002);
        assertEquals(app.getString(R.string.pay_request_verify_sign_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(init.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginRequiredWithNoUserOpensLoginThenBackEndsPay() throws Exception {
        // The extra JSON adds login true; with no user logged in, the flow opens the login screen
        // for a result with request code 1, and the loading dialog is gone by then.
        Activity init = start(",\"login\":true");
        Intent login = waitForActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, shadowOf(init).getNextStartedActivityForResult().requestCode);
        assertFalse(LoadingDialogManager.getInstance().isShowing());
        // A cancelled login ends the pay with result code 2003.
        shadowOf(init).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertResult(2003);
    }

    @Test
    public void customLoadingDialogThenTimeout() throws Exception {
        // platformType 2 selects the custom AlertDialog with a content text and an animated image;
        // with 1, restored in reset, the next test shows a ProgressDialog.
        Configuration.platformType = 2;
        silenceServer();
        Activity init = start("");
        Dialog dialog = waitForDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertEquals(app.getString(R.string.pay_request_init_ing),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.image_pro).getAnimation());
        // The connection is accepted but never answered, so the 15 s read timeout fires inside
        // waitUntil's 25 s limit, the pay ends with the timeout text, and the loading dialog is
        // dismissed.
        assertResult(1002);
        assertEquals(app.getString(R.string.pay_request_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(init.isFinishing());
    }

    @Test
    public void progressDialogThenServerGone() throws Exception {
        silenceServer();
        start("");
        Dialog dialog = waitForDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertEquals(app.getString(R.string.pay_request_init_ing),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Closing the socket ends the waiting request with an IO error other than a timeout, which
        // maps to this step's product id failure text instead of the timeout text.
        silent.close();
        assertResult(1002);
        assertEquals(app.getString(R.string.pay_request_init_fail_to_get_product_id), ShadowToast.getTextOfLatestToast());
    }

    /** Requests go to a socket that takes connections and never answers (read timeout 15 s). */
    private void silenceServer() throws Exception {
        // Port 0 picks a free loopback port; the backlog of 50 lets connections complete with no
        // accept call, so requests that reach it wait for a reply that never comes.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
    }

    private Activity start(String extraJson) {
        // extraJson is inserted before the closing brace, so it must start with a comma, as in the
        // login test; price 500 and quantity 1 give a total of 500.
        PayInfo info = JsonUtils.fromJson("{\"waresname\":\"金币礼包\",\"appid\":\"" + APP_ID
                + "\",\"waresid\":\"1\",\"exorderno\":\"EX1\",\"price\":500,\"quantity\":1" + extraJson + "}", PayInfo.class);
        info.setAppkey(EncryptUtils.mencrypt("init-app-key"));
        info.setPayId(7);
        // PayId 7 travels in both the PayInfo and the intent; assertResult expects it back on the
        // result service intent.
        Intent intent = new Intent(app, InitActivity.class).putExtra("PayInfo", info).putExtra("PayId", 7);
        // setup runs create, start and resume, which begins the init requests.
        return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    private Intent waitForActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // seen once.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private Dialog waitForDialog() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The pay ended: AtetPayService got a PayResult with this code. */
    private void assertResult(int code) throws Exception {
        final Intent[] service = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // As with activities, each started service intent is taken off the queue when
                // read.
                service[0] = shadowOf(app).getNextStartedService();
                return service[0] != null;
            }
        });
        assertEquals(7, service[0].getIntExtra("PayId", 0));
        String result = service[0].getStringExtra("PayResult");
        // The trailing comma pins the whole number: code 1002 matches "resultCode":1002, but not
        // "resultCode":10020,.
        assertTrue(result, result.contains("\"resultCode\":" + code + ","));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 25 s leaves room for the 15 s read timeout in the timeout test.
        long deadline = System.currentTimeMillis() + 25000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Callbacks that RequestQueue posts to the main looper run only when the test idles
            // it; the 50 ms sleep gives the worker threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
