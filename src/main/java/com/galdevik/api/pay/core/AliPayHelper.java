/*
 * Pays an order through the Alipay client and reports the outcome to the holder's channel listener
 * as a state code (0 when paid) plus a keep-loading flag. startPay gets an order number, either
 * from the server through PayHelper.requestOrderNo or, for a scanned QR order, straight from
 * PayInfo. requestAliPay then builds the client's order string and runs the client on a worker
 * thread. The client's answer is posted back through the listener's Handler to handlePayResult,
 * which either has the server confirm the payment or ends with a toast. Every listener
 * notification is posted through that same Handler.
 */
package com.galdevik.api.pay.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.callback.HandlerProvider;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;

public final class AliPayHelper {

    //<editor-fold desc="Start Pay">
    public static void startPay(PayHolder holder) {
        // Without a network no order is requested, and the listener gets state 1 with keepLoading
        // false.
        if (!PayHelper.checkNetwork(holder.getContext())) {
            notifyPayResult(holder, 1, false);
            return;
        }

        // A scanned QR order already holds its server order number in PayInfo, so only other
        // payments ask the server for one first.
        if (!PayHelper.isQRCodeScanPay(holder)) {
            // request order no
            PayHelper.requestOrderNo(holder, new AliPayOrderCallback(holder));
        } else {
            String orderNo = holder.getPayInfo().getServerOrderno();
            AliPayHelper.requestAliPay(holder, orderNo);
        }
    }

    /**
     * The Alipay client blocks until the user leaves it, so it runs on its own thread; its answer
     * comes back through the holder's Handler.
     */
    static void requestAliPay(PayHolder holder, String orderNo) {
        TraceLogger.info("AliPayHelper", "[requestAliPay] orderNo:" + orderNo);

        String orderInfo = buildOrderInfo(holder.getPayInfo(), orderNo);
        TraceLogger.info("AliPayHelper", "[requestAliPay] orderInfo:" + orderInfo);

        new Thread(new AliPayTask(holder, orderNo, orderInfo)).start();
    }

    private static String buildOrderInfo(PayInfo payInfo, String orderNo) {
        // Fields are key="value" pairs joined by &, with values inserted as they are. total_fee
        // divides price times quantity by 100 in float, so a price of 150 and a quantity of 2 give
        // 300 / 100.0F = 3.0, written as "3.0".
        return "partner=\"" + payInfo.getPartnerid() + "\""
                + "&out_trade_no=\"" + orderNo + "\""
                + "&subject=\"" + payInfo.getWaresname() + "\""
                + "&total_fee=\"" + (payInfo.getPrice() * payInfo.getQuantity() / 100.0F) + "\""
                + "&notify_url=\"" + payInfo.getNotifyurl() + "\"";
    }
    //</editor-fold>

    //<editor-fold desc="Result">
    /**
     * On the Handler's thread: 9000 is paid, then confirmed like the other channels (a scanned
     * order is confirmed by the screen that shows its QR code); anything else is not paid.
     */
    static void handlePayResult(PayHolder holder, String orderNo, String result) {
        TraceLogger.info("AliPayHelper", "[onPayResult] " + result);
        // A missing resultStatus gives null, which falls to the not-paid branch.
        String status = getResultValue(result, "resultStatus");

        if ("9000".equals(status)) {
            if (PayHelper.isQRCodeScanPay(holder)) {
                endPay(holder, 0, true, PayHelper.getString(holder, R.string.pay_request_pay_success));
            } else {
                // orderNo is the number the client just paid. The callback ends the flow with
                // either success or the server's error.
                PayHelper.confirmPay(holder, orderNo, new AliPayConfirmCallback(holder));
            }
        } else {
            // On failure a scanned order keeps the loading view (keepLoading true), while other
            // orders drop it. The client's memo is appended to the message.
            endPay(holder, 1, PayHelper.isQRCodeScanPay(holder),
                    PayHelper.getString(holder, R.string.pay_request_pay_fail_with_msg)
                            + getResultValue(result, "memo"));
        }
    }

    /**
     * Reads one "key={value}" part of the client's answer; null when missing.
     */
    private static String getResultValue(String result, String key) {
        if (result == null) {
            return null;
        }
        // For example, with result resultStatus={9000};memo={} and key resultStatus, open is
        // resultStatus={, start moves past it and end finds the next }, giving 9000. A value that
        // contains } is cut at its first }.
        String open = key + "={";
        int start = result.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = result.indexOf("}", start);
        // With no closing brace, the rest of the string is returned.
        return end < 0 ? result.substring(start) : result.substring(start, end);
    }

    /**
     * The toast comes first, then every loading dialog is closed, then the state is posted, so the
     * listener runs later on the Handler's thread rather than inside this call.
     */
    private static void endPay(PayHolder holder, int state, boolean keepLoading, String message) {
        ToastUtils.showToast(holder.getContext(), message);
        LoadingDialogManager.getInstance().dismissAll();
        notifyPayResult(holder, state, keepLoading);
    }
    //</editor-fold>

    //<editor-fold desc="Other">
    static void notifyPayResult(PayHolder holder, int state, boolean keepLoading) {
        // With no listener nothing is posted. The listener is cast to HandlerProvider, so any
        // other listener type throws ClassCastException here.
        if (holder.getChannelPayListener() != null) {
            getHandler(holder).post(new StateTask(
                    (HandlerProvider) holder.getChannelPayListener(), state, keepLoading));
        }
    }

    /**
     * The listener's Handler, or the main thread's when it has none.
     */
    private static Handler getHandler(PayHolder holder) {
        Object listener = holder.getChannelPayListener();
        Handler handler = listener == null ? null : ((HandlerProvider) listener).getHandler();
        // When the listener has no Handler, a new main-thread Handler is made on each call.
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }
    //</editor-fold>

    /**
     * Runs the Alipay client off the main thread and posts its answer.
     */
    private static final class AliPayTask implements Runnable {
        private final PayHolder holder;
        private final String orderNo;
        private final String orderInfo;

        AliPayTask(PayHolder holder, String orderNo, String orderInfo) {
            this.holder = holder;
            this.orderNo = orderNo;
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            // The cast requires the holder's context to be an Activity. pay blocks this worker
            // thread until the client returns its result string.
            final String result = new PayTask((Activity) holder.getContext()).pay(orderInfo, true);
            // result is final so the posted Runnable can read it, and handlePayResult then runs on
            // the Handler's thread.
            getHandler(holder).post(new Runnable() {
                @Override
                public void run() {
                    handlePayResult(holder, orderNo, result);
                }
            });
        }
    }

    private static final class StateTask implements Runnable {
        private final HandlerProvider listener;
        private final int state;
        private final boolean keepLoading;

        StateTask(HandlerProvider listener, int state, boolean keepLoading) {
            this.listener = listener;
            this.state = state;
            this.keepLoading = keepLoading;
        }

        @Override
        public void run() {
            listener.onStateChanged(state, keepLoading);
        }
    }

    /**
     * Order number result: starts the Alipay client with it.
     */
    private static final class AliPayOrderCallback extends MessageCallback {
        private final PayHolder holder;

        AliPayOrderCallback(PayHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onErrorDetail(int resultCode, String errorMessage, String detail) {
            super.onErrorDetail(resultCode, errorMessage, detail);
            // Code 0 means the server issued an order number, carried in detail. Any other code is
            // passed on unchanged as the state.
            if (resultCode == 0) {
                AliPayHelper.requestAliPay(holder, detail);
            } else {
                AliPayHelper.notifyPayResult(holder, resultCode, false);
            }
        }
    }

    /**
     * Confirmation of a paid order.
     */
    private static final class AliPayConfirmCallback extends MessageCallback {
        private final PayHolder holder;

        AliPayConfirmCallback(PayHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onDone() {
            // Confirmed: state 0 with keepLoading true.
            endPay(holder, 0, true, PayHelper.getString(holder, R.string.pay_request_pay_success));
        }

        @Override
        public void onError(int resultCode, String errorMessage) {
            super.onError(resultCode, errorMessage);
            // The server's error code becomes the state and its message becomes the toast.
            endPay(holder, resultCode, false, errorMessage);
        }
    }
}
