/*
 * Runs after a 500 ms delay when onCreate finds no usable pay or login parameters. It shows a
 * toast that depends on whether a scan result was present, and ends the pay flow with code 1002.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.utils.ToastUtils;

final class InitFailTask implements Runnable {
    final InitActivity activity;

    InitFailTask(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
    	 // scanned is true even when the QR failed its signature or parse, so those cases get the
    	 // invalid-QR message.
    	 if (!activity.scanned) {
         	ToastUtils.showToast(activity.context, R.string.pay_request_init_fail);
         } else {
         	ToastUtils.showToast(activity.context, R.string.pay_request_init_fail_invalid_qr_code);
         }
         activity.notifyPayEnd(1002);
    }
}
