/*
 * Closes every loading dialog on the UI thread when the flow leaves for the login screen.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.utils.LoadingDialogManager;

final class DismissDeviceLoadingTask implements Runnable {
    final DeviceIdCallback owner;

    DismissDeviceLoadingTask(DeviceIdCallback callback) {
        owner = callback;
    }

    @Override
    public final void run() {
        LoadingDialogManager.getInstance().dismissAll();
    }
}
