/*
 * Checks the rules InitActivity and its helpers apply, without a server. These are the amount
 * check behind the carrier flag, how PayTypeCallback turns pay method codes into flags and the
 * next screen, how PayHelper picks an error text for each NetError type, the PayParamCodec round
 * trip, and login params that are not JSON. Except in the last test, activities are built without
 * running their lifecycle and filled in directly, so each case reaches one method alone.
 */
package com.galdevik.api.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.SupportedPayTypeResp;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.PayParamCodec;
import com.galdevik.api.utils.netroid.error.NetError;
import com.galdevik.api.utils.netroid.error.ServerError;
import com.galdevik.api.utils.netroid.error.SignVerifyError;
import com.galdevik.api.utils.netroid.error.TimeoutError;
import com.galdevik.api.utils.netroid.error.UnknownHostError;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the init flow rests on: pay type flags, the carrier amount check, error texts, the QR param codec. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Only the phone-screen test changes deviceType; it is set back to 1 after each test.
        Configuration.deviceType = 1;
    }

    private InitActivity activity(int price, int quantity, boolean unicom) {
        // get without setup leaves onCreate unrun; context and payInfo are set by hand so the
        // methods under test have what they read.
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).get();
        activity.context = activity;
        activity.payInfo = JsonUtils.fromJson("{\"appid\":\"1\",\"payId\":3,\"price\":" + price
                + ",\"quantity\":" + quantity + ",\"isUnicom\":" + unicom + "}", PayInfo.class);
        return activity;
    }

    private static SupportedPayTypeResp resp(String data) {
        // Wraps the list in a reply with code 0, the shape PayTypeCallback.onSuccess takes.
        return new Gson().fromJson("{\"code\":0,\"data\":" + data + "}", SupportedPayTypeResp.class);
    }

    @Test
    public void checkUnicomKeepsOnlyListedTotals() {
        // Each case is price, quantity and expected flag: totals of 500 (250x2) and 1500 (1500x1
        // and 15x100) keep the flag, while 300 and 50 clear it. 15x100 passing like 1500x1 shows
        // the product is checked, not the price alone.
        int[][] cases = {{250, 2, 1}, {300, 1, 0}, {50, 1, 0}, {1500, 1, 1}, {15, 100, 1}};
        for (int[] c : cases) {
            InitActivity activity = activity(c[0], c[1], true);
            activity.checkUnicom();
            assertEquals(c[0] + "x" + c[1], c[2] == 1, activity.payInfo.isUnicom());
        }
        // A flag that starts false stays false even for 500, a kept total.
        InitActivity off = activity(500, 1, false);
        off.checkUnicom();
        assertFalse(off.payInfo.isUnicom());
    }

    @Test
    public void payTypesSetFlagsAndOpenPhoneScreenOnMarketDevice() {
        Configuration.deviceType = 2;
        InitActivity activity = activity(300, 1, false);
        // 1003 sets Alipay; the entry without a code and the unknown code 9 are passed over
        // without failing. 300 is no kept total, so the carrier flag stays off, and with no 1001
        // there is no bank card.
        new PayTypeCallback(activity).onSuccess(resp(
                "[{\"paymethodCode\":\"1003\"},{},{\"paymethodCode\":\"9\"},{\"paymethodCode\":\"1002\"}]"));
        // With deviceType 2 the phone MainActivity opens, and the init activity finishes.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(com.galdevik.api.pay.ui.phone.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        PayInfo info = (PayInfo) next.getSerializableExtra("PayInfo");
        assertTrue(info.isAlipay());
        assertFalse("300 is no carrier amount", info.isUnicom());
        assertFalse(info.isBankcard());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPayTypeLeftEndsPay() {
        InitActivity activity = activity(300, 1, false);
        // 1002 alone with a total of 300 clears the carrier flag, so no pay type is left and the
        // pay ends with 1002 and the pay-disabled text.
        new PayTypeCallback(activity).onSuccess(resp("[{\"paymethodCode\":\"1002\"}]"));
        assertEquals(app.getString(R.string.pay_request_init_fail_pay_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("PayResult").contains("\"resultCode\":1002,"));
        assertTrue(activity.isFinishing());

        InitActivity empty = activity(500, 1, false);
        // An empty list gives the retry text instead and opens no screen.
        new PayTypeCallback(empty).onSuccess(resp("[]"));
        assertEquals(app.getString(R.string.pay_request_init_fail_to_get_pay_type_and_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void errorMessageMapsEachNetError() {
        int fallback = R.string.pay_request_init_fail;
        // Each NetError subclass maps to its own text whatever the fallback; only a plain NetError
        // gets the fallback, and the two-argument form falls back to the connection failure text.
        assertEquals(app.getString(R.string.pay_request_timeout), PayHelper.getErrorMessage(app, new TimeoutError("t", null), fallback));
        assertEquals(app.getString(R.string.pay_request_server_error), PayHelper.getErrorMessage(app, new ServerError("s"), fallback));
        assertEquals(app.getString(R.string.pay_request_unknown_host), PayHelper.getErrorMessage(app, new UnknownHostError("h", null), fallback));
        assertEquals(app.getString(R.string.pay_request_verify_sign_fail), PayHelper.getErrorMessage(app, new SignVerifyError("v"), fallback));
        assertEquals(app.getString(fallback), PayHelper.getErrorMessage(app, new NetError("n"), fallback));
        assertEquals(app.getString(R.string.pay_request_connection_fail), PayHelper.getErrorMessage(app, new NetError("n")));
    }

    @Test
    public void payParamCodecRoundTrip() {
        // Values hold commas, equals signs, a URL query with ? and &, and non-ASCII text, so the
        // codec's escaping of each is exercised.
        String json = "{\"waresname\":\"金币,100\",\"appid\":\"3000001\",\"appkey\":\"k1\",\"atetId\":\"atet-1\","
                + "\"channelId\":\"1\",\"cpid\":\"\",\"cpprivateinfo\":\"k=v,n=2\",\"deviceCode\":\"dc\",\"deviceId\":\"pid\",\"waresid\":\"9\","
                + "\"exorderno\":\"EX1\",\"gameName\":\"示例游戏\",\"userName\":\"u1\",\"serverOrderno\":\"SO1\","
                + "\"serverId\":\"10001\",\"partnerid\":\"0\",\"notifyurl\":\"http://cp.example/n?a=1&b=2\","
                + "\"packageName\":\"com.cp\",\"orientation\":1,\"login\":true,\"payId\":0,\"payType\":2,\"price\":500,"
                + "\"quantity\":2,\"isUnicom\":false,\"isBankcard\":true,\"userId\":42,\"isAlipay\":true,\"deviceType\":1,"
                + "\"amountType\":0}";
        PayInfo info = JsonUtils.fromJson(json, PayInfo.class);
        String encoded = PayParamCodec.encodePayInfo(info);
        // startsWithWaresname tells the raw JSON, which begins with waresname, from the encoded
        // form.
        assertTrue(PayParamCodec.startsWithWaresname(json));
        assertFalse(PayParamCodec.startsWithWaresname(encoded));
        PayInfo decoded = JsonUtils.fromJson(PayParamCodec.toJson(encoded), PayInfo.class);
        // Comparing both objects as serialized JSON checks every field in one assertion.
        assertEquals(JsonUtils.toJson(info), JsonUtils.toJson(decoded));
    }

    @Test
    public void loginParamsThatAreNoJsonOpenLoginWithTheDefaultOrientation() {
        // LoginParams that are not JSON still open the login screen; the 1 in them is not applied,
        // so LoginInfo gets orientation 2, and PayId comes from the intent extra.
        Robolectric.buildActivity(InitActivity.class, new Intent(app, InitActivity.class)
                .putExtra("LoginParams", "orientation=1").putExtra("PayId", 4)).setup();
        LoginInfo info = (LoginInfo) shadowOf(app).getNextStartedActivity().getSerializableExtra("LoginInfo");
        assertEquals(2, info.getOrientation());
        assertEquals(4, info.getPayId());
    }
}
