/*
 * Handles the response of a payment with an already bound bank card, using the record-then-report
 * pattern of BankCardBindPayTask. Unlike that task, it stores no card data and does not call the
 * listener's onEnd on failure. onSuccess sets state, message and keepLoading, and onFinish toasts,
 * closes dialogs and calls BankCardApi.notifyPayResult. Outside QR-code scan payment, a success
 * response moves on to PayHelper.confirmPay with a BankCardPaySignCallback and state 4, leaving
 * the final report to that callback.
 */
package com.galdevik.api.pay.core;

import android.content.Context;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.QMoneyPayResp;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

final class BankCardPayTask extends NetCallback {

    private final PayHolder payHolder;
    private final String orderNo;
    /**
     * True only when a failure code arrives during QR-code scan payment.
     */
    boolean keepLoading = false;
    /**
     * 1 means failure and is the default, 0 a finished QR-code scan payment, 4 a pending
     * confirmation that onFinish must not report.
     */
    int state = 1;
    String message;

    BankCardPayTask(PayHolder holder, String orderNo) {
        this.payHolder = holder;
        this.orderNo = orderNo;
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (!LoadingDialogManager.getInstance().isShowing()) {
            Context context = payHolder.getContext();
            LoadingDialogManager.getInstance().showDialog(
                    context,
                    PayHelper.getString(payHolder, R.string.pay_dialog_paying)
            );
        }
    }

    @Override
    public final void onError(NetError error) {
        super.onError(error);

        error.printStackTrace();
        message = PayHelper.getErrorMessage(payHolder.getContext(), error, R.string.pay_request_pay_fail);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        // 4: payment confirmation still running, its callback reports the result
        if (state == 4) return;

        ToastUtils.showToast(payHolder.getContext(), message);
        LoadingDialogManager.getInstance().dismissAll();
        // Worked cases: a QR-code scan success sends (0, true), and a network error sends (1,
        // false).
        BankCardApi.notifyPayResult(payHolder, state, state == 0 || keepLoading);
    }

    @Override
    public final void onSuccess(Object data) {
        QMoneyPayResp response = (QMoneyPayResp) data;

        TraceLogger.info("BankCardPayHelper", "[onSuccess] ");

        switch (response.getCode()) {
            case 0:
                TraceLogger.info("BankCardPayHelper", "[onSuccess] response success");

                if (PayHelper.isQRCodeScanPay(payHolder)) {
                    state = 0;
                    message = PayHelper.getString(payHolder, R.string.pay_request_pay_success);
                } else {
                    // State 4 must be set before onFinish runs, or onFinish would report failure
                    // while confirmation is still going on.
                    state = 4;
                    PayHelper.confirmPay(payHolder, orderNo, new BankCardPaySignCallback(this, payHolder));
                }
                break;

            // Response code 4 only sets the message. State stays 1 and keepLoading stays false, so
            // onFinish reports (1, false).
            case 4:
                message = PayHelper.getString(payHolder, R.string.pay_request_verify_sign_fail);
                break;

            default:
                message = PayHelper.getString(payHolder, R.string.pay_request_pay_fail_with_msg)
                        + (response.getDesc());
                // A failed response during QR-code scan payment is reported as (1, true);
                // otherwise it is (1, false).
                keepLoading = PayHelper.isQRCodeScanPay(payHolder);
                break;
        }
    }

}
