/*
 * Shows the initializing dialog on the UI thread when the device-id request starts.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.utils.LoadingDialogManager;

final class ShowDeviceLoadingTask implements Runnable {
    final DeviceIdCallback owner;

    ShowDeviceLoadingTask(DeviceIdCallback callback) {
        owner = callback;
    }

    @Override
    public final void run() {
        // The check keeps a dialog already open from an earlier step from being shown twice.
        if (!LoadingDialogManager.getInstance().isShowing()) {
            LoadingDialogManager.getInstance().showDialog(owner.activity.context, owner.activity.context.getString(R.string.pay_request_init_ing));
        }
    }
}
