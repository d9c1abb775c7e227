/*
 * Runs after the server confirms a paid order found by QueryOrderCallback. It shows the success
 * toast and ends the payment through notifyPayEnd with code 1001, reaching the activity through
 * the query callback.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.R;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.ToastUtils;

final class PaySuccessCallback extends MessageCallback {

    final QueryOrderCallback callback;

    PaySuccessCallback(QueryOrderCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onDone() {
        ToastUtils.showToast(callback.activity.context, R.string.pay_request_pay_success);
        callback.activity.notifyPayEnd(1001);
    }
}
