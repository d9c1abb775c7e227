/*
 * Final listener for the confirmation step that UnicomPayCallback starts when a payment is not a
 * QR code scan pay. Both outcomes toast a message, close every loading dialog and call
 * UnicomPayHelper.notifyPayResult. onDone passes code 0 and true; onError passes the received code
 * and false.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

final class PaySuccessCallback extends MessageCallback {

    final UnicomPayCallback parent;
    private final PayHolder holder;

    PaySuccessCallback(UnicomPayCallback parent, PayHolder holder) {
        this.parent = parent;
        this.holder = holder;
    }

    @Override
    public void onDone() {
        final String nextMessage = PayHelper.getString(holder, R.string.pay_request_pay_success);
        ToastUtils.showToast(holder.getContext(), nextMessage);
        LoadingDialogManager.getInstance().dismissAll();
        UnicomPayHelper.notifyPayResult(holder, 0, true);
    }

    @Override
    public void onError(int resultCode, String errorMessage) {
        super.onError(resultCode, errorMessage);
        ToastUtils.showToast(holder.getContext(), errorMessage);
        LoadingDialogManager.getInstance().dismissAll();
        UnicomPayHelper.notifyPayResult(holder, resultCode, false);
    }

}
