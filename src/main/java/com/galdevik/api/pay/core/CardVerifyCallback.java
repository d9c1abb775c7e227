/*
 * After a preceding step, continues to BankCardApi.startBindPay with the detail string and the
 * phone when the error code is 0. Any other code reports failure as (1, false).
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;

final class CardVerifyCallback extends MessageCallback {

    private final String phone;
    private final PayHolder payHolder;

    CardVerifyCallback(PayHolder holder, String phone) {
        this.payHolder = holder;
        this.phone = phone;
    }

    @Override
    public final void onErrorDetail(int errCode, String errMsg, String detail) {
        super.onErrorDetail(errCode, errMsg, detail);

        // Any non-zero code, positive or negative, takes the failure branch.
        if (errCode == 0) {
            BankCardApi.startBindPay(payHolder, detail, phone);
        } else {
            BankCardApi.notifyPayResult(payHolder, 1, false);
        }
    }

}
