/*
 * Handles the response to a bank-card captcha request, showing a loading dialog while it runs.
 * onSuccess or onError record state, message and the returned token. onFinish shows the message,
 * closes dialogs and passes state, phone, token and order number to the listener. The phone and
 * order number are only carried through, so the listener gets them back together with the result.
 */
package com.galdevik.api.pay.core;

import android.content.Context;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.QMoneyGetCaptchaResp;
import com.galdevik.api.pay.core.callback.PayCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

final class BankCardCaptchaTask extends NetCallback {

    private final PayHolder payHolder;
    private final PayCallback captchaListener;
    /**
     * Stays 1 (failure) for an error or any code but 0; a code 0 response sets it to 0.
     */
    int state = 1;
    String message;
    /**
     * Filled only by a code 0 response. It stays null otherwise and is still passed to the
     * listener.
     */
    String token;
    private final String phone;
    private final String orderNo;

    BankCardCaptchaTask(PayHolder holder, PayCallback listener, String phone, String orderNo) {
        this.payHolder = holder;
        this.captchaListener = listener;
        this.phone = phone;
        this.orderNo = orderNo;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Checking first keeps a second dialog from opening over one already showing.
        if (!LoadingDialogManager.getInstance().isShowing()) {
            Context context = payHolder.getContext();
            LoadingDialogManager.getInstance().showDialog
                    (context, PayHelper.getString(payHolder, R.string.pay_request_qmoney_dialog_get_captcha));
        }
    }

    @Override
    public final void onError(NetError error) {
        super.onError(error);

        error.printStackTrace();
        message = PayHelper.getErrorMessage(payHolder.getContext(), error, R.string.pay_request_qmoney_get_captcha_fail);
    }

    @Override
    public final void onFinish() {
        super.onFinish();

        // Runs for every outcome, so the toast shows whichever message onSuccess or onError set.
        ToastUtils.showToast(payHolder.getContext(), message);
        LoadingDialogManager.getInstance().dismissAll();

        if (captchaListener != null) {
            // A null listener is allowed; the toast and dismissal still happen.
            captchaListener.onPayFinished(state, phone, token, orderNo);
        }
    }

    @Override
    public final void onSuccess(Object data) {
        QMoneyGetCaptchaResp response = (QMoneyGetCaptchaResp) data;

        TraceLogger.info("BankCardPayHelper", "[onSuccess] ");

        switch (response.getCode()) {
            case 0:
                TraceLogger.info("BankCardPayHelper", "[onSuccess] response success");

                state = 0;
                message = PayHelper.getString(payHolder, R.string.pay_request_qmoney_get_captcha_success);
                token = response.getToken();
                break;

            // Code 4 uses the signature-verification text and keeps state 1.
            case 4:
                message = PayHelper.getString(payHolder, R.string.pay_request_verify_sign_fail);
                break;

            // Any other code shows the fail text followed by the server description. For example,
            // code 3 with description "busy" shows the fail text plus "busy".
            default:
                message = PayHelper.getString(payHolder, R.string.pay_request_qmoney_get_captcha_fail_with_msg)
                        + (response.getDesc());
                break;
        }
    }

}
