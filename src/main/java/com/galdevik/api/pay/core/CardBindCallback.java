/*
 * Links a preceding step to the bind-and-pay request. When that step ends with error code 0, it
 * forwards the stored product, device, user, atet, channel and order values to
 * BankCardApi.bindCardAndPay, adding the detail string. Any other code reports failure.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;

final class CardBindCallback extends MessageCallback {

    private final PayHolder payHolder;
    private final String orderNo;
    private final String productId;
    private final String deviceCode;
    private final String userId;
    private final String atetId;
    private final String channelId;

    CardBindCallback(PayHolder holder, String productId,
                     String deviceCode, String userId, String atetId, String channelId,
                     String orderNo) {
        this.payHolder = holder;
        this.productId = productId;
        this.deviceCode = deviceCode;
        this.userId = userId;
        this.atetId = atetId;
        this.channelId = channelId;
        this.orderNo = orderNo;
    }

    @Override
    public final void onErrorDetail(int errCode, String errMsg, String detail) {
        super.onErrorDetail(errCode, errMsg, detail);

        // Only code 0 continues. The detail argument is passed on unchanged as the last argument
        // of bindCardAndPay.
        if (errCode == 0) {
            BankCardApi.bindCardAndPay(payHolder,
                    productId, deviceCode, userId, atetId, channelId, orderNo, detail);
        } else {
            // Sends state 1 with the flag false, the same pair the pay tasks send on a plain
            // failure.
            BankCardApi.notifyPayResult(payHolder, 1, false);
        }
    }

}
