/*
 * Handles the server reply to the order-confirmation request that PayHelper.confirmPay posts.
 * onSuccess and onError only record an outcome in resultCode and errorMessage. onFinish then
 * reports it to the MessageCallback: onDone for code 0, otherwise onError with the stored code and
 * message. No dialog or toast is shown here, so the listener handles all user feedback.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.ConfirmPayResp;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

/**
 * 确认请求异步回调
 *
 */
final class ConfirmPayCallback extends NetCallback {

    private final String orderNo;
    private final PayHolder holder;
    private final MessageCallback listener;

    /**
     * Starts at 1 and only a server code 0 changes it, so a network error or any non-zero server
     * code reaches the listener as 1.
     */
    int resultCode = 1;
    String errorMessage;

    ConfirmPayCallback(final String orderNo, final PayHolder holder, final MessageCallback listener) {
        this.orderNo = orderNo;
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onError(final NetError error) {
        super.onError(error);
        error.printStackTrace();
        // Leaves resultCode at 1; the message is chosen from the error's type, for example a
        // timeout gives the timeout string.
        errorMessage = PayHelper.getErrorMessage(holder.getContext(), error);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (listener != null) {
            if (resultCode == 0) {
                listener.onDone();
            } else {
                listener.onError(resultCode, errorMessage);
            }
        }
    }

    @Override
    public void onSuccess(final Object object) {
        final ConfirmPayResp confirmOrderResp = (ConfirmPayResp) object;
        TraceLogger.info("ATETPayHelper", "[onSuccess]:");

        switch (confirmOrderResp.getCode()) {
        case 0: //成功
            TraceLogger.info("ATETPayHelper", "[onSuccess] success to confirm order:" + orderNo);
            resultCode = 0;
            break;
        case 4: //验签错误
            TraceLogger.info("ATETPayHelper", "[onSuccess] failed to confirm order:" + orderNo + ",sign error");
            errorMessage = PayHelper.getString(holder, R.string.pay_request_verify_sign_fail);
            break;
        default:
            TraceLogger.info("ATETPayHelper", "[onSuccess] failed to confirm order:" + orderNo);
            // Appends the raw server code, so code 7 yields the check-pay-point failure text
            // followed by 7.
            errorMessage = PayHelper.getString(holder, R.string.pay_request_check_pay_point_fail) + confirmOrderResp.getCode();
            break;
        }
    }
}
