/*
 * Holds static entry points for the Unicom flow: send a captcha to a phone, verify that captcha,
 * and start payment. Each entry point validates its input and the network first, and reports early
 * failure through the holder's channel listener cast to ProgressCallback. It then builds a request
 * object from PayInfo, signs it as JSON with the app key and posts it to the holder's request
 * queue. A callback object handles the response. Non-QR payment first asks PayHelper for an order
 * number, while QR-code scan payment uses the server order number directly. Stored Unicom binding
 * data can also be read or cleared.
 */
package com.galdevik.api.pay.core;

import android.content.Context;
import android.text.TextUtils;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindUnicomInfo;
import com.galdevik.api.entity.CaptchaReq;
import com.galdevik.api.entity.CaptchaResp;
import com.galdevik.api.entity.CaptchaVerifyReq;
import com.galdevik.api.entity.CaptchaVerifyResp;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.UnicomPayReq;
import com.galdevik.api.entity.UnicomPayResp;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.PaymentPrefs;
import com.galdevik.api.utils.StringChecker;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.galdevik.api.utils.netroid.request.ObjectPostRequest;

public final class UnicomPayHelper {

    //<editor-fold desc="Set+Get Unicom Captcha">
    public static void startCaptchaRequest(PayHolder holder, String phoneStr) {
        // The holder's listener must be a ProgressCallback or null, or this cast throws
        // ClassCastException.
        ProgressCallback listener = (ProgressCallback) holder.getChannelPayListener();

        // The network is checked only if the phone passes, because the || stops early. Only one
        // toast can appear.
        if (!checkPhoneNumber(holder.getContext(), phoneStr) ||
                !PayHelper.checkNetwork(holder.getContext())) {
            if (listener != null) {
                // On early failure onFinish is called without a matching onStart, so the listener
                // must accept that order.
                listener.onFinish();
            }
            return;
        }

        if (listener != null) {
            // Called only once validation passes; UnicomCaptchaTask calls onFinish when the
            // request ends.
            listener.onStart();
        }

        TraceLogger.info("UnicomPayHelper", "[getCaptchaRequest] ");

        String url = "http://pay.vendor.example:25000/payplatform/getCheckCode.do";
        // The body is signed with the app key, and the same key is also set on the request below.
        String postData = JsonUtils.toSignedJson(
                buildCaptchaParams(holder.getPayInfo(), phoneStr),
                holder.getPayInfo().getAppkey());
        TraceLogger.info("UnicomPayHelper", "[getCaptchaRequest] postData:" + postData);

        ObjectPostRequest request = new ObjectPostRequest<>(
                url, postData, CaptchaResp.class, new UnicomCaptchaTask(holder, listener));
        request.setAppKey(holder.getPayInfo().getAppkey());
        // Sending is asynchronous; the result arrives later through UnicomCaptchaTask.
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }

    private static CaptchaReq buildCaptchaParams(PayInfo payInfo, String phone) {
        CaptchaReq params = new CaptchaReq();
        params.setAppId(payInfo.getAppid());
        // The product id field is filled from getDeviceId, as the pay request below also does.
        params.setProductId(payInfo.getDeviceId());
        params.setDeviceCode(payInfo.getDeviceCode());
        params.setTelephone(phone);
        params.setUserId(payInfo.getUserId());
        params.setAtetId(payInfo.getAtetId());
        return params;
    }
    //</editor-fold>

    //<editor-fold desc="Check Unicom Captcha">
    public static void verifyCaptchaRequest(
            PayHolder holder, String phoneStr, String captchaStr) {
        ProgressCallback listener = (ProgressCallback) holder.getChannelPayListener();

        // The phone is checked first, so an empty captcha is reported only when the phone is
        // valid.
        boolean canContinue = checkPhoneNumber(holder.getContext(), phoneStr);

        if (canContinue && TextUtils.isEmpty(captchaStr)) {
            canContinue = false;
            ToastUtils.showToast(holder.getContext(), R.string.pay_request_unicom_check_captcha_empty);
        }

        // The network is checked only when both inputs are valid. Any early failure reports
        // progress 1 to the listener.
        if (!canContinue || !PayHelper.checkNetwork(holder.getContext())) {
            if (listener != null) {
                listener.onProgress(1);
            }
            return;
        }

        TraceLogger.info("UnicomPayHelper", "[verifyCaptchaRequest] ");

        String url = "http://pay.vendor.example:25000/payplatform/verifyCheckCode.do";
        String postData = JsonUtils.toSignedJson(
                buildCheckCaptchaParams(holder.getPayInfo(), phoneStr, captchaStr),
                holder.getPayInfo().getAppkey());
        TraceLogger.info("UnicomPayHelper", "[verifyCaptchaRequest] postData:" + postData);

        ObjectPostRequest request = new ObjectPostRequest<>(
                url, postData, CaptchaVerifyResp.class, new UnicomBindCallback(holder, phoneStr, listener));
        request.setAppKey(holder.getPayInfo().getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }

    private static CaptchaVerifyReq buildCheckCaptchaParams(PayInfo payInfo, String phone, String captcha) {
        CaptchaVerifyReq params = new CaptchaVerifyReq();
        params.setAppId(payInfo.getAppid());
        params.setProductId(payInfo.getDeviceId());
        params.setDeviceCode(payInfo.getDeviceCode());
        params.setTelephone(phone);
        params.setUserId(payInfo.getUserId());
        params.setCaptcha(captcha);
        params.setAtetId(payInfo.getAtetId());
        return params;
    }
    //</editor-fold>

    //<editor-fold desc="Start Pay">
    public static void startUnicomPay(PayHolder holder) {
        ProgressCallback listener = (ProgressCallback) holder.getChannelPayListener();

        // Without a network, the listener gets (1, false) at once and no request is made.
        if (!PayHelper.checkNetwork(holder.getContext())) {
            if (listener != null) {
                listener.onStateChanged(1, false);
            }
            return;
        }

        // Non-QR payment first needs a new order number; PayResultCallback receives it from
        // PayHelper.requestOrderNo.
        if (!PayHelper.isQRCodeScanPay(holder)) {
            // request order no
            PayHelper.requestOrderNo(holder, new PayResultCallback(holder));
        } else {
            // QR-code scan payment already carries its order number from the server, so the
            // request goes out directly.
            String orderNo = holder.getPayInfo().getServerOrderno();
            UnicomPayHelper.requestUnicomPay(holder, orderNo);
        }
    }

    /**
     * Reached both from the QR-code branch above and with a fresh order number for non-QR payment.
     * The result goes to UnicomPayCallback.
     */
    static void requestUnicomPay(PayHolder holder, String orderNo) {
        TraceLogger.info("UnicomPayHelper", "[unicomPayRequest] ");

        String url = "http://pay.vendor.example:25000/payplatform/unicompay.do";
        String postData = JsonUtils.toSignedJson(
                buildUnicomParams(holder.getPayInfo(), orderNo),
                holder.getPayInfo().getAppkey());
        TraceLogger.info("UnicomPayHelper", "[unicomPayReqData] postData:" + postData);

        ObjectPostRequest request = new ObjectPostRequest<>(url, postData, UnicomPayResp.class,
                new UnicomPayCallback(holder, orderNo));
        request.setAppKey(holder.getPayInfo().getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }

    private static UnicomPayReq buildUnicomParams(PayInfo payInfo, String orderNo) {
        UnicomPayReq params = new UnicomPayReq();
        params.setPartnerId(payInfo.getPartnerid());
        params.setUserId(payInfo.getUserId());
        // Device id is filled from getServerId and product id from getDeviceId, matching the
        // captcha requests above.
        params.setDeviceId(payInfo.getServerId());
        params.setProductId(payInfo.getDeviceId());
        params.setDeviceCode(payInfo.getDeviceCode());
        params.setDeviceType(payInfo.getDeviceType());
        params.setChannelId(payInfo.getChannelId());
        params.setCpId(payInfo.getCpid());
        params.setCpOrderNo(payInfo.getExorderno());
        params.setCpNotifyUrl(payInfo.getNotifyurl());
        params.setPackageName(payInfo.getPackageName());
        params.setGameName(payInfo.getGameName());
        params.setAppId(payInfo.getAppid());
        params.setPayPoint(payInfo.getWaresid());
        params.setCounts(payInfo.getQuantity());
        // The total is unit price times quantity: a price of 5 with quantity 3 sends 15.
        params.setAmount(payInfo.getPrice() * payInfo.getQuantity());
        params.setAmountType(payInfo.getAmountType());
        params.setOrderNo(orderNo);
        params.setPayType(0);
        params.setCpPrivateInfo(payInfo.getCpprivateinfo());
        params.setAtetId(payInfo.getAtetId());
        return params;
    }
    //</editor-fold>

    //<editor-fold desc="Other">
    public static BindUnicomInfo loadBindUnicomInfo(Context context) {
        // Builds the info from the stored phone and user id; nothing is fetched from the network.
        PaymentPrefs paymentPrefs = new PaymentPrefs(context);
        BindUnicomInfo info = new BindUnicomInfo();
        info.setPhoneNo(paymentPrefs.getUnicomPhone());
        info.setUserId(paymentPrefs.getUnicomUser());
        return info;
    }

    public static void clearBindUnicomInfo(Context context) {
        // Clears both stored values, so a later loadBindUnicomInfo returns what PaymentPrefs gives
        // for missing entries.
        PaymentPrefs paymentPrefs = new PaymentPrefs(context);
        paymentPrefs.clearUnicomPhone();
        paymentPrefs.clearUnicomUser();
    }

    static boolean checkPhoneNumber(Context context, String phoneStr) {
        // Null or empty input is rejected with a toast before the format check.
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.showToast(context, R.string.pay_request_unicom_check_no_empty);
            return false;
        }

        // Only a result of 1 is treated as invalid; any other result lets the number pass.
        if (StringChecker.check(113, phoneStr) == 1) {
            ToastUtils.showToast(context, R.string.pay_request_unicom_check_no_invalid);
            return false;
        }

        return true;
    }

    /**
     * The listener must be a ProgressCallback or null. A null listener makes the report a no-op.
     */
    static void notifyPayResult(PayHolder holder, int state, boolean keepLoading) {
        if (holder.getChannelPayListener() != null) {
            ((ProgressCallback) holder.getChannelPayListener()).onStateChanged(state, keepLoading);
        }
    }
    //</editor-fold>

}
