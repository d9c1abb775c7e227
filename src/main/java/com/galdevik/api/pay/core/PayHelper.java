/*
 * Builds, signs and queues the two payment HTTP requests, and gives the callbacks shared helpers
 * that turn errors and resource ids into text. confirmPay and requestOrderNo read the PayInfo
 * inside the PayHolder, serialize a request object to signed JSON with the app key, and add an
 * ObjectPostRequest to the context's request queue. The reply is delivered later to
 * ConfirmPayCallback or OrderNoCallback, which pass it to the given MessageCallback. The other
 * static methods set screen orientation from Configuration.mode, check connectivity and decide
 * whether a payment counts as a QR code scan pay.
 */
package com.galdevik.api.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;
import com.galdevik.api.entity.ConfirmPayReq;
import com.galdevik.api.entity.ConfirmPayResp;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.entity.OrderNoReq;
import com.galdevik.api.entity.OrderNoResp;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.NetworkUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.galdevik.api.utils.netroid.error.NetError;
import com.galdevik.api.utils.netroid.error.ServerError;
import com.galdevik.api.utils.netroid.error.SignVerifyError;
import com.galdevik.api.utils.netroid.error.TimeoutError;
import com.galdevik.api.utils.netroid.error.UnknownHostError;
import com.galdevik.api.utils.netroid.request.ObjectPostRequest;

/**
 * 支付模块工具类
 */
public final class PayHelper {

    // The payment request interface.
    private static final String CONFIRM_ORDER_URL = "http://pay.example:25000/payplatform/confirmOrder.do";
    private static final String ORDER_NO_URL = "http://pay.example:25000/payplatform/generateOrderNo.do";

    /**
     * 确认请求
     *
     * @param holder pay holder
     * @param orderNo generated order number
     * @param listener callback
     */
    public static void confirmPay(final PayHolder holder, final String orderNo, final MessageCallback listener) {
        TraceLogger.info("ATETPayHelper", "[confirmPayRequest] ");
        final PayInfo payInfo = holder.getPayInfo();
        final ConfirmPayReq confirmOrderReq = new ConfirmPayReq();
        confirmOrderReq.setAppId(payInfo.getAppid());
        confirmOrderReq.setOrderNo(orderNo);

        // The app key both signs the body here and is attached to the request below.
        final String postData = JsonUtils.toSignedJson(confirmOrderReq, payInfo.getAppkey());
        TraceLogger.info("ATETPayHelper", "[confirmPayReqData] postData:" + postData);
        final ObjectPostRequest<ConfirmPayResp> confirmOrderRequest = new ObjectPostRequest<ConfirmPayResp>(CONFIRM_ORDER_URL, postData, ConfirmPayResp.class, new ConfirmPayCallback(orderNo, holder, listener));
        confirmOrderRequest.setAppKey(holder.getPayInfo().getAppkey());
        // Returns right after queuing; the outcome arrives only through the callback.
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(confirmOrderRequest);
    }

    /**
     * 获取订单号请求
     *
     * @param holder pay holder
     * @param listener callback
     */
    public static void requestOrderNo(final PayHolder holder, final MessageCallback listener) {
        TraceLogger.info("ATETPayHelper", "[getOrderNoRequest] ");
        final PayInfo payInfo = holder.getPayInfo();
        final OrderNoReq orderNoReq = new OrderNoReq();
        orderNoReq.setAppId(payInfo.getAppid());
        // The device id field is filled from the PayInfo server id.
        orderNoReq.setDeviceId(payInfo.getServerId());
        orderNoReq.setAtetId(payInfo.getAtetId());
        orderNoReq.setChannelId(payInfo.getChannelId());
        orderNoReq.setDeviceType(payInfo.getDeviceType());
        // The version code is always sent as the fixed string "1".
        orderNoReq.setVersionCode("1");
        // Signed the same way as the confirm request, with the app key from PayInfo.
        final String postData = JsonUtils.toSignedJson(orderNoReq, payInfo.getAppkey());
        TraceLogger.info("ATETPayHelper", "[getOrderNoRequest] postData:" + postData);
        final ObjectPostRequest<OrderNoResp> orderNoRequest = new ObjectPostRequest<OrderNoResp>(ORDER_NO_URL, postData, OrderNoResp.class, new OrderNoCallback(holder, listener));
        orderNoRequest.setAppKey(holder.getPayInfo().getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(orderNoRequest);
    }

    /**
     * 获取错误信息
     *
     * @param context context
     * @param error network error
     * @return err msg
     */
    public static String getErrorMessage(final Context context, final NetError error) {
        // Falls back to the connection-failure string when the error is none of the recognised
        // types.
        return getErrorMessage(context, error, R.string.pay_request_connection_fail);
    }

    /**
     * 获取错误信息
     *
     * @param context context
     * @param error network error
     * @return err msg
     */
    public static String getErrorMessage(final Context context, final NetError error, int defaultError) {
        // The checks run in order and the first matching type wins; any other NetError keeps the
        // caller's default. So an UnknownHostError yields the unknown-host text, while an
        // unrecognised error from UnicomBindCallback yields its bind-failure text.
        int errStrId = defaultError;
        if (error instanceof TimeoutError) {
            errStrId = R.string.pay_request_timeout;
        } else if (error instanceof ServerError) {
            errStrId = R.string.pay_request_server_error;
        } else if (error instanceof UnknownHostError) {
            errStrId = R.string.pay_request_unknown_host;
        } else if (error instanceof SignVerifyError) {
            errStrId = R.string.pay_request_verify_sign_fail;
        }
        return context.getString(errStrId);
    }

    /**
     * Reads the string from the holder's context; callers append server codes to the result.
     */
    public static String getString(PayHolder holder, int stringId) {
            return holder.getContext().getString(stringId);
    }

    public static void setOrientation(Activity act, PayInfo payInfo) {
        // A missing activity or PayInfo leaves the orientation untouched.
        if (act == null || payInfo == null) {
            TraceLogger.info("ATETPayHelper", "[setOrientation payInfo == null ]");
            return;
        }
        // Only mode 2 changes anything: orientation 2 requests landscape and every other value
        // requests portrait. In any other mode the activity keeps its current setting.
        if(Configuration.mode == 2 && payInfo != null) {
            if (payInfo.getOrientation() == 2) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public static void setOrientation(Activity act, LoginInfo loginInfo) {
        if (act == null || loginInfo == null) {
            return;
        }
        // Same rule as the PayInfo overload, except that mode 1 always forces landscape whatever
        // the login orientation.
        if (Configuration.mode == 2 && loginInfo != null) {
            if (loginInfo.getOrientation() == 2) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (Configuration.mode == 1){
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static boolean checkNetwork(Context context) {
        // Shows the network-unavailable toast before returning false, so callers need only stop.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, R.string.pay_request_network_not_available);
            return false;
        }
        return true;
    }

    public static boolean isQRCodeScanPay(PayHolder holder) {
        // True only when mode is not 1, the holder and its PayInfo exist, and the server order
        // number is non-empty. For example, mode 2 with an empty server order number gives false.
        boolean result = true;
        if (Configuration.mode == 1) {
            result = false;
        } else if (holder != null && holder.getPayInfo() != null) {
            if (TextUtils.isEmpty(holder.getPayInfo().getServerOrderno())) {
                result = false;
            }
        } else {
            result = false;
        }

        TraceLogger.info("ATETPayHelper", "[isQRCodeScanPay] result:" + (result));
        return result;
    }
}
