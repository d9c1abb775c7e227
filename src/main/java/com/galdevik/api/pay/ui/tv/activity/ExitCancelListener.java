/*
 * Cancel listener for MainActivity's exit dialog; onCancel takes no action, so the payment screen
 * stays open.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.pay.ui.tv.customview.CancelListener;

final class ExitCancelListener implements CancelListener {

    final MainActivity activity;

    ExitCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }
}
