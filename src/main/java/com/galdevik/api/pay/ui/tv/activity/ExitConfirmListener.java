/*
 * Confirm listener for MainActivity's exit dialog that ends the payment by calling notifyPayEnd
 * with code 1003.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.pay.ui.tv.customview.ConfirmListener;

final class ExitConfirmListener implements ConfirmListener {

    final MainActivity activity;

    ExitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.notifyPayEnd(1003);
    }
}
