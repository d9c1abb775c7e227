/*
 * Reports a bound-card payment as successful after PayHelper.confirmPay finishes for
 * BankCardBindPayTask. It shows the success toast, closes dialogs and sends state 0 with the flag
 * true, the same pair a QR-code scan success sends.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

final class BankCardBindSignCallback extends MessageCallback {

    private final PayHolder payHolder;
    final BankCardBindPayTask bindTask;

    BankCardBindSignCallback(BankCardBindPayTask task, PayHolder holder) {
        this.bindTask = task;
        this.payHolder = holder;
    }

    @Override
    public final void onDone() {
        String message = PayHelper.getString(payHolder, R.string.pay_request_pay_success);

        ToastUtils.showToast(payHolder.getContext(), message);
        LoadingDialogManager.getInstance().dismissAll();
        // This is the only report for the non-QR success path, because BankCardBindPayTask sets
        // state 4 and skips its own report.
        BankCardApi.notifyPayResult(payHolder, 0, true);
    }

}
