/*
 * Closes the init flow when the pay-type reply is not usable: toast, end code 1002, drop dialogs,
 * finish the activity.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

final class ShowMessageTask implements Runnable {
    final PayTypeCallback owner;
    private final String message;

    ShowMessageTask(PayTypeCallback callback, String message) {
        owner = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(owner.activity.context, message);
        // The end code is reported before the dialogs close and the activity finishes.
        owner.activity.notifyPayEnd(1002);
        LoadingDialogManager.getInstance().dismissAll();
        owner.activity.finish();
    }
}
