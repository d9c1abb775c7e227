/*
 * Runs on the UI thread when the pay-type request fails at the network level. It drops all loading
 * dialogs, shows an error-based message, and ends the pay flow with 1002, leaving the activity
 * open.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

final class PayTypeNetErrorTask implements Runnable {
    final PayTypeCallback owner;
    private final com.galdevik.api.utils.netroid.error.NetError error;

    PayTypeNetErrorTask(PayTypeCallback callback, com.galdevik.api.utils.netroid.error.NetError error) {
        owner = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        LoadingDialogManager.getInstance().dismissAll();
        // The pay-type fail string is handed to PayHelper.getErrorMessage along with the error.
        String message = PayHelper.getErrorMessage(owner.activity.context, error, R.string.pay_request_init_fail_to_get_pay_type);
        ToastUtils.showToast(owner.activity.context, message);
        owner.activity.notifyPayEnd(1002);
    }
}
