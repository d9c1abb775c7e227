/*
 * Runs on the UI thread when the device-id request fails at the network level. It drops all
 * loading dialogs, shows a message built from the error, and ends the pay flow with code 1002.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

final class DeviceIdNetErrorTask implements Runnable {
    final DeviceIdCallback owner;
    private final com.galdevik.api.utils.netroid.error.NetError error;

    DeviceIdNetErrorTask(DeviceIdCallback callback, com.galdevik.api.utils.netroid.error.NetError error) {
        owner = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        LoadingDialogManager.getInstance().dismissAll();
        // The given string resource is handed to PayHelper.getErrorMessage together with the
        // error, so it can word the toast.
        String message = PayHelper.getErrorMessage(owner.activity.context, error, R.string.pay_request_init_fail_to_get_product_id);
        ToastUtils.showToast(owner.activity.context, message);
        owner.activity.notifyPayEnd(1002);
    }
}
