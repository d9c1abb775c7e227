/*
 * Shows the initializing dialog on the UI thread when the pay-type request starts.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.utils.LoadingDialogManager;

final class ShowPayTypeLoadingTask implements Runnable {
    final PayTypeCallback owner;

    ShowPayTypeLoadingTask(PayTypeCallback callback) {
        owner = callback;
    }

    @Override
    public final void run() {
        // When the device-id step's dialog is still open, this leaves it in place instead of
        // adding a second one.
        if (!LoadingDialogManager.getInstance().isShowing()) {
            LoadingDialogManager.getInstance().showDialog(owner.activity.context, owner.activity.context.getString(R.string.pay_request_init_ing));
        }
    }
}
